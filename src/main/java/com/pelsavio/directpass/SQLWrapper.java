package com.pelsavio.directpass;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLWrapper {
	private String CLASS_TAG;
	private SQLiteDatabase m_db = null;
	private static String DB_PATH = Initializer.STORAGE_IDSAFE_ROOT_DIRECTORY_PATH;
	private String targetDBName = null;

	/**
	 * sqlEscapeString wraps its result in single quotes and doubles inner quotes; this strips the
	 * outer pair, e.g. it's -> 'it''s' -> it''s.
	 */
	public static String ConvertToEscapedString(String input) {
		if (input == null)
			return null;
		String s = DatabaseUtils.sqlEscapeString(input);
		if (s.length() < 2)
			return null;
		return s.substring(1, s.length() - 1);
	}

	/**
	 * Splits on ";", but joins the pieces of a trigger up to the END that closes its body (each
	 * CASE in it has an END of its own), so the statements inside BEGIN ... END stay whole. A ";"
	 * inside quoted text still breaks its statement. A trailing ";" adds no empty element, since
	 * split drops trailing empty strings.
	 */
	private int ExecuteForComposeSql(String source) {
		String[] cmds = source.split(";");
		String cmd = "";
		for (String s : cmds) {
			cmd += s + ";";
			if (cmd.startsWith("CREATE TRIGGER")
					&& cmd.split("(?i)\\bEND\\b", -1).length <= cmd.split("(?i)\\bCASE\\b", -1).length)
				continue;
			if (Execute(cmd) != 0)
				return -1;
			cmd = "";
		}
		return 0;
	}

	public void CloseDatabase() {
		if (m_db == null)
			return;

		if (m_db.isOpen()) {
			m_db.close();
			Log.d(CLASS_TAG, "Close db");
		}
	}

	/**
	 * Returns 0 on success and -1 on null input or SQLException; other runtime failures, including
	 * a null m_db, are not caught.
	 */
	public synchronized int Execute(String commandLine) {
		if (commandLine == null)
			return -1;
		try {
			Log.d(CLASS_TAG, "Do SQL Command  : " + commandLine);
			m_db.execSQL(commandLine);
			return 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reopens the last database given to OpenDatabase if the handle is closed. On a query error it
	 * returns the error message text rather than JSON, so callers cannot tell the two apart by
	 * type.
	 */
	public synchronized String ExecuteWithResult(String commandLine) {
		Cursor c;
		if (m_db == null || !m_db.isOpen()) {
			if (targetDBName == null)
				return null;
			m_db = SQLiteDatabase.openDatabase(targetDBName, null,
					SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
			try {
				c = m_db.rawQuery(commandLine, null);
			} catch (SQLiteException e) {
				return e.getMessage();
			}
		} else {
			try {
				c = m_db.rawQuery(commandLine, null);
			} catch (SQLiteException e) {
				return e.getMessage();
			}
		}
		if (c == null)
			return null;

		JSONObject json = new JSONObject();
		JSONArray jsonData = new JSONArray();
		JSONArray jsonHeader = new JSONArray();

		String[] headers = c.getColumnNames();
		for (String header : headers)
			jsonHeader.put(header);

		// Every value is read with getString, so numbers are returned as text and SQL NULL becomes
		// JSON null.
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			JSONArray jsonArray = new JSONArray();
			for (int j = 0; j < c.getColumnCount(); j++) {
				jsonArray.put(c.getString(j));
			}
			jsonData.put(jsonArray);
		}

		try {
			json.put("DATA", jsonData);
			json.put("HEADER", jsonHeader);
			json.put("COL_NUM", c.getColumnCount());
			json.put("ROW_NUM", c.getCount());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		c.close();
		return json.toString();
	}

	/**
	 * Copies every table of the file at path into the in-memory database: first it attaches the
	 * file, then it recreates the schema and inserts all rows. Returns -1 at the first statement
	 * that fails.
	 */
	public int LoadDatabaseToMemory(String path) {
		if (m_db == null) {
			m_db = SQLiteDatabase.create(null);
			if(m_db == null){
				Log.e(CLASS_TAG, "Unable to create the in-memory database");
				return -1;
			}
		}
		
		SQLiteDatabase inputDB = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.CREATE_IF_NECESSARY);

		if(inputDB == null) {
			Log.e(CLASS_TAG, "Unable to open the database: " + path);
			return -1;
		}
        String journal_mode = setJournalModeDelete();
        Log.d(CLASS_TAG, "Journal mode:" + journal_mode);

		 // The path is spliced into the SQL inside single quotes, so a path that contains a quote
		 // breaks the statement.
		 String PersistedData = "attach DATABASE '" + path + "' as inputDB;";
		    
		 Cursor c = inputDB.rawQuery("select sql from sqlite_master;", null);
		 // Triggers are created after the rows are copied, so copying a row fires none of them.
		 String triggers = "";
		    
		 for (int i = 0; i < c.getCount(); i++) {
		   c.moveToPosition(i);
		   String tmp = c.getString(0) + ";";
		   
		   // Skips android_metadata, since Android creates that table itself, and the entries SQLite
		   // makes itself as the tables are created and refuses to create again: automatic indexes,
		   // which have no SQL, and sqlite_sequence.
		   if (!c.isNull(0) && !tmp.startsWith("CREATE TABLE android_metadata") && !tmp.startsWith("CREATE TABLE sqlite_sequence"))
		   {
		     if (tmp.startsWith("CREATE TRIGGER"))
		       triggers += tmp;
		     else
		       PersistedData = PersistedData + c.getString(0) + ";";

		   }
		  }
		  c.close();
		 
		  // One insert per table; index entries name their table too and would copy its rows again.
		  c = inputDB.rawQuery("select tbl_name from sqlite_master where type='table';", null);
		  for (int i = 0; i < c.getCount(); i++) {
		   c.moveToPosition(i);
		   PersistedData += "insert into main." + c.getString(0);
		   PersistedData += " select * from inputDB." + c.getString(0) + ";";
		  }
		  c.close();
		  inputDB.close();
		  if (ExecuteForComposeSql(PersistedData + triggers) != 0)
			  return -1;
		  Log.d(CLASS_TAG, "Open in-memory database successfully.");
		  return 0;
		 }


	/**
	 * Stores the name first, so ExecuteWithResult can reopen this file after it is closed.
	 */
	public void OpenDatabase(String targetDBName) {
		this.targetDBName = targetDBName;
		CloseDatabase();
		m_db = SQLiteDatabase.openDatabase(targetDBName, null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		if (m_db != null) {
			Log.d(CLASS_TAG, "Open database [" + targetDBName + "] successfully");
            String journal_mode = setJournalModeDelete();
            Log.d(CLASS_TAG, "Journal mode:" + journal_mode);

        }
	}

	public int OpenInMemoryDatabase() {
		m_db = SQLiteDatabase.create(null);
		if(m_db == null) {
			Log.e(CLASS_TAG, "Unable to create the in-memory database");
			return -1;
		}
        String journal_mode = setJournalModeDelete();
        Log.d(CLASS_TAG, "Journal mode:" + journal_mode);
		return 0;
	}

    private String setJournalModeDelete() {
        return ExecuteWithResult("PRAGMA journal_mode=DELETE");
    }

	public static String getSqliteVersion() {
		SQLiteDatabase sqlite3 = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
		Cursor cur = sqlite3.rawQuery("select sqlite_version() AS sqlite_version" , null);
		String version = "";
		while(cur.moveToNext())
		    version += cur.getString(0 );
		return version;
	}

	public SQLWrapper() {
		CLASS_TAG = this.getClass().getSimpleName();
	}
}
