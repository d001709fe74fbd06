/*
 * Robolectric tests of the property banner. Once the page launches the map in mode 0, the banner
 * lists the loaded properties. It is hidden by its list button, by a tap on bare map or by a
 * switch of mode, and it returns when a move reloads the layer. The follow icon sends orderDo or
 * orderUndo with the property's link id, link type 1 and a device uuid. The label switches between
 * 关注 and 已关注 only once the server accepts. A refused follow leaves the label as it was and shows a
 * toast reading 已关注. Each test starts from useServer() and drives the UI through the shared
 * MapTestSupport helpers.
 */
package cordova.plugin.bakaan.tmsfmap;

import static cordova.plugin.bakaan.tmsfmap.MapTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.FollerBean;
import cordova.plugin.bakaan.tmsfmap.nets.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The property banner of the 新房 layer, with follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the same server setup that the
        // assertions below are written against.
        useServer();
    }

    /** The banner page that shows the property with this name. */
    private static View page(TmsfmapActivity activity, String name) {
        // The banner's first child is the pager. Pages are matched by the text in tvName, so the
        // lookup does not depend on page order. A missing name fails the test with that name in
        // the message.
        ViewGroup pager = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.floorBanner)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (name.equals(text(pager.getChildAt(i), R.id.tvName))) return pager.getChildAt(i);
        }
        throw new AssertionError("no page for " + name);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int shown(TmsfmapActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static int imageWidth(View page) {
        // The intrinsic width of the drawable in ivBg tells the placeholder from a loaded logo
        // without comparing bitmaps.
        return ((ImageView) page.findViewById(R.id.ivBg)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void loadedPropertiesShowAsBannerPagesUntilHidden() {
        TmsfmapActivity activity = start();
        launchFromPage(activity, 0);
        assertEquals(View.VISIBLE, shown(activity, R.id.llFloorList));
        assertEquals(View.VISIBLE, shown(activity, R.id.floorBanner));
        // The list and the subway bar at the bottom swap: while one is visible the other is gone,
        // as the hide step below also shows.
        assertEquals(View.GONE, shown(activity, R.id.llSubwayBottom));

        View first = page(activity, "平江府");
        assertEquals("32000/㎡", text(first, R.id.tvPrice));
        assertEquals("120套", text(first, R.id.tvSellNumber));
        assertEquals("置业顾问:本周加推", text(first, R.id.tvNewMsg));
        assertEquals("在售", text(first, R.id.tvSellType));
        assertEquals("关注", text(first, R.id.tvFollow));
        ViewGroup tags = first.findViewById(R.id.flexboxSpec);
        // Two tags are expected, and the second one reads 精装.
        assertEquals(2, tags.getChildCount());
        assertEquals("精装", ((TextView) tags.getChildAt(1)).getText().toString());
        View second = page(activity, "姑苏雅园");
        // A property with no news shows a default line instead of an empty field.
        assertEquals("暂无最新动态", text(second, R.id.tvNewMsg));
        assertEquals("待售", text(second, R.id.tvSellType));
        // the logo comes from the server; a property without one keeps the placeholder
        int placeholder = activity.getResources().getDrawable(R.mipmap.default_floor_img).getIntrinsicWidth();
        // The logo arrives asynchronously, so the test waits until the width differs from the
        // placeholder's. The second property must still have the placeholder width.
        await(() -> imageWidth(first) != placeholder);
        assertEquals(placeholder, imageWidth(second));

        // Tapping ivFloorList hides the list and brings the subway bar back.
        activity.findViewById(R.id.ivFloorList).performClick();
        assertEquals(View.GONE, shown(activity, R.id.llFloorList));
        assertEquals(View.VISIBLE, shown(activity, R.id.llSubwayBottom));

        // a move reloads the layer, which shows the banner again; a tap on the bare map hides it
        moveTo(activity, 31.3130, 120.6290, 17);
        assertEquals(View.VISIBLE, shown(activity, R.id.llFloorList));
        View mapView = activity.findViewById(R.id.mapView);
        long t = SystemClock.uptimeMillis();
        // A down and up pair 50 ms apart, just inside the bottom-left corner of the map view, acts
        // as a tap on the map itself.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, mapView.getHeight() - 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, mapView.getHeight() - 5, 0));
        assertEquals(View.GONE, shown(activity, R.id.floorBanner));
        assertEquals(View.GONE, shown(activity, R.id.llFloorList));

        // so does a switch to another mode
        moveTo(activity, 31.3125, 120.6288, 17);
        ((TabLayout) activity.findViewById(R.id.tlTitle)).getTabAt(1).select();
        // The tab switch is let run through settle() before the banner is checked.
        settle();
        assertEquals(View.GONE, shown(activity, R.id.llFloorList));
    }

    @Test
    public void followIconFollowsAndUnfollowsTheProperty() {
        TmsfmapActivity activity = start();
        launchFromPage(activity, 0);
        View follow = page(activity, "平江府").findViewById(R.id.ivFollow);

        // The click sends the follow request. The label changes only after the answer arrives, so
        // the test waits for it.
        follow.performClick();
        await(() -> "已关注".equals(text(page(activity, "平江府"), R.id.tvFollow)));
        String request = lastRequest("orderDo");
        // The request must carry link id 100, link type 1 and this device's uuid. The full request
        // string is the failure message, so a failure shows what was actually sent.
        assertTrue(request, request.contains("linkid=100") && request.contains("linktype=1") && request.contains("uuid=a1b2c3d4e5f60718"));

        // the server keeps it for this device: the reloaded page shows it followed
        moveTo(activity, 31.3130, 120.6290, 17);
        View reloaded = page(activity, "平江府");
        assertEquals("已关注", text(reloaded, R.id.tvFollow));

        reloaded.findViewById(R.id.ivFollow).performClick();
        await(() -> "关注".equals(text(reloaded, R.id.tvFollow)));
        // Unfollowing goes to orderUndo with the same link id.
        assertTrue(lastRequest("orderUndo").contains("linkid=100"));
    }

    @Test
    public void followTheServerRefusesKeepsTheIconAndSaysWhy() throws Exception {
        // The device id is set before the activity starts, so the app's follow uses uuid
        // refused-device, the same uuid as the direct request below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "refused-device");
        TmsfmapActivity activity = start();
        launchFromPage(activity, 0);
        // followed meanwhile from elsewhere on this device, so the server refuses a second follow
        Map<String, String> map = new HashMap<>();
        map.put("linkid", "100");
        map.put("linktype", "1");
        map.put("uuid", "refused-device");
        // A direct call through the same Retrofit API records the follow first. A code of 0 marks
        // that call as accepted.
        FollerBean done = RetrofitUtils.createApi(MyApi.class).orderDo(map).execute().body();
        assertEquals(0, done.getCode());

        View page = page(activity, "平江府");
        page.findViewById(R.id.ivFollow).performClick();
        // The refusal shows only as a toast, so the wait is on the toast's text; the label must
        // keep its unfollowed text.
        await(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("关注", text(page, R.id.tvFollow));
    }
}
