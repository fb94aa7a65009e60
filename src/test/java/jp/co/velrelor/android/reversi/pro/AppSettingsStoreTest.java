/*
 * Tests the app settings store against its shared preferences file. The first read writes every
 * default together with the creating version code. The review countdown falls by one per
 * decrement, comes due at zero, is set to 25 by postponing, and is not due after disabling.
 */
package jp.co.velrelor.android.reversi.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsStoreTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Each test starts from empty stores, so the first read below is the store's first access.
        TestSupport.resetStores();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstAccessWritesTheDefaultsWithTheVersionCode() {
        assertEquals("off", AppSettingsStore.getSoundBgm(context));
        // Reading the "_settings" file directly shows that the defaults were written, not just
        // returned.
        SharedPreferences stored = context.getSharedPreferences(context.getPackageName() + "_settings", Context.MODE_PRIVATE);
        assertEquals(1, stored.getInt("CREATE_APP_VER", 0));
        assertTrue(stored.getBoolean("show_human_moves", false));
        assertFalse(stored.getBoolean("show_cpu_moves", true));
        assertEquals("off", stored.getString("sound_bgm", null));
        assertEquals("off_silent_mode", stored.getString("sound_effects", null));
        assertEquals("on_silent_mode", stored.getString("vibrator", null));
        assertEquals(50, stored.getInt("review_countdown", 0));
    }

    @Test
    public void reviewCountdownComesDueAndIsPostponedOrDisabled() {
        // The countdown starts at 50, so one decrement gives 49 and the review is not yet due.
        assertEquals(49, AppSettingsStore.decrementReviewCountdown(context));
        assertFalse(AppSettingsStore.shouldShowReview(context));
        AppSettingsStore.setReviewCountdown(context, 1);
        assertEquals(0, AppSettingsStore.decrementReviewCountdown(context));
        assertTrue(AppSettingsStore.shouldShowReview(context));

        AppSettingsStore.postponeReview(context);
        assertEquals(25, AppSettingsStore.getReviewCountdown(context));
        assertFalse(AppSettingsStore.shouldShowReview(context));

        AppSettingsStore.disableReview(context);
        // Once disabled, a decrement gives -999, far below the zero that makes the review due.
        assertEquals(-999, AppSettingsStore.decrementReviewCountdown(context));
        assertFalse(AppSettingsStore.shouldShowReview(context));
    }
}
