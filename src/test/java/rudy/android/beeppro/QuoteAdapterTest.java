/*
 * Opens QuoteAdapter on "quotes.db" at a given version and reads one random quote. The tests check
 * how the version number decides between keeping the local copy and replacing it with the shipped
 * database.
 */
package rudy.android.beeppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuoteAdapterTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private String quote(int version) {
		QuoteAdapter quotes = new QuoteAdapter(context, "quotes.db", version).open();
		Cursor cursor = quotes.getQuote();
		try {
			// An empty table gives null instead of failing.
			if (!cursor.moveToFirst()) return null;
			assertEquals(1, cursor.getCount());
			return cursor.getString(cursor.getColumnIndexOrThrow("quote"));
		} finally {
			cursor.close();
			quotes.close();
		}
	}

	@Test
	public void aRandomQuoteComesFromTheShippedDatabase() {
		String quote = quote(1);
		assertTrue(quote != null && !quote.isEmpty());
	}

	@Test
	public void aHigherVersionReplacesTheLocalCopyWithTheShippedOne() {
		quote(1);
		// The first open left a copy in the app's databases folder, which is emptied directly
		// here.
		SQLiteDatabase local = SQLiteDatabase.openDatabase(context.getDatabasePath("quotes.db").getPath(), null, 0);
		local.execSQL("delete from expresso");
		local.close();
		// Reopening at the same version keeps the emptied local copy.
		assertEquals(null, quote(1));

		// A higher version brings the shipped rows back.
		assertFalse(quote(2) == null);
	}
}
