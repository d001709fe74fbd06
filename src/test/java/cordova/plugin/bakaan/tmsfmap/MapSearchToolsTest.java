/*
 * Robolectric tests of the map's search tools: the filter drawer, the subway picker and locating
 * the user. Filters change the getFloor parameters and the resource of the filter icon. The subway
 * picker is found among the shown dialogs as the showing one that holds list views. After it picks
 * a line and a station, the tests check the station markers, the zoom and the subid and psubid
 * parameters, and that a line's stations are requested only once. Location fixes are planted in
 * the shadow LocationManager before the activity starts or the locate button is pressed. The
 * single marker without extras is read as the position anchor.
 */
package cordova.plugin.bakaan.tmsfmap;

import static cordova.plugin.bakaan.tmsfmap.MapTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.SubwayStationCountModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapSearchToolsTest {
    /**
     * The app's default point, the same as in MapLayersTest.
     */
    static final double LAT = 31.312512, LNG = 120.628834;

    @Before
    public void setUp() throws Exception {
        useServer();
    }

    private static TmsfmapActivity openMap() {
        TmsfmapActivity activity = start();
        launchFromPage(activity, 0);
        return activity;
    }

    private static int filterIcon(TmsfmapActivity activity) {
        // getCreatedFromResId gives the resource the drawable was inflated from, so the icon's
        // state can be compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.ivFilter)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A depth-first walk that adds every ListView under view to found, in child order. In the
     * picker this yields the line wheel first and the station wheel second. A null view adds
     * nothing.
     */
    private static List<ListView> lists(View view, List<ListView> found) {
        if (view instanceof ListView) found.add((ListView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Opens the subway picker and picks a line and a station (0 is "全部"). */
    private static void pickSubway(TmsfmapActivity activity, int line, int station) {
        activity.findViewById(R.id.cvSubway).performClick();
        settle();
        View root = null;
        // Scans every dialog shown so far. The last one still showing that contains a ListView is
        // kept, so dismissed dialogs are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !lists(dialog.getWindow().getDecorView(), new ArrayList<>()).isEmpty()) {
                root = dialog.getWindow().getDecorView();
            }
        }
        // If no dialog matched, root is null and the list is empty, so the get below throws.
        List<ListView> wheels = lists(root, new ArrayList<>());
        // The index is passed as both position and id. Position 0 on the station wheel picks the
        // whole line.
        wheels.get(0).performItemClick(null, line, line);
        wheels.get(1).performItemClick(null, station, station);
        // The confirm button is looked up by its label 确定.
        find(root, "确定").performClick();
        settle();
    }

    private static String subwayLabel(TmsfmapActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvSubway)).getText().toString();
    }

    private static SubwayStationCountModel.ListBean station(TmsfmapActivity activity, String name) {
        // Each station marker carries its model in its extras under the key "mode".
        return (SubwayStationCountModel.ListBean) stationMarker(activity, name).getExtraInfo().getSerializable("mode");
    }

    private static Marker stationMarker(TmsfmapActivity activity, String name) {
        for (Marker marker : markers(activity, "type_cq_search_subway")) {
            if (name.equals(((SubwayStationCountModel.ListBean) marker.getExtraInfo().getSerializable("mode")).getSubname())) {
                return marker;
            }
        }
        throw new AssertionError("no station " + name);
    }

    private static void setFix(double lat, double lng) {
        // Fine location permission is granted, and the GPS provider is enabled with this fix as
        // its last known location, stamped with the current time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static LatLng anchor(TmsfmapActivity activity) {
        LatLng found = null;
        // These bounds span the whole globe, so every marker on the map is returned.
        for (Marker marker : map(activity).getMarkersInBounds(new LatLngBounds(new LatLng(90, 180), new LatLng(-90, -180)))) {
            // The anchor is the only marker without extras; the assertNull makes a second one fail
            // the test.
            if (marker.getExtraInfo() == null) {
                assertNull("one anchor", found);
                found = marker.getPosition();
            }
        }
        return found;
    }

    @Test
    public void filterDrawerNarrowsTheMarkersAndClears() {
        TmsfmapActivity activity = openMap();
        // the new-house groups of getScreenListData
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.llScreenParent)).getChildCount());
        assertTrue(find(activity.findViewById(R.id.llScreenParent), "销售状态") != null);

        chooseFilters(activity, "2.5万以上");
        assertEquals(R.drawable.filter_select, filterIcon(activity));
        // 2.5万以上 is sent as price=25000-999999, and only one property meets it.
        assertTrue(lastRequest("getFloor").contains("price=25000-999999"));
        assertEquals(1, markers(activity, "type_floor").size());

        activity.findViewById(R.id.flFilter).performClick();
        settle();
        activity.findViewById(R.id.btnClear).performClick();
        settle();
        // Clearing restores the plain icon, drops price from the request and brings back all three
        // properties.
        assertEquals(R.drawable.filter, filterIcon(activity));
        assertFalse(lastRequest("getFloor").contains("price="));
        assertEquals(3, markers(activity, "type_floor").size());
    }

    @Test
    public void aFilterThatMatchesNothingEmptiesTheMap() {
        TmsfmapActivity activity = openMap();
        chooseFilters(activity, "1.5万以下", "待售");
        // The request carries state=5 and gets no properties, yet the icon still shows that a
        // filter is set.
        assertTrue(lastRequest("getFloor").contains("state=5"));
        assertTrue(markers(activity, "type_floor").isEmpty());
        assertEquals(R.drawable.filter_select, filterIcon(activity));
    }

    @Test
    public void subwayLineStationsAndClose() {
        TmsfmapActivity activity = openMap();
        // Line index 1 with station 0 picks all of 2号线. The map zooms to 15 with all four stations
        // in view and no property markers.
        pickSubway(activity, 1, 0);
        assertEquals("2号线", subwayLabel(activity));
        assertEquals(15f, map(activity).getMapStatus().zoom, 0);
        assertTrue(lastRequest("getSubwayLineData").contains("psubid=2"));
        assertEquals(4, markers(activity, "type_cq_search_subway").size());
        LatLngBounds view = map(activity).getMapStatus().bound;
        for (Marker station : markers(activity, "type_cq_search_subway")) {
            assertTrue("the whole line's stations are in view", view.contains(station.getPosition()));
        }
        assertTrue(markers(activity, "type_floor").isEmpty());

        Marker pingjiang = stationMarker(activity, "平江路");
        // Tapping a station zooms to 17 on it and puts its name on the picker. getFloor then gets
        // subid=2_3 and the station's three properties.
        tap(activity, pingjiang);
        MapStatus status = map(activity).getMapStatus();
        assertEquals(17f, status.zoom, 0);
        assertEquals(pingjiang.getPosition().latitude, status.target.latitude, 1e-9);
        assertEquals("平江路", subwayLabel(activity));
        assertTrue(lastRequest("getFloor").contains("subid=2_3"));
        assertEquals(3, markers(activity, "type_floor").size());

        // ivClose drops the subway choice: the label returns to its default text, and subid leaves
        // the next property request.
        activity.findViewById(R.id.ivClose).performClick();
        settle();
        assertEquals("地铁找房", subwayLabel(activity));
        assertFalse(lastRequest("getFloor").contains("subid"));

        // line 1 twice: its stations come from the server once and from the cache after that
        pickSubway(activity, 0, 0);
        pickSubway(activity, 1, 0);
        pickSubway(activity, 0, 0);
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("getSubwayLineData ") && r.contains("psubid=1")).count());
        assertEquals("狮子山", station(activity, "狮子山").getSubname());
    }

    @Test
    public void aStationWithNoHousesAndAWholeLineSendRealIds() {
        TmsfmapActivity activity = openMap();
        // Line index 2 with station 3 is a station with no houses. getFloor still sends its id,
        // 3_3, and the map stays empty.
        pickSubway(activity, 2, 3);
        assertEquals("独墅湖南", subwayLabel(activity));
        assertTrue(lastRequest("getFloor").contains("subid=3_3"));
        assertTrue(markers(activity, "type_floor").isEmpty());

        pickSubway(activity, 2, 0);
        // The whole-line pick keeps the station's count of 0. A later move sends subid=0 together
        // with psubid=3.
        assertEquals(0, station(activity, "独墅湖南").getPropertycount());
        moveTo(activity, 31.2562, 120.6228, 17);
        String request = lastRequest("getFloor");
        assertTrue(request, request.contains("subid=0") && request.contains("psubid=3"));
        assertEquals(3, markers(activity, "type_floor").size());
    }

    @Test
    public void locateMeMovesToTheFixAndTheFirstFixLoadsTheData() {
        // 金鸡湖 block, with three properties
        setFix(31.3169, 120.7147);
        TmsfmapActivity activity = openMap();
        // The first fix sets the anchor and centres the map there at zoom 17. The block's three
        // properties load without any move.
        assertEquals(31.3169, anchor(activity).latitude, 1e-9);
        MapStatus status = map(activity).getMapStatus();
        assertEquals(17f, status.zoom, 0);
        assertEquals(120.7147, status.target.longitude, 1e-9);
        assertEquals(3, markers(activity, "type_floor").size());

        // the button takes a new fix: 尹山湖 block
        moveTo(activity, LAT, LNG, 12);
        // The new fix is planted after launch. Pressing the button reads it and moves both the
        // anchor and the map centre there.
        setFix(31.2552, 120.6228);
        activity.findViewById(R.id.cvLocation).performClick();
        settle();
        assertEquals(31.2552, anchor(activity).latitude, 1e-9);
        assertEquals(31.2552, map(activity).getMapStatus().target.latitude, 1e-9);
        assertEquals(3, markers(activity, "type_floor").size());
    }

    @Test
    public void aFixOutsideTheAreaUsesTheDefaultPoint() {
        // Beijing
        setFix(39.915, 116.404);
        TmsfmapActivity activity = openMap();
        // A fix far outside the area is not used: both the anchor and the map centre fall back to
        // LAT and LNG.
        assertEquals(LAT, anchor(activity).latitude, 1e-9);
        assertEquals(LNG, map(activity).getMapStatus().target.longitude, 1e-9);
    }
}
