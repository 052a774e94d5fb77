package rudy.android.beeppro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class QuoteAdapter {
	private static final String tableName = "expresso";
	private static final String exp_key_content = "quote";
	
	private final Context context;
	
	// Variable to hold the database instance
	private SQLiteDatabase database;
	
	// Helper that opens the quote database
	private QuoteHelper helper;
	
	// Constructor method for the database adapter
	// Creates a new QuoteHelper
	public QuoteAdapter(Context context, String quoteFile, int fileVersion ) {
		this.context = context;
		helper = new QuoteHelper(context, quoteFile, fileVersion);
	}
	
	// Close the database instance
	public void close() {
		helper.close();
	}

	// Returns one random quote from the quote table
	public Cursor getQuote() {
		// Picks one row at random. The cursor is empty when the table has no quotes, and the
		// caller must close it.
		Cursor cursor = database.rawQuery("select " +  
				exp_key_content + " from " + tableName + " order by random() limit 1"
		, new String[]{});
		return cursor;		
	}
	
	// Opens the database
	public QuoteAdapter open() {
		// Must be called before getQuote, since database is null until then.
		database = helper.getWritableDatabase();
		return this;
	}
	
	
	// Helper class for opening the database
	private static class QuoteHelper extends SQLiteAssetHelper {
		// Constructor for creating the helper
		QuoteHelper(Context context, String quoteFile, int fileVersion) {
			// The database file name and version come from the caller.
			super(context, quoteFile, null, fileVersion);
			setForcedUpgrade();
		}
	}
} // End of QuoteAdapter Class
