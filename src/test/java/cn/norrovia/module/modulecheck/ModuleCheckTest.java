/*
 * Exercises the module check's ad page end to end. A placement button posts its show event with
 * the typed parameter. The ad module's answer appears on the page and is appended to
 * AdvConfigHolder's check result, and the page comes back when the module check is closed and
 * reopened. A second test checks that the check-result page follows new lines and that reopening a
 * page brings its view back to the front of the container.
 */
package cn.norrovia.module.modulecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrovia.Game;
import cn.norrovia.base.adv.AdvConfigHolder;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sdk.core.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ModuleCheckTest {

    @Test
    public void aPlacementPostsItsShowEventAndTheAnswerIsShownAndKept() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Game.idle();
        List<Object> posted = new ArrayList<>();
        // Records the data posted for the native banner without marking it handled, so listeners
        // after it in the bus still receive the message.
        EventBus.getInstance().addListener("eventShowMToutiaoNativeBannerAdv", 1, msg -> posted.add(msg.data));
        Game.post("eventShowModuleCheck", "{}");
        Game.click(game, "csj聚合广告");
        EditText param = Game.findAll(MCULManager.getContainer(), EditText.class).get(0);

        param.setText("945010");
        Game.click(game, "原生横幅");
        JsonObject event = (JsonObject) posted.get(0);
        assertEquals("945010", event.getString("param", ""));
        assertTrue(event.getBoolean("isModuleCheck", false));
        // Finds the answer's view by a fragment of its JSON text rather than by its position.
        TextView answer = Game.findAll(MCULManager.getContainer(), TextView.class).stream()
                .filter(t -> t.getText().toString().contains("\"title\":\"AD 945010\"")).findFirst().orElse(null);
        assertNotNull(answer);
        assertTrue(AdvConfigHolder.getInstance().getCheckResult().contains("MCULAdvMToutiao:{\"title\":\"AD 945010\""));

        param.setText("945001");
        Game.click(game, "横幅");
        // The banner button ends in a show-success call whose advKey joins the module name and the
        // parameter.
        assertEquals("ULAdvMToutiaoBanner_945001", Game.last("/c/advShowSuccess").getString("advKey", ""));
        assertNotNull(Game.findText(game, "AD 945001"));

        // Closing removes the page, and reopening the module check and the ad page shows its
        // placement buttons again.
        Game.click(game, "关闭");
        assertNull(Game.findText(game, "csj聚合广告"));
        Game.post("eventShowModuleCheck", "{}");
        Game.click(game, "csj聚合广告");
        assertNotNull(Game.findText(game, "原生嵌入"));
    }

    @Test
    public void theLogPagesFollowNewLinesAndComeBackToTheFront() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Game.idle();
        Game.post("eventShowModuleCheck", "{}");
        Game.click(game, "通信日志");
        Game.click(game, "检测结果");
        Game.click(game, "csj聚合广告");
        List<EditText> fields = Game.findAll(MCULManager.getContainer(), EditText.class);
        // Pages opened earlier stay in the container, so the ad page's parameter field is the last
        // text field found.
        fields.get(fields.size() - 1).setText("945001");
        Game.click(game, "横幅");
        String log = AdvConfigHolder.getInstance().getCheckResult();
        // The check result gains one line per step, written as module:step;parameter, with init
        // before show and show last.
        assertTrue(log.contains("ULAdvMToutiaoBanner:initAdv;945001\n"));
        assertTrue(log.endsWith("ULAdvMToutiaoBanner:showAdv;945001\n"));
        // The check-result page, opened before the click, already shows the whole updated log
        // without being reopened.
        assertNotNull(Game.findText(game, log));
        ListView list = Game.findAll(MCULManager.getContainer(), ListView.class).get(0);
        // The list view has taken in every adapter row, so it was refreshed after the new entries.
        assertEquals(list.getAdapter().getCount(), list.getCount());

        Game.click(game, "通信日志");
        FrameLayout container = MCULManager.getContainer();
        // Reopening the communication log moves its existing view to the top of the container,
        // where it is the last child.
        assertEquals(list.getParent(), container.getChildAt(container.getChildCount() - 1));
    }
}
