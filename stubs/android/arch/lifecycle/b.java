/*
 * Stand-in for the lifecycle library's owner type (its short name b), which no registry here
 * serves. LifecycleRegistry only keeps it and hands it to its observers.
 */
package android.arch.lifecycle;

public interface b {
}
