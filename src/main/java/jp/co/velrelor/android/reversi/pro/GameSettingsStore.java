/*
 * Stores game setup choices (the player for each color, first-move alternation, board size, board
 * color and rule) in its own SharedPreferences file. Because this file is separate from the
 * app-wide settings file, clearing that file leaves these values untouched. The file is opened
 * lazily and cached in a static field used by every getter and setter. Getters fall back to
 * hard-coded defaults when a key is absent, and setters write with apply. Label helpers turn a
 * stored value into display text by index lookup in parallel resource arrays, converting integer
 * values to strings first.
 */
package jp.co.velrelor.android.reversi.pro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists game configuration settings (players, board size, color scheme,
 * rules, etc.) to SharedPreferences.
 */
public class GameSettingsStore {

    /**
     * Process-wide cache, null until the first getPrefs call; unlike the app settings store, no
     * defaults are written when the file is opened.
     */
    private static SharedPreferences prefs = null;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            String myPrefs = context.getApplicationContext().getPackageName() + "_game_settings";
            prefs = context.getApplicationContext().getSharedPreferences(myPrefs, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void swapPlayers(Context context) {
        // Both values are captured before any write, so the swap uses the original pair.
        String playerB = getBlackPlayer(context);
        String playerW = getWhitePlayer(context);
        // Equal values would swap to the same result, so nothing is written. For example, human vs
        // cpu_auto becomes cpu_auto vs human, while human vs human stays untouched.
        if (!playerB.equals(playerW)) {
            setBlackPlayer(context, playerW);
            setWhitePlayer(context, playerB);
        }
    }

    /**
     * Returns null when settingsValue matches no entry; a null settingsValue throws, since equals
     * is called on it.
     */
    public static String getPlayerLabel(Context context, String settingsValue) {
        final String[] labels = context.getResources().getStringArray(R.array.player_list_entries);
        final String[] values = context.getResources().getStringArray(R.array.player_list_entryvalues);
        for (int i = 0; i < values.length; i++) {
            if (settingsValue.equals(values[i])) {
                return labels[i];
            }
        }
        return null;
    }

    public static String getBoardSizeLabel(Context context, int settingsValue) {
        final String[] labels = context.getResources().getStringArray(R.array.board_size_list_entries);
        final String[] values = context.getResources().getStringArray(R.array.board_size_list_entryvalues);

        // Resource values are strings, so the int is formatted first: board size 8 is compared as
        // "8".
        final String currentValue = String.valueOf(settingsValue);
        for (int i = 0; i < values.length; i++) {
            if (currentValue.equals(values[i])) {
                return labels[i];
            }
        }
        return null;
    }

    public static String getBoardColorLabel(Context context, String settingsValue) {
        final String[] labels = context.getResources().getStringArray(R.array.board_color_list_entries);
        final String[] values = context.getResources().getStringArray(R.array.board_color_list_entryvalues);
        for (int i = 0; i < values.length; i++) {
            if (settingsValue.equals(values[i])) {
                return labels[i];
            }
        }
        return null;
    }

    public static String getRuleLabel(Context context, int settingsValue) {
        final String[] labels = context.getResources().getStringArray(R.array.rule_list_entries);
        final String[] values = context.getResources().getStringArray(R.array.rule_list_entryvalues);

        // Same conversion as for board size, so rule 0 is compared as "0".
        final String strCurrent = String.valueOf(settingsValue);
        for (int i = 0; i < values.length; i++) {
            if (strCurrent.equals(values[i])) {
                return labels[i];
            }
        }
        return null;
    }

    /** Returns the black player type. Defaults to "human". */
    public static String getBlackPlayer(Context context) {
        return getPrefs(context).getString("player_black", "human");
    }

    public static void setBlackPlayer(Context context, String value) {
        getPrefs(context).edit().putString("player_black", value).apply();
    }

    /** Returns the white player type. Defaults to "cpu_auto". */
    public static String getWhitePlayer(Context context) {
        return getPrefs(context).getString("player_white", "cpu_auto");
    }

    public static void setWhitePlayer(Context context, String value) {
        getPrefs(context).edit().putString("player_white", value).apply();
    }

    public static boolean isFirstMoveAlternate(Context context) {
        // Defaults to true when the key has never been written.
        return getPrefs(context).getBoolean("first_move_alternate", true);
    }

    public static void setFirstMoveAlternate(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("first_move_alternate", value).apply();
    }

    /** Returns the selected board size. Defaults to 8. */
    public static int getBoardSize(Context context) {
        return getPrefs(context).getInt("board_size", 8);
    }

    public static void setBoardSize(Context context, int value) {
        getPrefs(context).edit().putInt("board_size", value).apply();
    }

    public static String getBoardColor(Context context) {
        return getPrefs(context).getString("board_color", "green");
    }

    public static void setBoardColor(Context context, String value) {
        getPrefs(context).edit().putString("board_color", value).apply();
    }

    /** Returns the rule type index. Defaults to 0. */
    public static int getRule(Context context) {
        return getPrefs(context).getInt("rule", 0);
    }

    public static void setRule(Context context, int value) {
        getPrefs(context).edit().putInt("rule", value).apply();
    }

}
