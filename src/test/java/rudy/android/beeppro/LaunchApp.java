package rudy.android.beeppro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app in its host, Robolectric, as a launch does, and prints what its screen shows.
 * Not a *Test, so the default test run leaves it out: run it with mvn -q test -Dtest=LaunchApp.
 * The tests use launch() to open the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	// Creates the activity that the manifest's MAIN/LAUNCHER intent resolves to
	public static Activity launch() throws ClassNotFoundException {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println(activity.getTitle());
		print(((PreferenceActivity) activity).getPreferenceScreen(), "");
	}

	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			System.out.println(indent + preference.getTitle()
					+ (preference.getSummary() == null ? "" : ": " + preference.getSummary()));
			if (preference instanceof PreferenceGroup) print((PreferenceGroup) preference, indent + "  ");
		}
	}
}
