/*
 * Re-runs MyApp.onCreate under different brands, makers and installed packages and checks which
 * push channel Pushman records in its static type and token. setUp clears both statics, since
 * being static they would carry over from earlier runs; restart calls onCreate and then idles the
 * main looper so any work it posted has run.
 */
package com.evrozo.zjweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.growingio.android.sdk.collection.GrowingIO;

import cordova.plugin.bakaan.pushman.Pushman;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    private MyApp app;

    @Before
    public void setUp() {
        app = (MyApp) RuntimeEnvironment.getApplication();
        Pushman.pushtoken = null;
        Pushman.pushtype = null;
    }

    private void restart() {
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void huaweiIdDeviceRegistersWithHmsWhenTheShellAsksForTheToken() throws Exception {
        PackageInfo hwid = new PackageInfo();
        hwid.packageName = "com.huawei.hwid";
        // With the com.huawei.hwid package installed, the HMS path is taken even though the brand
        // is a listed one, and no type is set until MainActivity starts.
        shadowOf(app.getPackageManager()).installPackage(hwid);
        ShadowBuild.setBrand("xiaomi");
        restart();
        assertNull("HMS wins over the brand", Pushman.pushtype);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round so posted
        // callbacks can set the type.
        for (int i = 0; i < 250 && Pushman.pushtype == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Pushman.PUSHTYPE_HUAWEI, Pushman.pushtype);
        assertTrue(Pushman.pushtoken.endsWith("hms"));
    }

    @Test
    public void eachPushBrandRegistersItsOwnChannel() {
        String[][] brands = {{"Xiaomi", Pushman.PUSHTYPE_XIAOMI}, {"OPPO", Pushman.PUSHTYPE_OPPO}, {"vivo", Pushman.PUSHTYPE_VIVO}};
        for (String[] brand : brands) {
            ShadowBuild.setBrand(brand[0]);
            restart();
            assertEquals(brand[1], Pushman.pushtype);
            // The token ends with the type string, except that a type equal to "xiaomi" ends in
            // "mi".
            assertTrue(Pushman.pushtoken.endsWith(brand[1].equals("xiaomi") ? "mi" : brand[1]));
        }
        // Cleared so the manufacturer case must set the type itself instead of leaving the vivo
        // run's value in place.
        Pushman.pushtype = null;
        ShadowBuild.setBrand("Redmi");
        ShadowBuild.setManufacturer("Xiaomi");
        restart();
        assertEquals("a listed maker with an unlisted brand", Pushman.PUSHTYPE_XIAOMI, Pushman.pushtype);
        assertTrue(SDKInitializer.isInitialized());
        assertEquals("tmsf", GrowingIO.getInstance().getChannel());
    }

    @Test
    public void otherBrandsStartNoPush() {
        // "HUAWEI" as a brand, without the hwid package installed, starts no push.
        for (String brand : new String[]{"samsung", "HUAWEI"}) {
            ShadowBuild.setBrand(brand);
            restart();
            assertNull(Pushman.pushtype);
            assertNull(Pushman.pushtoken);
        }
    }
}
