/*
 * Drives the game screen under Robolectric on a 4x4 board. setUp resets the stores and fixes the
 * board size; start writes the players and rule and then builds the activity. Every step waits
 * until the hint button is enabled or the notation button is shown, which marks a human turn or
 * the end of the game. Moves are made by touching the GameView at pixel points found by scanning
 * cellAt. Results are read back from the view's cells and named fields, the sound pool shadow and
 * the stores.
 */
package jp.co.velrelor.android.reversi.pro;

import static jp.co.velrelor.android.reversi.pro.TestSupport.field;
import static jp.co.velrelor.android.reversi.pro.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.co.velrelor.android.reversi.ai.Board;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * A spare 4x4 board used only for its cell indexing and for checking legal opening moves; no
     * move is ever played on it.
     */
    private final Board layout = new Board(4, 0);
    private Context context;
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStores();
        context = RuntimeEnvironment.getApplication();
        // Set before each start so every GameActivity built here plays on a 4x4 board.
        GameSettingsStore.setBoardSize(context, 4);
    }

    private void start(String black, String white, int rule) throws Exception {
        GameSettingsStore.setBlackPlayer(context, black);
        GameSettingsStore.setWhitePlayer(context, white);
        GameSettingsStore.setRule(context, rule);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        waitForHumanTurn();
    }

    private void waitForHumanTurn() throws Exception {
        // Polls until a human is to move (hint enabled) or the game is over (notation shown).
        waitFor(() -> activity.findViewById(R.id.btnHint).isEnabled() || isVisible(R.id.btnNotation));
    }

    private boolean isVisible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private GameView gameView() {
        return (GameView) activity.findViewById(R.id.gameView);
    }

    private int stone(int x, int y) {
        return gameView().getCells()[layout.indexOf(x, y)];
    }

    private int stoneCount() {
        int count = 0;
        for (int cell : gameView().getCells()) {
            count += (cell == 1 || cell == -1) ? 1 : 0;
        }
        return count;
    }

    /** Touches the board at a point; true when the move was taken. */
    private boolean touch(float px, float py) {
        GameView view = gameView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
        // A taken move disables the hint button until the next human turn, so an enabled button
        // right after the touch means it was refused.
        return !activity.findViewById(R.id.btnHint).isEnabled();
    }

    private boolean tap(int x, int y) {
        float px = 0;
        // Scans pixels from the left until cellAt reports column x, which gives that cell's left
        // edge; rows are found the same way, and the +5 below moves the touch inside the cell.
        while (gameView().cellAt(px, 0)[0] < x) {
            px++;
        }
        float py = 0;
        while (gameView().cellAt(0, py)[1] < y) {
            py++;
        }
        return touch(px + 5, py + 5);
    }

    /** A rated game in which the human plays (0, 1) and the CPU replies. */
    private void startRatedGameAndAwaitCpuReply() throws Exception {
        start("human", "cpu_01", 0);
        assertTrue(tap(0, 1));
        // The human's move makes five stones and the CPU reply six, and the hint button comes back
        // once the human is to move again.
        waitFor(() -> stoneCount() == 6 && activity.findViewById(R.id.btnHint).isEnabled());
    }

    private void tapFirstLegalCell() {
        // Tries the 16 cells row by row (n % 4 is the column, n / 4 the row) and stops at the
        // first touch the game takes.
        for (int n = 0; n < 16; n++) {
            if (tap(n % 4, n / 4)) {
                return;
            }
        }
        fail("no legal cell");
    }

    /** Human against human: plays the moves, each on its human turn. */
    private void play(int[][] moves) throws Exception {
        for (int[] move : moves) {
            waitForHumanTurn();
            assertTrue(tap(move[0], move[1]));
        }
        waitForHumanTurn();
    }

    private SoundPool soundPool() throws Exception {
        // Reads the activity's private soundPool by field name.
        return (SoundPool) field(activity, "soundPool");
    }

    private void clickDialogOk() {
        assertTrue(isVisible(R.id.dialogContainer));
        activity.findViewById(R.id.btnDialogOk).performClick();
    }

    @Test
    public void humanMoveFlipsAndCpuReplies() throws Exception {
        start("human", "cpu_01", 0);
        // Neither the illegal cell (0, 0) nor a touch at the view's corner point is taken, so the
        // four starting stones remain.
        assertFalse(tap(0, 0));
        assertFalse(touch(1, 1));
        assertEquals(4, stoneCount());

        assertTrue(tap(0, 1));
        // The human's stone and its flip at (1, 1) appear before the CPU reply adds the sixth
        // stone.
        waitFor(() -> stoneCount() == 5 && stone(1, 1) == 1);
        waitFor(() -> stoneCount() == 6 && activity.findViewById(R.id.btnHint).isEnabled());
        assertEquals(1, stone(0, 1));
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.putstone));
    }

    @Test
    public void silentRingerVibratesInsteadOfSound() throws Exception {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        start("human", "human", 0);
        assertTrue(tap(0, 1));
        waitForHumanTurn();
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.putstone));
        assertEquals(30, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void sideWithoutMoveShowsPass() throws Exception {
        start("human", "human", 0);
        // After white's move at (0, 0), black has no legal move, so the game shows the pass
        // message, plays the pass sound and gives the turn back to white (-1).
        play(new int[][]{{1, 0}, {2, 0}, {3, 2}});
        assertTrue(tap(0, 0));
        waitFor(() -> context.getString(R.string.game_msg_pass).equals(field(gameView(), "message1")));
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.pass));
        waitForHumanTurn();
        assertEquals(-1, field(gameView(), "turn"));
    }

    @Test
    public void ratedGameRecordsResultAndRating() throws Exception {
        start("human", "cpu_01", 0);
        // Plays the first legal cell on each human turn until the notation button shows that the
        // game has ended.
        while (!isVisible(R.id.btnNotation)) {
            tapFirstLegalCell();
            waitForHumanTurn();
        }
        assertEquals(1, ScoreStore.getBoardGameCount(context, 4));
        int[] record = ScoreStore.getCpuRecord(context, 4, 1);
        assertEquals(1, record[0] + record[1] + record[2]);
        // The rated game must have moved the 4x4 rating away from 1000, and message3 must show the
        // new value.
        assertNotEquals(1000, ScoreStore.getBoardRate(context, 4));
        waitFor(() -> field(gameView(), "message3") != null);
        assertTrue(((String) field(gameView(), "message3")).contains(String.valueOf(ScoreStore.getBoardRate(context, 4))));
    }

    @Test
    public void cornerMoveSwapsOtherCornersInRuleTwelve() throws Exception {
        start("human", "human", 12);
        // In rule 12 these moves leave white on two corners; black's top-right move turns both
        // black and plays the revolution sound.
        play(new int[][]{{1, 0}, {2, 0}, {3, 3}, {0, 0}});
        assertEquals(-1, stone(0, 0));
        assertEquals(-1, stone(3, 3));
        assertTrue(tap(3, 0));
        waitForHumanTurn();
        assertEquals(1, stone(0, 0));
        assertEquals(1, stone(3, 3));
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.revolution));
    }

    @Test
    public void undoAsksInRatedGameAndTakesBackToHumanTurn() throws Exception {
        startRatedGameAndAwaitCpuReply();
        activity.findViewById(R.id.btnUndo).performClick();
        // Undo in a rated game asks first; after OK both the CPU reply and the human's move are
        // taken back, leaving the four starting stones.
        clickDialogOk();
        waitFor(() -> stoneCount() == 4 && activity.findViewById(R.id.btnHint).isEnabled());
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.undo));

        // No longer rated: the hint no longer asks.
        activity.findViewById(R.id.btnHint).performClick();
        assertFalse(isVisible(R.id.dialogContainer));
    }

    @Test
    public void hintAsksInRatedGameAndMarksLegalCell() throws Exception {
        start("human", "cpu_01", 0);
        activity.findViewById(R.id.btnHint).performClick();
        // The hint in a rated game also asks first; after OK the view's hintCell becomes a cell
        // index, and it must be a legal opening move.
        clickDialogOk();
        waitFor(() -> (Integer) field(gameView(), "hintCell") >= 0);
        assertTrue(layout.isValidMove((Integer) field(gameView(), "hintCell")));
    }

    @Test
    public void leavingAGameInProgressAsksAndAlternatingSwapsSides() throws Exception {
        startRatedGameAndAwaitCpuReply();

        // Back during a game opens a confirmation dialog, and cancel closes it without leaving.
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(isVisible(R.id.dialogContainer));
        activity.findViewById(R.id.btnDialogCancel).performClick();
        assertFalse(isVisible(R.id.dialogContainer));

        activity.findViewById(R.id.btnNewGame).performClick();
        // Confirming a new game with alternating first moves swaps the stored players, so the CPU
        // now plays black and opens with the fifth stone.
        clickDialogOk();
        assertEquals("cpu_01", GameSettingsStore.getBlackPlayer(context));
        assertEquals("human", GameSettingsStore.getWhitePlayer(context));
        waitFor(() -> stoneCount() == 5 && activity.findViewById(R.id.btnHint).isEnabled());

        // The hardware back key goes through onKeyDown and asks the same question, and OK finishes
        // the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clickDialogOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishedGameSharesNotation() throws Exception {
        start("human", "human", 0);
        play(TestSupport.BLACK_WINS);
        assertTrue(isVisible(R.id.btnNotation));
        activity.findViewById(R.id.btnNotation).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text must end with the move history, the same string Board builds for this
        // line.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("b1c1d1a1a3d4"));

        // checkActivities(true) makes Robolectric refuse intents that no activity can handle, so
        // the second share must show the error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btnNotation).performClick();
        assertEquals(context.getString(R.string.about_share_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseWhileLoadingPlaysNoMoveUntilResumed() throws Exception {
        GameSettingsStore.setBlackPlayer(context, "cpu_01");
        GameSettingsStore.setWhitePlayer(context, "human");
        // The CPU plays black and the activity is paused right after setup, before it can move.
        controller = Robolectric.buildActivity(GameActivity.class).setup().pause();
        activity = controller.get();
        final long end = System.currentTimeMillis() + 2000;
        // Waits two seconds of wall-clock time so that a CPU move would have had time to run while
        // paused.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(4, stoneCount());

        // After resume the CPU makes its opening move, which gives five stones on the human's
        // turn.
        controller.resume();
        waitForHumanTurn();
        assertEquals(5, stoneCount());
    }

    @Test
    public void gameInProgressSurvivesRecreation() throws Exception {
        startRatedGameAndAwaitCpuReply();
        int[] cells = gameView().getCells().clone();

        // recreate rebuilds the activity; the new instance must show the same cells and go on
        // playing, and one human move plus the CPU reply take the count from six to eight.
        controller.recreate();
        activity = controller.get();
        waitForHumanTurn();
        assertArrayEquals(cells, gameView().getCells());
        tapFirstLegalCell();
        waitFor(() -> stoneCount() == 8 && activity.findViewById(R.id.btnHint).isEnabled());
    }
}
