/*
 * Exercises DBAdapter on a Robolectric SQLite database: saving, listing, updating and deleting
 * results, storing names, and the per-name summary. Dates go in as UTC "yyyy-MM-dd HH:mm:ss" and
 * come back either as stored or in local time to the minute, which localMinute reproduces so the
 * checks hold in any time zone. level() builds level strings with a chosen shuttle length, and
 * firstString reads and closes one-column cursors. The static helpers are shared with
 * BeepTestAdapterTest.
 */
package rudy.android.beeppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** Results and names through DBAdapter; BeepTestAdapter's names for them are in BeepTestAdapterTest. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	/**
	 * Opened before each test and closed after it.
	 */
	private DBAdapter db;

	@Before
	public void open() {
		db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	// A stored UTC "yyyy-MM-dd HH:mm:ss" in this machine's local time to the minute, as a caller shows it
	static String localMinute(String utc) throws Exception {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		in.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The parse reads the text as UTC, and the second format, which has no zone set, prints in
		// the machine's default zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(in.parse(utc));
	}

	// A level whose characters 14-15 hold the shuttle length
	static String level(int n, int metres) {
		// For example, level(5, 20) gives "Level 05-01: 20m".
		return String.format("Level %02d-01: %02dm", n, metres);
	}

	static String firstString(Cursor cursor) {
		try {
			// Fails the test on an empty cursor instead of reading from a row that is not there.
			assertTrue(cursor.moveToFirst());
			return cursor.getString(0);
		} finally {
			// The cursor is closed on every path, including a failed assertion.
			cursor.close();
		}
	}

	@Test
	public void resultsAreSavedListedChangedAndDeleted() throws Exception {
		long first = db.insertResultRow("2024-03-01 09:15:30", "Ann", 10, 7, level(5, 20));
		db.insertResultRow("2024-03-08 09:20:00", "Ann", 11, 3, level(6, 20));
		long bob = db.insertResultRow("2024-03-02 18:00:00", "Bob", 10, 4, level(4, 20));

		Cursor all = db.getAllResultRows(DBAdapter.KEY_CREATE_DT);
		assertEquals(3, all.getCount());
		all.moveToFirst();
		// The rows are ordered by creation date, so Ann's 1 March result comes first.
		assertEquals(first, all.getLong(all.getColumnIndexOrThrow(DBAdapter.KEY_ROWID)));
		// The list holds the stored UTC text unchanged, with a local-minute column beside it.
		assertEquals("2024-03-01 09:15:30", all.getString(all.getColumnIndexOrThrow("created_on")));
		assertEquals(localMinute("2024-03-01 09:15:30"), all.getString(all.getColumnIndexOrThrow("created_on_local")));
		all.close();

		// Name lookups trim the name they are given.
		Cursor history = db.getNameAllRows(" Ann ");
		assertEquals(2, history.getCount());
		history.moveToFirst();
		// Here created_on holds the local minute rather than the stored text.
		assertEquals(localMinute("2024-03-01 09:15:30"), history.getString(history.getColumnIndexOrThrow("created_on")));
		history.close();
		assertEquals(2, db.getNameAllRowsCount("Ann "));

		String shown = localMinute("2024-03-08 09:20:00");
		// The result is found by name plus the local minute as a user sees it.
		db.updateRow("Ann", shown, 12, 9, level(7, 20));
		assertEquals(level(7, 20), firstString(db.getOrigLevel("Ann", shown)));
		// The fourth value times the level's length gives 9 × 20 = 180, and this lookup takes the
		// stored minute, not the local one.
		assertEquals(180, db.getResultDistance("Ann", "2024-03-08 09:20"));
		assertEquals(1, db.existsResult("Bob", "2024-03-02 18:00"));

		db.deleteSingleNameRow("Ann", shown);
		assertEquals(1, db.getNameAllRowsCount("Ann"));
		assertTrue(db.deleteResultRow(bob));
		// A second delete of the same row finds nothing and returns false.
		assertFalse(db.deleteResultRow(bob));
		db.deleteResultsName("Ann");
		assertEquals(0, db.getResultsAllRowsCount());
		db.insertResultRow("2024-03-02 18:00:00", "Bob", 10, 4, level(4, 20));
		assertTrue(db.deleteAllRows());
		// With no rows left, deleteAllRows reports false.
		assertFalse(db.deleteAllRows());
	}

	@Test
	public void namesAreStoredCapitalisedOnceEach() {
		db.insertName("john smith");
		// The leading space is trimmed and each word capitalised, so " ann lee" becomes "Ann Lee",
		// which sorts before "John Smith".
		db.insertName(" ann lee");
		assertEquals(1, db.existsName("john smith "));
		assertEquals(1, db.existsName(" ann lee"));
		assertEquals(2, db.countExistingNames());
		assertEquals("Ann Lee", firstString(db.getNames()));
		try {
			// Refused even though the case differs, with an SQLException.
			db.insertName("John smith");
			fail("a name that is there already is refused");
		} catch (SQLException expected) {
		}
		db.delName("Ann Lee");
		assertEquals(0, db.existsName("ann lee"));
		db.delAllNames();
		assertEquals(0, db.countExistingNames());
	}

	@Test
	public void onlyAFullDateTimeIsStoredAsGiven() throws Exception {
		db.insertResultRow("2024-03-01 09:15:30", "Ann", 10, 7, level(5, 20));
		// This date has no seconds, so the row gets the current UTC time instead.
		db.insertResultRow("2024-03-01 09:15", "Bob", 10, 7, level(5, 20));
		Cursor all = db.getAllResultRows(DBAdapter.KEY_NAME);
		all.moveToFirst();
		assertEquals("2024-03-01 09:15:30", all.getString(all.getColumnIndexOrThrow("created_on")));
		all.moveToNext();
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		long stored = utc.parse(all.getString(all.getColumnIndexOrThrow("created_on"))).getTime();
		// The stored time must fall within a minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - stored) < 60_000);
		all.close();
	}

	@Test
	public void theSummaryCountsOnlyRunsWithSpeedBestDistanceFirst() {
		// A third value of 0 keeps a row out of the summary, so Ann's 50 × 20 = 1000 does not
		// count, and Cy, who has no other row, is left out.
		db.insertResultRow("2024-03-01 09:00:00", "Ann", 0, 50, level(9, 20));
		db.insertResultRow("2024-03-02 09:00:00", "Ann", 10, 3, level(3, 20));
		db.insertResultRow("2024-03-03 09:00:00", "Bob", 10, 5, level(4, 20));
		db.insertResultRow("2024-03-04 09:00:00", "Cy", 0, 9, level(4, 20));

		Cursor best = db.getNameComparison(true);
		assertEquals(2, best.getCount());
		best.moveToFirst();
		assertEquals("Bob", best.getString(0));
		// Bob's 5 × 20 = 100 leads Ann's 3 × 20 = 60.
		assertEquals(100, best.getInt(1));
		best.moveToNext();
		assertEquals("Ann", best.getString(0));
		assertEquals(60, best.getInt(1));
		best.close();

		Cursor latest = db.getNameComparison(false);
		latest.moveToFirst();
		assertEquals("Ann", latest.getString(0));
		// With false, the second column is a date to the minute; Ann's is from her counted 2 March
		// run, not the excluded 1 March one.
		assertEquals("2024-03-02 09:00", latest.getString(1));
		latest.close();
	}

	@Test(expected = SQLiteDoneException.class)
	public void theDistanceOfAMissingResultThrows() {
		db.getResultDistance("Nobody", "2024-03-01 09:00");
	}
}
