// Stand-in for android.arch.lifecycle (not served): the type ViewModelStoreOwner names.
package android.arch.lifecycle;

public class ViewModelStore {
}
