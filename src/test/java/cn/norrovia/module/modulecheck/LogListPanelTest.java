/*
 * Checks the communication-log page of the module check. Twenty-five logged JsonRpcCalls are shown
 * ten per page over three pages. The first, previous, next, last and jump controls are tested,
 * along with their toasts at the edges and on a bad page number. An expanded row stays expanded
 * when its page comes back, while rows on other pages stay collapsed.
 */
package cn.norrovia.module.modulecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrovia.Game;
import cn.norrovia.base.NorroViaManager;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogListPanelTest {
    private Activity game;
    private ListView list;

    /**
     * Reads the first visible row's command text by looking up the row's view id by name, so game
     * and list must already be set.
     */
    private String firstRowCmd() {
        return ((TextView) list.getChildAt(0).findViewById(list.getResources().getIdentifier(
                "ul_comunication_cmd", "id", game.getPackageName()))).getText().toString();
    }

    private int firstRowMaxLines() {
        return ((TextView) list.getChildAt(0).findViewById(list.getResources().getIdentifier(
                "ul_comunication_data", "id", game.getPackageName()))).getMaxLines();
    }

    @Test
    public void pagesThroughTheLogsAndKeepsARowExpanded() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Game.idle();
        // Logs left over from building the activity are removed, so exactly the 25 calls added
        // next fill pages of 10, 10 and 5.
        while (!NorroViaManager.getCommunicationLogs().isEmpty()) {
            NorroViaManager.getCommunicationLogs().remove(0);
        }
        for (int i = 0; i < 25; i++) {
            NorroViaManager.JsonRpcCall("/c/test" + i, new JsonObject().add("i", i));
        }
        Game.post("eventShowModuleCheck", "{}");
        Game.click(game, "通信日志");
        assertNotNull(Game.findText(game, "共3页"));
        list = Game.findAll(MCULManager.getContainer(), ListView.class).get(0);
        EditText page = Game.findAll(MCULManager.getContainer(), EditText.class).get(0);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("cmd:/c/test0", firstRowCmd());

        Game.click(game, "上页");
        assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
        // Clicking row 0 expands its data text to 9999 lines. The first row on page 2 is still at
        // 1 line, so expansion follows the entry, not the visible position.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(9999, firstRowMaxLines());

        Game.click(game, "下页");
        assertEquals("2", page.getText().toString());
        assertEquals("cmd:/c/test10", firstRowCmd());
        assertEquals(1, firstRowMaxLines());

        Game.click(game, "尾页");
        assertEquals("3", page.getText().toString());
        assertEquals(5, list.getAdapter().getCount());
        Game.click(game, "下页");
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());

        // Page 4 doesn't exist, so the jump is refused with a toast and page 3 stays shown.
        // Jumping to 1 shows the first entry still expanded.
        page.setText("4");
        Game.click(game, "跳转");
        assertEquals("请输入正确的页码", ShadowToast.getTextOfLatestToast());
        assertEquals("cmd:/c/test20", firstRowCmd());
        page.setText("1");
        Game.click(game, "跳转");
        assertEquals("cmd:/c/test0", firstRowCmd());
        assertEquals(9999, firstRowMaxLines());

        Game.click(game, "尾页");
        Game.click(game, "首页");
        assertEquals("1", page.getText().toString());
        assertEquals("cmd:/c/test0", firstRowCmd());
    }
}
