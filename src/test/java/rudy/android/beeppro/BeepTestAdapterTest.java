/*
 * Checks that BeepTestAdapter's methods save, find, change and delete results and names in the
 * same store as DBAdapter, under their own names. The tests reuse DBAdapterTest's helpers for
 * level strings, local minutes and first-column reads. Each test gets a store that is opened
 * before it and closed after it.
 */
package rudy.android.beeppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static rudy.android.beeppro.DBAdapterTest.firstString;
import static rudy.android.beeppro.DBAdapterTest.level;
import static rudy.android.beeppro.DBAdapterTest.localMinute;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDoneException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeepTestAdapterTest {
	private BeepTestAdapter store;

	@Before
	public void open() {
		store = new BeepTestAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		store.close();
	}

	@Test
	public void resultsAndNamesWorkUnderTheirOwnNamesOnTheSameStore() throws Exception {
		// Names are matched after trimming, so "Ann " here and " Ann" below are the same runner.
		long first = store.insertTest("2024-03-01 09:15:30", "Ann ", 10, 7, level(5, 20));
		store.insertTest("2024-03-08 09:20:00", "Ann", 11, 3, level(6, 20));
		Cursor all = store.getTestsSorted(BeepTestAdapter.key_date);
		all.moveToFirst();
		assertEquals(first, all.getLong(0));
		// The sorted list carries the local minute in created_on_local, while the per-name list
		// below puts it in created_on itself.
		assertEquals(localMinute("2024-03-01 09:15:30"), all.getString(all.getColumnIndexOrThrow("created_on_local")));
		all.close();
		Cursor history = store.getTestsForName(" Ann");
		assertEquals(2, history.getCount());
		history.moveToFirst();
		assertEquals(localMinute("2024-03-01 09:15:30"), history.getString(history.getColumnIndexOrThrow("created_on")));
		history.close();
		assertEquals(2, store.countTestsForName(" Ann"));

		String shown = localMinute("2024-03-08 09:20:00");
		// Update and delete find a result by its local minute as shown, while the distance and
		// count lookups below are given the stored minute.
		store.updateTest("Ann", shown, 12, 9, level(7, 20));
		assertEquals(level(7, 20), firstString(store.getTestLevel("Ann", shown)));
		// The distance is the fourth value times the length in the level: 9 × 20 = 180.
		assertEquals(180, store.getTestDistance("Ann", "2024-03-08 09:20"));
		assertEquals(1, store.countTestsByNameAndDate("Ann", "2024-03-08 09:20"));
		store.deleteTestByNameAndDate("Ann", shown);
		// A DBAdapter opened alongside sees the deletion, so both classes work on one database.
		DBAdapter sameStore = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		assertEquals(1, sameStore.getNameAllRowsCount("Ann"));
		sameStore.close();
		assertTrue(store.deleteTest(first));
		// An empty date still inserts a row, which the next call then deletes by the trimmed name.
		store.insertTest("", "Bob", 10, 4, level(4, 20));
		store.deleteTestsByName("Bob ");
		assertEquals(0, store.countTests());

		store.addName("john  smith");
		// The double space is kept, and the lookup trims the trailing space.
		assertEquals(1, store.countNameEntries("john  smith "));
		try {
			// The duplicate is refused even though its case differs, with an SQLException.
			store.addName("John  Smith");
			fail("a name that is there already is refused");
		} catch (SQLException expected) {
		}
		store.addName("ann");
		// "ann" is stored capitalised and sorts before "John  Smith".
		assertEquals("Ann", firstString(store.getNames()));
		store.deleteName(" Ann");
		assertEquals(1, store.countNames());
		store.clearNames();
		assertEquals(0, store.countNames());
	}

	@Test
	public void theSummaryAndDistanceFollowTheSameRules() {
		store.insertTest("2024-03-01 09:00:00", "Ann", 0, 50, level(9, 20));
		store.insertTest("2024-03-02 09:00:00", "Ann", 10, 3, level(3, 20));
		store.insertTest("2024-03-03 09:00:00", "Bob", 10, 5, level(4, 20));
		Cursor best = store.getResultsSummary(true);
		assertEquals(2, best.getCount());
		best.moveToFirst();
		assertEquals("Bob", best.getString(0));
		best.moveToNext();
		// Ann's row with a third value of 0 is left out, even though 50 × 20 = 1000 would have
		// beaten her 60.
		assertEquals(60, best.getInt(1));
		best.close();
		assertEquals("Ann", firstString(store.getResultsSummary(false)));
		try {
			// A missing result throws SQLiteDoneException rather than returning 0.
			store.getTestDistance("Nobody", "2024-03-01 09:00");
			fail("no such result");
		} catch (SQLiteDoneException expected) {
		}
		assertFalse(store.deleteTest(999));
	}
}
