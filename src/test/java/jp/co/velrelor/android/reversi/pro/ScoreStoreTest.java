/*
 * Exercises ScoreStore directly against the app's preferences. It checks which finished games get
 * recorded and rated, how the rating moves after a win or a loss, per-board and per-level counts,
 * the win-rate formula, and clearing one board size. Every test starts from reset store caches, so
 * each board begins with no games and a rating of 1000.
 */
package jp.co.velrelor.android.reversi.pro;

import static jp.co.velrelor.android.reversi.pro.TestSupport.BLACK_WINS;
import static jp.co.velrelor.android.reversi.pro.TestSupport.DRAW;
import static jp.co.velrelor.android.reversi.pro.TestSupport.play;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velrelor.android.reversi.ai.AlphaBetaPlayer;
import jp.co.velrelor.android.reversi.ai.Board;
import jp.co.velrelor.android.reversi.ai.HumanPlayer;
import jp.co.velrelor.android.reversi.ai.Player;

@RunWith(RobolectricTestRunner.class)
public class ScoreStoreTest {

    private final Player human = new HumanPlayer("you");
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStores();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the 4x4 rating straight into the score preferences under the key the store reads, so
     * a test can start from an extreme rating.
     */
    private void setRate(int rate) {
        context.getSharedPreferences(context.getPackageName() + "_score", Context.MODE_PRIVATE)
                .edit().putInt("bd_04.rate", rate).commit();
    }

    @Test
    public void ratedWinLossAndDrawAreStoredPerBoardAndLevelAndMoveTheRating() {
        Player cpu = AlphaBetaPlayer.forLevel("cpu", 3);
        assertTrue(ScoreStore.recordGameResult(context, play(new Board(4, 0), BLACK_WINS), human, cpu));
        int afterWin = ScoreStore.getBoardRate(context, 4);
        // A fresh board starts at 1000, so a win against level 3 must lift the rating above that.
        assertTrue(afterWin > 1000);

        // The CPU is passed first here and black wins, so this game is the human's loss.
        assertTrue(ScoreStore.recordGameResult(context, play(new Board(4, 0), BLACK_WINS), cpu, human));
        assertTrue(ScoreStore.getBoardRate(context, 4) < afterWin);

        assertTrue(ScoreStore.recordGameResult(context, play(new Board(4, 0), DRAW), human, cpu));
        // One win, one loss and one draw at level 3 leave each count at 1, while other board sizes
        // and levels stay untouched.
        assertArrayEquals(new int[]{1, 1, 1}, ScoreStore.getCpuRecord(context, 4, 3));
        assertArrayEquals(new int[]{1, 1, 1}, ScoreStore.getBoardTotals(context, 4));
        assertEquals(3, ScoreStore.getBoardGameCount(context, 4));
        assertEquals(1000, ScoreStore.getBoardRate(context, 8));
        assertArrayEquals(new int[]{0, 0, 0}, ScoreStore.getCpuRecord(context, 4, 4));
    }

    @Test
    public void aWinNeverLowersTheRatingAndALossNeverRaisesIt() {
        // At 3000, a win over level 1 would gain nothing, and at 100 a loss to level 10 would cost
        // nothing; both games must leave the rating exactly where it was.
        setRate(3000);
        ScoreStore.recordGameResult(context, play(new Board(4, 0), BLACK_WINS), human, AlphaBetaPlayer.forLevel("cpu", 1));
        assertEquals(3000, ScoreStore.getBoardRate(context, 4));

        setRate(100);
        ScoreStore.recordGameResult(context, play(new Board(4, 0), BLACK_WINS), AlphaBetaPlayer.forLevel("cpu", 10), human);
        assertEquals(100, ScoreStore.getBoardRate(context, 4));
    }

    @Test
    public void onlyFinishedGamesOfHumanAgainstCpuAreRated() {
        Board finished = play(new Board(4, 0), BLACK_WINS);
        // Human against human, CPU against CPU and an unfinished board are each rejected, and none
        // of them is counted.
        assertFalse(ScoreStore.recordGameResult(context, finished, human, new HumanPlayer("friend")));
        assertFalse(ScoreStore.recordGameResult(context, finished,
                AlphaBetaPlayer.forLevel("cpu", 1), AlphaBetaPlayer.forLevel("cpu", 2)));
        assertFalse(ScoreStore.recordGameResult(context, new Board(4, 0), human, AlphaBetaPlayer.forLevel("cpu", 1)));
        assertEquals(0, ScoreStore.getBoardGameCount(context, 4));
    }

    @Test
    public void winRateCountsDrawsAsHalfAndIsEmptyWithoutGames() {
        assertNull(ScoreStore.calcWinRate(0, 0, 0));
        // Draws count as half: (3 + 2 / 2) / 6 = 0.667, returned as 67. With no games the result
        // is null rather than zero.
        assertEquals(67, (int) ScoreStore.calcWinRate(3, 1, 2));
        assertEquals(0, (int) ScoreStore.calcWinRate(0, 4, 0));
    }

    @Test
    public void clearingABoardSizeResetsItsRecordsAndRating() {
        ScoreStore.recordGameResult(context, play(new Board(4, 0), BLACK_WINS), human, AlphaBetaPlayer.forLevel("cpu", 10));
        // Clearing must restore the default rating as well as empty the counts.
        ScoreStore.clearBoardStats(context, 4);
        assertEquals(1000, ScoreStore.getBoardRate(context, 4));
        assertEquals(0, ScoreStore.getBoardGameCount(context, 4));
        assertArrayEquals(new int[]{0, 0, 0}, ScoreStore.getBoardTotals(context, 4));
    }
}
