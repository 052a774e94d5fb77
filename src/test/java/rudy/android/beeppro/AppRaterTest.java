/*
 * Drives the rating prompt through real launches of the app and through the "apprater" preferences
 * it keeps. Each test seeds launch_count and date_firstlaunch as if earlier launches had happened,
 * launches once more, and reads whatever dialog Robolectric recorded. press() then clicks a prompt
 * button by its label, and the test checks the preferences and any activity that was started.
 */
package rudy.android.beeppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	/**
	 * Milliseconds in a day, 86,400,000; the L keeps the product in long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);

	// Stores what earlier launches left: launchesBefore launches, the first daysAgo days ago
	private void earlier(long launchesBefore, long daysAgo) {
		rater.edit().putLong("launch_count", launchesBefore)
				.putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
	}

	// Launches the app and returns the rating prompt it shows, or null
	private static Dialog launchForPrompt() throws Exception {
		// Clearing the recorded dialogs first means a null result can only mean that this launch
		// showed none.
		ShadowDialog.reset();
		LaunchApp.launch();
		return ShadowDialog.getLatestDialog();
	}

	// Presses the prompt's button with the given label
	private static void press(Dialog prompt, int label) {
		// The buttons are looked for as the first child of the dialog's content view; a label that
		// matches no Button clicks nothing and does not fail.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View view = buttons.getChildAt(i);
			if (view instanceof Button && ((Button) view).getText().equals(prompt.getContext().getString(label))) {
				view.performClick();
			}
		}
	}

	@Test
	public void afterEnoughLaunchesAndDaysTheUserIsAskedToRateAndSureOpensTheStore() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(launchForPrompt());
		// The first launch records its own time, so the wait for days starts from it.
		assertTrue(rater.getLong("date_firstlaunch", 0) > 0);
		// Four earlier launches plus the next one make five launches over three days, which is
		// enough to show the prompt.
		earlier(4, 3);

		Dialog prompt = launchForPrompt();
		assertEquals("Rate " + context.getString(R.string.app_name), shadowOf(prompt).getTitle());
		press(prompt, R.string.sure);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=rudy.android.beeppro", store.getDataString());
		assertTrue(rater.getBoolean("dontshowagain", false));
		assertFalse(prompt.isShowing());

		// Once dontshowagain is set, a launch neither prompts nor counts, so launch_count stays at
		// 5.
		assertNull(launchForPrompt());
		assertEquals(5, rater.getLong("launch_count", 0));
	}

	@Test
	public void thePromptWaitsForBothTheLaunchCountAndTheDays() throws Exception {
		// Three earlier launches plus this one make four, too few even after 30 days; 50 launches
		// over two days fall short on days; five launches over three days meet both.
		earlier(3, 30);
		assertNull("count short", launchForPrompt());
		earlier(50, 2);
		assertNull("days short", launchForPrompt());
		earlier(4, 3);
		assertTrue("both met", launchForPrompt() != null);
	}

	@Test
	public void laterRestartsTheWaitAndNoThanksStopsThePrompts() throws Exception {
		earlier(9, 9);
		long before = System.currentTimeMillis();
		press(launchForPrompt(), R.string.later);
		// Later resets the count to 0 and date_firstlaunch to the present, so the wait starts
		// again.
		assertEquals(0, rater.getLong("launch_count", -1));
		assertTrue(rater.getLong("date_firstlaunch", 0) >= before);
		assertFalse(rater.getBoolean("dontshowagain", false));

		earlier(9, 9);
		press(launchForPrompt(), R.string.nothanks);
		assertTrue(rater.getBoolean("dontshowagain", false));
		// The prompting launch counted (9 + 1 = 10) before No thanks was pressed, and the launch
		// after it leaves the count at 10.
		assertEquals(10, rater.getLong("launch_count", 0));
		assertNull(launchForPrompt());
		assertEquals(10, rater.getLong("launch_count", 0));
	}
}
