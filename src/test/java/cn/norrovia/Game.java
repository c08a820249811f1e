package cn.norrovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

import sdk.core.event.EventBus;

/**
 * The game's side in the tests: it posts events, lets the main looper run, and reads what the SDK
 * sent it.
 */
public class Game {

    /**
     * Runs every task queued on the main looper, so UI work the SDK posts is done before the
     * caller asserts.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void post(String event, String json) {
        EventBus.getInstance().post(event, Json.parse(json).asObject());
        idle();
    }

    /** The data of every JsonRpcCall on this path, oldest first. */
    public static List<JsonObject> calls(String path) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonValue entry : NorroViaManager.getCommunicationLogs()) {
            // Each log entry holds its call under "log", with the path in "cmd" and the payload in
            // "data".
            JsonObject log = entry.asObject().get("log").asObject();
            if (path.equals(log.getString("cmd", ""))) {
                found.add(log.get("data").asObject());
            }
        }
        return found;
    }

    /** How many JsonRpcCalls on this path were about this ad. */
    public static int count(String path, String advKey) {
        int n = 0;
        for (JsonObject data : calls(path)) {
            n += advKey.equals(data.getString("advKey", "")) ? 1 : 0;
        }
        return n;
    }

    public static JsonObject last(String path) {
        List<JsonObject> found = calls(path);
        // null when no call on this path was logged.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Every view of this type under the root, in layout order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself comes first, then its children, depth first.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Clicks the button (or any view) showing this text in the activity. */
    public static void click(Activity activity, String text) {
        // Throws NullPointerException when no view shows the text, which fails the test at once.
        findText(activity, text).performClick();
        idle();
    }

    /** The text view showing this text in the activity, or null. */
    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static TextView findText(View view, String text) {
        // The whole text must match exactly; the first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
