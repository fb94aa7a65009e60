/*
 * Checks the settings screen from reset stores. The two move-display toggles start on and off, and
 * each click flips both the stored value and the check drawable. The sound and vibration buttons
 * pick a mode from a list dialog, showing its label and storing its lowercase value.
 */
package jp.co.velrelor.android.reversi.pro;

import static jp.co.velrelor.android.reversi.pro.TestSupport.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Context context;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStores();
        context = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(SettingsActivity.class);
    }

    /**
     * Reads back the drawable resource the view's background was created from, to tell the checked
     * image from the unchecked one.
     */
    private int backgroundOf(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void togglesSwitchTheirBackgroundsAndModesStoreAndRelabel() {
        assertEquals(R.drawable.btn_check_on, backgroundOf(R.id.btnChangeShowHumanMoves));
        assertEquals(R.drawable.btn_check_off, backgroundOf(R.id.btnChangeShowCpuMoves));
        // These are the labels shown when nothing has been stored yet.
        assertEquals("Off", ((Button) activity.findViewById(R.id.btnChangeSoundBGM)).getText().toString());
        assertEquals("On in silent mode", ((Button) activity.findViewById(R.id.btnChangeVibrator)).getText().toString());

        activity.findViewById(R.id.btnChangeShowHumanMoves).performClick();
        activity.findViewById(R.id.btnChangeShowCpuMoves).performClick();
        assertFalse(AppSettingsStore.isShowHumanMoves(context));
        assertTrue(AppSettingsStore.isShowCpuMoves(context));
        assertEquals(R.drawable.btn_check_off, backgroundOf(R.id.btnChangeShowHumanMoves));
        assertEquals(R.drawable.btn_check_on, backgroundOf(R.id.btnChangeShowCpuMoves));

        // Item 0 of the BGM list is On, and item 2 of the effects and vibrator lists is Off; both
        // the button label and the stored value must change.
        assertEquals("On", choose(activity, R.id.btnChangeSoundBGM, 0));
        assertEquals("on", AppSettingsStore.getSoundBgm(context));
        assertEquals("Off", choose(activity, R.id.btnChangeSoundEffects, 2));
        assertEquals("off", AppSettingsStore.getSoundEffects(context));
        assertEquals("Off", choose(activity, R.id.btnChangeVibrator, 2));
        assertEquals("off", AppSettingsStore.getVibrator(context));
    }
}
