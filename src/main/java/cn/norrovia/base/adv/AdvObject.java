package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

/**
 * An ad placement that the game can ask to show.
 */
public interface AdvObject {
    /**
     * The show reports of AdvEventHelper read userData and tag from these params.
     */
    void showAdv(JsonObject params);
}
