/*
 * Creates the ca table with a unique, non-null name and a non-null date, then a unique index on
 * the name; any exception from either statement is swallowed, and the upgrade hook does nothing.
 */
package eu.valriza.tools.myplacegps.database;

import android.database.sqlite.SQLiteDatabase;

public class CategoryTable
{

    public static void createTable(SQLiteDatabase database)
    {
        String createSql = "";
        try
        {
            createSql = "CREATE TABLE IF NOT EXISTS ca (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "ca_name TEXT UNIQUE NOT NULL," +
                    "ca_dti DATETIME NOT NULL" +
                    ");";
            database.execSQL(createSql);

            createSql = "CREATE UNIQUE INDEX idx_ca__ca_name ON ca (ca_name ASC)";
            database.execSQL(createSql);
        }
        catch (Exception e)
        {
        }
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion)
    {
    }


}
