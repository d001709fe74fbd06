/*
 * Robolectric tests of the map's marker layers. The map is moved to set zoom levels around the
 * default point, and markers are counted by their type tag. At zoom 12 the layer shows type_cq,
 * and at 16 it shows type_sq. At 17 it shows type_floor, fetched with the viewport's corners,
 * while the second tab shows type_community from getXQData. Taps on region and area markers zoom
 * in on them. Taps on property, community and rent markers call back into the page with JSON.
 * Further tests cover the count bubble's timeout, the adviser panel at zoom 19, and empty answers
 * leaving layers empty with few requests.
 */
package cordova.plugin.bakaan.tmsfmap;

import static cordova.plugin.bakaan.tmsfmap.MapTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.evrozo.zjweb.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapLayersTest {
    // the app's default point, next to block 平江 (3 properties) and business circle 观前 (3 communities)
    static final double LAT = 31.312512, LNG = 120.628834;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the same server setup the counts below
        // assume.
        useServer();
    }

    private static TmsfmapActivity openMap(int type) {
        TmsfmapActivity activity = start();
        launchFromPage(activity, type);
        return activity;
    }

    private static String text(TmsfmapActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject pageCall(TmsfmapActivity activity, String function) throws Exception {
        // The map reaches the page through javascript: URLs loaded into tutorialView. Only the
        // last one is read, so the call checked must be the latest.
        String js = shadowOf((WebView) activity.findViewById(R.id.tutorialView)).getLastLoadedUrl();
        String prefix = "javascript:csdnmap." + function + "(";
        assertTrue(js, js.startsWith(prefix));
        // Strips "javascript:csdnmap.<function>(" and the closing parenthesis, leaving the single
        // JSON argument. For example, javascript:csdnmap.f({"a":1}) gives {"a":1}.
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    @Test
    public void zoomTiersShowTheServersMarkersForTheViewport() {
        TmsfmapActivity activity = openMap(0);
        moveTo(activity, LAT, LNG, 12);
        assertEquals(5, markers(activity, "type_cq").size());
        // Logged requests are the endpoint name, a space, then the parameters. At this tier the
        // region request sends none, so the log shows {}.
        assertEquals("{}", lastRequest("getCQSQBKData").substring("getCQSQBKData ".length()));

        moveTo(activity, LAT, LNG, 16);
        // At zoom 16, area markers replace the region markers rather than being added to them.
        assertTrue(markers(activity, "type_cq").isEmpty());
        assertEquals(5, markers(activity, "type_sq").size());

        moveTo(activity, LAT, LNG, 17);
        MapStatus status = map(activity).getMapStatus();
        String request = lastRequest("getFloor");
        // The property request sends the viewport's corners. They are read from the map's own
        // bound, so the comparison can be exact.
        assertTrue(request, request.contains("neLat=" + status.bound.northeast.latitude));
        assertTrue(request, request.contains("swLng=" + status.bound.southwest.longitude));
        assertEquals(3, markers(activity, "type_floor").size());
        for (Marker marker : markers(activity, "type_floor")) {
            // Every property marker must lie inside the visible bounds.
            assertTrue(status.bound.contains(marker.getPosition()));
        }

        ((TabLayout) activity.findViewById(R.id.tlTitle)).getTabAt(1).select();
        settle();
        // of the three communities of 观前 one lies just west of the viewport
        assertEquals(2, markers(activity, "type_community").size());
        // The second tab asks getXQData with searchtype=1.
        assertTrue(lastRequest("getXQData").contains("searchtype=1"));
    }

    @Test
    public void regionAndAreaTapsDrillDown() {
        TmsfmapActivity activity = openMap(0);
        moveTo(activity, LAT, LNG, 12);
        Marker region = markers(activity, "type_cq").get(0);
        // The marker's extras hold the lat and lng that a tap is expected to centre on.
        double lat = region.getExtraInfo().getDouble("lat"), lng = region.getExtraInfo().getDouble("lng");
        tap(activity, region);
        MapStatus status = map(activity).getMapStatus();
        // A region tap zooms to exactly 15 and centres on the region's stored point, within 1e-9.
        assertEquals(15f, status.zoom, 0);
        assertEquals(lat, status.target.latitude, 1e-9);
        assertEquals(lng, status.target.longitude, 1e-9);

        Marker block = markers(activity, "type_sq").get(0);
        lat = block.getExtraInfo().getDouble("lat");
        tap(activity, block);
        status = map(activity).getMapStatus();
        // An area tap goes on to zoom 17, the property tier, so that area's three properties
        // appear.
        assertEquals(17f, status.zoom, 0);
        assertEquals(lat, status.target.latitude, 1e-9);
        assertEquals(3, markers(activity, "type_floor").size());
    }

    @Test
    public void markerTapsGoToThePage() throws Exception {
        TmsfmapActivity activity = openMap(0);
        // Right after launch the map already holds property markers, without any move.
        Marker property = markers(activity, "type_floor").get(0);
        tap(activity, property);
        JSONObject call = pageCall(activity, "markerPropertyClickCallBack");
        // The payload carries isTrusted false next to result. result holds the property's fields,
        // and its prjy equals the marker's latitude.
        assertFalse(call.getBoolean("isTrusted"));
        assertEquals(property.getExtraInfo().getString("type"), "type_floor");
        assertTrue(call.getJSONObject("result").getString("propertyname").length() > 0);
        assertEquals(property.getPosition().latitude, call.getJSONObject("result").getDouble("prjy"), 1e-9);

        // Relaunching with types 1 and 2 switches the mode. Community markers then report to
        // markerCommunityClickCallBack or markerRentClickCallBack, and the rent result carries
        // czcount.
        launchFromPage(activity, 1);
        tap(activity, markers(activity, "type_community").get(0));
        assertTrue(pageCall(activity, "markerCommunityClickCallBack").getJSONObject("result").has("communityname"));

        launchFromPage(activity, 2);
        tap(activity, markers(activity, "type_community").get(0));
        assertTrue(pageCall(activity, "markerRentClickCallBack").getJSONObject("result").has("czcount"));
    }

    @Test
    public void countBubbleShowsForThreeSeconds() {
        TmsfmapActivity activity = openMap(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llCount).getVisibility());
        // The bubble shows the number of properties loaded, 3, with its unit.
        assertEquals("3", text(activity, R.id.tvCount));
        assertEquals("个楼盘", text(activity, R.id.tvUnit));
        // Advancing the main looper's clock by four seconds runs the delayed hide, which is
        // expected within three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, activity.findViewById(R.id.llCount).getVisibility());
    }

    @Test
    public void adviserModeShowsAdvisersAndThePanelAtZoom19() {
        // The activity is built directly with type 3 in its intent, so it begins in adviser mode
        // before the page launch.
        TmsfmapActivity activity = Robolectric.buildActivity(TmsfmapActivity.class,
                new Intent().putExtra("type", 3)).setup().get();
        settle();
        launchFromPage(activity, 3);
        // community 十全街小区 of 观前 with four advisers around it
        moveTo(activity, 31.31, 120.627, 19);
        // The adviser markers arrive later, so the test waits until there are four.
        await(() -> markers(activity, "type_adviser").size() == 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlAdviser).getVisibility());
        assertEquals("十全街小区", text(activity, R.id.tvCommunityName));
        assertEquals("苏州市姑苏区十全街小区8号", text(activity, R.id.tvCommunityAddress));
        assertEquals("附近有4位靠谱的金领顾问", text(activity, R.id.tvAdviserNumber));
        // server.requests records the adviser head image path, which shows that the image was
        // fetched from the server.
        assertTrue(server.requests.contains("img/head1.png"));
    }

    @Test
    public void emptyAnswersLeaveTheMapEmptyAndAskOnce() {
        TmsfmapActivity activity = openMap(0);
        // a viewport with nothing in it
        moveTo(activity, 31.20, 120.90, 17);
        // A viewport far from the data gives no property markers.
        assertTrue(markers(activity, "type_floor").isEmpty());

        // a filter that matches nothing, at the region tier and the area tier
        moveTo(activity, LAT, LNG, 12);
        // These two choices match nothing. The check at the end shows the request carries state=5.
        chooseFilters(activity, "1.5万以下", "待售");
        // Only the size is kept. The difference afterwards counts the requests made by the two
        // moves.
        List<String> before = server.requests;
        int asked = before.size();
        moveTo(activity, LAT, LNG, 16);
        moveTo(activity, LAT, LNG, 13);
        assertTrue(markers(activity, "type_cq").isEmpty() && markers(activity, "type_sq").isEmpty());
        // The two moves may make at most two new requests in total, so an empty answer is not
        // asked for again and again.
        assertTrue(server.requests.size() - asked <= 2);
        assertTrue(lastRequest("getCQSQBKData").contains("state=5"));
    }
}
