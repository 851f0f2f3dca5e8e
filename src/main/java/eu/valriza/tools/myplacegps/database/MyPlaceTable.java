/*
 * Creates the mp table of places, each tied by ca_id to a ca row through a foreign key, with
 * non-null name, date and coordinates, then an index on ca_id and a unique index on mp_name.
 */
package eu.valriza.tools.myplacegps.database;

import android.database.sqlite.SQLiteDatabase;

public class MyPlaceTable
{

    public static void createTable(SQLiteDatabase database)
    {
        String createSql = "";
        try
        {
            createSql = "CREATE TABLE IF NOT EXISTS mp (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "ca_id INTEGER NOT NULL," +
                    "mp_name TEXT NOT NULL," +
                    "mp_dti DATETIME NOT NULL," +
                    "mp_latitude REAL NOT NULL," +
                    "mp_longitude REAL NOT NULL," +
                    "FOREIGN KEY(ca_id) " +
                    "REFERENCES ca(_id) " +
                    ");";
            // Each later statement runs only if the earlier ones succeeded; the first exception
            // ends the method silently.
            database.execSQL(createSql);

            createSql = "CREATE INDEX idx_mp__ca_id ON mp (ca_id ASC)";
            database.execSQL(createSql);

            createSql = "CREATE UNIQUE INDEX idx_mp__mp_name ON mp (mp_name ASC)";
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
