/*
 * Robolectric tests of the push plug-in, called through the same exec path the page uses.
 * taketoken reports the push channel and token that the application registered. setbadgenumber and
 * clearbadgenumber forward a count to the launcher provider and keep it in shared preferences. A
 * launcher that refuses the call turns badge support off. The plug-in's static fields pushtoken,
 * pushtype and mIsSupportedBade carry state from one test to the next, so they are reset before a
 * test relies on them.
 */
package cordova.plugin.bakaan.pushman;

import static cordova.plugin.bakaan.pushman.PushTestSupport.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrozo.zjweb.MainActivity;
import com.evrozo.zjweb.MyApp;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushmanTest {
    /**
     * Reads the stored count under the key "number". The default of -1 tells "never written" apart
     * from a stored 0.
     */
    private static int storedBadge() {
        return MyApp.getContext().getSharedPreferences(Pushman.PREFS_NAME, 0).getInt("number", -1);
    }

    @Test
    public void taketokenGivesTheChannelTheAppRegistered() throws Exception {
        // Cleared first because these fields are static, and an earlier test or application start
        // may have set them.
        Pushman.pushtoken = null;
        Pushman.pushtype = null;
        MainActivity activity = PushTestSupport.startShell();
        JSONObject before = new JSONObject(exec(activity, "taketoken", "[]").get(0).getMessage());
        // With both fields null, the reply still has both keys, and getString reads each of them
        // as "null".
        assertEquals("null", before.getString("pushtype"));
        assertEquals("null", before.getString("pushtoken"));

        // The brand is set and the application's onCreate is run again; idling lets its work
        // finish. The assertions then expect the brand name to come back as pushtype.
        ShadowBuild.setBrand("vivo");
        RuntimeEnvironment.getApplication().onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject after = new JSONObject(exec(activity, "taketoken", "[]").get(0).getMessage());
        assertEquals("vivo", after.getString("pushtype"));
        // The token is compared with whatever the static field now holds, not with a fixed value.
        assertEquals(Pushman.pushtoken, after.getString("pushtoken"));
    }

    @Test
    public void badgeNumberGoesToTheLauncherAndIsStored() {
        MainActivity activity = PushTestSupport.startShell();
        PushTestSupport.LauncherBadge launcher = PushTestSupport.installLauncher();
        List<PluginResult> set = exec(activity, "setbadgenumber", "[{\"number\":7}]");
        // getStatus returns an int, so the enum is compared through its ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), set.get(0).getStatus());
        assertEquals("设置成功!", set.get(0).getStrMessage());
        assertEquals(7, launcher.last.getInt("badgenumber"));
        // The launcher is given the map activity's class, not the shell's MainActivity.
        assertEquals("cordova.plugin.bakaan.tmsfmap.TmsfmapActivity", launcher.last.getString("class"));
        assertEquals(7, storedBadge());

        // Clearing sends 0 to the launcher and stores 0 rather than removing the key, so
        // storedBadge reads 0, not -1.
        exec(activity, "clearbadgenumber", "[]");
        assertEquals(0, launcher.last.getInt("badgenumber"));
        assertEquals(0, storedBadge());
    }

    @Test
    public void badNumbersResetTheBadgeAndUnknownActionsAreRefused() {
        MainActivity activity = PushTestSupport.startShell();
        PushTestSupport.LauncherBadge launcher = PushTestSupport.installLauncher();
        exec(activity, "setbadgenumber", "[{\"number\":5}]");
        // A non-numeric number is not refused: the call still reports success, and the launcher is
        // sent 0.
        assertEquals("设置成功!", exec(activity, "setbadgenumber", "[{\"number\":\"many\"}]").get(0).getStrMessage());
        assertEquals(0, launcher.last.getInt("badgenumber"));
        exec(activity, "setbadgenumber", "[{\"number\":5}]");
        // A missing number also ends at 0 after a stored 5, so leaving the number out resets the
        // count instead of keeping it.
        exec(activity, "setbadgenumber", "[{}]");
        assertEquals(0, storedBadge());
        // An action the plug-in does not handle comes back as INVALID_ACTION through exec's
        // fallback.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), exec(activity, "badge", "[]").get(0).getStatus());
    }

    @Test
    public void aLauncherWithoutBadgesMarksThemUnsupported() {
        MainActivity activity = PushTestSupport.startShell();
        // The provider is installed, but it throws on every call.
        PushTestSupport.installLauncher().refuse = true;
        List<PluginResult> set = exec(activity, "setbadgenumber", "[{\"number\":3}]");
        assertEquals("设置成功!", set.get(0).getStrMessage());
        // The failed launcher call clears the static support flag, while the plug-in still answers
        // with success.
        assertFalse(Pushman.mIsSupportedBade);
        // -1 shows that nothing was stored when the launcher call failed.
        assertEquals(-1, storedBadge());
        exec(activity, "setbadgenumber", "[{\"number\":4}]");
        assertEquals("no further launcher call once unsupported", -1, storedBadge());
    }
}
