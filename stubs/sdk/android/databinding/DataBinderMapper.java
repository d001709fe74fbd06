// Stand-in: the data-binding bridge. The served runtime 1.3.1 creates `new DataBinderMapper()` and reads
// TARGET_MIN_SDK, while the project's generated DataBinderMapperImpl extends this class the 3.x way; so this
// class is concrete and hands every call on to com.evrozo.zjweb.DataBinderMapperImpl and its dependencies.
package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataBinderMapper {
    public static final int TARGET_MIN_SDK = 22;

    private List<DataBinderMapper> mappers;

    public DataBinderMapper() {
    }

    /**
     * Unlike the library's abstract class, this base class does the lookup itself. Only an exact
     * DataBinderMapper instance builds the chain, lazily and once. A subclass that does not
     * override a method therefore answers null or 0 instead of walking the chain again.
     */
    private List<DataBinderMapper> mappers() {
        if (getClass() != DataBinderMapper.class) {
            return Collections.emptyList();
        }
        if (mappers == null) {
            List<DataBinderMapper> found = new ArrayList<>();
            collect(new com.evrozo.zjweb.DataBinderMapperImpl(), found);
            mappers = found;
        }
        return mappers;
    }

    private static void collect(DataBinderMapper mapper, List<DataBinderMapper> found) {
        found.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            collect(dependency, found);
        }
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(component, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(component, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers()) {
            int layoutId = mapper.getLayoutId(tag);
            if (layoutId != 0) {
                return layoutId;
            }
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        for (DataBinderMapper mapper : mappers()) {
            String name = mapper.convertBrIdToString(id);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
