/*
 * Runs the main menu, where each button opens another screen, opens a store search, or closes the
 * activity. Background music follows visibility: onResume starts it and onPause stops it. startBgm
 * and stopBgm are the only code that creates, stops or releases the single MediaPlayer. Each
 * resume also redraws the menu panel from stored settings, showing the board color, the board size
 * label and the rating recorded for that size. When AppSettingsStore reports the review countdown
 * as due, a dialog offers to open the store page, postpone or decline, and each choice updates the
 * countdown.
 */
package jp.co.velrelor.android.reversi.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Main menu activity with navigation buttons.
 */
public class TopActivity extends FragmentActivity {

    /**
     * Null whenever no music player is held; only startBgm and stopBgm assign it.
     */
    private MediaPlayer bgmPlayer = null;

    /**
     * Called when the activity is first created.
     * Sets the content view and initializes UI components.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.top);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setupButtons();
    }

    /**
     * Called when the activity starts.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Starts the BGM, refreshes the menu panel and shows the review request when due.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restarted on every resume because onPause releases the player each time the menu leaves
        // the screen.
        startBgm();

        // Refresh the board preview panel with current color scheme
        String boardColor = GameSettingsStore.getBoardColor(this);
        // An unknown stored color name gets null from the map, so the green scheme is used
        // instead; index 1 of the chosen scheme colors the play panel.
        int[] scheme = GameView.COLOR_SCHEMES.get(boardColor);
        if (scheme == null) {
            scheme = GameView.COLOR_SCHEMES.get("green");
        }
        findViewById(R.id.framePlayGame).setBackgroundColor(scheme[1]);

        // Display current board size and rating
        int boardSize = GameSettingsStore.getBoardSize(this);
        String boardSizeLbl = GameSettingsStore.getBoardSizeLabel(this, boardSize);
        TextView txtMenuBoardSize = (TextView) this.findViewById(R.id.txtMenuBoardSize);
        txtMenuBoardSize.setText(boardSizeLbl);

        // Rating for the currently selected board size only; with no games recorded, ScoreStore
        // returns 1000.
        int rate = ScoreStore.getBoardRate(this, boardSize);
        TextView txtMenuRate = (TextView) this.findViewById(R.id.txtMenuRate);
        txtMenuRate.setText(String.valueOf(rate));

        // Checked on every resume, so the dialog reappears each time the menu returns while the
        // countdown stays due, for example after the store could not be opened.
        if (AppSettingsStore.shouldShowReview(this)) {
            showReviewDialog();
        }
    }

    /**
     * Called when the activity is losing focus; stops the BGM.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the menu for any screen pauses it, so this stop covers every button that starts
        // another activity.
        stopBgm();
    }

    /**
     * Called when the activity is not going to render anymore.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets up click listeners for the main menu buttons.
     */
    private void setupButtons() {
        ((Button) this.findViewById(R.id.btnPlayGame)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ends the music at once when game setup opens, rather than waiting for onPause.
                stopBgm();
                Intent gameSettingsActivity = new Intent(TopActivity.this, GameSettingsActivity.class);
                startActivity(gameSettingsActivity);
            }
        });
        ((Button) this.findViewById(R.id.btnScore)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent scoreActivity = new Intent(TopActivity.this, ScoreActivity.class);
                startActivity(scoreActivity);
            }
        });
        ((Button) this.findViewById(R.id.btnSettings)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent settingsActivity = new Intent(TopActivity.this, SettingsActivity.class);
                startActivity(settingsActivity);
            }
        });
        ((Button) this.findViewById(R.id.btnAbout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent aboutActivity = new Intent(TopActivity.this, AboutActivity.class);
                startActivity(aboutActivity);
            }
        });
        ((Button) this.findViewById(R.id.btnRecommendUltima)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // startActivity throws when no app handles the market scheme; the catch turns
                    // that into a centered toast instead of a crash.
                    Uri marketUri = Uri.parse("market://search?q=pub:\"Example Publisher\"");
                    Intent it = new Intent(Intent.ACTION_VIEW, marketUri);
                    startActivity(it);
                } catch (Exception ex) {
                    String errorMsg = TopActivity.this.getApplicationContext().getString(R.string.about_launch_market_error_message);
                    Toast errorToast = Toast.makeText(TopActivity.this, errorMsg, Toast.LENGTH_SHORT);
                    errorToast.setGravity(Gravity.CENTER, 0, 0);
                    errorToast.show();
                }
            }
        });
        ((Button) this.findViewById(R.id.btnQuit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only finishes this activity; onPause, which runs as it finishes, releases the
                // music.
                finish();
            }
        });
    }

    /**
     * Starts background music if BGM is enabled in settings.
     * Stops any existing playback before starting new playback.
     */
    private synchronized void startBgm() {
        try {
            // Any earlier player is released first, so two resumes in a row never hold two
            // players.
            if (bgmPlayer != null) {
                stopBgm();
            }
            // The setting is checked on each start, so no player is created while it reports music
            // as disabled.
            if (GameHelper.isBgmEnabled(getApplicationContext())) {
                // MediaPlayer.create returns null when the player cannot be built; the
                // NullPointerException from setLooping then lands in the catch, which leaves
                // bgmPlayer null.
                bgmPlayer = MediaPlayer.create(this, R.raw.top_bgm);
                bgmPlayer.setLooping(true);
                bgmPlayer.start();
                bgmPlayer.setVolume(0.3f, 0.3f);
            }
        } catch (Exception ex) {
            bgmPlayer = null;
        }
    }

    /**
     * Stops and releases background music playback.
     */
    private synchronized void stopBgm() {
        try {
            if (bgmPlayer != null) {
                // stop is called only on a playing player, but release runs either way and frees
                // the player's resources.
                if (bgmPlayer.isPlaying()) {
                    bgmPlayer.stop();
                }
                bgmPlayer.release();
                // Cleared so the next startBgm builds a fresh player instead of touching a
                // released one.
                bgmPlayer = null;
            }
        } catch (Exception ex) {
            // Even when stop or release throws, the reference is dropped so later calls start from
            // a clean state.
            bgmPlayer = null;
        }
    }

    /**
     * Shows a dialog requesting the user to rate the app on the market.
     */
    private void showReviewDialog() {
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(this);
        alertDlgBuilder.setIcon(android.R.drawable.ic_dialog_info);
        alertDlgBuilder.setTitle(R.string.review_request_title);
        alertDlgBuilder.setMessage(R.string.review_request_msg);
        alertDlgBuilder.setPositiveButton(R.string.review_request_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    String appPkgName = TopActivity.this.getApplicationContext().getPackageName();
                    // Opens this app's own store page, built from the package name.
                    Uri marketUri = Uri.parse("market://details?id=" + appPkgName);
                    Intent it = new Intent(Intent.ACTION_VIEW, marketUri);
                    startActivity(it);
                    // Disabled only after startActivity returns. If it throws, the countdown stays
                    // due and the dialog shows again on the next resume.
                    AppSettingsStore.disableReview(TopActivity.this);
                } catch (Exception ex) {
                    String errorMsg = TopActivity.this.getApplicationContext().getString(R.string.about_launch_market_error_message);
                    Toast errorToast = Toast.makeText(TopActivity.this, errorMsg, Toast.LENGTH_SHORT);
                    errorToast.setGravity(Gravity.CENTER, 0, 0);
                    errorToast.show();
                }
            }
        });
        alertDlgBuilder.setNeutralButton(R.string.review_request_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Sets the countdown to 25, so the request waits until the count falls back to 0
                // or below.
                AppSettingsStore.postponeReview(TopActivity.this);
            }
        });
        alertDlgBuilder.setNegativeButton(R.string.review_request_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // -999 keeps shouldShowReview false and freezes decrementReviewCountdown until the
                // settings are reset.
                AppSettingsStore.disableReview(TopActivity.this);
            }
        });
        alertDlgBuilder.show();
    }

}
