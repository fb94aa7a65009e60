/*
 * Stand-in for the lifecycle library's observer type (its short name a), which no registry here
 * serves: it receives each event that moves it, with the owner.
 */
package android.arch.lifecycle;

public interface a {
    void a(b owner, Lifecycle.Event event);
}
