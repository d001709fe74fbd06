/*
 * Maps layout resource ids and view tags to the binding classes of this app's ten data-bound
 * layouts, as an Android data binding DataBinderMapper. A static table first turns each R.layout
 * id into a small local number from 1 to 10. getDataBinder switches on that number and checks the
 * root view's tag before it constructs the matching binding. getLayoutId works the other way, from
 * tag string to R.layout id, and collectDependencies hands lookups for other modules to the
 * base-adapters mapper.
 */
package com.evrozo.zjweb;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.evrozo.zjweb.databinding.ActivityMainBindingImpl;
import com.evrozo.zjweb.databinding.ActivitySearchBindingImpl;
import com.evrozo.zjweb.databinding.ActivitySplashBindingImpl;
import com.evrozo.zjweb.databinding.ActivityTmsfmapBindingImpl;
import com.evrozo.zjweb.databinding.ActivityTmsfmapSearchBindingImpl;
import com.evrozo.zjweb.databinding.ItemBannerNewFloorBindingImpl;
import com.evrozo.zjweb.databinding.MakerAdviserLayoutBindingImpl;
import com.evrozo.zjweb.databinding.MakerCircularLayoutBindingImpl;
import com.evrozo.zjweb.databinding.MakerTextviewLayoutBindingImpl;
import com.evrozo.zjweb.databinding.PopSubwayBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1 because SparseIntArray.get returns 0 for an absent key, so 0
   * means the layout is not in this table.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_ACTIVITYSEARCH = 2;

  private static final int LAYOUT_ACTIVITYSPLASH = 3;

  private static final int LAYOUT_ACTIVITYTMSFMAP = 4;

  private static final int LAYOUT_ACTIVITYTMSFMAPSEARCH = 5;

  private static final int LAYOUT_ITEMBANNERNEWFLOOR = 6;

  private static final int LAYOUT_MAKERADVISERLAYOUT = 7;

  private static final int LAYOUT_MAKERCIRCULARLAYOUT = 8;

  private static final int LAYOUT_MAKERTEXTVIEWLAYOUT = 9;

  private static final int LAYOUT_POPSUBWAY = 10;

  /**
   * Capacity 10 matches the ten entries put below, and each R.layout id appears once.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_search, LAYOUT_ACTIVITYSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tmsfmap, LAYOUT_ACTIVITYTMSFMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tmsfmap_search, LAYOUT_ACTIVITYTMSFMAPSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_banner_new_floor, LAYOUT_ITEMBANNERNEWFLOOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.maker_adviser_layout, LAYOUT_MAKERADVISERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.maker_circular_layout, LAYOUT_MAKERCIRCULARLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.maker_textview_layout, LAYOUT_MAKERTEXTVIEWLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pop_subway, LAYOUT_POPSUBWAY);
  }

  /**
   * Builds the binding for a single-root layout. For example, R.layout.activity_search maps to 2,
   * and a root tagged "layout/activity_search_0" yields an ActivitySearchBindingImpl. The same
   * layout with any other tag throws IllegalArgumentException, and a layout id absent from the
   * table returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be in the table, so views from other
      // layouts may be untagged without error.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          // Every case requires the same exact tag string, ending in _0, that InnerLayoutIdLookup
          // lists for that layout; editing a tag in one place means editing it in the other.
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEARCH: {
          if ("layout/activity_search_0".equals(tag)) {
            return new ActivitySearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTMSFMAP: {
          if ("layout/activity_tmsfmap_0".equals(tag)) {
            return new ActivityTmsfmapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tmsfmap is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTMSFMAPSEARCH: {
          if ("layout/activity_tmsfmap_search_0".equals(tag)) {
            return new ActivityTmsfmapSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tmsfmap_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBANNERNEWFLOOR: {
          if ("layout/item_banner_new_floor_0".equals(tag)) {
            return new ItemBannerNewFloorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_banner_new_floor is invalid. Received: " + tag);
        }
        case  LAYOUT_MAKERADVISERLAYOUT: {
          if ("layout/maker_adviser_layout_0".equals(tag)) {
            return new MakerAdviserLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for maker_adviser_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MAKERCIRCULARLAYOUT: {
          if ("layout/maker_circular_layout_0".equals(tag)) {
            return new MakerCircularLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for maker_circular_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MAKERTEXTVIEWLAYOUT: {
          if ("layout/maker_textview_layout_0".equals(tag)) {
            return new MakerTextviewLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for maker_textview_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_POPSUBWAY: {
          if ("layout/pop_subway_0".equals(tag)) {
            return new PopSubwayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pop_subway is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * Multi-root variant: a null or empty array returns null, and a known layout still requires a
   * tag on the first view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so after the tag check every known layout id falls through to return
      // null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Turns a root view tag back into its R.layout id; for example "layout/pop_subway_0" gives
   * R.layout.pop_subway, while null or an unlisted tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Only local id 0 has a name, "_all", matching BR._all; any other id returns null from
   * SparseArray.get.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new one-element list on each call, holding the base-adapters library mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so the id-to-name table is built only when convertBrIdToString first
   * touches it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag string and likewise built on first use from
   * getLayoutId; its ten keys must match the tag strings checked in getDataBinder.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_search_0", R.layout.activity_search);
      sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
      sKeys.put("layout/activity_tmsfmap_0", R.layout.activity_tmsfmap);
      sKeys.put("layout/activity_tmsfmap_search_0", R.layout.activity_tmsfmap_search);
      sKeys.put("layout/item_banner_new_floor_0", R.layout.item_banner_new_floor);
      sKeys.put("layout/maker_adviser_layout_0", R.layout.maker_adviser_layout);
      sKeys.put("layout/maker_circular_layout_0", R.layout.maker_circular_layout);
      sKeys.put("layout/maker_textview_layout_0", R.layout.maker_textview_layout);
      sKeys.put("layout/pop_subway_0", R.layout.pop_subway);
    }
  }
}
