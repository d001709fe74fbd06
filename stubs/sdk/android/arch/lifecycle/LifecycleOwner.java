// Stand-in for android.arch.lifecycle (not served): the owner interface the support library's activities name, so
// that those classes load when a library (Glide) checks for them; no support-library activity is used.
package android.arch.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
