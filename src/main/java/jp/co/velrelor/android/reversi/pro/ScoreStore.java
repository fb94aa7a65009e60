package jp.co.velrelor.android.reversi.pro;

import android.content.Context;
import android.content.SharedPreferences;
import jp.co.velrelor.android.reversi.ai.AlphaBetaPlayer;
import jp.co.velrelor.android.reversi.ai.Board;
import jp.co.velrelor.android.reversi.ai.Player;

/**
 * Stores and retrieves game statistics with rating calculations.
 * Tracks win/loss/draw records per board size and CPU level, and computes
 * an Elo-like rating for the player.
 */
public class ScoreStore {

    /**
     * Cached for the process lifetime; the file is separate from settings so stats can be cleared
     * on their own.
     */
    private static SharedPreferences prefs = null;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            String myPrefs = context.getApplicationContext().getPackageName() + "_score";
            prefs = context.getApplicationContext().getSharedPreferences(myPrefs, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Compute Elo-like rating range after a game.
     *
     * @param baseRating current player rating
     * @param timeBound strength value of the CPU level
     * @param totalGames number of games played so far
     * @return int[3]: [0] = new rating with full win, [1] = new rating with full loss, [2] = new rating with draw
     */
    private static int[] computeRateRange(int baseRating, int timeBound, int totalGames) {
        // Games beyond 100 count as 100, so the rating never becomes fully fixed.
        if (totalGames > 100) totalGames = 100;
        int weight = totalGames + 10;
        // Weighted mean of the old rating and CPU strength plus 600. Example: base 1000, 0 games
        // (weight 10), timeBound 400: (10000+400+600)/11 = 1000, so no gain; with timeBound 1000
        // it gives 1054, a gain of 54.
        int increase = (baseRating * weight + timeBound + 50 * 12) / (weight + 1) - baseRating;
        // A win can never lower the rating.
        if (increase < 0) increase = 0;
        int decrease = (baseRating * weight + timeBound - 50 * 12) / (weight + 1) - baseRating;
        // A loss can never raise the rating.
        if (decrease > 0) decrease = 0;
        int winRating = baseRating + increase;
        int loseRating = baseRating + decrease;
        // A draw moves by the average of the win gain and loss drop; integer division truncates
        // toward zero.
        int drawRating = baseRating + (increase + decrease) / 2;
        return new int[] { winRating, loseRating, drawRating };
    }

    /**
     * Record completed game - update win/lose/draw and calculate new rating.
     * Does nothing unless the game has a result and was played between a human and a CPU player.
     *
     * @param board game result to be recorded
     * @param playerB black player
     * @param playerW white player
     * @return true if the result is actually recorded
     */
    public static boolean recordGameResult(Context context, Board board, Player playerB, Player playerW) {
        if (board == null) {
            return false;
        }

        // no result to record
        if (board.getResult() == 9) {
            return false;
        }

        int cpuLevel;
        if (playerB.isComputer()) {
            // Assumes a computer player is an AlphaBetaPlayer; any other computer type would throw
            // a ClassCastException here.
            cpuLevel = ((AlphaBetaPlayer)playerB).getLevel();
            // Only human-versus-CPU games are rated; CPU-versus-CPU and human-versus-human return
            // false.
            if (!playerW.isHuman()) {
                return false;
            }
        } else if (playerW.isComputer()) {
            cpuLevel = ((AlphaBetaPlayer)playerW).getLevel();
            if (!playerB.isHuman()) {
                return false;
            }
        } else {
            return false;
        }
        int result;

        int winner = board.getResult();
        if (winner == 0) {
            result = 2;
        } else {
            if (winner == 1 && playerB.isHuman()) {
                result = 0;
            } else if (winner == -1 && playerW.isHuman()) {
                result = 0;
            } else {
                // CPU win
                result = 1;
            }
        }

        // You get to this point when a rated game completes
        int newRate = 0;

        int boardSize = board.getSize();

        // Rating and game count are per board size, so each size has its own rating.
        int oldRate = getBoardRate(context, boardSize);
        int gamesCount = getBoardGameCount(context, boardSize);

        int[] record = getCpuRecord(context, boardSize, cpuLevel);
        int timeBound = AlphaBetaPlayer.thinkingTimeMs(cpuLevel);
        int[] newRates = computeRateRange(oldRate, timeBound, gamesCount);
        if (result == 0) {
            newRate = newRates[0];
            record[0] ++; // win count
        } else if (result == 1) {
            newRate = newRates[1]; // lose
            record[1] ++; // lose count
        } else {
            newRate = newRates[2]; // even
            record[2] ++; // even count
        }
        gamesCount ++; // total count
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Keys zero-pad to two digits, e.g. board 8, level 3 gives "bd_08.cpu_03.w".
        editor.putInt(String.format("bd_%02d.rate", boardSize), newRate);
        editor.putInt(String.format("bd_%02d.gameCount", boardSize), gamesCount);
        editor.putInt(String.format("bd_%02d.cpu_%02d.w", boardSize, cpuLevel), record[0]);
        editor.putInt(String.format("bd_%02d.cpu_%02d.l", boardSize, cpuLevel), record[1]);
        editor.putInt(String.format("bd_%02d.cpu_%02d.d", boardSize, cpuLevel), record[2]);
        // All five values go in one editor, so they are committed together.
        editor.apply();

        return true;
    }

    /**
     * Reset statistics for specific board size.
     */
    public static void clearBoardStats(Context context, final int boardSize) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(String.format("bd_%02d.rate", boardSize));
        editor.remove(String.format("bd_%02d.gameCount", boardSize));
        // Clears levels 1 to 10 only, matching the range summed in getBoardTotals.
        for (int playerCpuLevel = 1; playerCpuLevel <= 10; playerCpuLevel ++) {
            editor.remove(String.format("bd_%02d.cpu_%02d.w", boardSize, playerCpuLevel));
            editor.remove(String.format("bd_%02d.cpu_%02d.l", boardSize, playerCpuLevel));
            editor.remove(String.format("bd_%02d.cpu_%02d.d", boardSize, playerCpuLevel));
        }
        editor.apply();
    }

    public static int getBoardRate(Context context, final int boardSize) {
        // A board size with no games starts at a rating of 1000.
        return getPrefs(context).getInt(String.format("bd_%02d.rate", boardSize), 1000);
    }

    public static int getBoardGameCount(Context context, final int boardSize) {
        return getPrefs(context).getInt(String.format("bd_%02d.gameCount", boardSize), 0);
    }

    public static int[] getCpuRecord(Context context, final int boardSize, final int cpuLevel) {
        return new int[] {
                getPrefs(context).getInt(String.format("bd_%02d.cpu_%02d.w", boardSize, cpuLevel), 0),
                getPrefs(context).getInt(String.format("bd_%02d.cpu_%02d.l", boardSize, cpuLevel), 0),
                getPrefs(context).getInt(String.format("bd_%02d.cpu_%02d.d", boardSize, cpuLevel), 0)
        };
    }

    public static int[] getBoardTotals(Context context, final int boardSize) {
        int w = 0;
        int l = 0;
        int d = 0;
        for (int cpuLevel = 1; cpuLevel <= 10; cpuLevel ++) {
            int[] record = getCpuRecord(context, boardSize, cpuLevel);
            w += record[0];
            l += record[1];
            d += record[2];
        }
        return new int[] { w, l, d };
    }

    /**
     * Calculate win rate in percent: (win + draw*0.5) / (win + lose + draw)
     *
     * @param win win count
     * @param lose lose count
     * @param draw draw count
     * @return null if no games were played
     */
    public static Integer calcWinRate(int win, int lose, int draw) {
        Integer result = null;
        if ((win + lose + draw) > 0) {
            // Draws count as half a win. Example: 3 wins, 1 loss, 2 draws gives (1+3)/6 = 66.7%,
            // rounded to 67.
            result = Math.round((draw / 2.0f + win) / ((float) win + lose + draw) * 100f);
        }
        return result;
    }

}
