/*
 * Starts the about screen under Robolectric, checks the shown name against the app_name string and
 * the version text against "1.0", then checks that the back button finishes the activity.
 */
package jp.co.velrelor.android.reversi.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsNameAndVersionAndGoesBack() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.txtAppVersion)).getText().toString());
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
