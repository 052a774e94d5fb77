/*
 * Counts app launches in private "apprater" preferences and, once both the launch threshold and
 * the day threshold are met, shows a rating dialog built in code. The dialog has rate, later and
 * no-thanks buttons. app_launched is meant to run on each launch. showRateDialog takes the same
 * preferences editor, so each button's choice is stored in those preferences.
 */
package rudy.android.beeppro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater extends Activity {

	/**
	 * Returns at once when dontshowagain is set; otherwise it adds one to launch_count, records
	 * the first-launch time if none is stored, and commits both.
	 */
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) { return ; }
		SharedPreferences.Editor editor = prefs.edit();
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
	
		// Wait at least number of days before opening
		if (launch_count >= Integer.parseInt(mContext.getString(R.string.apprater_launches_until_prompt))) {
			// Days become milliseconds through int arithmetic; for example, 3 days give
			// 3*24*60*60*1000 = 259,200,000 ms after the first launch.
			if (System.currentTimeMillis() >= date_firstLaunch + 
					(Integer.parseInt(mContext.getString(R.string.apprater_days_until_prompt)) * 24 * 60 * 60 * 1000)) {
					// The dialog opens before the commit below, so this launch's count is saved
					// whatever button is pressed later.
					showRateDialog(mContext, editor);
			}
		}	
		editor.commit();
	}	
	
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate " + mContext.getString(R.string.app_name));
		// One params object is shared by the text and all three buttons, giving full width, side
		// margins of 10 and a top margin of 20.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 20, 10, 0);
		final LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(mContext);
		tv.setText(mContext.getString(R.string.ifyouenjoyed) + " " + mContext.getString(R.string.app_name) + ", " + mContext.getString(R.string.thankyou));
		tv.setLayoutParams(params);
		tv.setPadding(10, 10, 10, 10);
		ll.addView(tv);
		
		Button b = new Button(mContext);
		b.setText(mContext.getString(R.string.sure));
		b.setPadding(20, 20, 20, 20);
		b.setLayoutParams(params);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getApplicationContext().getPackageName())));
				// With a null editor nothing is stored, so the prompt can appear again on a later
				// launch.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b);

		Button b2 = new Button(mContext);
		b2.setText(mContext.getString(R.string.later));
		b2.setPadding(20, 20, 20, 20);
		b2.setLayoutParams(params);
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					// Later resets both the counter and the first-launch time, so the full launch
					// and day thresholds must pass again before the next prompt.
					editor.putLong("launch_count", 0);
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText(mContext.getString(R.string.nothanks));
		b3.setPadding(20, 20, 20, 20);
		b3.setLayoutParams(params);
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					// No thanks sets the same flag as rating, so from then on app_launched returns
					// before counting.
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();		
	}
	
}
