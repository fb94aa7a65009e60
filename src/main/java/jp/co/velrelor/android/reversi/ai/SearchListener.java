package jp.co.velrelor.android.reversi.ai;

public interface SearchListener {
    /**
     * Receives a move's board index, score, node count, flags and the progress in percent.
     */
    void onMove(int index, int score, int nodeCount, int flags, int generation);
}
