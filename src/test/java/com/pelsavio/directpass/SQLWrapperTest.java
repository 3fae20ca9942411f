/*
 * Checks SQLWrapper through its string-in, string-out calls. Execute answers 0 or -1,
 * ExecuteWithResult answers a JSON object with HEADER, COL_NUM, ROW_NUM and DATA, or an error
 * message, and LoadDatabaseToMemory copies a database file into a wrapper that has no file of its
 * own. The first test works on a file it opens directly, while the loading tests first build their
 * file with onDisk and then load it into a fresh wrapper.
 */
package com.pelsavio.directpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SQLWrapper as the tower's scripts call it: SQL in, a JSON table out. */
@RunWith(RobolectricTestRunner.class)
public class SQLWrapperTest {

    @Test
    public void queriesComeBackAsAJsonTableAndErrorsAsTheirMessage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tower.db");
        SQLWrapper sql = new SQLWrapper();
        sql.OpenDatabase(file.getPath());
        assertEquals(0, sql.Execute("CREATE TABLE site(id INTEGER PRIMARY KEY, name TEXT, score REAL)"));
        assertEquals(0, sql.Execute("INSERT INTO site VALUES(1, '" + SQLWrapper.ConvertToEscapedString("it's") + "', 2.5)"));
        assertEquals(0, sql.Execute("INSERT INTO site(id) VALUES(2)"));
        // A statement on a missing table is expected to answer -1, not to throw.
        assertEquals(-1, sql.Execute("INSERT INTO absent VALUES(1)"));

        JSONObject table = new JSONObject(sql.ExecuteWithResult("SELECT id, name, score FROM site ORDER BY id"));
        assertEquals("[\"id\",\"name\",\"score\"]", table.getJSONArray("HEADER").toString());
        assertEquals(3, table.getInt("COL_NUM"));
        assertEquals(2, table.getInt("ROW_NUM"));
        JSONArray rows = table.getJSONArray("DATA");
        // Every cell comes back as a string: the INTEGER 1 as "1" and the REAL 2.5 as "2.5".
        assertEquals("1", rows.getJSONArray(0).getString(0));
        assertEquals("it's", rows.getJSONArray(0).getString(1));
        assertEquals("2.5", rows.getJSONArray(0).getString(2));
        assertTrue(rows.getJSONArray(1).isNull(1));

        // On failure the result is SQLite's message text rather than a JSON table, so a caller
        // must check it before parsing.
        assertTrue(sql.ExecuteWithResult("SELECT * FROM absent").contains("no such table"));

        sql.CloseDatabase();
        assertEquals(2, new JSONObject(sql.ExecuteWithResult("SELECT * FROM site")).getInt("ROW_NUM"));
        sql.CloseDatabase();
    }

    @Test
    public void aDatabaseLoadedIntoMemoryHasEachRowOnce() throws Exception {
        // The index adds a second schema entry for the same table, and the test checks that
        // copying it does not copy the row twice.
        String file = onDisk("pattern.db",
                "CREATE TABLE pattern(site TEXT, body TEXT)",
                "CREATE INDEX pattern_site ON pattern(site)",
                "INSERT INTO pattern VALUES('example.com', '{}')");

        SQLWrapper memory = new SQLWrapper();
        assertEquals(0, memory.LoadDatabaseToMemory(file));
        JSONObject table = new JSONObject(memory.ExecuteWithResult("SELECT site FROM pattern"));
        assertEquals(1, table.getInt("ROW_NUM"));
        assertEquals("example.com", table.getJSONArray("DATA").getJSONArray(0).getString(0));
    }

    @Test
    public void aLoadWhoseStatementsFailSaysSoAndCopiesNothingMore() throws Exception {
        String file = onDisk("site.db",
                "CREATE TABLE site(name TEXT, android_package TEXT)",
                "INSERT INTO site VALUES('example.com', NULL)");

        SQLWrapper memory = new SQLWrapper();
        assertEquals(0, memory.LoadDatabaseToMemory(file));
        assertEquals(-1, memory.LoadDatabaseToMemory(file)); // the file is attached and its table made already
        assertEquals(1, new JSONObject(memory.ExecuteWithResult("SELECT * FROM site")).getInt("ROW_NUM"));
    }

    @Test
    public void aTriggerIsCopiedWholeAndTheCopiedRowsFireItNot() throws Exception {
        String file = onDisk("log.db",
                "CREATE TABLE site(name TEXT)",
                "CREATE TABLE log(entry TEXT)",
                "CREATE TRIGGER site_added AFTER INSERT ON site BEGIN INSERT INTO log VALUES('added'); INSERT INTO log VALUES(new.name); END",
                "INSERT INTO site VALUES('example.com')");

        SQLWrapper memory = new SQLWrapper();
        assertEquals(0, memory.LoadDatabaseToMemory(file));
        // The log rows are the two written on disk when the trigger's two inserts ran. Copying the
        // site row did not fire the trigger again, which would have made 4.
        assertEquals(2, new JSONObject(memory.ExecuteWithResult("SELECT * FROM log")).getInt("ROW_NUM"));
        memory.Execute("INSERT INTO site VALUES('example.org')");
        // The trigger came over whole, so the new row adds two entries to the log: 2 + 2 = 4.
        assertEquals(4, new JSONObject(memory.ExecuteWithResult("SELECT * FROM log")).getInt("ROW_NUM"));
    }

    /** A database file in the app's files folder, made by the given statements; its path. */
    private static String onDisk(String name, String... statements) {
        // Each statement's result is ignored, and the file is closed so it is complete before a
        // load reads it.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        SQLWrapper disk = new SQLWrapper();
        disk.OpenDatabase(file.getPath());
        for (String statement : statements) {
            disk.Execute(statement);
        }
        disk.CloseDatabase();
        return file.getPath();
    }
}
