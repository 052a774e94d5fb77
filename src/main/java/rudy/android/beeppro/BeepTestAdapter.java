package rudy.android.beeppro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Wraps the beeptestpro results table and the names table. open() must be called before any query,
 * since database is null until then.
 */
public class BeepTestAdapter  {
	// Create fields for all table fields
	public static final String key_id = "_id";
	/**
	 * Filled with CURRENT_TIMESTAMP in UTC unless insertTest supplies a date. Most queries convert
	 * it with 'localtime' and compare it to the minute as "YYYY-MM-DD HH:MM".
	 */
	public static final String key_date = "created_on";
	public static final String key_name = "name";
	public static final String key_speed = "runSpeed";
	public static final String key_shuttles = "shuttlesDone";
	public static final String key_level = "level";
	
	
	private static final String tableName = "beeptestpro";
	/**
	 * Raising this runs onUpgrade on the next open, which empties the names table.
	 */
	private static final int dbVersion = 2;
	private final Context context;
	
	// SQL to create the results table
	private static String create_table = 
		"create table IF NOT EXISTS " + tableName + " (" +
		key_id + " integer primary key autoincrement, " + 
		key_date + " datetime not null default CURRENT_TIMESTAMP, " +
		key_name + " text not null, " + 
		key_speed + " long not null, " +
		key_shuttles + " int not null, " + 
		key_level + " text not null);"
	;	
	// Variable to hold the database instance
	private SQLiteDatabase database;
	
	// Helper that creates and opens the database
	private DatabaseHelper helper;
	
	// Constructor method for the database adapter
	// Creates a new DatabaseHelper
	public BeepTestAdapter(Context context) {
		this.context = context;
		helper = new DatabaseHelper(context);
	}
	
	// Close the database instance
	public void close() {
		helper.close();
	}

	// Returns the count of all names in the names table
	public long countNames() {
		return DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM names", null);
	}
	
	// Method is used to delete all existing names in the names table. 
	public void clearNames() {
		database.execSQL("delete from names");
		return;
	}

	public void deleteName(String name) {
		// Names are compared after trimming both sides, so stored leading or trailing spaces do
		// not stop a match.
		database.execSQL("delete from names WHERE trim(" + key_name + ") = ?", new Object[] {name.trim()});
		return;
	}
	
	
	public boolean deleteAllTests() {
		return database.delete(tableName, null, null) > 0;
	}
	
	public boolean deleteTest(long rowIndex) {
		// Returns true if a row was deleted
		return database.delete(tableName, key_id + "=" + rowIndex, null) > 0;
	}
	
	public void deleteTestsByName(String name) {
		database.execSQL("delete from " + tableName + " WHERE trim(" + key_name + ") = ?", new Object[] {name.trim()});
		return;
	}
	
	/*
	 * Send in name and date with time (no seconds)
	 */
	public void deleteTestByNameAndDate(String name, String entryDate) {
		// entryDate must be local time to the minute. Every row for that name within that minute
		// is deleted.
		database.execSQL("delete from " + tableName + " where trim(" + key_name + ") = ? AND strftime(\"%Y-%m-%d %H:%M\", " + key_date + ", 'localtime') = ?",
				new Object[] {name.trim(), String.valueOf(entryDate)});
		return;
	}
	
	// Counts entries in the names table matching the capitalized, trimmed name
	public long countNameEntries(String name) {
		long countNames;

		// The name is capitalized before matching, the same way addName stores it.
		countNames = DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM names where trim(" + key_name + ") = ?",
				new String[] {WordUtils.capitalize(name).trim()});
		
		return countNames;
	}
	
	// see if a name is in use on this date-time
	public long countTestsByNameAndDate(String name, String entryDate) {
		long countNames;

		// Unlike the delete, the stored date is compared without 'localtime', so entryDate must
		// match the stored form.
		countNames = DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM " + tableName + " where trim(" + key_name + ") = ? AND strftime(\"%Y-%m-%d %H:%M\", " + key_date + ") = ?",
				new String[] {name.trim(), String.valueOf(entryDate)});
		
		return countNames;
	}
	
	// Retrieves all test results sorted by the given order, with the date also given in local time
	public Cursor getTestsSorted(String sortOrder) {
		String localDate;
		Cursor cursor;

		localDate = "strftime(\"%Y-%m-%d %H:%M\", " + key_date + ", 'localtime') created_on_local";
		cursor = database.query(tableName,
				new String[] {key_id, localDate, key_name, key_speed, key_shuttles, key_level,
				key_date}, 
				null, 
				null, 
				null, 
				null, 
				sortOrder);
		
		return cursor;
	}
	
	// Retrieves all test results for a trimmed name, sorted by created time
	public Cursor getTestsForName(String selectionArg){
		String localDate;
		localDate = "strftime(\"%Y-%m-%d %H:%M\", " + key_date + ", 'localtime') " + key_date;
		Cursor cursor = database.rawQuery("select " + 
				key_speed + ", " + 
				key_shuttles + ", " + 
				key_level + ", " + 
				localDate + 
				" from " + tableName + " where TRIM(" + key_name + ") = TRIM(?) order by " + 
				key_date
			, new String[]{String.valueOf(selectionArg)});
		return cursor;
	}
	
	/**
	 * Works out quickly how many results for a name so some decisions about how to proceed can be made
	 */
	public long countTestsForName(String name){
		long countNames;

		countNames = DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM " + tableName + " where TRIM(" + key_name + ") = TRIM(?)",
				new String[] {String.valueOf(name)});
		
		return countNames;
	}
	
	// Returns summary data (one row per name), sorted either by best distance or by name
	public Cursor getResultsSummary(Boolean sortDistance) {
		Cursor cursor;
		
		if (sortDistance) {
			// Distance is shuttles times the number at characters 14-15 of level; for example, 7
			// shuttles and "20" there give 140. Only runs with speed above 0 count, and rows are
			// grouped by the untrimmed name.
			cursor = database.rawQuery("select " + key_name + 
					", max(" + key_shuttles + " * substr(" + key_level + ",14,2)) distance" + 
					" from " + tableName + 
					" where " + key_speed + " > 0 " + 
					" group by " + key_name + " order by distance DESC"
			, new String[]{});
			
		}
		else {
			cursor = database.rawQuery("select " + key_name + 
					", max(strftime(\"%Y-%m-%d %H:%M\", " + key_date + ")) " + 
					key_date + 
					" from " + tableName + 
					" where " + key_speed + " > 0 " + 
					" group by " + key_name + " order by " + key_name
			, new String[]{});
		}
		
		return cursor;
	}
	
	public Cursor getNames() {
		Cursor cursor = database.rawQuery("select " + 
				key_name + 
				" from names order by " + 
				key_name
		, new String[]{});
		return cursor;
	}
	
	// Returns level for a specific test
	public Cursor getTestLevel(String testName, String testDate) {
		Cursor cursor;
		cursor = database.rawQuery("select " + key_level + 
			" from " + tableName + 
			" where trim(" + key_name + ") = ?" + 
			" AND strftime(\"%Y-%m-%d %H:%M\", " + key_date + ", 'localtime') = ?"
		, new String[]{testName.trim(), String.valueOf(testDate)});
		return cursor;
	}

	// Returns distance for a specific test
	public int getTestDistance(String testName, String testDate) {
		// Uses the same distance formula as the summary, and the date is matched without
		// 'localtime'. longForQuery throws when no row matches, and the result is narrowed to int.
		long testDistance = DatabaseUtils.longForQuery(database, "SELECT (" + key_shuttles+ " * substr(" + key_level + ",14,2)) distance FROM " + tableName + " where trim(" + key_name + ") = ? AND strftime(\"%Y-%m-%d %H:%M\", " + key_date + ") = ?",
				new String[] {testName.trim(), String.valueOf(testDate)});
		
		return (int) testDistance;
	}
	

	// Counts all stored test results
	public long countTests() {
		long countNames;

		countNames = DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM " + tableName, null);
		
		return countNames;
	}
	
	public Cursor getTestNames() {
		Cursor cursor = database.query(true, tableName,
				new String[] {
					key_name},
				null, 
				null, 
				null, 
				null, 
				null, 
				null);
		return cursor;
	}
	
	// Inserts a new Test name into the DB
	public void addName(String name){
		name = WordUtils.capitalize(name);
		// name is the primary key of names, so adding an existing name makes execSQL throw.
		database.execSQL("insert into names ("+key_name+") VALUES (?);", new Object[] {String.valueOf(name)});
	}

	// Inserts a new "Did a test" record into the database
	// The date is only stored when it is a full 19 character timestamp
	public long insertTest(
			String date,
			String name, 
			long runSpeed, 
			long shuttlesDone,
			String level) {
		ContentValues newTestValues = new ContentValues();
		// A 19-character value such as "YYYY-MM-DD HH:MM:SS" is stored. Anything else leaves the
		// CURRENT_TIMESTAMP default.
		if (date.length() == 19)
			newTestValues.put(key_date, date);
		newTestValues.put(key_name, name);
		newTestValues.put(key_speed, runSpeed);
		newTestValues.put(key_shuttles, shuttlesDone);
		newTestValues.put(key_level, level);
		// Returns the new row id, or -1 when the insert fails.
		return database.insert(tableName, null, newTestValues);
	}

	// Opens the database
	public BeepTestAdapter open() {
		database = helper.getWritableDatabase();
		return this;
	}

	// Updates speed, shuttles and level of the test found by trimmed name
	// and local test date-time (no seconds)
	public void updateTest(
			String name, 
			String date, 
			long runSpeed, 
			long shuttlesDone,
			String level) {
		// Speed and shuttles are written into the SQL as numbers, while level, name and date are
		// bound. Every row matching the trimmed name and local minute is updated.
		database.execSQL("update " + tableName + 
				" set" + " " + key_speed + " = " + runSpeed + ", " + key_shuttles + " = " + shuttlesDone + ", " + key_level + " = ?" + " where " + 
						"trim(" + key_name + ") = ?" + 
						" AND strftime(\"%Y-%m-%d %H:%M\", " + key_date + ", 'localtime') = ?",
				new Object[] {String.valueOf(level), name.trim(), String.valueOf(date)}
		);
	}
	
	
	// Helper class for creating the database
	private static class DatabaseHelper extends SQLiteOpenHelper {
		// Constructor for creating the helper
		DatabaseHelper(Context context) {
			// The database file takes its name from the results table.
			super(context, tableName, null, dbVersion);
		}
		
		// Creates the database if it did not exist
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(BeepTestAdapter.create_table);
			db.execSQL("create table IF NOT EXISTS names (" + key_name + " text primary key);");
		}
		
		// Called when the database needs to be upgraded
		// Only the names table is recreated; test results are kept
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DBAdapter", "Upgrading database from version " +
				oldVersion + " to " +
				newVersion + ". Previous results will be preserved.");
			
			db.execSQL("DROP TABLE IF EXISTS names");
			onCreate(db);
		}
	}
} // End of BeepTestAdapter Class
