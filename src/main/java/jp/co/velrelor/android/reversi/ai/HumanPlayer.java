package jp.co.velrelor.android.reversi.ai;

/**
 * A player that a person drives by touching the board; nothing runs in the background.
 */
public class HumanPlayer implements Player {

    private final String name;

    public HumanPlayer(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Never runnable: the move comes from a touch on the board, so there is no search to start or
     * cancel.
     */
    @Override
    public boolean isRunnable() {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * Nothing to stop, since no search ever runs for this player.
     */
    @Override
    public void cancel() {
    }

    @Override
    public boolean isHuman() {
        return true;
    }

    @Override
    public boolean isComputer() {
        return false;
    }
}
