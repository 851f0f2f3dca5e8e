/*
 * Reads and writes rows of the ca table as Category objects. Every lookup funnels into
 * queryCategories, which builds one select from a three-code details array: an optional filter by
 * id or by name, then an order by clause. Inserts reuse one statement compiled in the constructor;
 * update and delete go through the database's own helpers keyed on _id.
 */
package eu.valriza.tools.myplacegps.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import eu.valriza.tools.myplacegps.tools.AppUtils;

public class CategoryDao
{

    private SQLiteDatabase database;
    private SQLiteStatement insertStatement;

    public CategoryDao(SQLiteDatabase database)
    {
        this.database = database;
        // Compiled once per DAO and reused by every insert; only name and date are bound, and _id
        // is left for SQLite to assign.
        this.insertStatement = this.database.compileStatement("insert into ca(ca_name,ca_dti) values (?, ?)");
    }

    // details: [0] sort type, [1] filter type, [2] filter value
    private List<Category> queryCategories(String[] details)
    {
        List<Category> categoryList = new ArrayList<Category>();

        String sqlCommand = "select ca._id, ca.ca_name, ca.ca_dti from ca as ca where ca._id is not null";
        String[] selectionArgs = null;

        // Filter code 01 matches on _id and 02 on the exact name, with the value bound as an
        // argument; with any other code selectionArgs stays null and every row is returned.
        if (details[1].equals("01"))
        {
            selectionArgs = new String[]{
                    details[2]
            };
            sqlCommand += " and ca._id = ?";
        }
        if (details[1].equals("02"))
        {
            selectionArgs = new String[]{
                    details[2]
            };
            sqlCommand += " and ca.ca_name = ?";
        }

        // Sort code 00 orders by id, 01 and 02 by name ascending and descending, 03 and 04 by
        // date; any other code adds no order by clause.
        if (details[0].equals("00"))
            sqlCommand += " order by ca._id ASC";
        if (details[0].equals("01"))
            sqlCommand += " order by ca.ca_name ASC";
        if (details[0].equals("02"))
            sqlCommand += " order by ca.ca_name DESC";
        if (details[0].equals("03"))
            sqlCommand += " order by ca.ca_dti ASC";
        if (details[0].equals("04"))
            sqlCommand += " order by ca.ca_dti DESC";

        Cursor cursor = database.rawQuery(sqlCommand, selectionArgs);

        // moveToFirst is false on an empty result, so the list comes back empty rather than null;
        // position is not read and stays 0.
        if (cursor.moveToFirst())
        {
            do
            {
                Category category = new Category();
                category.setId(cursor.getLong(0));
                category.setName(cursor.getString(1));
                category.setDate(cursor.getLong(2));

                categoryList.add(category);
            }
            while (cursor.moveToNext());
        }
        if (!cursor.isClosed())
        {
            cursor.close();
        }

        return categoryList;
    }


    /**
     * Returns the new row id from executeInsert; clearBindings first drops the values bound by the
     * previous call.
     */
    public long insert(Category category)
    {
        this.insertStatement.clearBindings();
        this.insertStatement.bindString(1, category.getName());
        this.insertStatement.bindLong(2, category.getDate());
        return this.insertStatement.executeInsert();
    }

    /**
     * Returns null unless exactly one row matches; the id goes through AppUtils.longToString and
     * is bound to the _id filter.
     */
    public Category findById(long id)
    {
        List<Category> listCategories = queryCategories(new String[]{
                "00", "01", AppUtils.longToString(id)});
        if (listCategories.size() == 1)
        {
            return listCategories.get(0);
        }
        return null;
    }

    public Category findByName(String name)
    {
        List<Category> listCategories = queryCategories(new String[]{
                "00", "02", name});
        if (listCategories.size() == 1)
        {
            return listCategories.get(0);
        }
        return null;
    }

    public List<Category> query(String[] details)
    {
        return queryCategories(details);
    }

    /**
     * Writes name and date to the row whose _id equals the category id; an id with no row updates
     * nothing.
     */
    public void update(Category category)
    {
        ContentValues values = new ContentValues();
        values.put("ca_name", category.getName());
        values.put("ca_dti", category.getDate());

        this.database.update("ca", values, "_id = ?", new String[]{
                String.valueOf(category.getId())
        });
    }

    /**
     * Ids of 0 or less are skipped, so deleting a never-saved category does nothing.
     */
    public void delete(Category category)
    {
        if (category.getId() > 0) this.database.delete("ca", "_id = ?", new String[]{
                String.valueOf(category.getId())
        });
    }


}
