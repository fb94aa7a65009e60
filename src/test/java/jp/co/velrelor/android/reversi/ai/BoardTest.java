/*
 * Tests Board: handicap variants 1 to 4 and who moves first, and variant 12, where a corner move
 * turns the other occupied corners and undo restores them. It also covers per-cell flip counts,
 * the last-flipped list, the move history string and the result codes. assertCountsMatchCells
 * recounts the cells (1 black, -1 white) to check the board's running counts after each kind of
 * change.
 */
package jp.co.velrelor.android.reversi.ai;

import static jp.co.velrelor.android.reversi.pro.TestSupport.BLACK_WINS;
import static jp.co.velrelor.android.reversi.pro.TestSupport.play;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest {

    /**
     * Reads the corners in the order top-left, top-right, bottom-left, bottom-right.
     */
    private static int[] corners(Board b) {
        return new int[]{b.cells[b.topLeft], b.cells[b.topRight], b.cells[b.bottomLeft], b.cells[b.bottomRight]};
    }

    private static void assertCountsMatchCells(Board b) {
        int black = 0;
        int white = 0;
        for (int cell : b.cells) {
            black += cell == 1 ? 1 : 0;
            white += cell == -1 ? 1 : 0;
        }
        assertEquals(black, b.getBlackCount());
        assertEquals(white, b.getWhiteCount());
    }

    @Test
    public void handicapVariantsGiveBlackCornersAndWhiteTheFirstMove() {
        assertEquals(1, new Board(8, 0).getTurn());
        assertArrayEquals(new int[]{1, 0, 0, 0}, corners(new Board(8, 1)));
        assertArrayEquals(new int[]{1, 0, 0, 1}, corners(new Board(8, 2)));
        assertArrayEquals(new int[]{1, 1, 0, 1}, corners(new Board(8, 3)));
        // Each handicap level adds one black corner stone to the two-stone start, hence 2 +
        // variant, and gives white (-1) the first move.
        for (int variant = 1; variant <= 4; variant++) {
            Board b = new Board(8, variant);
            assertEquals(-1, b.getTurn());
            assertEquals(2 + variant, b.getBlackCount());
            assertCountsMatchCells(b);
        }
    }

    @Test
    public void cornerMoveInVariantTwelveSwapsOccupiedCornersAndUndoRestoresThem() {
        Board b = play(new Board(4, 12), new int[][]{{1, 0}, {2, 0}, {3, 3}, {0, 0}});
        assertArrayEquals(new int[]{-1, 0, 0, -1}, corners(b));
        int[] before = b.cells.clone();
        int blackBefore = b.getBlackCount();

        // Black takes the empty top-right corner; under variant 12 both white corners turn black,
        // while the empty bottom-left stays empty.
        b.placeStone(b.topRight);
        assertArrayEquals(new int[]{1, 1, 0, 1}, corners(b));
        assertCountsMatchCells(b);
        int[] counts = b.getFlipCounts();
        assertEquals(b.cells.length, counts.length);
        // Each swapped corner counts one flip and the placed corner none, and every stone in
        // getLastFlipped must have a count of exactly 1.
        assertEquals(1, counts[b.topLeft]);
        assertEquals(1, counts[b.bottomRight]);
        assertEquals(0, counts[b.bottomLeft]);
        assertEquals(0, counts[b.topRight]);
        for (int flipped : b.getLastFlipped()) {
            assertEquals(1, counts[flipped]);
        }

        // Undo must restore the swapped corners, the ordinary flips and the running black count.
        b.undo();
        assertArrayEquals(before, b.cells);
        assertEquals(blackBefore, b.getBlackCount());
        assertCountsMatchCells(b);
    }

    @Test
    public void flipCountsOutsideVariantTwelveHoldOnlyTheFlankedStones() {
        Board b = play(new Board(4, 0), new int[][]{{1, 0}, {2, 0}, {3, 3}, {0, 0}, {3, 0}});
        int total = 0;
        for (int count : b.getFlipCounts()) {
            total += count;
        }
        // Outside variant 12 the flip counts sum to the number of last-flipped stones, so no
        // corner gets an extra count.
        assertEquals(b.getLastFlipped().length, total);
        assertEquals(0, b.getFlipCounts()[b.topLeft]);
    }

    @Test
    public void historyReadsInPlayOrderAndResultFollowsTheVariant() {
        Board b = play(new Board(4, 0), new int[][]{{1, 0}, {2, 0}});
        // Each move is written as a column letter from a and a row number from 1, so (1, 0) is b1
        // and (2, 0) is c1.
        assertEquals("b1c1", b.getMoveHistory());
        assertFalse(b.isGameOver());
        // The game is unfinished here and the expected code is 9; after the finishing moves a
        // black win gives 1, and the same line under variant 11 gives -1.
        assertEquals(9, b.getResult());

        play(b, new int[][]{{3, 0}, {0, 0}, {0, 2}, {3, 3}});
        assertEquals("b1c1d1a1a3d4", b.getMoveHistory());
        assertTrue(b.isGameOver());
        assertEquals(1, b.getResult());
        assertEquals(-1, play(new Board(4, 11), BLACK_WINS).getResult());
    }
}
