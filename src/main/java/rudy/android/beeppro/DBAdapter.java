package rudy.android.beeppro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.apache.commons.lang3.text.WordUtils;

/**
 * open() must be called before any query, since db stays null until then.
 */
public class DBAdapter { 	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CREATE_DT = "created_on";
	public static final String KEY_NAME = "name";
	public static final String KEY_RS = "runSpeed";
	public static final String KEY_SD = "shuttlesDone";
	public static final String KEY_LVL = "level";
	private static final String PRO_TABLE = "beeptestpro";
	private static final String NAMES_TABLE = "names";
	
	private static final String TAG = "DBAdapter";
 
	private static final String DATABASE_NAME = "beeptestpro";
	/**
	 * Raising this runs onUpgrade. The results table is only created IF NOT EXISTS, so column
	 * changes in BEEPPRO_CREATE never reach existing databases.
	 */
	private static final int DATABASE_VERSION = 2;
 
	private static final String BEEPPRO_CREATE =
				"create table IF NOT EXISTS " + PRO_TABLE
				+ " (_id integer primary key autoincrement, "
				+ "created_on datetime not null default CURRENT_TIMESTAMP, "
				+ "name text not null, "
				+ "runSpeed long not null, "
				+ "shuttlesDone int not null, "
				+ "level text not null);";
	
	private static final String NAMES_CREATE =
		"create table IF NOT EXISTS " + NAMES_TABLE + " (name text primary key);";
	
	private final Context context;	 
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
 
	public DBAdapter(Context ctx) 
	{this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
        
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
 
		@Override
		public void onCreate(SQLiteDatabase db) 
		{		
 				db.execSQL(BEEPPRO_CREATE);
				db.execSQL(NAMES_CREATE);				
		}
 
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "                 
					+ newVersion + ". Previous results will be preserved.");
			// Only the names table is dropped, so saved names are lost on upgrade while results
			// stay.
			db.execSQL("DROP TABLE IF EXISTS " + NAMES_TABLE);		
			onCreate(db);
		}
	}
    
	//---opens the database---
	public DBAdapter open() throws SQLException 
	{
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---	
	public void close() 
	{
		DBHelper.close();
	}
	
	//---insert a result row into the database---
	public long insertResultRow(String date_time, String name, long runSpeed, long shuttlesDone, String level) 
	{
		ContentValues initialValues = new ContentValues();
		// A date_time is stored only if it has exactly 19 characters, as in "yyyy-MM-dd HH:mm:ss".
		// Any other length falls back to the CURRENT_TIMESTAMP default, which is UTC.
		if (date_time.length() == 19) { initialValues.put(KEY_CREATE_DT, date_time);}
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_RS, runSpeed);
		initialValues.put(KEY_SD, shuttlesDone);
		initialValues.put(KEY_LVL, level);	
		return db.insert(PRO_TABLE, null, initialValues);
	}

	//---deletes a particular record---
	public boolean deleteResultRow(long rowId) 
	{
		int deletedRows = db.delete(PRO_TABLE, KEY_ROWID + "=" + rowId, null);
		if (deletedRows > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	//--delete all results for a particular name ---
	public void deleteResultsName(String username) 
	{
		db.execSQL("delete from " + PRO_TABLE + " WHERE name = ?", new Object[] {username});
	}
	
	//---deletes a particular single results row for an individual ---
	public void deleteSingleNameRow(String username, String the_date) 
	{
		// Rows match by name and by created_on in local time to the minute. Every row for that
		// name created in the same minute is hit, and the same holds for updateRow and
		// getOrigLevel.
		db.execSQL("delete from " + PRO_TABLE + 
				" where name = ?" + 
				" AND strftime(\"%Y-%m-%d %H:%M\", created_on, 'localtime') = ?", new Object[] {username, the_date});
	}
	
	//---update a particular single results row for an individual ---
	public void updateRow(String username, String created_date, long run_speed, long shuttles_done, String the_level) 
	{
		// The level, name and date are bound. The two longs are concatenated as plain numbers.
		db.execSQL("update " + PRO_TABLE + 
				" set runSpeed = " + run_speed +
				", shuttlesDone = " + shuttles_done + 
				", level = ?" + 
				" where name = ?" + 
				" AND strftime(\"%Y-%m-%d %H:%M\", created_on, 'localtime') = ?", new Object[] {the_level, username, created_date});
	}
	
	//---gets the orginal level of the result ---
	public Cursor getOrigLevel(String username, String created_date) 
	{
		return db.rawQuery("select level from " + PRO_TABLE + 
				" where name = ?" + 
				" AND strftime(\"%Y-%m-%d %H:%M\", created_on, 'localtime') = ?",new String[] {username, created_date});
	}	
	
	//---deletes all records---
	public boolean deleteAllRows() 
	{

		int deletedRows = db.delete(PRO_TABLE, null, null);
		if (deletedRows > 0) {
			return true;
		} else {
			return false;
		}
	}

	//---retrieves all result rows---
	public Cursor getAllResultRows(String order_by) 
	{
		// Returns created_on converted to local time at minute precision as created_on_local, next
		// to the raw UTC created_on. order_by is passed through as is, and null leaves the order
		// unspecified.
		return db.query(PRO_TABLE, new String[] {
				KEY_ROWID, 
				"strftime(\"%Y-%m-%d %H:%M\", " + KEY_CREATE_DT + ", 'localtime') " + KEY_CREATE_DT + "_local", 
				KEY_NAME, KEY_RS, KEY_SD, KEY_LVL, KEY_CREATE_DT}, 
				null, 
				null, 
				null, 
				null, 
				order_by);
	}

	//---retrieves unique names---
	public Cursor getUniqueNames() 
	{
		// This gives distinct names from the results table, not from the names table.
		return db.query(true, PRO_TABLE, new String[] {
				KEY_NAME}, 
				null, 
				null, 
				null, 
				null, 
				null, 
				null);
	}
	
	//---insert a name for a person to the database---
	public void insertName(String name) 
	{
		// Each word is capitalized and the name trimmed before storing, the form existsName
		// compares. name is the primary key, so inserting a name that exists makes execSQL throw
		// SQLException.
		String formattedName = WordUtils.capitalize(name).trim();
		db.execSQL("insert into " + NAMES_TABLE + " (name) " + "VALUES (?);", new Object[] {formattedName});
	}
	
	//---check if a name already exists---
	public long existsName(String name) {
		// Compares the capitalized and trimmed form, as insertName stores it.
		return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM "+ NAMES_TABLE + " where name = ?", new String[] {WordUtils.capitalize(name).trim()});
	}	
	
	//---retrieves all names ---	
	public Cursor getNames()
	{
		return db.rawQuery("select name from " + NAMES_TABLE + " order by name", new String[] {});
	}
	
	//---counts the names in the names table ---	
	public long countExistingNames()
	{
		return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + NAMES_TABLE, null);
	}
	
	//---deletes a particular name from names---
	public void delName(String delName) 
	{
		db.execSQL("delete from " + NAMES_TABLE + " WHERE name = ?", new Object[] {delName});
	}
	
	//---deletes all records in the names table ---
	public void delAllNames() 
	{
		db.execSQL("delete from " + NAMES_TABLE);
	}
	
	//---retrievea all rows for a person---
	public Cursor getNameAllRows(String name) 
	{
		// TRIM on both sides matches names that differ only in surrounding spaces.
		return db.rawQuery("select runSpeed, shuttlesDone, level, strftime(\"%Y-%m-%d %H:%M\", created_on, 'localtime') created_on from " 
				+ PRO_TABLE 
				+ " where TRIM(name) = TRIM(?"
				+ ") order by created_on", new String[] {name});
    }
	
	//---retrieves the best distance or latest result per person---
	public Cursor getNameComparison(Boolean hrsSorted)
	{
		Cursor nameComparison;
		
		// Depending on whether results are sorted by name or distance. 
		if (hrsSorted)
		   nameComparison = db.rawQuery("select name, max(shuttlesDone * substr(level,14,2)) distance from " 
				      + PRO_TABLE + " where runSpeed > 0 "
				      + " group by name order by distance DESC", new String[] {});
		else
           nameComparison = db.rawQuery("select name, max(strftime(\"%Y-%m-%d %H:%M\", created_on)) created_on from " 
				      + PRO_TABLE + " where runSpeed > 0 "
				      + " group by name order by name", new String[] {});

	    return nameComparison;
    }
	
	//---gets the distance for particular username and created date + time---
	public int getResultDistance(String username, String created_date) 
	{
		// created_on is compared in UTC here, not local time. longForQuery throws
		// SQLiteDoneException when no row matches.
		return (int) DatabaseUtils.longForQuery(db, "SELECT (shuttlesDone * substr(level,14,2)) distance FROM " 
				+ PRO_TABLE + " where name = ?"
				+ " AND strftime(\"%Y-%m-%d %H:%M\", created_on) = ?", new String[] {username, created_date});
	}	

	//---gets number of records for a person---
	public long getNameAllRowsCount(String name) 
	{
		return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM "+ PRO_TABLE + " where TRIM(name) = TRIM(?)", new String[] {name});
	}	

	//---gets total number of database records---
	public long getResultsAllRowsCount() { return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + PRO_TABLE, null); }	
	
	//---checks to see if username and created_on exists---
	public long existsResult(String username, String created_on) 
	{
		// Like getResultDistance, this matches created_on in UTC to the minute.
		return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " 
				+ PRO_TABLE + " where name = ?"
				+ " AND strftime(\"%Y-%m-%d %H:%M\", created_on) = ?", new String[] {username, created_on});
	}	
}
