/*
 * Stores app-wide preferences in a private SharedPreferences file named after the package with a
 * "_settings" suffix. The file is opened lazily and cached in a static field that every getter and
 * setter goes through. On first open, a stored creation version of 0 triggers resetSettings, which
 * clears the file and writes each default explicitly along with the current version code. Label
 * helpers map stored sound and vibrator values to display text through parallel resource arrays.
 * The review countdown starts at 50; a request is due at zero or below, postponing restarts the
 * count at 25, and -999 switches requests off.
 */
package jp.co.velrelor.android.reversi.pro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists global app settings (move display, sound, vibrator,
 * review request, creating app version) to SharedPreferences.
 */
public class AppSettingsStore {

    /**
     * Cached handle shared by all static methods for the life of the process; null until the first
     * getPrefs call.
     */
    private static SharedPreferences prefs = null;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // The application context supplies both the file name and the handle, so the cached
            // handle does not keep an activity alive.
            String myPrefs = context.getApplicationContext().getPackageName() + "_settings";
            prefs = context.getApplicationContext().getSharedPreferences(myPrefs, Context.MODE_PRIVATE);
            // prefs must be assigned before this check, because getCreateAppVer calls getPrefs
            // again and now gets the cached handle instead of recursing. A stored version of 0
            // means the key was never written, so the defaults are installed then.
            if (getCreateAppVer(context) == 0) {
                resetSettings(context);
            }
        }
        return prefs;
    }

    /**
     * settingsValue must not be null, since equals is called on it. Labels and values are matched
     * by index, so both arrays must be in the same order; returns null when no value matches.
     */
    public static String getSoundLabel(Context context, String settingsValue) {
        final String[] labels = context.getResources().getStringArray(R.array.sound_list_entries);
        final String[] values = context.getResources().getStringArray(R.array.sound_list_entryvalues);
        for (int i = 0; i < values.length; i++) {
            if (settingsValue.equals(values[i])) {
                return labels[i];
            }
        }
        return null;
    }

    /**
     * Same index lookup as getSoundLabel, over the vibrator arrays.
     */
    public static String getVibratorLabel(Context context, String settingsValue) {
        final String[] labels = context.getResources().getStringArray(R.array.vibrator_list_entries);
        final String[] values = context.getResources().getStringArray(R.array.vibrator_list_entryvalues);
        for (int i = 0; i < values.length; i++) {
            if (settingsValue.equals(values[i])) {
                return labels[i];
            }
        }
        return null;
    }

    /**
     * Reset settings to their defaults and record the current app version code.
     */
    public static void resetSettings(Context context) {
        // After clear, each getter below returns its hard-coded default, so each set(get) pair
        // writes that default explicitly: for example, show_human_moves becomes true and
        // review_countdown becomes 50.
        getPrefs(context).edit().clear().apply();
        setCreateAppVer(context, GameHelper.getAppVersionCode(context));
        setShowHumanMoves(context, AppSettingsStore.isShowHumanMoves(context));
        setShowCpuMoves(context, AppSettingsStore.isShowCpuMoves(context));
        setSoundBgm(context, AppSettingsStore.getSoundBgm(context));
        setSoundEffects(context, AppSettingsStore.getSoundEffects(context));
        setVibrator(context, AppSettingsStore.getVibrator(context));
        setReviewCountdown(context, AppSettingsStore.getReviewCountdown(context));
    }

    public static int getCreateAppVer(Context context) {
        return getPrefs(context).getInt("CREATE_APP_VER", 0);
    }

    public static void setCreateAppVer(Context context, int value) {
        getPrefs(context).edit().putInt("CREATE_APP_VER", value).apply();
    }

    public static boolean isShowHumanMoves(Context context) {
        return getPrefs(context).getBoolean("show_human_moves", true);
    }

    public static void setShowHumanMoves(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("show_human_moves", value).apply();
    }

    public static boolean isShowCpuMoves(Context context) {
        return getPrefs(context).getBoolean("show_cpu_moves", false);
    }

    public static void setShowCpuMoves(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("show_cpu_moves", value).apply();
    }

    public static String getSoundBgm(Context context) {
        return getPrefs(context).getString("sound_bgm", "off");
    }

    public static void setSoundBgm(Context context, String value) {
        getPrefs(context).edit().putString("sound_bgm", value).apply();
    }

    public static String getSoundEffects(Context context) {
        return getPrefs(context).getString("sound_effects", "off_silent_mode");
    }

    public static void setSoundEffects(Context context, String value) {
        getPrefs(context).edit().putString("sound_effects", value).apply();
    }

    public static String getVibrator(Context context) {
        return getPrefs(context).getString("vibrator", "on_silent_mode");
    }

    public static void setVibrator(Context context, String value) {
        getPrefs(context).edit().putString("vibrator", value).apply();
    }

    public static int getReviewCountdown(Context context) {
        return getPrefs(context).getInt("review_countdown", 50);
    }

    public static void setReviewCountdown(Context context, int value) {
        getPrefs(context).edit().putInt("review_countdown", value).apply();
    }

    /** Counts down towards the review request; -999 means the request is disabled. */
    public static int decrementReviewCountdown(Context context) {
        // Example: 50 becomes 49, is stored, and 49 is returned. At -999 nothing is written and
        // -999 is returned unchanged.
        int value = AppSettingsStore.getReviewCountdown(context);
        if (value != -999) {
            value --;
            setReviewCountdown(context, value);
        }
        return value;
    }

    public static void postponeReview(Context context) {
        // Restarts the countdown below the initial 50, so a postponed request comes back sooner.
        setReviewCountdown(context, 25);
    }

    public static void disableReview(Context context) {
        setReviewCountdown(context, -999);
    }

    public static boolean shouldShowReview(Context context) {
        int value = AppSettingsStore.getReviewCountdown(context);
        // Due at 0 or any negative count except the -999 sentinel, so a countdown that keeps
        // falling past 0 stays due.
        return (value <= 0 && value != -999);
    }

}
