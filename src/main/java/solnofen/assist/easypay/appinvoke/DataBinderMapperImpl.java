/*
 * Data binding mapper that answers its lookups from three static tables: layout ids that need a
 * tagged root, names of binding ids, and layout ids by tag. Both getDataBinder overloads return
 * null in every case, but first throw when a registered layout's root view has no tag.
 */
package solnofen.assist.easypay.appinvoke;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    // Layout ids known to this mapper; such layouts need a tagged root view.
    public static final SparseIntArray tagRequired = new SparseIntArray(0);

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for absent keys, so only ids stored with a positive value
        // trigger the tag check.
        if (tagRequired.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Only the first view's tag is checked; a null or empty array returns null with no check.
        if (views == null || views.length == 0 || tagRequired.get(layoutId) <= 0) {
            return null;
        }
        if (views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>(1);
        // Returns the base adapters mapper as its sole dependency, in a new list on each call.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final String convertBrIdToString(int localId) {
        // Unknown ids give null; id 0 maps to "_all".
        return BrIdLookup.brIdNames.get(localId);
    }

    @Override
    public final int getLayoutId(String tag) {
        // Null tags and tags missing from the table both map to 0.
        if (tag == null) return 0;
        Integer result = LayoutIdLookup.layoutIds.get(tag);
        return result == null ? 0 : result;
    }

    public static class BrIdLookup {
        public static final SparseArray<String> brIdNames = new SparseArray<>(1);

        static {
            brIdNames.put(0, "_all");
        }
    }

    public static class LayoutIdLookup {
        public static final HashMap<String, Integer> layoutIds = new HashMap<>(0);
    }
}
