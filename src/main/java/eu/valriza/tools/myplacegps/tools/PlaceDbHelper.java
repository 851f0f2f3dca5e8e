/*
 * Static wrappers over the application's PlaceStore that catch database errors and report them
 * through return values. The insert returns 0 and the lookups return null on failure, while the
 * deletes return "" on success and the exception message otherwise. Each call fetches the store
 * through TMApplication.getDatabase, so initDatabase must run first; if it has not, the resulting
 * NullPointerException is caught like any other error.
 */
package eu.valriza.tools.myplacegps.tools;

import android.database.sqlite.SQLiteException;

import java.util.List;

import eu.valriza.tools.myplacegps.database.Category;
import eu.valriza.tools.myplacegps.database.MyPlace;
import eu.valriza.tools.myplacegps.database.PlaceStore;

public class PlaceDbHelper {

    /**
     * A null place returns 0 without touching the database; otherwise this returns whatever
     * saveMyPlace returns, or 0 on an error.
     */
    public static long insertPlace(TMApplication app, MyPlace myplace) {
        long result = 0l;
        if (myplace != null) {
            try {
                PlaceStore dataSource = app.getDatabase();
                result = dataSource.saveMyPlace(myplace);
            } catch (SQLiteException tx) {
                // do nothing
            } catch (Exception e) {
                // do nothing
            }
        }
        return result;
    }

    /**
     * A null place also returns "", the same value as a successful delete.
     */
    public static String deletePlace(TMApplication app, MyPlace myplace) {
        String result = "";
        if (myplace != null) {
            try {
                PlaceStore dataSource = app.getDatabase();
                dataSource.deleteMyPlace(myplace);
            } catch (SQLiteException tx) {
                // getMessage can be null, which is different from both "" and an actual message.
                result = tx.getMessage();
            } catch (Exception e) {
                result = e.getMessage();
            }
        }
        return result;
    }

    public static String deleteCategory(TMApplication app, Category category) {
        String result = "";
        if (category != null) {
            try {
                PlaceStore dataSource = app.getDatabase();
                dataSource.deleteCategory(category);
            } catch (SQLiteException tx) {
                result = tx.getMessage();
            } catch (Exception e) {
                result = e.getMessage();
            }
        }
        return result;
    }

    /**
     * Returns whatever getMyPlaceByName gives, or null on any error.
     */
    public static MyPlace findPlaceByName(TMApplication app, String myplaceName) {
        MyPlace result = null;
        try {
            PlaceStore dataSource = app.getDatabase();
            result = dataSource.getMyPlaceByName(myplaceName);
        } catch (SQLiteException tx) {
            // do nothing
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    public static MyPlace findPlaceById(TMApplication app, long id) {
        MyPlace result = null;
        try {
            PlaceStore dataSource = app.getDatabase();
            result = dataSource.getMyPlace(id);
        } catch (SQLiteException tx) {
            // do nothing
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    /**
     * Code "01" with the category id selects the places to delete. The return follows the same ""
     * or message rule as deletePlace.
     */
    public static String deleteByCategory(TMApplication app, long id) {
        String result = "";
        try {
            PlaceStore dataSource = app.getDatabase();
            dataSource.deleteMyPlaces(new String[]{"01", AppUtils.longToString(id)});
        } catch (SQLiteException tx) {
            result = tx.getMessage();
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;
    }

    /**
     * Codes "00" (sort by _id) and "03" (filter by ca_id) follow the layout PlaceDao.query reads.
     * On an error this returns null, not an empty list.
     */
    public static List<MyPlace> findPlacesByCategory(TMApplication app, long id) {
        List<MyPlace> result = null;
        try {
            PlaceStore dataSource = app.getDatabase();
            result = dataSource.listMyPlaces(new String[]{"00", "03", AppUtils.longToString(id)});
        } catch (SQLiteException tx) {
            // do nothing
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }


}
