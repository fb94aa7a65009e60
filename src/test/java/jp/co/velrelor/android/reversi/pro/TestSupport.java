package jp.co.velrelor.android.reversi.pro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.velrelor.android.reversi.ai.Board;

/** Helpers for the app's tests: fresh stores per test, waiting for tasks, private state. */
public final class TestSupport {

    /** A 4x4 game that black wins: b1 c1 d1 a1 a3 d4. */
    public static final int[][] BLACK_WINS = {{1, 0}, {2, 0}, {3, 0}, {0, 0}, {0, 2}, {3, 3}};

    /** A 4x4 game that ends in a draw. */
    public static final int[][] DRAW = {{1, 0}, {2, 0}, {3, 3}, {0, 0}, {3, 0}, {2, 3}, {3, 2}, {0, 3}, {1, 3}, {0, 1}};

    /**
     * Static helpers only; no instances.
     */
    private TestSupport() {
    }

    /** Plays the moves (column, row) in turn, passing for a side that has no move. */
    public static Board play(Board board, int[][] moves) {
        for (int[] move : moves) {
            // The move lists hold no passes, so a side with no legal move passes here before the
            // next listed move.
            if (board.countLegalMoves() == 0) {
                board.switchTurn();
            }
            // Moves are (column, row), turned into a board index.
            board.placeStone(board.indexOf(move[0], move[1]));
            board.switchTurn();
        }
        return board;
    }

    /** The stores cache their preferences per process; each test starts from a new app. */
    static void resetStores() throws Exception {
        for (Class<?> store : new Class<?>[]{AppSettingsStore.class, GameSettingsStore.class, ScoreStore.class}) {
            // Each store keeps its preferences in a static field named "prefs". Nulling it forces
            // a reload from the current app.
            Field prefs = store.getDeclaredField("prefs");
            prefs.setAccessible(true);
            prefs.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, for at most 60 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Capped at 60 seconds, so a condition that never holds fails the test instead of hanging
        // it.
        final long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Runs tasks posted to the main looper before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // A short sleep lets work on other threads move on between checks.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Picks an item from the list dialog that the button opens; returns the button's new text. */
    static String choose(Activity activity, int buttonId, int item) {
        activity.findViewById(buttonId).performClick();
        // The item is an index into the dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return ((Button) activity.findViewById(buttonId)).getText().toString();
    }

    /** Opens the help dialog from the button; returns its message. */
    static String helpFrom(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks a button of the latest dialog and runs what it posts. */
    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs what the click posted, so the next assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only looks at fields declared on the owner's own class; an inherited field throws
     * NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
