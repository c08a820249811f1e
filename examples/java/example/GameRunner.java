/*
 * Drives a Robolectric run of the game from start to finish. run() sets up the game activity and
 * launches the splash activity if the game asked for one. It then replays each scripted event (a
 * click on shown text, typing into a field found by its hint, or a post on the EventBus) and waits
 * that event's waitMs. runFor advances the main looper in 100 ms slices and calls printCalls after
 * each slice, so SDK messages print in the order they were logged. find and findShown search view
 * trees depth first, and printViews dumps the final tree.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULApplication;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.FileReader;
import java.io.Reader;
import java.time.Duration;

import sdk.core.event.EventBus;

/**
 * Plays the game under Robolectric: starts GameActivity and the splash screen it asks for, posts the events of the JSON file named
 * by -Devents ([{"event": ..., "data": {...}, "waitMs": ...}]), and prints what the SDK sends
 * the game and, at the end, the views shown on the game's activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ULApplication.class)
public class GameRunner {
    /**
     * Index of the next communication log entry to print. It only grows, so each entry is printed
     * once across all runFor calls.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, which fires ULApplication's
        // first-activity hook.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Robolectric records started activities instead of launching them, so the splash intent
        // sent by the hook is fetched here and built by hand with that same intent.
        Intent asked = shadowOf(game.get()).getNextStartedActivity();
        if (asked != null && ULSplashActivity.class.getName().equals(asked.getComponent().getClassName())) {
            Robolectric.buildActivity(ULSplashActivity.class, asked).setup();
        }
        // Gives the SDK and the splash half a second before the first event.
        runFor(500);
        JsonArray events;
        try (Reader reader = new FileReader(System.getProperty("events"))) {
            events = Json.parse(reader).asArray();
        }
        View screen = game.get().getWindow().getDecorView();
        for (JsonValue value : events) {
            JsonObject event = value.asObject();
            // An event with a click key clicks the first shown view with that text. One with a
            // type key fills the field whose hint equals into. Any other event is posted under its
            // event name with its data.
            if (event.get("click") != null) {
                System.out.println("[game] click " + event.get("click"));
                findShown(screen, event.getString("click", ""), false).performClick();
            } else if (event.get("type") != null) {
                System.out.println("[game] type " + event.get("type") + " into " + event.get("into"));
                ((EditText) findShown(screen, event.getString("into", ""), true)).setText(event.getString("type", ""));
            } else {
                System.out.println("[game] post " + event.getString("event", "") + " " + event.get("data"));
                EventBus.getInstance().post(event.getString("event", ""), event.get("data"));
            }
            // waitMs defaults to 0.
            runFor(event.getInt("waitMs", 0));
        }
        System.out.println("[game] views shown:");
        // Starts from the content frame, which holds the view passed to setContentView.
        printViews(screen.findViewById(android.R.id.content), "  ");
    }

    /** The view on the splash screen while it is open and shows it, else on the game's screen. */
    private static TextView findShown(View game, String text, boolean hint) {
        ULSplashActivity splash = ULSplashActivity.instance;
        // The splash is searched only while its instance is set and not finishing. A null result
        // there falls through to the game's screen.
        TextView found = splash == null || splash.isFinishing() ? null : find(splash.getWindow().getDecorView(), text, hint);
        return found != null ? found : find(game, text, hint);
    }

    /** The first shown text view with this text (or, for a field, this hint). */
    private static TextView find(View view, String text, boolean hint) {
        // Views that are INVISIBLE or GONE hide their whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            CharSequence shown = hint ? ((TextView) view).getHint() : ((TextView) view).getText();
            if (shown != null && text.contentEquals(shown)) {
                return (TextView) view;
            }
        }
        // Children are tried in order, so the first match in depth-first order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text, hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the main looper and the SDK's worker threads run for this long. */
    private void runFor(long ms) throws InterruptedException {
        // Example for ms = 250: slices of 100, 100, 50 and a final 0 ms are idled, with 100 ms
        // real sleeps between them. Virtual time advances exactly 250 ms while worker threads get
        // 300 ms of wall time.
        for (long left = ms; ; left -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, Math.max(left, 0))));
            printCalls();
            // The check comes after idling and printing, so even a zero wait runs the looper once
            // and prints new calls.
            if (left <= 0) {
                return;
            }
            // The real sleep lets threads outside the looper make progress; idleFor only advances
            // the main looper's clock.
            Thread.sleep(100);
        }
    }

    private void printCalls() {
        JsonArray logs = NorroViaManager.getCommunicationLogs();
        // Each entry has the shape {time, log: {cmd, data}}, as JsonRpcCall stores it.
        for (; printed < logs.size(); printed++) {
            JsonObject log = logs.get(printed).asObject().get("log").asObject();
            System.out.println("[JsonRpcCall] " + log.getString("cmd", "") + " " + log.get("data"));
        }
    }

    private void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views print their text in quotes; other views print only their class name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
