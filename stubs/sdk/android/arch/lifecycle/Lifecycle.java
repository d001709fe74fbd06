// Stand-in for android.arch.lifecycle (not served): the type LifecycleOwner names.
package android.arch.lifecycle;

public abstract class Lifecycle {
}
