/*
 * Opens the app's SQLite database, myplacegpsdb at schema version 1, through SQLiteOpenHelper. On
 * first creation it builds the ca and mp tables, then starts a background CreateTask that fills ca
 * with a localized list of category names in one transaction while a spinner dialog shows, and
 * finally posts a status message to the handler given to the constructor. Foreign key enforcement
 * is switched on in onConfigure for writable connections, and onUpgrade only reruns creation when
 * moving from a version below 1 to 1.
 */
package eu.valriza.tools.myplacegps.database;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import eu.valriza.tools.myplacegps.R;
import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.LocaleHelper;
import eu.valriza.tools.myplacegps.tools.TimeUtils;

public class DbHelper extends SQLiteOpenHelper
{

    private Context context;
    private Handler handler;
    /**
     * Static, so it holds the last task started by any helper instance.
     */
    private static CreateTask createTask = null;

    DbHelper(Context context, Handler messageHandler)
    {
        super(context, "myplacegpsdb", null, 1);
        this.context = context;
        handler = messageHandler;
    }

    /**
     * Puts messageId in what and actionId in arg1, with arg2 always 0; the handler processes it on
     * its own looper's thread.
     */
    private void sendStatus(int messageId, int actionId)
    {
        Message msg = handler.obtainMessage();
        msg.what = messageId;
        msg.arg1 = actionId;
        msg.arg2 = 0;
        handler.sendMessage(msg);
    }

    /**
     * Any exception from creating or starting the task is swallowed, so onCreate still completes,
     * just without seeded categories.
     */
    private void startCreateTask(Context context, SQLiteDatabase database)
    {
        try
        {
            createTask = new CreateTask(context,database);
            createTask.execute();
        }
        catch (Exception e)
        {
        }
    }

    @SuppressLint("NewApi")
    public static void setForeignKeys(SQLiteDatabase database, boolean state)
    {
        if (state)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) database.setForeignKeyConstraintsEnabled(true);
            else database.execSQL("PRAGMA foreign_keys=ON;");
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) database.setForeignKeyConstraintsEnabled(false);
            else database.execSQL("PRAGMA foreign_keys=OFF;");
        }
    }


    /**
     * onConfigure runs on every open before onCreate, onUpgrade or onOpen, so constraints are on
     * for all later statements; read-only connections are skipped.
     */
    @Override
    public void onConfigure(SQLiteDatabase database)
    {
        if (!database.isReadOnly())
        {
            // Enable foreign key constraints
            setForeignKeys(database, true);
        }
    }

    /**
     * ca is created before mp, whose ca_id column references ca(_id).
     */
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        try
        {
            CategoryTable.createTable(database);
            MyPlaceTable.createTable(database);

            // The task runs asynchronously, so onCreate and getWritableDatabase return before the
            // categories are inserted.
            startCreateTask(context,database);
        }
        catch (SQLException e)
        {
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onOpen(SQLiteDatabase database)
    {
        super.onOpen(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Only a move from below 1 to version 1 does anything; both upgrade hooks are empty, so in
        // that case it just reruns onCreate.
        if (oldVersion < 1 && newVersion == 1)
        {
            try
            {
                CategoryTable.upgradeTable(database, oldVersion, newVersion);
                MyPlaceTable.upgradeTable(database, oldVersion, newVersion);
                onCreate(database);
            }
            catch (SQLException e)
            {
            }
            catch (Exception e)
            {
            }
        }
    }


    /**
     * Seeds the category table off the calling thread: onPreExecute shows a non-cancelable
     * spinner, doInBackground inserts the names, onProgressUpdate rewrites the dialog text and
     * onPostExecute dismisses it.
     */
    public class CreateTask extends AsyncTask<Void, Integer, Void>
    {
        private Context context;
        private SQLiteDatabase database;
        private ProgressDialog progressDialog = null;

        public CreateTask(Context context, SQLiteDatabase database)
        {
            super();
            this.context = context;
            this.database = database;
        }

        /**
         * Dismisses the dialog if it is still showing; a null dialog, left by a failed
         * onPreExecute, throws and is ignored.
         */
        protected void finish(Void result)
        {
            try
            {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                isCancelled();
            }
            catch (Exception e)
            {
            }
        }

        protected Void populateCategories(Void... params)
        {
            try
            {
                publishProgress(0);

                CategoryDao categoryDao = new CategoryDao(database);
                String[] categoryNamesEn = context.getResources().getStringArray(R.array.array_categories_en);
                String[] categoryNames = context.getResources().getStringArray(R.array.array_categories_pl);
                // Polish names are used when the resolved language is pl, otherwise the English
                // array; array order sets the position counter, starting at 1.
                if (!LocaleHelper.resolveLanguage(context,"1").equals("pl")) categoryNames = categoryNamesEn;

                long i = 1;
                // All inserts share one transaction: a failed insert throws before
                // setTransactionSuccessful, so endTransaction rolls every name back and the status
                // message is not sent.
                database.beginTransaction();
                try
                {
                    for (String categoryName : categoryNames)
                    {
                        categoryDao.insert(new Category(0, categoryName, TimeUtils.nowMillis(),i));
                        i++;
                    }
                    database.setTransactionSuccessful();
                }
                finally
                {
                    database.endTransaction();
                }

                publishProgress(100);
                sendStatus(102,1);
            }
            catch (SQLException e)
            {
            }
            catch (Exception e)
            {
            }

            return null;

        }


        /**
         * Clamps the percent to 0..100, so 150 shows as 100 and -5 as 0, before building the
         * message from the d_create_db string.
         */
        protected void updateProgress(Integer... progress)
        {
            super.onProgressUpdate(progress);
            try
            {
                int value = progress[0];
                if (value < 0) value = 0;
                if (value > 100) value = 100;
                progressDialog.setMessage(context.getResources().getString(R.string.d_create_db) + " " + AppUtils.intToString(value) + "%...");
                progressDialog.setProgress(value);
            }
            catch (Exception e)
            {
            }
        }

        /**
         * Runs on the thread that called execute, before the background work; setCancelable(false)
         * keeps a back press from dismissing the dialog while inserts run.
         */
        @Override
        protected void onPreExecute()
        {
            try
            {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            catch (Exception e)
            {
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return populateCategories(params);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            finish(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            updateProgress(progress);
        }
    }


}
