package rudy.android.beeppro;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.widget.Toast;

/**
 * Settings screen. A listener that returns false rejects the entry, so the stored preference keeps
 * its old value; rejections are signalled with a short tone.
 */
public class PreferenceSelect extends PreferenceActivity {

	ToneGenerator toneGenerator;
	int toneType = ToneGenerator.TONE_CDMA_PIP;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		CheckBoxPreference vibrateBox;
		CheckBoxPreference cameraOn;
		CheckBoxPreference check80;
		
		toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 500);
		
		try {
			// Puts the volume keys on the music stream, which is the stream the tones play on.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC); // set stream control so that tones work
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Caution: Error with audio control - setVolumeControlStream. You may need to turn off other music or video apps.", Toast.LENGTH_LONG).show();
		}
        
		// When no camera is present, the photo option is unchecked and greyed out.
		if ((getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) == false) {
			// Disable the photo option when there is no camera
			cameraOn = (CheckBoxPreference) getPreferenceScreen().findPreference("photo_on");
			cameraOn.setEnabled(false);
			cameraOn.setChecked(false);
			cameraOn.setSummary(getResources().getString(R.string.nobackcamera));
		}
		
		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (v.hasVibrator() == false) {
			// disable vibrate option if no haptic support
			vibrateBox = (CheckBoxPreference) getPreferenceScreen().findPreference("do_vibrate");
			vibrateBox.setEnabled(false);
			vibrateBox.setSummary(getResources().getString(R.string.cb_vb_summary));
			vibrateBox.setChecked(false);
		}
	
		SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(getApplicationContext());

		// Summaries show the current value in brackets after the fixed text, such as "... [1.5]",
		// and are refreshed after each accepted change.
		final EditTextPreference expand_factor = (EditTextPreference)findPreference("expand_factor");
		final String exfacSumm = getResources().getString(R.string.expand_factor_summary);
		expand_factor.setSummary(exfacSumm + " [" + expand_factor.getText() + "]");
		expand_factor.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only values from 1 to 3 inclusive are accepted. An empty or non-numeric entry is
				// rejected with a tone but no message.
				if (newValue.toString().length() > 0) {
					float factor;
					try {
						factor = Float.parseFloat(newValue.toString());
					} catch (NumberFormatException e) {
						toneGenerator.startTone(toneType, 200);
						return false;
					}
					if ((factor < 1) || (factor > 3)) {
						Toast.makeText(getApplicationContext(), "Sorry, must be between 1 and 3", Toast.LENGTH_LONG).show();
						toneGenerator.startTone(toneType, 200);
						return false;
					}
					expand_factor.setText(newValue.toString());
					preference.setSummary(exfacSumm + " [" + expand_factor.getText() + "]");
				} else {
					toneGenerator.startTone(toneType, 200);
					return false;
				}
				return true;
			}
		});
		
		final EditTextPreference editTextPref = (EditTextPreference)findPreference("font_size");
		final String summaryStr = editTextPref.getText();
		editTextPref.setSummary(summaryStr);
		editTextPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue.toString().length() > 0) {
					editTextPref.setText(newValue.toString());
					preference.setSummary(editTextPref.getText());
				} else {
					Toast.makeText(getApplicationContext(), "Please enter a valid value", Toast.LENGTH_LONG).show();
					toneGenerator.startTone(toneType, 200);
					return false;
				}
				return true;
			}
		});
		
		/*
		 * 		register OnPreferenceChangeListener for lead_in_secs (number of seconds delay)
		 */

		final EditTextPreference lead_in_secs = (EditTextPreference)findPreference("lead_in_secs");
		final String liSums = getResources().getString(R.string.lead_in_secs_summary);
		lead_in_secs.setSummary(liSums + " [" + lead_in_secs.getText() + "]");
		
		lead_in_secs.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue.toString().length() > 0) {
					// Values up to 20 seconds are accepted. Larger values are rejected with a
					// message and a tone, and a non-numeric entry with a tone alone.
					int seconds;
					try {
						seconds = Integer.parseInt(newValue.toString());
					} catch (NumberFormatException e) {
						toneGenerator.startTone(toneType, 200);
						return false;
					}
					if (seconds <= 20) {
						lead_in_secs.setText(newValue.toString());
						preference.setSummary(liSums + " [" + lead_in_secs.getText() + "]");
					} else {
						Toast.makeText(getApplicationContext(), "Sorry, must be 20 or less", Toast.LENGTH_LONG).show();
						toneGenerator.startTone(toneType, 200);
						return false;
					}
				} else {
					toneGenerator.startTone(toneType, 200);
					return false;
				}
				return true;
			}
		});
		
		/*
		 * 		register OnPreferenceChangeListener for shuttle beep tone
		 */
		
		String ringtoneTitle;
		
		final RingtonePreference shuttleTone = (RingtonePreference)findPreference("shuttle_tone");
		ringtoneTitle = getRingtoneTitle(prefs,"shuttle_tone");
		shuttleTone.setSummary(ringtoneTitle);

		
		shuttleTone.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The summary shows the chosen ringtone's title rather than its URI, or "Unknown"
				// when none resolves, as for the silent choice.
				Ringtone picked = RingtoneManager.getRingtone(getApplicationContext(),Uri.parse(""+newValue));
				shuttleTone.setSummary(picked == null ? "Unknown" : picked.getTitle(getApplicationContext()));
				return true;
			}
		});

		/*
		 * 		register OnPreferenceChangeListener for level tone
		 */
		
		final RingtonePreference levelTone = (RingtonePreference)findPreference("level_tone");
		ringtoneTitle = getRingtoneTitle(prefs,"level_tone");
		levelTone.setSummary(ringtoneTitle);

		
		levelTone.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Ringtone picked = RingtoneManager.getRingtone(getApplicationContext(),Uri.parse(""+newValue));
				levelTone.setSummary(picked == null ? "Unknown" : picked.getTitle(getApplicationContext()));
				return true;
			}
		});
		
		
		/*
		 *		preference click for Raise volume to 80%
		 */
		check80 = (CheckBoxPreference) getPreferenceScreen().findPreference("check_80");
		check80.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The box is still unchecked while it is being turned on
				if (!check80.isChecked()) {
					raiseVolume();
				}
				return true;
			}
		});

		/*
		 * 		register OnPreferenceChangeListener for my_delimiter (voice separator between level and shuttle) 
		 */
		final EditTextPreference myDelimiter = (EditTextPreference)findPreference("my_delimiter");
		final String mySums = getResources().getString(R.string.my_delimiter_summary);
		myDelimiter.setSummary(mySums + " [" + myDelimiter.getText() + "]");
		
		myDelimiter.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// An empty entry is accepted here and leaves no delimiter. Only entries longer
				// than one character are rejected.
				if (newValue.toString().length() > 1) {
					Toast.makeText(getApplicationContext(), "Error. Delimiter must not be greater than 1 character in length", Toast.LENGTH_LONG).show();
					toneGenerator.startTone(toneType, 400);
					return false;
				} else {
					myDelimiter.setText(newValue.toString());
					preference.setSummary(mySums + " [" + myDelimiter.getText() + "]");
					return true;
				}
			}
		});
		
		/*
		 * 		register OnPreferenceChangeListener for max_db_rows (maximum rows to show when displaying long lists of data) 
		 */

		final EditTextPreference maxDbRows = (EditTextPreference)findPreference("max_db_rows");
		final String dbSummary = getResources().getString(R.string.max_db_rows_summary);
		maxDbRows.setSummary(dbSummary + " [" + maxDbRows.getText() + "]");
		
		maxDbRows.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue.toString().length() > 0) {
					maxDbRows.setText(newValue.toString());
					preference.setSummary(dbSummary + " [" + maxDbRows.getText() + "]");
					return true;
				} else {
					toneGenerator.startTone(toneType, 200);
					return false;
				}
			}
		});
		
		/*
		 * 		register OnPreferenceChangeListener for names switch
		 */
		
		CheckBoxPreference switchToNames = (CheckBoxPreference) getPreferenceScreen().findPreference("switch_to_names");
        switchToNames.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
           @Override
           public boolean onPreferenceChange(Preference preference, 
                                          Object newValue) {
        	   
				// isChecked still holds the value from before this change. A box that reads
				// checked is therefore being turned off, and the photo option becomes available
				// where there is a camera.
				CheckBoxPreference cameraOn = (CheckBoxPreference) getPreferenceScreen().findPreference("photo_on");
				if (switchToNames.isChecked()) {
					cameraOn.setEnabled(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
				} else {
					cameraOn.setEnabled(false);
				}
        	   
              return true;
           }
        });
        cameraOn = (CheckBoxPreference) getPreferenceScreen().findPreference("photo_on");
		// At start-up the current value is read, so the photo option is the reverse of the names
		// switch: disabled while names are on, and always without a camera.
		if (switchToNames.isChecked()) {
			cameraOn.setEnabled(false);
		} else {
			cameraOn.setEnabled(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
		}

        
        SensorManager sensorManager = null;
        Sensor accelerometer=null;
        
        // Any failure while looking up the sensor leaves accelerometer null, which removes the
        // motion options below.
        try {
			sensorManager =  (SensorManager) getSystemService( SENSOR_SERVICE );
			accelerometer = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
		} catch (Exception e) {
			e.printStackTrace();
		}

        if (accelerometer == null) {
			// Actions if the accelerometer is not available
        	PreferenceCategory oCat = (PreferenceCategory) findPreference("test_preference");                
        	oCat.removePreference(findPreference("auto_stop"));
        	oCat.removePreference(findPreference("movement_sensitivity"));

        	
		} else {
	    	// Set up an OnPreferenceChangeListener to manage the movement sensitivity
	    	final EditTextPreference editTextMoveSens = (EditTextPreference)findPreference("movement_sensitivity");
	    	final String summaryStrMovSen = getResources().getString(R.string.movement_sensitivity_summary);
	    	editTextMoveSens.setSummary(summaryStrMovSen + " [" + editTextMoveSens.getText() + "]");
	    	editTextMoveSens.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if (newValue.toString().length() > 0) {
						editTextMoveSens.setText(newValue.toString());
						preference.setSummary(summaryStrMovSen + " [" + editTextMoveSens.getText()+"]");
					} else {
						toneGenerator.startTone(toneType, 200);
						return false;
					}
					return true;
				}
			});
		}

		AppRater.app_launched(this);
	}

	@Override
	protected void onDestroy() {
		// Frees the tone generator's native audio resources, which onCreate takes anew each time.
		toneGenerator.release();
		super.onDestroy();
	}
	

	// Returns the title of the ringtone stored under the given preference, or "Unknown"
	private String getRingtoneTitle(SharedPreferences prefs,
			final String strPrefName) {
		// With no stored value, the text "DEFAULT_SOUND" is parsed as the URI. When no ringtone
		// resolves, the title is "Unknown".
		String ringtoneURI = prefs.getString(strPrefName, "DEFAULT_SOUND");
		String ringtoneTitle = "";
		
		Ringtone audioOut = RingtoneManager.getRingtone(this.getApplicationContext(),Uri.parse(ringtoneURI));
		if (audioOut == null) {
			ringtoneTitle = "Unknown";
		} else {
			ringtoneTitle = audioOut.getTitle(this);
		}
		return ringtoneTitle;
	}
	
	/**
	 * Example: with max 15 and current 10, the ratio is 0.67, which is below 0.8, so the volume is
	 * set to (int)(15*0.8)=12. The cast rounds down, so max 7 gives 5.
	 */
	private void raiseVolume() {
		float currentVolume;
		float maxVolume;
		
		/*
		* Checks the music stream volume and raises it to 80% of its maximum when it is lower
		*/
		final double VOLUME_LOW = 0.8; // fraction of max volume to raise to
		
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

			currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				// Both values are floats, so this is a real ratio; integer division would give 0
				// for any volume below max.
				if ((currentVolume/maxVolume) < VOLUME_LOW) {
					// Set volume to 80%
					int newVol = (int) (maxVolume * VOLUME_LOW);
					try {
						// Flag 0 changes the volume without showing the system volume panel.
						am.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0);
						toneGenerator.startTone(toneType, 200);
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.lowvoldetected) + " 80%.", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "CAUTION: Low volume detected. Please raise to hear sounds.", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
			}
		}
}
