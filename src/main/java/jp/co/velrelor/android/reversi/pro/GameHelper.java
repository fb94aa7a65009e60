package jp.co.velrelor.android.reversi.pro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import jp.co.velrelor.android.reversi.ai.AlphaBetaPlayer;
import jp.co.velrelor.android.reversi.ai.HumanPlayer;
import jp.co.velrelor.android.reversi.ai.Player;

/**
 * Helpers shared by the screens: app info, players, tasks, sound and vibration settings, views.
 */
public class GameHelper {

    /**
     * Returns 0 when the package lookup fails, so callers always get a number.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The text on the board's frame. */
    public static String getBoardLabel(Context context) {
        return getAppName(context);
    }

    /**
     * Creates {black, white} from the player list values: "human", "cpu_01" to "cpu_10", or
     * "cpu_auto", the strongest level whose strength is not above the rating for the board size.
     */
    public static Player[] createPlayers(Context context, String blackId, String whiteId, int boardSize) {
        return new Player[]{createPlayer(context, blackId, boardSize), createPlayer(context, whiteId, boardSize)};
    }

    private static Player createPlayer(Context context, String playerId, int boardSize) {
        if ("human".equals(playerId)) {
            return new HumanPlayer(GameSettingsStore.getPlayerLabel(context, playerId));
        }
        int level;
        // Takes the highest level n from 2 to 10 whose thinking time is at most the board rating.
        // The loop keeps the last fit, so if levels 2 to 6 fit, level 6 is chosen. Level 1 is the
        // fallback when none fit.
        if ("cpu_auto".equals(playerId)) {
            final int rate = ScoreStore.getBoardRate(context, boardSize);
            level = 1;
            for (int n = 2; n <= 10; n++) {
                if (AlphaBetaPlayer.thinkingTimeMs(n) <= rate) {
                    level = n;
                }
            }
            // Rewrites the id to the chosen level, so the label lookup uses that level's label,
            // e.g. level 3 becomes "cpu_03".
            playerId = String.format("cpu_%02d", level);
        } else {
            // Reads the digits after "cpu_", e.g. "cpu_07" gives 7; an id without a number there
            // throws NumberFormatException.
            level = Integer.parseInt(playerId.substring("cpu_".length()));
        }
        return AlphaBetaPlayer.forLevel(GameSettingsStore.getPlayerLabel(context, playerId), level);
    }

    /**
     * Runs the task on the thread pool and returns it; the game's tasks order themselves with its
     * lock.
     */
    public static <P, T extends AsyncTask<P, ?, ?>> T execute(T task, P[] params) {
        // The thread pool runs tasks in parallel rather than one after another. Ordering between
        // tasks depends on the game's lock, not on the executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return task;
    }

    public static boolean isSoundEnabled(Context context) {
        return isEnabled(context, AppSettingsStore.getSoundEffects(context));
    }

    public static boolean isBgmEnabled(Context context) {
        return isEnabled(context, AppSettingsStore.getSoundBgm(context));
    }

    private static boolean isEnabled(Context context, String mode) {
        // "off_silent_mode" plays only while the ringer is normal; silent and vibrate modes turn
        // it off.
        if ("off_silent_mode".equals(mode)) {
            return getRingerMode(context) == AudioManager.RINGER_MODE_NORMAL;
        }
        return "on".equals(mode);
    }

    public static boolean isVibrationEnabled(Context context) {
        final String mode = AppSettingsStore.getVibrator(context);
        // The opposite rule: vibrate only while the ringer is not normal.
        if ("on_silent_mode".equals(mode)) {
            return getRingerMode(context) != AudioManager.RINGER_MODE_NORMAL;
        }
        return "on".equals(mode);
    }

    private static int getRingerMode(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    /** Releases the bitmaps of each GameView in the view tree. */
    public static void releaseViews(View view) {
        if (view instanceof GameView) {
            ((GameView) view).releaseBitmaps();
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            // Goes depth first; the children of a GameView are not visited, because the first
            // branch stops there.
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViews(group.getChildAt(i));
            }
        }
    }

    /** Draws the view on a software layer, for old SDKs. */
    public static void applyLegacyRendering(View view) {
        // A software layer turns off hardware acceleration for this view only.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
