// Stand-in for android.arch.lifecycle (not served): the owner interface the support FragmentActivity names, so that
// it loads when a library (Glide) checks for it; no support-library activity is used.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
