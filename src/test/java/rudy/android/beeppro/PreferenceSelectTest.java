/*
 * Drives the settings screen that the launcher opens, under Robolectric, as a user would: it types
 * into text entries and confirms them, clicks preferences, and answers ringtone picks with
 * results. The checks read back the stored default preferences, the summaries, the tones played
 * for refused entries and the toasts shown. Device features such as the camera, vibrator,
 * accelerometer and music volume are set on Robolectric's shadows before launch, because the
 * screen decides what to offer when it starts.
 */
package rudy.android.beeppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSelectTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private PreferenceActivity launch() throws Exception {
		return (PreferenceActivity) LaunchApp.launch();
	}

	private static String summary(PreferenceActivity activity, String key) {
		// String.valueOf turns a missing summary into "null" instead of throwing.
		return String.valueOf(activity.findPreference(key).getSummary());
	}

	private String stored(String key) {
		// Returns null when the key has never been written.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	// Types a value into a text entry's dialog and presses OK, as a user does
	private static void enter(PreferenceActivity activity, String key, String value) {
		EditTextPreference preference = (EditTextPreference) activity.findPreference(key);
		// Opening the preference creates the dialog whose EditText and OK button the next lines
		// use.
		preference.performClick(activity.getPreferenceScreen());
		preference.getEditText().setText(value);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the OK press posted to the main thread, so the stored value, the summary
		// and any toast are in place before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(PreferenceActivity activity, String key) {
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
	}

	private void addAccelerometer() {
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		// Affects only a launch that comes after it.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@Test
	public void editingASettingRefreshesItsSummaryAndARejectedOneKeepsTheValue() throws Exception {
		PreferenceActivity activity = launch();
		// Numeric entries show their summary text with the current value in brackets, while
		// font_size shows the bare value.
		assertEquals(context.getString(R.string.expand_factor_summary) + " [1]", summary(activity, "expand_factor"));
		assertEquals(context.getString(R.string.max_db_rows_summary) + " [100]", summary(activity, "max_db_rows"));
		assertEquals("20", summary(activity, "font_size"));

		enter(activity, "expand_factor", "2.5");
		assertEquals("2.5", stored("expand_factor"));
		assertEquals(context.getString(R.string.expand_factor_summary) + " [2.5]", summary(activity, "expand_factor"));
		enter(activity, "font_size", "32");
		assertEquals("32", summary(activity, "font_size"));
		// An accepted value plays no tone.
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

		enter(activity, "expand_factor", "4");
		// 4 is past the upper bound of 3, so 2.5 stays stored and in the summary, and a tone and a
		// toast follow.
		assertEquals("2.5", stored("expand_factor"));
		assertEquals(context.getString(R.string.expand_factor_summary) + " [2.5]", summary(activity, "expand_factor"));
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals("Sorry, must be between 1 and 3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachEntryAcceptsValuesUpToItsBoundsAndRefusesThosePastThem() throws Exception {
		// Without an accelerometer, movement_sensitivity is not on the screen, and the last case
		// needs it.
		addAccelerometer();
		PreferenceActivity activity = launch();
		// key, value typed, value stored afterwards (the old one when refused)
		String[][] cases = {
				{"expand_factor", "3", "3"}, {"expand_factor", "1", "1"}, {"expand_factor", "0.9", "1"},
				{"expand_factor", "3.1", "1"}, {"expand_factor", "", "1"}, {"expand_factor", ".", "1"},
				{"lead_in_secs", "20", "20"}, {"lead_in_secs", "21", "20"}, {"lead_in_secs", "", "20"}, {"lead_in_secs", ".", "20"},
				{"my_delimiter", "", ""}, {"my_delimiter", ",", ","}, {"my_delimiter", ",,", ","},
				{"font_size", "", "20"}, {"max_db_rows", "", "100"}, {"movement_sensitivity", "", "5"}};
		// The cases run in order on one screen, and each starts from what the previous one left:
		// after "1" is accepted, every refused expand_factor keeps 1.
		for (String[] c : cases) {
			int tones = ShadowToneGenerator.getPlayedTones().size();
			enter(activity, c[0], c[1]);
			String what = c[0] + " = '" + c[1] + "'";
			assertEquals(what, c[2], stored(c[0]));
			// A case whose stored value equals the typed one counts as accepted and must add no
			// tone; every other case adds exactly one.
			assertEquals(what, c[1].equals(c[2]) ? tones : tones + 1, ShadowToneGenerator.getPlayedTones().size());
		}
		// ",," was refused while "," was stored, so the summary shows ",".
		assertEquals(context.getString(R.string.my_delimiter_summary) + " [,]", summary(activity, "my_delimiter"));
		assertEquals(context.getString(R.string.lead_in_secs_summary) + " [20]", summary(activity, "lead_in_secs"));
	}

	@Test
	public void aPickedBeepToneShowsItsTitle() throws Exception {
		PreferenceActivity activity = launch();
		// A tone that has never been picked shows "Unknown".
		assertEquals("Unknown", summary(activity, "shuttle_tone"));
		Uri picked = Uri.parse("file:///sdcard/Notifications/whistle.ogg");
		// Robolectric's MediaPlayer shadow needs media info registered for a data source before it
		// can be prepared; this registers the picked file with a 500 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, picked), new ShadowMediaPlayer.MediaInfo(500, 0));

		click(activity, "level_tone");
		ShadowActivity shadow = shadowOf((Activity) activity);
		// Clicking the tone starts the system ringtone picker for a result, which the test answers
		// itself.
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		shadow.receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));

		assertEquals(picked.toString(), stored("level_tone"));
		// The summary is the file name at the end of the picked uri.
		assertEquals("whistle.ogg", summary(activity, "level_tone"));
		// Picking one tone leaves the other unchanged.
		assertEquals("Unknown", summary(activity, "shuttle_tone"));

		click(activity, "shuttle_tone");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
		assertEquals("", stored("shuttle_tone"));
		assertEquals("Unknown", summary(activity, "shuttle_tone"));
	}

	@Test
	public void tickingRaiseVolumeLiftsALowMusicVolumeTo80Percent() throws Exception {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		PreferenceActivity activity = launch();

		click(activity, "check_80");
		// The volume is raised to 80% of the maximum, truncated: for example, a maximum of 15
		// would give 12.
		assertEquals((int) (max * 0.8), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals(context.getString(R.string.lowvoldetected) + " 80%.", ShadowToast.getTextOfLatestToast());

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		// A second click, with the volume set low again, changes nothing and plays no further
		// tone.
		click(activity, "check_80");
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void optionsTheDeviceCannotServeAreOffAndTheMotionOptionsGo() throws Exception {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
		shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
		// These are stored as true before launch, so the checks below show the launch turning off
		// options the device cannot serve.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("photo_on", true).putBoolean("do_vibrate", true).putBoolean("switch_to_names", true).commit();
		PreferenceActivity activity = launch();

		CheckBoxPreference photo = (CheckBoxPreference) activity.findPreference("photo_on");
		assertFalse(photo.isEnabled());
		assertFalse(photo.isChecked());
		assertEquals(context.getString(R.string.nobackcamera), photo.getSummary());
		CheckBoxPreference vibrate = (CheckBoxPreference) activity.findPreference("do_vibrate");
		assertFalse(vibrate.isEnabled());
		assertFalse(vibrate.isChecked());
		assertEquals(context.getString(R.string.cb_vb_summary), vibrate.getSummary());
		// No accelerometer was added, so the motion options are removed from the screen.
		assertNull(activity.findPreference("auto_stop"));
		assertNull(activity.findPreference("movement_sensitivity"));
	}

	@Test
	public void motionOptionsStayWithAnAccelerometerAndTheNamesSwitchTogglesThePhotoOption() throws Exception {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		addAccelerometer();
		PreferenceActivity activity = launch();

		Preference photo = activity.findPreference("photo_on");
		assertTrue(photo.isEnabled());
		assertTrue(activity.findPreference("auto_stop") != null);
		assertEquals(context.getString(R.string.movement_sensitivity_summary) + " [5]", summary(activity, "movement_sensitivity"));

		// Each click on switch_to_names flips whether photo_on is enabled: the first click
		// disables it and the second enables it again.
		click(activity, "switch_to_names");
		assertFalse(photo.isEnabled());
		click(activity, "switch_to_names");
		assertTrue(photo.isEnabled());
	}
}
