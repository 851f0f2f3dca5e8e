/*
 * Implements PlaceStore on one writable SQLite connection opened through DbHelper, handing
 * category calls to CategoryDao and place calls to PlaceDao. Construction opens the database,
 * which runs DbHelper's creation on first use, then turns off case-sensitive LIKE before the DAOs
 * are built.
 */
package eu.valriza.tools.myplacegps.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.List;

public class SqlPlaceStore implements PlaceStore
{

    private CategoryDao categoryDao;
    private PlaceDao myPlaceDao;
    private SQLiteDatabase database;
    private Context context = null;

    /**
     * If opening fails the exception is swallowed and the DAO fields stay null, so later calls
     * throw NullPointerException.
     */
    public SqlPlaceStore(Context context, Handler messageHandler)
    {
        try
        {
            this.context = context;
            DbHelper helper = new DbHelper(this.context,messageHandler);
            database = helper.getWritableDatabase();
            // With case_sensitive_like off, LIKE ignores ASCII case for statements on this
            // connection.
            database.execSQL("PRAGMA case_sensitive_like=OFF");
            categoryDao = new CategoryDao(database);
            myPlaceDao = new PlaceDao(database);
        }
        catch (SQLException e)
        {
        }
        catch (Exception e)
        {
        }
    }

    /**
     * An id of 0 inserts and returns the new row id; any other id updates that row and returns 0,
     * so the result is not the id after an update.
     */
    @Override
    public long saveCategory(Category category)
    {
        long id = 0;
        if (category.getId() == 0) id = categoryDao.insert(category);
        else categoryDao.update(category);
        return id;
    }

    @Override
    public long saveMyPlace(MyPlace myPlace)
    {
        long id = 0;
        if (myPlace.getId() == 0) id = myPlaceDao.insert(myPlace);
        else myPlaceDao.update(myPlace);
        return id;
    }

    @Override
    public Category getCategory(long id)
    {
        return categoryDao.findById(id);
    }

    @Override
    public Category getCategoryByName(String name)
    {
        return categoryDao.findByName(name);
    }

    @Override
    public List<Category> listCategories(String[] details)
    {
        return categoryDao.query(details);
    }

    @Override
    public MyPlace getMyPlace(long id)
    {
        return myPlaceDao.findById(id);
    }

    @Override
    public MyPlace getMyPlaceByName(String name)
    {
        return myPlaceDao.findByName(name);
    }

    @Override
    public List<MyPlace> listMyPlaces(String[] details)
    {
        return myPlaceDao.query(details);
    }

    @Override
    public void deleteCategory(Category category)
    {
        categoryDao.delete(category);
    }

    @Override
    public void deleteMyPlace(MyPlace myPlace)
    {
        myPlaceDao.delete(myPlace);
    }

    @Override
    public void deleteMyPlaces(String[] details)
    {
        myPlaceDao.deleteWhere(details);
    }



}
