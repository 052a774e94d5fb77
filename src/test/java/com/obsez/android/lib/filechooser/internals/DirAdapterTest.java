/*
 * Builds a DirAdapter over a null entry, a folder and a 1536-byte file in a temporary folder, then
 * inflates each row under Robolectric and checks its name, icon, size and date fields. The text()
 * helper reads a field's text, and icon() asks Robolectric's drawable shadow which resource the
 * name view's icon came from.
 */
package com.obsez.android.lib.filechooser.internals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obsez.android.lib.filechooser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DirAdapterTest {
	/**
	 * JUnit makes a new temporary folder before each test and deletes it afterwards, so the folder
	 * and file made here do not outlast the test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		TextView name = (TextView) row.findViewById(R.id.text1);
		// Index 0 of getCompoundDrawables is the drawable to the left of the text, and the shadow
		// reports the resource id it was loaded from.
		return shadowOf(name.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void rowsShowTheParentFoldersAndFiles() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File folder = temp.newFolder("music");
		File file = temp.newFile("beep.wav");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// 1536 bytes is 1.5 × 1024, which gives the "1.5 KB" expected below.
			out.write(new byte[1536]);
		}
		// Setting one fixed time on both entries makes the expected date string the same whenever
		// the test runs.
		long when = 1_700_000_000_000L;
		folder.setLastModified(when);
		file.setLastModified(when);
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(when));

		// The null entry at position 0 is expected to show as ".." with the folder icon.
		DirAdapter adapter = new DirAdapter(context, Arrays.asList(null, folder, file), R.layout.dir_row);
		FrameLayout parent = new FrameLayout(context);
		View up = adapter.getView(0, null, parent);
		assertEquals("..", text(up, R.id.text1));
		assertEquals(R.drawable.ic_folder, icon(up));

		View dir = adapter.getView(1, null, parent);
		assertEquals("music", text(dir, R.id.text1));
		assertEquals(R.drawable.ic_folder, icon(dir));
		// A folder row leaves the size field empty.
		assertEquals("", text(dir, R.id.txt_size));
		assertEquals(date, text(dir, R.id.txt_date));

		View plain = adapter.getView(2, null, parent);
		assertEquals("beep.wav", text(plain, R.id.text1));
		assertEquals(R.drawable.ic_file, icon(plain));
		// FileUtil.getReadableFileSize gives this text for 1536 bytes: log base 1024 of 1536 is
		// about 1.06, which truncates to unit 1 (KB), and 1536 / 1024 = 1.5.
		assertEquals("1.5 KB", text(plain, R.id.txt_size));
		assertEquals(date, text(plain, R.id.txt_date));
	}
}
