/*
 * Drives the module check's debug pages through their widgets, found under MCULManager's
 * container, and checks what they write to the ul_mc_config cache. The cop debug page refuses to
 * switch on without a city, saves city, provider and template only while on, and resets them when
 * off. Its template field starts from the saved id, or else from a configured default. The
 * test-account page saves its fields only while its switch is on.
 */
package cn.norrovia.module.modulecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import cn.norrovia.Game;
import cn.norrovia.base.ULConfig;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.CacheManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DebugPagesTest {
    private static final String CACHE = "ul_mc_config";
    private final CacheManager cache = CacheManager.getInstance();
    private Activity game;

    @After
    public void dropDefaultTemplate() {
        // Removes the default template id that one test puts into the shared config, so it can't
        // reach later tests in the same process.
        ULConfig.getConfig().remove("s_sdk_default_cop_debug_template_id");
    }

    /** Opens the module check on the game (started once) and there the page. */
    private void open(String page) {
        // JUnit makes a fresh instance for each test, so each test builds its own activity on the
        // first open and reuses it when reopening.
        if (game == null) {
            game = Robolectric.buildActivity(Activity.class).setup().get();
            Game.idle();
        }
        Game.post("eventShowModuleCheck", "{}");
        Game.click(game, page);
    }

    @Test
    public void copDebugSavesOnlyWhileOnAndNeedsACity() {
        open("cop调试");
        // Widgets are picked by their position in layout order, so adding widgets earlier in the
        // page shifts these indexes.
        Switch debug = Game.findAll(MCULManager.getContainer(), Switch.class).get(0);
        Spinner city = Game.findAll(MCULManager.getContainer(), Spinner.class).get(1);
        EditText template = Game.findAll(MCULManager.getContainer(), EditText.class).get(0);

        // With no city chosen, switching on is undone, an alert asks for a city id, and nothing is
        // saved.
        debug.setChecked(true);
        Game.idle();
        assertFalse(debug.isChecked());
        assertEquals("请选择要测试的城市id", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(cache.contains(game, CACHE, "isCopDebugOpen"));

        // While the switch is off, choosing a city and typing a padded template must not write
        // either of them.
        city.setSelection(1);
        template.setText(" t-9 ");
        Game.idle();
        assertFalse(cache.contains(game, CACHE, "copDebugCityId"));
        assertFalse(cache.contains(game, CACHE, "copDebugTemplateId"));

        // Switching on now saves the city at spinner index 1 as 110100, provider 0, and the
        // template trimmed of its spaces.
        debug.setChecked(true);
        Game.idle();
        assertTrue(cache.getBoolean(game, CACHE, "isCopDebugOpen", false));
        assertEquals(110100, cache.getInt(game, CACHE, "copDebugCityId", 0));
        assertEquals(0, cache.getInt(game, CACHE, "copDebugProviderId", -1));
        assertEquals("t-9", cache.getString(game, CACHE, "copDebugTemplateId", ""));

        // While on, each change is saved at once: the new template and the city at index 2 as
        // 310100.
        template.setText("t-10");
        city.setSelection(2);
        Game.idle();
        assertEquals("t-10", cache.getString(game, CACHE, "copDebugTemplateId", ""));
        assertEquals(310100, cache.getInt(game, CACHE, "copDebugCityId", 0));

        // The test button shows the saved city id on the page.
        Game.click(game, "测试cop");
        assertTrue(Game.findText(game, "copDebugCityId:310100") != null);

        // Switching off overwrites the saved values rather than deleting them: false, city 0 and
        // an empty template.
        debug.setChecked(false);
        Game.idle();
        assertFalse(cache.getBoolean(game, CACHE, "isCopDebugOpen", true));
        assertEquals(0, cache.getInt(game, CACHE, "copDebugCityId", -1));
        assertEquals("", cache.getString(game, CACHE, "copDebugTemplateId", "none"));
    }

    @Test
    public void theTemplateFieldShowsTheSavedIdOrTheConfiguredDefault() {
        // With nothing saved, the field shows the configured default. After a saved id is put into
        // the cache and the page is closed and reopened, the saved id wins.
        ULConfig.getConfig().set("s_sdk_default_cop_debug_template_id", "d-1");
        open("cop调试");
        assertEquals("d-1", Game.findAll(MCULManager.getContainer(), EditText.class).get(0).getText().toString());

        cache.putString(game, CACHE, "copDebugTemplateId", "s-2");
        Game.click(game, "关闭");
        open("cop调试");
        assertEquals("s-2", Game.findAll(MCULManager.getContainer(), EditText.class).get(0).getText().toString());
    }

    @Test
    public void testAccountValuesAreSavedOnlyWhileSwitchedOn() {
        open("测试统计");
        java.util.List<EditText> fields = Game.findAll(MCULManager.getContainer(), EditText.class);
        // The three fields start with ULAccountTask's default address, account id and user id.
        assertEquals(ULAccountTask.defaultAccountAddr, fields.get(0).getText().toString());
        assertEquals(ULAccountTask.defaultAccountId, fields.get(1).getText().toString());
        assertEquals(ULAccountTask.defaultUserId, fields.get(2).getText().toString());

        // Typing while off saves nothing. Switching on saves the current fields, and after that
        // each edit is saved at once, as the user id shows.
        fields.get(1).setText("acc-1");
        assertEquals("none", cache.getString(game, CACHE, "testAccountId", "none"));
        Switch testSwitch = Game.findAll(MCULManager.getContainer(), Switch.class).get(0);
        testSwitch.setChecked(true);
        assertTrue(cache.getBoolean(game, CACHE, "isTestAccountOpen", false));
        assertEquals("acc-1", cache.getString(game, CACHE, "testAccountId", ""));
        assertEquals(ULAccountTask.defaultUserId, cache.getString(game, CACHE, "testUserId", ""));
        fields.get(2).setText("user-2");
        assertEquals("user-2", cache.getString(game, CACHE, "testUserId", ""));

        // Once off, edits are no longer saved: the address stays at the default and the user id
        // keeps its last saved value.
        testSwitch.setChecked(false);
        fields.get(0).setText("http://127.0.0.1:9/none");
        assertFalse(cache.getBoolean(game, CACHE, "isTestAccountOpen", true));
        assertEquals(ULAccountTask.defaultAccountAddr, cache.getString(game, CACHE, "testAccountAddr", ""));
        assertEquals("user-2", cache.getString(game, CACHE, "testUserId", ""));
    }
}
