/*
 * Drives the top menu. It must show the stored board colour, size and that board's rating, and
 * play background music when enabled. It must open each screen from its button, stop the music
 * when a game is started, report a missing store app with a toast, and finish on quit. A second
 * test checks the review request shown when its countdown is 0 and the countdown each answer
 * leaves.
 */
package jp.co.velrelor.android.reversi.pro;

import static jp.co.velrelor.android.reversi.pro.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStores();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Clicks a menu button and returns the class name of the activity it asked to start.
     */
    private String startedBy(TopActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuFollowsSettingsAndScoresAndOpensEachScreen() throws Exception {
        GameSettingsStore.setBoardColor(context, "blue");
        GameSettingsStore.setBoardSize(context, 6);
        // The rating for the 6x6 board is written straight into the score preferences, so the menu
        // must show this board's value.
        context.getSharedPreferences(context.getPackageName() + "_score", Context.MODE_PRIVATE)
                .edit().putInt("bd_06.rate", 1234).commit();
        AppSettingsStore.setSoundBgm(context, "on");
        // Gives every media source a 1000 ms duration, so the shadow MediaPlayer can prepare and
        // play the music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity activity = controller.get();
        // The menu frame uses the second colour of the stored blue scheme.
        assertEquals(GameView.COLOR_SCHEMES.get("blue")[1],
                ((ColorDrawable) activity.findViewById(R.id.framePlayGame).getBackground()).getColor());
        assertEquals("6 x 6", ((TextView) activity.findViewById(R.id.txtMenuBoardSize)).getText().toString());
        assertEquals("1234", ((TextView) activity.findViewById(R.id.txtMenuRate)).getText().toString());
        assertTrue(((MediaPlayer) TestSupport.field(activity, "bgmPlayer")).isPlaying());

        // Going to the game settings screen must also drop the music player, which shows up as a
        // null field.
        assertEquals(GameSettingsActivity.class.getName(), startedBy(activity, R.id.btnPlayGame));
        assertNull(TestSupport.field(activity, "bgmPlayer"));
        assertEquals(ScoreActivity.class.getName(), startedBy(activity, R.id.btnScore));
        assertEquals(SettingsActivity.class.getName(), startedBy(activity, R.id.btnSettings));
        assertEquals(AboutActivity.class.getName(), startedBy(activity, R.id.btnAbout));

        // Makes starting an activity fail for intents that no installed activity can handle, so
        // the store link takes the error path and shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btnRecommendUltima).performClick();
        assertEquals(context.getString(R.string.about_launch_market_error_message), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnQuit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dueReviewRequestAsksAndOkLaterOrNoSetTheCountdown() {
        AppSettingsStore.setReviewCountdown(context, 0);
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        // A countdown of 0 makes the activity ask for a review as soon as it is set up.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Neutral puts the request off by 25. Negative and positive both set -999, and positive
        // also opens the store page for this package.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(25, AppSettingsStore.getReviewCountdown(context));

        AppSettingsStore.setReviewCountdown(context, 0);
        // Pausing and resuming shows the request again while the countdown is 0.
        controller.pause().resume();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(-999, AppSettingsStore.getReviewCountdown(context));

        AppSettingsStore.setReviewCountdown(context, 0);
        controller.pause().resume();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), market.getDataString());
        assertEquals(-999, AppSettingsStore.getReviewCountdown(context));
    }
}
