/*
 * Chooses a computer move by minimax search with alpha-beta pruning, where a difficulty level
 * fixes the search depths and whether a cheap or a fuller static evaluation is used. chooseMove
 * loads the edge-pattern table for the board size from the shared cache and picks a depth and a
 * mode (heuristic, win-only or exact) from the count of empty squares. It then runs search, which
 * places and undoes stones on the passed board itself and records the root choice in bestMove.
 * evaluate and evaluatePatterns score from the value-1 side's view, and search multiplies that by
 * the searching side's turn value. buildPatternTable and decodeState precompute, for every base-3
 * code of one edge line, the counts and shape classes both evaluators read, while progress goes to
 * an optional SearchListener and cancel() sets a volatile flag checked after each searched move.
 */
package jp.co.velrelor.android.reversi.ai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class AlphaBetaPlayer implements Player {

    // Edge pattern tables, keyed by board size
    private static final Map<Integer, int[][]> CACHE = Collections.synchronizedMap(new HashMap<>());

    /**
     * Sorts {move, score} pairs by ascending score, so the move that leaves the opponent worst off
     * comes first.
     */
    private static final Comparator<int[]> MOVE_ORDER = new Comparator<int[]>() {
        @Override
        public int compare(int[] a, int[] b) {
            return a[1] - b[1];
        }
    };

    /**
     * Scratch list for move ordering, shared by every recursion level. This works because each
     * node sorts it and copies it back into its own moves array before recursing.
     */
    private final ArrayList<int[]> moveBuffer = new ArrayList<>();
    private final int level;
    private final String name;
    private final boolean simpleEval;
    /**
     * Each depth array holds four candidates, and randomChoice picks one uniformly per move:
     * randomDepths in the opening, midDepths in the middle game.
     */
    private final int[] randomDepths;
    private final int[] midDepths;
    /**
     * Thresholds on the empty-square count: at or below perfectDepth the search reads exactly to
     * the end, and at or below winDepth it reads to the end but stops at the first win.
     */
    private final int winDepth;
    private final int perfectDepth;
    /**
     * Volatile so that cancel() called on another thread becomes visible to the running search
     * loop.
     */
    private volatile boolean cancelled = false;
    private int[][] patternTable;
    /**
     * Written only by the root call of search (first == true); -1 until a move has been chosen.
     */
    private int bestMove = -1;
    private int bestScore = -1;
    /**
     * The total counters add up the per-call moveCount and leafCount across every chooseMove call
     * on this instance.
     */
    private long totalMoves = 0;
    private long totalLeaves = 0;
    private long moveCount = 0;
    private long leafCount = 0;
    private String thinkMessage = null;
    private SearchListener listener = null;

    public AlphaBetaPlayer(int level, String name, boolean simpleEval,
                           int[] randomDepths, int[] midDepths,
                           int winDepth, int perfectDepth) {
        this.level = level;
        this.name = name;
        this.simpleEval = simpleEval;
        this.randomDepths = randomDepths;
        this.midDepths = midDepths;
        this.winDepth = winDepth;
        this.perfectDepth = perfectDepth;
    }

    /**
     * Levels 1 to 4 use the simple pattern evaluation and levels 5 to 10 the full one. Any level
     * outside 1 to 10, including 0 and negatives, gets the level 10 settings.
     */
    public static AlphaBetaPlayer forLevel(String name, int level) {
        switch (level) {
        case 1:
            return new AlphaBetaPlayer(level, name, true,
                new int[]{0,0,1,2}, new int[]{0,0,1,2}, 1, 1);
        case 2:
            return new AlphaBetaPlayer(level, name, true,
                new int[]{0,0,1,2}, new int[]{1,1,1,2}, 1, 1);
        case 3:
            return new AlphaBetaPlayer(level, name, true,
                new int[]{1,1,2,3}, new int[]{1,2,2,3}, 2, 1);
        case 4:
            return new AlphaBetaPlayer(level, name, true,
                new int[]{1,2,3,3}, new int[]{2,3,3,4}, 2, 2);
        case 5:
            return new AlphaBetaPlayer(level, name, false,
                new int[]{1,1,2,2}, new int[]{2,2,2,3}, 4, 2);
        case 6:
            return new AlphaBetaPlayer(level, name, false,
                new int[]{1,2,2,3}, new int[]{2,3,3,4}, 8, 6);
        case 7:
            return new AlphaBetaPlayer(level, name, false,
                new int[]{2,2,3,4}, new int[]{2,3,4,5}, 10, 8);
        case 8:
            return new AlphaBetaPlayer(level, name, false,
                new int[]{3,3,4,5}, new int[]{4,5,5,6}, 12, 8);
        case 9:
            return new AlphaBetaPlayer(level, name, false,
                new int[]{5,6,6,7}, new int[]{6,6,7,8}, 14, 12);
        case 10:
            return new AlphaBetaPlayer(level, name, false,
                new int[]{5,6,6,7}, new int[]{8,8,8,8}, 16, 14);
        default:
            return forLevel(name, 10);
        }
    }

    /**
     * The level is clamped to 1..10 before lookup, so level 0 gives 980 and level 12 gives 1900.
     */
    public static int thinkingTimeMs(int level) {
        int[] times = new int[]{980, 1050, 1150, 1250, 1350, 1450, 1560, 1670, 1780, 1900};
        int idx = level - 1;
        if (idx < 0) idx = 0;
        if (idx >= times.length) idx = times.length - 1;
        return times[idx];
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public int getLevel() { return level; }
    @Override
    public String getName() { return name; }
    @Override
    public boolean isRunnable() { return true; }
    @Override
    public boolean isCancelled() { return cancelled; }
    @Override
    public boolean isHuman() { return false; }
    @Override
    public boolean isComputer() { return true; }
    @Override
    public void cancel() { cancelled = true; }

    /**
     * Returns null when there is no legal move, or when the chosen move fails isValidMove;
     * otherwise returns the chosen cell index. The per-call counters and bestMove are reset first,
     * because search only overwrites bestMove at the root.
     */
    public Integer chooseMove(Board b) {
        if (b.countLegalMoves() == 0) return null;

        bestMove = -1;
        bestScore = -1;
        moveCount = 0;
        leafCount = 0;
        thinkMessage = null;

        // Tables are shared across instances and keyed by board size, the edge length they are built
        // for. A concurrent miss may build the table twice, which is harmless because every build is
        // identical.
        if (CACHE.containsKey(b.getSize())) {
            patternTable = CACHE.get(b.getSize());
        } else {
            patternTable = buildPatternTable(b);
            CACHE.put(b.getSize(), patternTable);
        }

        // Mode 0 is heuristic search, 1 reads to the end looking for any win, and 2 reads to the
        // end exactly. Each branch below also stores a status message with the empty count and the
        // chosen depth.
        int mode = 0;
        int depth;
        int empties = b.getEmptyCount();

        // The exact modes set depth to the empty count so the search reaches the end of the game.
        // For example, level 7 with 9 empties gives mode 1 at depth 9, and with 8 empties gives
        // mode 2.
        if (empties <= perfectDepth) {
            depth = empties;
            mode = 2;
            thinkMessage = "残り" + empties + "手 (終盤: 探索深度=" + depth + " 完全読み)";
        } else if (empties <= winDepth) {
            depth = empties;
            mode = 1;
            thinkMessage = "残り" + empties + "手 (終盤: 探索深度=" + depth + " 必勝読み)";
        } else if (empties < b.getSize() * b.getSize() * 0.8) {
            depth = randomChoice(midDepths);
            thinkMessage = "残り" + empties + "手 (中盤: 探索深度=" + depth + ")";
        } else {
            // When the move history length halved is 4 or less, half the time depth is 0, which
            // makes chooseMove play a uniformly random legal move.
            if (b.getMoveHistory().length() / 2 <= 4 && Math.random() < 0.5) {
                depth = 0;
            } else {
                depth = randomChoice(randomDepths);
            }
            thinkMessage = "残り" + empties + "手 (序盤: 探索深度=" + depth + ")";
        }

        if (simpleEval) {
            // Weaker levels search shallower on small boards
            double r = Math.random();
            // Example on a 4x4 board with depth 3: r = 0.5 removes 1 + 1 and leaves depth 1, while
            // r = 0.7 removes 3 and leaves 0, a random move. Sizes other than 4, 5 and 6 are not
            // reduced.
            switch (b.getSize()) {
            case 4:
                depth--;
                if (r > 0.3) depth--;
                if (r > 0.6) depth--;
                break;
            case 5:
                if (r > 0.3) depth--;
                if (r > 0.6) depth--;
                break;
            case 6:
                if (r > 0.6) depth--;
                break;
            }
            if (depth < 0) depth = 0;
            thinkMessage = "残り" + empties + "手 (探索深度調整: 探索深度=" + depth + ")";
            // Simple levels never use the exact modes, even when the empty count chose depth =
            // empties above.
            mode = 0;
        }

        // Clears a cancel() made before this search began, so only a cancel during the search
        // takes effect.
        cancelled = false;

        if (depth > 0) {
            // The root call spans the full int window and passes first = true so that search
            // stores its chosen move in bestMove.
            bestScore = search(true, b.getTurn(), false, b, depth,
                Integer.MIN_VALUE, Integer.MAX_VALUE, mode);
            totalMoves += moveCount;
            totalLeaves += leafCount;
        } else {
            // Depth 0 skips the search: one legal move is drawn uniformly. The index clamp keeps
            // it inside the array.
            int[] moves = b.getLegalMoves();
            int idx = (int)(Math.random() * moves.length);
            if (idx >= moves.length) idx = moves.length - 1;
            bestMove = moves[idx];
            leafCount++;
            totalLeaves++;
            if (listener != null) {
                // Reports the random pick as both the current and the best move, with 100 percent
                // progress.
                listener.onMove(bestMove, 0, bestMove, 0, 100);
            }
        }

        cancelled = false;
        return b.isValidMove(bestMove) ? Integer.valueOf(bestMove) : null;
    }

    /**
     * Uniform pick from values; the clamp keeps the index below values.length.
     */
    private int randomChoice(int[] values) {
        int idx = (int) (Math.random() * values.length);
        return values[idx >= values.length ? values.length - 1 : idx];
    }

    /**
     * Minimax with alpha-beta pruning that returns a score from side ai's view, where ai is the
     * turn value of the root player. The board is mutated in place and restored with undo() after
     * each child, and b.turn is flipped by hand after each placeStone.
     */
    private int search(boolean first, int ai, boolean isPass,
                       Board b, int depth, int alpha, int beta, int mode) {
        // Horizon reached: score the position in the current mode and turn it into ai's view.
        if (depth == 0) {
            leafCount++;
            return evaluate(b, mode) * ai;
        }

        int[] moves = b.getLegalMoves();
        int num = moves.length;
        int val;

        // No legal move: either the game is over or the side to move must pass.
        if (num == 0) {
            // Two passes in a row end the game, so the final disc difference is used. In mode 0 it
            // is scaled by 1000 so a finished game outweighs heuristic scores; for example, 40
            // against 24 for ai gives 16 * 1000 = 16000.
            if (isPass) {
                leafCount++;
                if (mode == 0) {
                    val = evaluate(b, 2) * ai * 1000;
                } else {
                    val = evaluate(b, 2) * ai;
                }
            } else {
                // Pass: hand the turn to the other side, search on, then hand it back.
                b.turn = -b.turn;
                if (mode == 0) {
                    // Heuristic search spends one ply on a pass.
                    val = search(false, ai, true, b, depth - 1, alpha, beta, mode);
                } else {
                    // Exact modes keep the depth because a pass fills no square, which keeps the
                    // depth equal to the empty count.
                    val = search(false, ai, true, b, depth, alpha, beta, mode);
                }
                b.turn = -b.turn;
            }
            return val;
        }

        // Shallow nodes skip ordering. Deeper ones sort the moves by the static score of the
        // position each move leaves, which makes cutoffs likelier.
        if (depth > 2) {
            // Order moves by their static evaluation
            ArrayList<int[]> order = moveBuffer;
            order.clear();
            for (int i = 0; i < num; i++) {
                int m = moves[i];
                b.placeStone(m);
                b.turn = -b.turn;
                // After the flip b.turn is the opponent of the mover, so st is the opponent's
                // score, and ascending order puts the moves best for the mover first.
                int st = evaluate(b, 0) * b.turn;
                b.undo();
                order.add(new int[]{m, st});
            }
            Collections.sort(order, MOVE_ORDER);
            for (int i = 0; i < num; i++) {
                moves[i] = order.get(i)[0];
            }
        }

        int best = -1;
        // Nodes where ai is to move maximise; the others minimise.
        boolean maximize = (b.turn == ai);
        int bestVal = maximize ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        // Counts every generated move, including those later cut off.
        moveCount += num;

        for (int i = 0; i < num; i++) {
            int m = moves[i];
            b.placeStone(m);
            b.turn = -b.turn;
            val = search(false, ai, false, b, depth - 1, alpha, beta, mode);
            b.undo();

            if (first && listener != null) {
                // Integer percent of root moves searched; for example, the third of four moves
                // gives (int)(3 / 4.0 * 100) = 75.
                int pct = (int) ((double) (i + 1) / num * 100);
                // Called before this move is compared, so best and bestVal are the values from the
                // moves before it (best is -1 for the first).
                listener.onMove(m, val, best, bestVal, pct);
            }

            if (maximize) {
                // Win-only mode: any positive result is a win for ai, so the first one found is
                // taken without looking for a larger margin.
                if (mode == 1 && val > 0) {
                    best = m;
                    bestVal = val;
                    break;
                }
                // Equal scores replace the current best with probability 0.3, which varies play
                // among equal moves. A tie also moves alpha.
                if (val > bestVal || (val == bestVal && Math.random() < 0.3)) {
                    bestVal = val;
                    best = m;
                    alpha = val;
                }
                // Strict comparison: a value equal to beta does not cut.
                if (bestVal > beta) break;
            } else {
                // Win-only mode at a minimising node: the first move that makes ai lose is taken
                // at once.
                if (mode == 1 && val < 0) {
                    best = m;
                    bestVal = val;
                    break;
                }
                if (val < bestVal || (val == bestVal && Math.random() < 0.3)) {
                    bestVal = val;
                    best = m;
                    beta = val;
                }
                // Mirror cutoff for the minimiser, also strict.
                if (bestVal < alpha) break;
            }

            // A cancelled search reports the move searched last
            if (cancelled) {
                best = m;
                bestVal = val;
                break;
            }
        }

        // Only the root call publishes its choice; inner calls just return scores.
        if (first) {
            bestMove = best;
        }
        return bestVal;
    }

    /**
     * Returns a score where positive favours value-1 stones. Modes 1 and 2 use the plain disc
     * difference, a wipe-out gives plus or minus 999999, and otherwise either the simple or the
     * full heuristic is used.
     */
    private int evaluate(Board b, int mode) {
        // Variant 11 is the reversed game, where fewer stones win. All scores are computed from
        // black's view and then negated for that variant.
        boolean reversed = (b.variant == 11);
        int val;

        if (mode != 0) {
            // In exact modes the score is the plain disc difference, reversed in variant 11.
            return reversed ? (b.whiteCount - b.blackCount) : (b.blackCount - b.whiteCount);
        }

        // A side with no stones has lost, so the score is extreme in either direction.
        if (b.blackCount == 0) {
            return reversed ? 999999 : -999999;
        }
        if (b.getWhiteCount() == 0) {
            return reversed ? -999999 : 999999;
        }

        if (simpleEval) {
            return reversed ? -evaluatePatterns(b) : evaluatePatterns(b);
        }

        int[] s = b.cells;
        int size = b.size;
        int upLeft = b.northWest, up = b.north, upRight = b.northEast, left = b.west;
        int right = b.east, downLeft = b.southWest, down = b.south, downRight = b.southEast;
        int topLeft = b.topLeft, topRight = b.topRight, bottomLeft = b.bottomLeft, bottomRight = b.bottomRight;
        int xTopLeft = b.xTopLeft, xTopRight = b.xTopRight, xBottomLeft = b.xBottomLeft, xBottomRight = b.xBottomRight;

        int i;

        // Frontier: stones next to empty squares
        val = 0;
        // The scan covers every index from topLeft to bottomRight; cells holding neither 1 nor -1
        // add nothing. Each value-1 stone loses 1 per empty neighbour and each -1 stone gains 1,
        // so a value-1 stone with three empty neighbours gives -3.
        for (i = topLeft; i <= bottomRight; i++) {
            if (s[i] == 1) {
                if (s[i + upLeft] == 0) val--;
                if (s[i + up] == 0) val--;
                if (s[i + upRight] == 0) val--;
                if (s[i + left] == 0) val--;
                if (s[i + right] == 0) val--;
                if (s[i + downLeft] == 0) val--;
                if (s[i + down] == 0) val--;
                if (s[i + downRight] == 0) val--;
            } else if (s[i] == -1) {
                if (s[i + upLeft] == 0) val++;
                if (s[i + up] == 0) val++;
                if (s[i + upRight] == 0) val++;
                if (s[i + left] == 0) val++;
                if (s[i + right] == 0) val++;
                if (s[i + downLeft] == 0) val++;
                if (s[i + down] == 0) val++;
                if (s[i + downRight] == 0) val++;
            }
        }

        // X-squares next to an empty corner
        if (s[topLeft] == 0) {
            // A value-1 stone here costs 10 and a -1 stone gains 10, since s[...] is 1 or -1.
            val -= s[xTopLeft] * 10;
        }
        if (s[topRight] == 0) {
            val -= s[xTopRight] * 10;
        }
        if (s[bottomLeft] == 0) {
            val -= s[xBottomLeft] * 10;
        }
        if (s[bottomRight] == 0) {
            val -= s[xBottomRight] * 10;
        }

        // Stage 0 reads the top edge (topLeft rightwards), 1 the left edge (topLeft downwards), 2
        // the right edge (topRight downwards) and 3 the bottom edge (bottomLeft rightwards).
        for (int stage = 0; stage < 4; stage++) {
            // Encode the edge line as a base-3 index
            int pat = 0;
            switch (stage) {
            case 0:
                for (int j = 0, p = 1, pos = topLeft; j < size; j++, p *= 3, pos += right)
                    pat += (s[pos] + 1) * p;
                break;
            case 1:
                for (int j = 0, p = 1, pos = topLeft; j < size; j++, p *= 3, pos += down)
                    pat += (s[pos] + 1) * p;
                break;
            case 2:
                for (int j = 0, p = 1, pos = topRight; j < size; j++, p *= 3, pos += down)
                    pat += (s[pos] + 1) * p;
                break;
            case 3:
                for (int j = 0, p = 1, pos = bottomLeft; j < size; j++, p *= 3, pos += right)
                    pat += (s[pos] + 1) * p;
                break;
            }
            // Row layout from decodeState: own count, opponent count, own shape class and opponent
            // shape class.
            int[] stateArr = patternTable[pat];
            int my = stateArr[0];
            int op = stateArr[1];
            int type = stateArr[2];
            int xtype = stateArr[3];

            // Edge counts are nonzero only when a corner of that line is occupied; see
            // decodeState.
            val += (my - op) * 5;

            // Shape classes apply only when both corners of the line are empty. Class 1 (whole
            // inner line value 1) adds 8.
            switch (type) {
            case 1:
                val += 8;
                break;
            case 2:
                val--;
                if (stage == 0) {
                    // Class 2 is an inner line of value 1 with one empty end square. The check at
                    // the square above the top-left X-square picks which end to inspect, and a
                    // value-1 stone next to the X-square on that side costs another 4. The other
                    // stages repeat this with rotated offsets.
                    if (s[xTopLeft + up] == 0) {
                        if (s[xTopLeft + right] == 1) val -= 4;
                    } else {
                        if (s[xTopRight + left] == 1) val -= 4;
                    }
                } else if (stage == 1) {
                    if (s[xTopLeft + left] == 0) {
                        if (s[xTopLeft + down] == 1) val -= 4;
                    } else {
                        if (s[xBottomLeft + up] == 1) val -= 4;
                    }
                } else if (stage == 2) {
                    if (s[xTopRight + right] == 0) {
                        if (s[xTopRight + down] == 1) val -= 4;
                    } else {
                        if (s[xBottomRight + up] == 1) val -= 4;
                    }
                } else if (stage == 3) {
                    if (s[xBottomLeft + down] == 0) {
                        if (s[xBottomLeft + right] == 1) val -= 4;
                    } else {
                        if (s[xBottomRight + left] == 1) val -= 4;
                    }
                }
                break;
            case 3:
                val += 1;
                if (stage == 0) {
                    // Class 3 (both end squares empty, middle all value 1) adds 1, then subtracts
                    // the values on the squares inward of the two X-squares: each value-1 stone
                    // there costs 1 and each -1 stone adds 1.
                    val = val - s[xTopLeft + right] - s[xTopRight + left];
                } else if (stage == 1) {
                    val = val - s[xTopLeft + down] - s[xBottomLeft + up];
                } else if (stage == 2) {
                    val = val - s[xTopRight + down] - s[xBottomRight + up];
                } else if (stage == 3) {
                    val = val - s[xBottomLeft + right] - s[xBottomRight + left];
                }
                break;
            case 4:
                // Class 4, a lone value-1 stone beside a corner with an empty square after it,
                // costs 10.
                val -= 10;
                break;
            }

            // The opponent's shape classes mirror the own-shape rules above with opposite signs.
            switch (xtype) {
            case 1:
                val -= 8;
                break;
            case 2:
                val++;
                if (stage == 0) {
                    if (s[xTopLeft + up] == 0) {
                        if (s[xTopLeft + right] == -1) val += 4;
                    } else {
                        if (s[xTopRight + left] == -1) val += 4;
                    }
                } else if (stage == 1) {
                    if (s[xTopLeft + left] == 0) {
                        if (s[xTopLeft + down] == -1) val += 4;
                    } else {
                        if (s[xBottomLeft + up] == -1) val += 4;
                    }
                } else if (stage == 2) {
                    if (s[xTopRight + right] == 0) {
                        if (s[xTopRight + down] == -1) val += 4;
                    } else {
                        if (s[xBottomRight + up] == -1) val += 4;
                    }
                } else if (stage == 3) {
                    if (s[xBottomLeft + down] == 0) {
                        if (s[xBottomLeft + right] == -1) val += 4;
                    } else {
                        if (s[xBottomRight + left] == -1) val += 4;
                    }
                }
                break;
            case 3:
                val--;
                if (stage == 0) {
                    val = val - s[xTopLeft + right] - s[xTopRight + left];
                } else if (stage == 1) {
                    val = val - s[xTopLeft + down] - s[xBottomLeft + up];
                } else if (stage == 2) {
                    val = val - s[xTopRight + down] - s[xBottomRight + up];
                } else if (stage == 3) {
                    val = val - s[xBottomLeft + right] - s[xBottomRight + left];
                }
                break;
            case 4:
                val += 10;
                break;
            }
        }

        // Stable stones spreading from each occupied corner
        if (s[topLeft] == 1) {
            // From an occupied corner, walks along the edge while both the current cell and its
            // neighbour one row or column inward hold the corner's colour, scoring 5 per step. For
            // example, if both the first two top cells and the cells under them are value 1 but
            // the third pair is not, the top-left walk adds 10.
            int pos = topLeft;
            while (s[pos] == 1 && s[pos + down] == 1) {
                pos += right;
                val += 5;
            }
            pos = topLeft;
            while (s[pos] == 1 && s[pos + right] == 1) {
                pos += down;
                val += 5;
            }
        } else if (s[topLeft] != 0) {
            // The same walks for a -1 corner subtract 5 per step.
            int pos = topLeft;
            while (s[pos] == -1 && s[pos + down] == -1) {
                pos += right;
                val -= 5;
            }
            pos = topLeft;
            while (s[pos] == -1 && s[pos + right] == -1) {
                pos += down;
                val -= 5;
            }
        }

        if (s[topRight] == 1) {
            int pos = topRight;
            while (s[pos] == 1 && s[pos + down] == 1) {
                pos += left;
                val += 5;
            }
            pos = topRight;
            while (s[pos] == 1 && s[pos + left] == 1) {
                pos += down;
                val += 5;
            }
        } else if (s[topRight] != 0) {
            int pos = topRight;
            while (s[pos] == -1 && s[pos + down] == -1) {
                pos += left;
                val -= 5;
            }
            pos = topRight;
            while (s[pos] == -1 && s[pos + left] == -1) {
                pos += down;
                val -= 5;
            }
        }

        if (s[bottomLeft] == 1) {
            int pos = bottomLeft;
            while (s[pos] == 1 && s[pos + right] == 1) {
                pos += up;
                val += 5;
            }
            pos = bottomLeft;
            while (s[pos] == 1 && s[pos + up] == 1) {
                pos += right;
                val += 5;
            }
        } else if (s[bottomLeft] != 0) {
            int pos = bottomLeft;
            while (s[pos] == -1 && s[pos + right] == -1) {
                pos += up;
                val -= 5;
            }
            pos = bottomLeft;
            while (s[pos] == -1 && s[pos + up] == -1) {
                pos += right;
                val -= 5;
            }
        }

        if (s[bottomRight] == 1) {
            int pos = bottomRight;
            while (s[pos] == 1 && s[pos + left] == 1) {
                pos += up;
                val += 5;
            }
            pos = bottomRight;
            while (s[pos] == 1 && s[pos + up] == 1) {
                pos += left;
                val += 5;
            }
        } else if (s[bottomRight] != 0) {
            int pos = bottomRight;
            while (s[pos] == -1 && s[pos + left] == -1) {
                pos += up;
                val -= 5;
            }
            pos = bottomRight;
            while (s[pos] == -1 && s[pos + up] == -1) {
                pos += left;
                val -= 5;
            }
        }

        // Negating the whole sum makes fewer stones score better in variant 11.
        return reversed ? -val : val;
    }

    /**
     * Cheap evaluation for the simple levels: the disc difference, minus 10 per stone on the edge
     * squares beside each corner and 20 per X-square (signed by owner), whether or not the corner
     * is taken.
     */
    private int evaluatePatterns(Board b) {
        int[] s = b.cells;
        int size = b.size;
        int up = b.north, left = b.west, right = b.east, down = b.south;
        int topLeft = b.topLeft, topRight = b.topRight, bottomLeft = b.bottomLeft, bottomRight = b.bottomRight;
        int xTopLeft = b.xTopLeft, xTopRight = b.xTopRight, xBottomLeft = b.xBottomLeft, xBottomRight = b.xBottomRight;

        // Disc difference minus penalties for squares next to the corners
        int val = b.blackCount - b.whiteCount
            - s[topLeft + right] * 10 - s[topLeft + down] * 10 - s[xTopLeft] * 20
            - s[topRight + left] * 10 - s[topRight + down] * 10 - s[xTopRight] * 20
            - s[bottomLeft + right] * 10 - s[bottomLeft + up] * 10 - s[xBottomLeft] * 20
            - s[bottomRight + left] * 10 - s[bottomRight + up] * 10 - s[xBottomRight] * 20;

        // Same edge encoding as in evaluate, but only the counts are used.
        for (int stage = 0; stage < 4; stage++) {
            int pat = 0;
            switch (stage) {
            case 0:
                for (int j = 0, p = 1, pos = topLeft; j < size; j++, p *= 3, pos += right)
                    pat += (s[pos] + 1) * p;
                break;
            case 1:
                for (int j = 0, p = 1, pos = topLeft; j < size; j++, p *= 3, pos += down)
                    pat += (s[pos] + 1) * p;
                break;
            case 2:
                for (int j = 0, p = 1, pos = topRight; j < size; j++, p *= 3, pos += down)
                    pat += (s[pos] + 1) * p;
                break;
            case 3:
                for (int j = 0, p = 1, pos = bottomLeft; j < size; j++, p *= 3, pos += right)
                    pat += (s[pos] + 1) * p;
                break;
            }
            int[] stateArr = patternTable[pat];
            int my = stateArr[0];
            int op = stateArr[1];
            // The counts are zero unless a corner of the line is occupied, so edges with both
            // corners empty add nothing here.
            val += (my - op) * 12;
        }
        return val;
    }

    /**
     * One table row per base-3 edge code; size 4 gives 81 rows.
     */
    private int[][] buildPatternTable(Board b) {
        // The table needs one row per base-3 edge pattern, 3^size rows. For size 8 that is 6561
        // rows.
        int length = 1;
        for (int i = 0; i < b.size; i++) length *= 3;
        int[][] table = new int[length][4];
        for (int i = 0; i < length; i++) {
            // Each row is replaced by the array decodeState returns.
            table[i] = decodeState(b.size, i);
        }
        return table;
    }

    // Decodes a base-3 edge pattern into {own count, opponent count, own shape, opponent shape}
    private int[] decodeState(int size, int code) {
        int i;
        int[] values = new int[size];
        Arrays.fill(values, 0);
        // Extracts base-3 digits, least significant first. Once the quotient reaches 0 the loop
        // stops, so higher cells keep 0. For example, size 4 and code 14 give digits 2, 1, 1, 0.
        for (i = 0; i < values.length; i++) {
            int div = code / 3;
            values[i] = code % 3;
            if (div == 0) {
                break;
            }
            code = div;
        }
        // Shifts the digits to cell values -1, 0, 1, so the example becomes 1, 0, 0, -1. An unset
        // high digit 0 becomes -1, matching the encoding of a -1 cell.
        for (i = 0; i < values.length; i++) {
            values[i]--;
        }

        int empties = 0;
        int op = 0;
        int my = 0;
        int type = 0;
        int xtype = 0;

        for (i = 0; i < size; i++) {
            if (values[i] == 1) my++;
            if (values[i] == -1) op++;
            if (values[i] == 0) empties++;
        }

        // A corner is occupied: the line keeps counts, and the shape classes stay 0.
        if (values[0] != 0 || values[size - 1] != 0) {
            // A full line keeps the plain counts of value-1 and -1 cells.
            if (empties != 0) {
                // With one empty square, the run of equal cells beside the gap on each side is
                // left out unless it reaches the end of the line, and everything beyond it is
                // counted. For example, size 6 with 1, 1, 0, -1, -1, 1 leaves out the -1 run and
                // gives my = 3 and op = 0.
                if (empties == 1) {
                    int j;
                    // j is the index of the only empty square.
                    for (j = 0; values[j] != 0; j++);
                    for (i = j + 2; i < size && values[j + 1] == values[i]; i++);
                    my = 0;
                    op = 0;
                    // The run to the right reached the end, so the whole right side from j + 1 is
                    // counted. When j is the last index, i starts past size and nothing is
                    // counted.
                    if (i == size) {
                        i = j + 1;
                    }
                    for (; i < size; i++) {
                        if (values[i] == 1) my++;
                        else op++;
                    }
                    // Mirror scan to the left; i == -1 means the run reached index 0, so counting
                    // restarts at j - 1.
                    for (i = j - 2; i >= 0 && values[j - 1] == values[i]; i--);
                    if (i == -1) {
                        i = j - 1;
                    }
                    for (; i >= 0; i--) {
                        if (values[i] == 1) my++;
                        else op++;
                    }
                } else {
                    // With two or more empties, only the unbroken runs from each end count. An
                    // empty corner contributes 0, and an empty square always stops the scan inside
                    // the line.
                    my = 0;
                    for (i = 0; values[i] == 1; i++) my++;
                    for (i = size - 1; values[i] == 1; i--) my++;
                    op = 0;
                    for (i = 0; values[i] == -1; i++) op++;
                    for (i = size - 1; values[i] == -1; i--) op++;
                }
            }
        } else {
            // Both corners empty: classify the shape of the line
            if (my == size - 2) {
                // Class 1: every inner cell is value 1.
                type = 1;
            } else if (my == size - 3) {
                // Class 2: all but one inner cell is value 1, kept only when the odd cell is an
                // empty square at index 1 or size - 2.
                type = 2;
                if (values[1] != 0 && values[size - 2] != 0) {
                    type = 0;
                }
            } else if (my == size - 4) {
                // Class 3: both squares beside the corners are empty and every cell between them
                // is value 1.
                type = 3;
                if (values[1] != 0 || values[size - 2] != 0) {
                    type = 0;
                }
            } else {
                type = 0;
            }
            // The opponent classes apply the same rules to -1 cells.
            if (op == size - 2) {
                xtype = 1;
            } else if (op == size - 3) {
                xtype = 2;
                if (values[1] != 0 && values[size - 2] != 0) {
                    xtype = 0;
                }
            } else if (op == size - 4) {
                xtype = 3;
                if (values[1] != 0 || values[size - 2] != 0) {
                    xtype = 0;
                }
            } else {
                xtype = 0;
            }
            // On lines of 7 or more, a value-1 stone next to a corner with an empty cell after it
            // becomes class 4 (overriding any earlier class) unless op equals size - 4. The same
            // holds for -1 stones and the opponent class.
            if (size >= 7) {
                if (op != size - 4
                        && (values[1] == 1 && values[2] == 0 || values[size - 2] == 1 && values[size - 3] == 0)) {
                    type = 4;
                }
                if (my != size - 4
                        && (values[1] == -1 && values[2] == 0 || values[size - 2] == -1 && values[size - 3] == 0)) {
                    xtype = 4;
                }
            }
            // Lines with both corners empty are scored only by their classes, so the counts are
            // cleared.
            my = 0;
            op = 0;
        }

        return new int[]{my, op, type, xtype};
    }
}
