/*
 * Tests the alpha-beta player on Board positions. It checks that the player picks a legal move
 * without changing the board and returns null when there is no move. It checks that in 4x4
 * endgames it matches an exact minimax solver under both variant 0 and variant 11, that it reports
 * per-move scores and progress through a SearchListener, and that it stops after cancel. The
 * solver recurses with placeStone, switchTurn and undo, and puts the board back as it found it
 * before returning.
 */
package jp.co.velrelor.android.reversi.ai;

import static jp.co.velrelor.android.reversi.pro.TestSupport.play;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;

public class AlphaBetaPlayerTest {

    /** The exact final score for the side to move, by plain minimax. */
    private static int solve(Board b) {
        int[] moves = b.getLegalMoves();
        if (moves.length == 0) {
            b.switchTurn();
            int value;
            if (b.countLegalMoves() == 0) {
                // After the switch getTurn is the opponent, so negating margin times turn gives
                // the margin for the side that passed: black (1) passes, turn becomes -1, and 10
                // black against 6 white gives -(4)(-1) = 4. Variant 11 flips the sign, so fewer
                // stones score higher.
                value = -(b.getBlackCount() - b.getWhiteCount()) * b.getTurn() * (b.getVariant() == 11 ? -1 : 1);
            } else {
                // Only the opponent can move, so the pass hands over the turn and the opponent's
                // exact value is negated.
                value = -solve(b);
            }
            // Switches the turn back so the caller sees the board it passed in.
            b.switchTurn();
            return value;
        }
        int best = Integer.MIN_VALUE;
        for (int move : moves) {
            best = Math.max(best, valueOf(b, move));
        }
        return best;
    }

    /**
     * Values a move for the side to move by playing it, handing over the turn and negating the
     * opponent's exact result, then undoing so the board is unchanged.
     */
    private static int valueOf(Board b, int move) {
        b.placeStone(move);
        b.switchTurn();
        int value = -solve(b);
        b.undo();
        return value;
    }

    @Test
    public void choosesALegalMoveFromTheStartAtWeakAndStrongLevels() {
        for (int level : new int[]{1, 10}) {
            Board b = new Board(8, 0);
            // The copy lets the test check that chooseMove leaves the cells as they were.
            int[] cells = b.cells.clone();
            Integer move = AlphaBetaPlayer.forLevel("cpu", level).chooseMove(b);
            assertTrue(b.isValidMove(move));
            assertArrayEquals(cells, b.cells);
        }
    }

    @Test
    public void returnsNullWhenTheSideToMoveHasNoMove() {
        Board b = play(new Board(4, 0), new int[][]{{1, 0}, {2, 0}, {3, 2}, {0, 0}});
        assertNull(AlphaBetaPlayer.forLevel("cpu", 10).chooseMove(b));
    }

    @Test
    public void readsTheEndgameExactlyForMostAndFewestStones() {
        boolean choicesDiffer = false;
        // For each seed the same random line is played under both rules, so only the scoring
        // differs between the two boards.
        for (int seed = 1; seed <= 6; seed++) {
            Integer[] chosen = new Integer[2];
            int[] variants = {0, 11};
            for (int v = 0; v < 2; v++) {
                Board b = new Board(4, variants[v]);
                Random random = new Random(seed);
                // Plays random moves until eight cells are empty, a size the plain minimax solver
                // can finish.
                while (b.getEmptyCount() > 8) {
                    int[] moves = b.getLegalMoves();
                    b.placeStone(moves[random.nextInt(moves.length)]);
                    b.switchTurn();
                }
                chosen[v] = AlphaBetaPlayer.forLevel("cpu", 10).chooseMove(b);
                // The chosen move must reach the exact optimum value, though it need not be the
                // move the solver would pick.
                assertEquals(solve(b), valueOf(b, chosen[v]));
            }
            choicesDiffer |= !chosen[0].equals(chosen[1]);
        }
        // At least one seed must lead the two rules to different moves, which catches a player
        // that ignores the variant.
        assertTrue(choicesDiffer);
    }

    @Test
    public void fullEvaluationOfTheReversedGameIsTheNormalOneNegated() {
        final Map<Integer, Integer> normal = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> reversed = new HashMap<Integer, Integer>();
        for (final Map<Integer, Integer> scores : Arrays.asList(normal, reversed)) {
            Board b = new Board(6, scores == normal ? 0 : 11);
            while (b.getEmptyCount() > 24) {
                b.placeStone(b.getLegalMoves()[0]);
                b.switchTurn();
            }
            AlphaBetaPlayer player = new AlphaBetaPlayer(5, "cpu", false,
                new int[]{1}, new int[]{1}, 0, 0);
            player.setListener(new SearchListener() {
                @Override
                public void onMove(int index, int score, int bestIndex, int bestScore, int percent) {
                    scores.put(index, score);
                }
            });
            player.chooseMove(b);
            // The listener must fire once per legal root move, because each score is stored by
            // move index.
            assertEquals(b.countLegalMoves(), scores.size());
        }
        for (Map.Entry<Integer, Integer> score : normal.entrySet()) {
            // Both boards are reached by always playing the first legal move, and each root score
            // under variant 11 must be the exact negation of the normal one.
            assertEquals(-score.getValue(), (int) reversed.get(score.getKey()));
        }
    }

    @Test
    public void reportsProgressAndStopsOnCancel() {
        final List<Integer> progress = new ArrayList<Integer>();
        AlphaBetaPlayer player = AlphaBetaPlayer.forLevel("cpu", 8);
        player.setListener(new SearchListener() {
            @Override
            public void onMove(int index, int score, int bestIndex, int bestScore, int percent) {
                progress.add(percent);
            }
        });
        Board b = new Board(6, 0);
        while (b.getEmptyCount() > 28) {
            b.placeStone(b.getLegalMoves()[0]);
            b.switchTurn();
        }
        assertTrue(b.isValidMove(player.chooseMove(b)));
        assertEquals(b.countLegalMoves(), progress.size());
        // The last progress report must be 100 once every root move has been searched.
        assertEquals(100, (int) progress.get(progress.size() - 1));

        progress.clear();
        final AlphaBetaPlayer cancelled = AlphaBetaPlayer.forLevel("cpu", 8);
        cancelled.setListener(new SearchListener() {
            @Override
            public void onMove(int index, int score, int bestIndex, int bestScore, int percent) {
                progress.add(percent);
                // Cancelling inside the first callback must stop the root loop after one move,
                // while chooseMove still returns a legal move.
                cancelled.cancel();
            }
        });
        assertTrue(b.isValidMove(cancelled.chooseMove(b)));
        assertEquals(1, progress.size());
    }
}
