package jp.co.velrelor.android.reversi.ai;

public interface SearchListener {
    /**
     * Receives a searched move's board index and score, the best move's index and score before
     * it, and the progress in percent.
     */
    void onMove(int index, int score, int bestIndex, int bestScore, int progress);
}
