/*
 * Robolectric tests of TmsfmapSearchActivity as the map launches it: openSearch starts the map
 * once per test, clicks its search button, and builds the search activity from the intent the map
 * passed to startActivityForResult. Each test then types, taps rows or pop-up items and checks the
 * lists against the requests the server logged. returnToMap hands the search screen's result code
 * and intent back to the map for the same request, so the map's result handling runs and its tab,
 * zoom, markers and subway line can be checked. History is seeded and read through SPUtilHelper.
 */
package cordova.plugin.bakaan.tmsfmap;

import static cordova.plugin.bakaan.tmsfmap.MapTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.SearchData2;
import cordova.plugin.bakaan.tmsfmap.utils.SPUtilHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The search screen, opened with the search button of the map and answering to it. */
@RunWith(RobolectricTestRunner.class)
public class TmsfmapSearchActivityTest {
    /**
     * A map built on the first openSearch call and reused by every later call in the same test, so
     * state from earlier searches carries over within a test.
     */
    private TmsfmapActivity map;
    /**
     * The intent of the latest search launch; returnToMap must pass this same intent so the map
     * matches the result to its request.
     */
    private Intent request;

    @Before
    public void setUp() throws Exception {
        useServer();
    }

    /**
     * Robolectric only records the started activity without creating it, so this builds the search
     * screen from the recorded intent, which keeps whatever the map put in the request, such as
     * the type of the current tab.
     */
    private TmsfmapSearchActivity openSearch(int tab) {
        if (map == null) {
            map = start();
            launchFromPage(map, tab);
        }
        ((TabLayout) map.findViewById(R.id.tlTitle)).getTabAt(tab).select();
        settle();
        map.findViewById(R.id.flSearch).performClick();
        ShadowActivity.IntentForResult next = shadowOf(map).getNextStartedActivityForResult();
        request = next.intent;
        TmsfmapSearchActivity search = Robolectric.buildActivity(TmsfmapSearchActivity.class, request).setup().get();
        settle();
        return search;
    }

    private static void type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.etKeyword)).setText(text);
        // setText fires the screen's text watcher, and settle then waits for the search request it
        // sends and for its answer to bind.
        settle();
    }

    private static RecyclerView list(Activity search, int id) {
        return search.findViewById(id);
    }

    /** The rows' texts as the adapter binds them. */
    private static List<String> rows(Activity search, int id) {
        RecyclerView rv = list(search, id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return texts;
    }

    private static int count(Activity search, int id) {
        return list(search, id).getAdapter().getItemCount();
    }

    private static void tapRow(Activity search, int id, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // position must be one of the rows on screen.
        list(search, id).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Hands the search screen's answer back to the map, as the system does when it finishes. */
    private void returnToMap(Activity search) {
        assertTrue(search.isFinishing());
        // The activity must have called finish first, which the assertion checks, and then its
        // result code and result intent are delivered as the system would deliver them.
        shadowOf(map).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        settle();
    }

    @Test
    public void hotTagsOfTheMapTypeAndATapSearchesIt() {
        TmsfmapSearchActivity search = openSearch(1);
        // Opened from tab 1, the type selector shows 二手房, and the hot tags are those of that type.
        assertEquals("二手房", ((TextView) search.findViewById(R.id.tvTypeSelect)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.llHot).getVisibility());
        assertEquals("[十全街小区, 玲珑湾, 狮山花园]", rows(search, R.id.rvHot).toString());

        tapRow(search, R.id.rvHot, 1);
        assertEquals("玲珑湾", ((EditText) search.findViewById(R.id.etKeyword)).getText().toString());
        // Tapping a hot tag copies it into the keyword box and searches it at once, with
        // keywordtype 12 for this type.
        assertTrue(lastRequest("getSearchData2").contains("keywordtype=12"));
        assertEquals("[玲珑湾-小区]", rows(search, R.id.rvSearch).toString());
    }

    @Test
    public void searchAsYouTypeHighlightsTheKeywordAndDeleteClears() {
        TmsfmapSearchActivity search = openSearch(0);
        type(search, "平江");
        // The keyword goes out in JavaScript escape() form, with each character as %u and four hex
        // digits, and tab 0 searches with keywordtype 11.
        assertTrue(lastRequest("getSearchData2").contains("keyword=%u5e73%u6c5f"));
        assertTrue(lastRequest("getSearchData2").contains("keywordtype=11"));
        type(search, "א平江");
        // A character outside the CJK range is escaped the same way, as %u05d0, ahead of the two
        // CJK ones.
        assertTrue(lastRequest("getSearchData2").contains("keyword=%u05d0%u5e73%u6c5f"));
        type(search, "平江");
        // Each row shows the result name followed by "-" and a label for its kind.
        assertEquals("[平江府-楼盘, 平江-板块]", rows(search, R.id.rvSearch).toString());
        Spanned first = (Spanned) ((TextView) list(search, R.id.rvSearch).getChildAt(0).findViewById(R.id.tv_name)).getText();
        ForegroundColorSpan span = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, first.getSpanStart(span));
        // The highlight covers characters 0 to 2 of "平江府-楼盘", exactly the two typed characters at
        // the start of the name.
        assertEquals(2, first.getSpanEnd(span));
        assertEquals(View.VISIBLE, search.findViewById(R.id.llSearch).getVisibility());

        search.findViewById(R.id.ivDeleteKeyword).performClick();
        settle();
        assertEquals("", ((EditText) search.findViewById(R.id.etKeyword)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.llSearch).getVisibility());
        // Clearing the keyword hides both the result list and the delete icon itself.
        assertEquals(View.GONE, search.findViewById(R.id.ivDeleteKeyword).getVisibility());
    }

    @Test
    public void aKeywordWithRegexCharactersIsSearchedAsText() {
        TmsfmapSearchActivity search = openSearch(0);
        // the server leaves the punctuation out and finds 平江; the list highlights the keyword as it was typed
        type(search, "平江([*");
        // Rows appear at all only because the highlighting copes with the unbalanced "(" and "["
        // and the "*" of the typed keyword.
        assertEquals("[平江府-楼盘, 平江-板块]", rows(search, R.id.rvSearch).toString());
    }

    @Test
    public void historyPerTypeNewestFirstAtMostTenKeptAndDeleted() {
        StringBuilder ten = new StringBuilder("[");
        // This builds ten stored entries named 旧0 to 旧9, all with linktype 3, as a JSON array.
        for (int i = 0; i < 10; i++) ten.append(i == 0 ? "" : ",").append("{\"name\":\"旧").append(i).append("\",\"linktype\":3}");
        SPUtilHelper.setSearchNewHistory(ten + "]");
        TmsfmapSearchActivity search = openSearch(0);
        assertEquals(10, count(search, R.id.rvHistory));
        type(search, "平江");
        tapRow(search, R.id.rvSearch, 0);
        returnToMap(search);

        search = openSearch(0);
        // Picking 平江府 adds it in front while the list stays at ten, so the oldest entry, 旧9, is
        // dropped and 旧8 becomes item 9.
        assertEquals(10, count(search, R.id.rvHistory));
        assertEquals("平江府-楼盘", rows(search, R.id.rvHistory).get(0));
        assertEquals("旧8", ((SearchData2.ListBean) ((BaseQuickAdapter) list(search, R.id.rvHistory).getAdapter()).getItem(9)).getName());
        // The pick went only into the history of the type searched; the second-hand history stays
        // empty.
        assertTrue(SPUtilHelper.getSearchSecondHistory().isEmpty());

        list(search, R.id.rvHistory).getChildAt(1).findViewById(R.id.iv_delete).performClick();
        settle();
        // Deleting row 1 (旧0) moves 旧1 up; its linktype 3 shows as the "-城区" label.
        assertEquals("[平江府-楼盘, 旧1-城区]", rows(search, R.id.rvHistory).subList(0, 2).toString());
        // The deletion is stored as well as shown: the stored array goes from ten entries to nine.
        assertEquals(9, com.alibaba.fastjson.JSON.parseArray(SPUtilHelper.getSearchNewHistory()).size());

        search.findViewById(R.id.ivDeleteHistory).performClick();
        settle();
        assertEquals(0, count(search, R.id.rvHistory));
        // A fresh search screen also shows an empty history, so the clear was saved and not just
        // removed from the adapter.
        assertEquals(0, count(openSearch(0), R.id.rvHistory));
    }

    /** Picks a type in the type pop-up and returns the pop-up. */
    private static PopupWindow pickType(Activity search, int position) {
        search.findViewById(R.id.tvTypeSelect).performClick();
        // The latest pop-up window Robolectric has seen is taken to be the type pop-up the click
        // just opened.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Settling before the tap lets the pop-up's list lay out its rows, without which the view
        // holder lookup below would find nothing.
        settle();
        ((RecyclerView) pop.getContentView()).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        return pop;
    }

    @Test
    public void typeSwitchMovesHotTagsHistoryAndSearchToTheNewType() {
        SPUtilHelper.setSearchRentingHistory("[{\"name\":\"湖东花园\",\"linktype\":2}]");
        TmsfmapSearchActivity search = openSearch(0);
        // Renting history is seeded, but tab 0's type shows none of it, as each type reads only
        // its own history.
        assertEquals(0, count(search, R.id.rvHistory));
        PopupWindow pop = pickType(search, 2);
        assertTrue(!pop.isShowing());
        // A tap closes the pop-up, and its list offers four types.
        assertEquals(4, ((RecyclerView) pop.getContentView()).getAdapter().getItemCount());
        assertEquals("租房", ((TextView) search.findViewById(R.id.tvTypeSelect)).getText().toString());
        assertEquals("[湖东花园, 东吴小区]", rows(search, R.id.rvHot).toString());
        assertEquals("[湖东花园-小区]", rows(search, R.id.rvHistory).toString());
        type(search, "东吴");
        // The rental type searches with the same keywordtype 12 as 二手房.
        assertTrue(lastRequest("getSearchData2").contains("keywordtype=12"));
        assertEquals("[东吴小区-小区, 东吴-商圈]", rows(search, R.id.rvSearch).toString());
    }

    @Test
    public void aPickedResultSelectsItsTabAndMovesTheMapCancelReturnsNothing() {
        TmsfmapSearchActivity search = openSearch(0);
        float zoom = map(map).getMapStatus().zoom;
        search.findViewById(R.id.tvCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        returnToMap(search);
        // Cancel sets RESULT_CANCELED with no result intent, and the map leaves its zoom as it
        // was.
        assertNull(shadowOf(search).getResultIntent());
        assertEquals(zoom, map(map).getMapStatus().zoom, 0.01);

        // a property found on the tab shown: the next tab tap still clears its markers
        search = openSearch(0);
        type(search, "平江府");
        tapRow(search, R.id.rvSearch, 0);
        returnToMap(search);
        // The property result puts floor markers on tab 0; the tab switch below must still clear
        // them.
        assertTrue(!markers(map, "type_floor").isEmpty());
        ((TabLayout) map.findViewById(R.id.tlTitle)).getTabAt(1).select();
        settle();
        assertTrue(markers(map, "type_floor").isEmpty());

        // a community found as 二手房 on the 新房 tab
        search = openSearch(0);
        pickType(search, 1);
        type(search, "十全街");
        tapRow(search, R.id.rvSearch, 0);
        assertEquals(TmsfmapSearchActivity.RETURN_TYPE_COMMUNITY, shadowOf(search).getResultCode());
        returnToMap(search);
        // The community result moves the map to tab 1 even though the search started from tab 0,
        // and it zooms to 17.
        assertEquals(1, ((TabLayout) map.findViewById(R.id.tlTitle)).getSelectedTabPosition());
        assertEquals(17f, map(map).getMapStatus().zoom, 0.01);
        assertTrue(!markers(map, "type_community").isEmpty());

        // search type, keyword, row -> result code, zoom (顾问 has no tab: picked in the pop-up)
        Object[][] cases = {{0, "平江府", 0, 1, 17f}, {0, "姑苏区", 0, 3, 14f}, {0, "平江", 1, 4, 15f},
                {1, "观前", 0, 5, 15f}, {3, "王磊", 0, 7, 19f}};
        for (Object[] c : cases) {
            // Type 3 has no tab, so the search is opened from tab 0 and the type is picked in the
            // pop-up.
            search = openSearch((int) c[0] == 3 ? 0 : (int) c[0]);
            if ((int) c[0] == 3) pickType(search, 3);
            type(search, (String) c[1]);
            tapRow(search, R.id.rvSearch, (int) c[2]);
            assertEquals(c[1].toString(), (int) c[3], shadowOf(search).getResultCode());
            returnToMap(search);
            assertEquals(c[1].toString(), (float) c[4], map(map).getMapStatus().zoom, 0.01);
        }
        // the adviser 王磊 stands at (31.31015, 120.6272)
        assertEquals(31.31015, map(map).getMapStatus().target.latitude, 1e-6);
        // An adviser result makes the map load the adviser layer.
        assertTrue(lastRequest("getAdviserData") != null);

        search = openSearch(0);
        type(search, "1号线");
        tapRow(search, R.id.rvSearch, 0);
        assertEquals(TmsfmapSearchActivity.RETURN_TYPE_SUBWAY_STATION, shadowOf(search).getResultCode());
        returnToMap(search);
        assertEquals("1号线", ((TextView) map.findViewById(R.id.tvSubway)).getText().toString());
        // A subway line result shows the line's name on the map and loads its stations with the
        // line's psubid.
        assertTrue(lastRequest("getSubwayLineData").contains("psubid=1"));
    }
}
