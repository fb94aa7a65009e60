/*
 * Names a participant, reports its kind and run state, and accepts cancellation.
 */
package jp.co.velrelor.android.reversi.ai;

public interface Player {
    String getName();

    boolean isRunnable();

    boolean isCancelled();

    boolean isHuman();

    boolean isComputer();

    void cancel();
}
