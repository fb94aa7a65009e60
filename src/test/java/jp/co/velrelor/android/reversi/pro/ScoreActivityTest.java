/*
 * Checks the score screen against records written through ScoreStore before the activity starts.
 * It covers per-level and total win, loss and draw counts with their win rates for the 4x4 board,
 * the empty display for a board size with no games, and the help text. It also checks that
 * clearing takes two positive confirmations. Store caches are reset first, so each run begins with
 * no records.
 */
package jp.co.velrelor.android.reversi.pro;

import static jp.co.velrelor.android.reversi.pro.TestSupport.BLACK_WINS;
import static jp.co.velrelor.android.reversi.pro.TestSupport.DRAW;
import static jp.co.velrelor.android.reversi.pro.TestSupport.choose;
import static jp.co.velrelor.android.reversi.pro.TestSupport.click;
import static jp.co.velrelor.android.reversi.pro.TestSupport.helpFrom;
import static jp.co.velrelor.android.reversi.pro.TestSupport.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velrelor.android.reversi.ai.AlphaBetaPlayer;
import jp.co.velrelor.android.reversi.ai.Board;
import jp.co.velrelor.android.reversi.ai.HumanPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

    private ScoreActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStores();
        Context context = RuntimeEnvironment.getApplication();
        // The board size is stored as 4 before the activity is built, so the screen opens on the
        // 4x4 records written below.
        GameSettingsStore.setBoardSize(context, 4);
        HumanPlayer human = new HumanPlayer("you");
        // With the human passed first and black winning, this is a win against level 3; the next
        // line adds a draw at level 3, and the line after puts level 5 first, which makes that
        // game a loss.
        ScoreStore.recordGameResult(context, play(new Board(4, 0), BLACK_WINS), human, AlphaBetaPlayer.forLevel("cpu", 3));
        ScoreStore.recordGameResult(context, play(new Board(4, 0), DRAW), human, AlphaBetaPlayer.forLevel("cpu", 3));
        ScoreStore.recordGameResult(context, play(new Board(4, 0), BLACK_WINS), AlphaBetaPlayer.forLevel("cpu", 5), human);
        activity = Robolectric.setupActivity(ScoreActivity.class);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsShowPerLevelAndInTotalAndClearAfterTwoConfirmations() {
        assertEquals("4 x 4", text(R.id.btnSelectBoardSize));
        assertNotEquals("1000", text(R.id.txtRate));
        assertEquals("1", text(R.id.score_level3_win));
        assertEquals("0", text(R.id.score_level3_lose));
        assertEquals("1", text(R.id.score_level3_draw));
        // Level 3 has one win and one draw, with a draw worth half: (1 + 0.5) / 2 = 75%. The
        // totals add the level 5 loss: (1 + 0.5) / 3 = 50%.
        assertEquals("75%", text(R.id.score_level3_wpct));
        assertEquals("1", text(R.id.score_level5_lose));
        assertEquals("0%", text(R.id.score_level5_wpct));
        // Levels without games show a dash instead of counts or a rate.
        assertEquals("-", text(R.id.score_level1_win));
        assertEquals("-", text(R.id.score_level1_wpct));
        assertEquals("1", text(R.id.score_total_lose));
        assertEquals("50%", text(R.id.score_total_wpct));

        assertTrue(helpFrom(activity, R.id.btnScoreHelp).startsWith(activity.getString(R.string.score_help_msg1)));

        // Item 4 picks the 8 x 8 board, which has no games, so it shows the default rating 1000
        // and dashes.
        assertEquals("8 x 8", choose(activity, R.id.btnSelectBoardSize, 4));
        assertEquals("1000", text(R.id.txtRate));
        assertEquals("-", text(R.id.score_total_win));

        choose(activity, R.id.btnSelectBoardSize, 0);
        activity.findViewById(R.id.btnClearScore).performClick();
        // The first positive answer only leads on to a second confirmation; the records stay until
        // that one is accepted.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", text(R.id.score_total_lose));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1000", text(R.id.txtRate));
        assertEquals("-", text(R.id.score_level3_win));
        assertEquals("-", text(R.id.score_total_wpct));
    }
}
