/*
 * Launches the app twice through its launcher intent. It checks that the app opens
 * PreferenceSelect with its settings and that each launch adds one to launch_count in the
 * "apprater" preferences.
 */
package rudy.android.beeppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void theLauncherOpensTheSettingsAndCountsEachLaunch() throws Exception {
		Activity activity = LaunchApp.launch();
		assertTrue(activity instanceof PreferenceSelect);
		assertNotNull(((PreferenceActivity) activity).findPreference("expand_factor"));
		SharedPreferences rater = activity.getSharedPreferences("apprater", 0);
		// The application starts with no stored count, so the first launch leaves 1.
		assertEquals(1, rater.getLong("launch_count", 0));

		LaunchApp.launch();
		assertEquals(2, rater.getLong("launch_count", 0));
	}
}
