/*
 * Shows the app-wide settings screen as a set of buttons that read and write values through
 * AppSettingsStore. onCreate wires each button's listener once. onResume and every change handler
 * call refreshButtonLabels, so the screen is redrawn from stored values rather than local state.
 * The two move-display buttons toggle a boolean and show it as a checked or unchecked background.
 * The sound and vibrator buttons open a list dialog whose tapped index selects a value from a
 * parallel resource array, and the button text shows that value's label.
 */
package jp.co.velrelor.android.reversi.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

/**
 * Activity to change app-wide settings (move display, sound, vibrator).
 */
public class SettingsActivity extends FragmentActivity {

    /**
     * Initializes the activity, inflating the settings layout and
     * configuring button click listeners.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.settings);
        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Listeners are attached once here; labels are filled in by onResume, which runs after
        // onCreate.
        setupButtons();
    }

    /**
     * Refreshes the settings buttons when the activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on every resume keeps the labels right even if settings changed while this
        // screen was hidden.
        refreshButtonLabels();
    }

    /**
     * Called when the activity pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called when the activity is being destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets up click listeners for all settings buttons.
     */
    private void setupButtons() {
        ((Button) this.findViewById(R.id.btnChangeShowHumanMoves)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Inverts the stored value rather than any button state, so stored true becomes
                // false. apply updates the in-memory preferences at once, so the refresh below
                // reads the new value.
                boolean val = !AppSettingsStore.isShowHumanMoves(SettingsActivity.this);
                AppSettingsStore.setShowHumanMoves(SettingsActivity.this, val);
                refreshButtonLabels();
            }
        });
        ((Button) this.findViewById(R.id.btnChangeShowCpuMoves)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same read, invert and store sequence as the human-moves toggle, on the CPU-moves
                // key.
                boolean val = !AppSettingsStore.isShowCpuMoves(SettingsActivity.this);
                AppSettingsStore.setShowCpuMoves(SettingsActivity.this, val);
                refreshButtonLabels();
            }
        });
        ((Button) this.findViewById(R.id.btnChangeSoundBGM)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // entries and values are parallel arrays, so the tapped row index picks both the
                // shown label and the value to store. BGM and effects share the same sound list.
                String[] entries = getResources().getStringArray(R.array.sound_list_entries);
                final CharSequence[] values = getResources().getStringArray(R.array.sound_list_entryvalues);

                AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(SettingsActivity.this);
                alertDlgBuilder.setTitle(R.string.settings_sound_bgm_dlg_title);
                alertDlgBuilder.setItems(entries, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // item is the row index passed by setItems; values is final so this inner
                        // listener can capture it.
                        String selectedValue = values[item].toString();
                        AppSettingsStore.setSoundBgm(SettingsActivity.this, selectedValue);
                        refreshButtonLabels();
                    }
                });
                alertDlgBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling writes nothing, so the stored value and the button label stay
                        // as they were.
                        dialog.cancel();
                    }
                });
                alertDlgBuilder.show();
            }
        });
        ((Button) this.findViewById(R.id.btnChangeSoundEffects)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same dialog flow as the BGM button, storing into the sound effects key instead.
                String[] entries = getResources().getStringArray(R.array.sound_list_entries);
                final CharSequence[] values = getResources().getStringArray(R.array.sound_list_entryvalues);

                AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(SettingsActivity.this);
                alertDlgBuilder.setTitle(R.string.settings_sound_effects_dlg_title);
                alertDlgBuilder.setItems(entries, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String selectedValue = values[item].toString();
                        AppSettingsStore.setSoundEffects(SettingsActivity.this, selectedValue);
                        refreshButtonLabels();
                    }
                });
                alertDlgBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertDlgBuilder.show();
            }
        });
        ((Button) this.findViewById(R.id.btnChangeVibrator)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the vibrator arrays, whose values are what getVibratorLabel looks up when
                // the label is redrawn.
                String[] entries = getResources().getStringArray(R.array.vibrator_list_entries);
                final CharSequence[] values = getResources().getStringArray(R.array.vibrator_list_entryvalues);

                AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(SettingsActivity.this);
                alertDlgBuilder.setTitle(R.string.settings_vibrator_dlg_title);
                alertDlgBuilder.setItems(entries, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String selectedValue = values[item].toString();
                        AppSettingsStore.setVibrator(SettingsActivity.this, selectedValue);
                        refreshButtonLabels();
                    }
                });
                alertDlgBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertDlgBuilder.show();
            }
        });
        ((Button) this.findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the screen. Each change was saved when it was made, so nothing is written
                // here.
                finish();
            }
        });
    }

    /**
     * Updates all settings buttons to reflect current preference values.
     */
    private void refreshButtonLabels() {
        // The two boolean settings are shown only through the button background, never through
        // text.
        boolean showHumanMoves = AppSettingsStore.isShowHumanMoves(this);
        Button btnShowHumanMoves = (Button) this.findViewById(R.id.btnChangeShowHumanMoves);
        if (showHumanMoves) {
            btnShowHumanMoves.setBackgroundResource(R.drawable.btn_check_on);
        } else {
            btnShowHumanMoves.setBackgroundResource(R.drawable.btn_check_off);
        }

        boolean showCpuMoves = AppSettingsStore.isShowCpuMoves(this);
        Button btnShowCpuMoves = (Button) this.findViewById(R.id.btnChangeShowCpuMoves);
        if (showCpuMoves) {
            btnShowCpuMoves.setBackgroundResource(R.drawable.btn_check_on);
        } else {
            btnShowCpuMoves.setBackgroundResource(R.drawable.btn_check_off);
        }

        String soundBgm = AppSettingsStore.getSoundBgm(this);
        // The stored value is mapped back to its display label through the same parallel arrays
        // the dialog used.
        String soundBgmLbl = AppSettingsStore.getSoundLabel(this, soundBgm);
        Button btnSoundBGM = (Button) this.findViewById(R.id.btnChangeSoundBGM);
        btnSoundBGM.setText(soundBgmLbl);

        String soundEffects = AppSettingsStore.getSoundEffects(this);
        String soundEffectsLbl = AppSettingsStore.getSoundLabel(this, soundEffects);
        Button btnSoundEffects = (Button) this.findViewById(R.id.btnChangeSoundEffects);
        btnSoundEffects.setText(soundEffectsLbl);

        String vibrator = AppSettingsStore.getVibrator(this);
        // Vibrator values use their own arrays, so the label comes from getVibratorLabel rather
        // than getSoundLabel.
        String vibratorLbl = AppSettingsStore.getVibratorLabel(this, vibrator);
        Button btnVibrator = (Button) this.findViewById(R.id.btnChangeVibrator);
        btnVibrator.setText(vibratorLbl);
    }

}
