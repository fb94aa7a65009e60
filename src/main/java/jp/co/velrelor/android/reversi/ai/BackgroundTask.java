/*
 * A Player that is neither human nor computer, always reports itself runnable, and can only be
 * built through create, which stores the given name. cancel sets a volatile flag that isCancelled
 * reads, then, holding the object's monitor, interrupts the stored thread if one is set and still
 * alive.
 */
package jp.co.velrelor.android.reversi.ai;

public class BackgroundTask implements Player {

    private String name = null;

    private Thread thread = null;

    private volatile Integer progress = null;

    private volatile boolean cancelled = false;

    private BackgroundTask() {

    }

    public static BackgroundTask create(final String name) {
        final BackgroundTask task = new BackgroundTask();
        task.name = name;
        return task;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isRunnable() {
        return true;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public boolean isHuman() {
        return false;
    }

    @Override
    public boolean isComputer() {
        return false;
    }

    @Override
    public void cancel() {
        this.cancelled = true;
        synchronized (this) {
            if (this.thread != null && this.thread.isAlive()) {
                this.thread.interrupt();
            }
        }
    }
}
