/*
 * Tests the game settings screen. For each choice button, choose picks the item at an index and
 * returns the button's new label, and the test checks that label and the stored value; for the
 * board colour it also checks both frame backgrounds against GameView.COLOR_SCHEMES. It also
 * checks the first-move toggle and the help texts. Finally it checks that start opens GameActivity
 * and takes one step off the review countdown, and that back finishes the screen.
 */
package jp.co.velrelor.android.reversi.pro;

import static jp.co.velrelor.android.reversi.pro.TestSupport.choose;
import static jp.co.velrelor.android.reversi.pro.TestSupport.helpFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameSettingsActivityTest {

    private Context context;
    private GameSettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStores();
        context = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(GameSettingsActivity.class);
    }

    private int colorOf(int viewId) {
        return ((ColorDrawable) activity.findViewById(viewId).getBackground()).getColor();
    }

    @Test
    public void choicesAreStoredAndRelabelledAndStartOpensTheGame() {
        // Index 2 of the player list is CPU level 1, stored as "cpu_01", the id form GameHelper
        // parses into a level.
        assertEquals("CPU Level 1", choose(activity, R.id.btnChangePlayerBlack, 2));
        assertEquals("cpu_01", GameSettingsStore.getBlackPlayer(context));
        assertEquals("Human", choose(activity, R.id.btnChangePlayerWhite, 0));
        assertEquals("human", GameSettingsStore.getWhitePlayer(context));
        assertEquals("4 x 4", choose(activity, R.id.btnChangeBoardSize, 0));
        assertEquals(4, GameSettingsStore.getBoardSize(context));
        assertEquals("Red", choose(activity, R.id.btnChangeBoardColor, 2));
        assertEquals("red", GameSettingsStore.getBoardColor(context));
        // The red scheme's first colour fills the outer box and its second the inner box.
        assertEquals(GameView.COLOR_SCHEMES.get("red")[0], colorOf(R.id.boxOuter));
        assertEquals(GameView.COLOR_SCHEMES.get("red")[1], colorOf(R.id.boxInner));
        // Index 6 of the rule list is the corner swap rule, stored as rule 12.
        assertEquals("Corner swap", choose(activity, R.id.btnChangeRule, 6));
        assertEquals(12, GameSettingsStore.getRule(context));

        // Alternating first moves starts on, so one click turns it off and the checkbox shows
        // btn_check_off.
        activity.findViewById(R.id.btnChangeFirstMoveAlternate).performClick();
        assertFalse(GameSettingsStore.isFirstMoveAlternate(context));
        assertEquals(R.drawable.btn_check_off,
                shadowOf(activity.findViewById(R.id.btnChangeFirstMoveAlternate).getBackground()).getCreatedFromResId());

        assertTrue(helpFrom(activity, R.id.btnPlayerHelp).startsWith(context.getString(R.string.gmsettings_player_help_msg1)));
        assertTrue(helpFrom(activity, R.id.btnRuleHelp).endsWith(context.getString(R.string.gmsettings_rule_help_msg8)));

        activity.findViewById(R.id.btnStart).performClick();
        // Starting a game takes the review countdown from 50 to 49.
        assertEquals(49, AppSettingsStore.getReviewCountdown(context));
        assertEquals(GameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
