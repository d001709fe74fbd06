/*
 * Robolectric checks of MainActivity's start-up and back key: the binding's WebView loads the
 * local index page and READ_PHONE_STATE is requested; back first walks WebView history, then needs
 * a second press within a time window to finish.
 */
package com.evrozo.zjweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensLaunchUrlAndAsksForPhoneState() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted to the main looper during start-up so the load and the permission
        // request have happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.mBinding.tutorialView;
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(android.Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void backGoesBackInHistoryThenNeedsTwoPressesToLeave() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf(activity.mBinding.tutorialView);
        // Two entries give the WebView an earlier page, so the first back press goes back rather
        // than toward leaving.
        webView.pushEntryToHistory("https://localhost/index.html");
        webView.pushEntryToHistory("https://localhost/detail.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Sleeping past 2 s lets the window opened by the toast lapse, so the next press only
        // opens a new one and the press after it finishes.
        Thread.sleep(2100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse("a press after 2 s only shows the toast again", activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
