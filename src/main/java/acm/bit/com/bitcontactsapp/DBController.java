/*
 * Keeps the app's local SQLite cache of departments and contacts, in a database file at schema
 * version 2 with two tables keyed on all their columns. MainActivity writes rows one at a time
 * through insertdept and insertcontacts as server data arrives. It then reads them back as
 * deptClass and contactsClass lists for the spinner, the full list, a single department and a name
 * search. Each read walks a cursor over columns in the order the CREATE TABLE statements fix (id
 * then code, or id, staff, phone) and closes it. onUpgrade and deleterecords both drop and rebuild
 * the tables, leaving them empty.
 */
package acm.bit.com.bitcontactsapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBController extends SQLiteOpenHelper {

    private static final String TAG = "error:";
    /**
     * Shared instance handed out by getInstance; created on the first call and reused for the rest
     * of the process.
     */
    private static DBController sInstance;


    /**
     * Synchronized so two threads calling at once cannot each build a separate helper; the first
     * caller's context decides which application context is held.
     */
    public static synchronized DBController getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DBController(context.getApplicationContext());
        }

        return sInstance;
    }

    public DBController(Context applicationcontext) {
        // SQLiteOpenHelper compares version 2 with the version stored in the file: an older file
        // triggers onUpgrade, and a missing file triggers onCreate.
        super(applicationcontext, "bitco.db", null, 2);
    }


    @Override
    public void onCreate(SQLiteDatabase db)
        {
            // The key spans both columns, so the same id may appear with different codes, and only
            // an exact (id, code) repeat is rejected.
            String query1="CREATE TABLE IF NOT EXISTS dept ( id INTEGER, code TEXT, CONSTRAINT d_pk PRIMARY KEY (id,code))";
            db.execSQL(query1);
            System.out.println("create dept");
            // The id column holds the contact's department id, which getsingledeptcont filters on;
            // the key over all three columns lets one person appear once per distinct phone.
            String query2="CREATE TABLE IF NOT EXISTS contacts ( id INTEGER, staff TEXT, phone TEXT, CONSTRAINT cn_pk PRIMARY KEY (id,staff,phone))";
            db.execSQL(query2);
            System.out.println("create contacts");
        }

    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version)
    {
        // Any version change discards the cached rows rather than migrating them; both tables come
        // back empty through onCreate, and MainActivity refills them from the server when it finds
        // either table empty.
        String query="DROP TABLE IF EXISTS dept";
        database.execSQL(query);
        System.out.println("dropp onupgrade dept");

        String query3="DROP TABLE IF EXISTS contacts";
        database.execSQL(query3);
        System.out.println("dropp onupgrade contacts");
        onCreate(database);
    }
    public void deleterecords()
    {
        // Same drop-and-recreate steps as onUpgrade, but run on demand against the writable
        // database.
        SQLiteDatabase database = this.getWritableDatabase();
        String query="DROP TABLE IF EXISTS dept";
        database.execSQL(query);
        System.out.println("dropp delete records dept");

        String query3="DROP TABLE IF EXISTS contacts";
        database.execSQL(query3);
        System.out.println("dropp delete records contacts");
        onCreate(database);
    }

    public void insertdept(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Each insert gets its own transaction: endTransaction commits only if
        // setTransactionSuccessful was reached, so a thrown exception leaves the table unchanged
        // and is only logged.
        database.beginTransaction();

        try {
            // OR IGNORE turns a repeated (id, code) pair into a silent no-op, so syncing the same
            // departments twice adds no duplicates. The id arrives as a string, and INTEGER column
            // affinity stores a numeric string such as "-1" as the integer -1, which getInt later
            // reads back.
            database.execSQL("INSERT OR IGNORE into dept (id, code) values (?,?)",
                    new Object[]{queryValues.get("id"), queryValues.get("code")});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to insert dept table");
        } finally {
            database.endTransaction();
        }

    }

    public void insertcontacts(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();

        try {
            // OR IGNORE skips duplicate (id, staff, phone) rows, so a refresh can resend every
            // contact and only the new ones are added.
            database.execSQL("INSERT OR IGNORE into contacts (id, staff, phone) values (?,?,?)",
                    new Object[]{queryValues.get("id"), queryValues.get("staff"), queryValues.get("phone")});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to insert dept table");
        } finally {
            database.endTransaction();
        }

    }

    //search by inputtext
    public List<contactsClass> searchByInputText(String inputText) throws SQLException {

        SQLiteDatabase db = this.getReadableDatabase();

        List<contactsClass> contlist = new ArrayList<contactsClass>();

        String query = "SELECT * from contacts where staff like ? COLLATE NOCASE";

        // The input is wrapped in % on both sides and bound as a parameter, so it matches anywhere
        // in the staff name, ignoring ASCII case: input "ab" matches staff "xABy" and "Abc".
        Cursor cursor = db.rawQuery(query, new String[]{"%" + inputText + "%"});

        System.out.println( "cursor count " + cursor.getCount());
        // Unlike the other readers, this one returns null rather than an empty list when nothing
        // matches; MainActivity tests for null to clear the list instead of loading it.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {

                contactsClass contobj = new contactsClass();

                contobj.setId(cursor.getInt(0));
                contobj.setStaff(cursor.getString(1));
                contobj.setPhone(cursor.getString(2));

                contlist.add(contobj);

            } while (cursor.moveToNext());
        }
        else
            contlist = null;

        cursor.close();
        return contlist;
    }

    public List<deptClass> getAlldept(){

        SQLiteDatabase db = this.getReadableDatabase();

        List<deptClass> deptlist = new ArrayList<deptClass>();

        String selectQuery = "SELECT  * FROM dept";

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            // moveToFirst returns false on an empty table, which leaves an empty list rather than
            // null.
            if (cursor.moveToFirst()) {
                do {

                    deptClass deptobj = new deptClass();

                    deptobj.setId(cursor.getInt(0));
                    deptobj.setCode(cursor.getString(1));

                    deptlist.add(deptobj);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A read error is logged, and the rows collected before it are still returned.
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return deptlist;
    }

    public List<contactsClass> getAllcont(){

        SQLiteDatabase db = this.getReadableDatabase();

        List<contactsClass> contlist = new ArrayList<contactsClass>();

        String selectQuery = "SELECT  * FROM contacts";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Returns an empty list for an empty table; MainActivity's onCreate uses that size to
        // decide whether to download data.
        if (cursor.moveToFirst()) {
            do {

                contactsClass contobj = new contactsClass();

                contobj.setId(cursor.getInt(0));
                contobj.setStaff(cursor.getString(1));
                contobj.setPhone(cursor.getString(2));

                contlist.add(contobj);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return contlist;
    }

    public List<contactsClass> getsingledeptcont(int deptid)
    {

        List<contactsClass> contlist= new ArrayList<contactsClass>();

        // The int is appended directly into the SQL: deptid 3 gives WHERE id=3, which returns
        // every contact stored under department 3.
        String selectQuery = "SELECT  * FROM contacts WHERE id="+deptid ;

        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                contactsClass contobj = new contactsClass();

                contobj.setId(cursor.getInt(0));
                contobj.setStaff(cursor.getString(1));
                contobj.setPhone(cursor.getString(2));

                contlist.add(contobj);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return contlist;
    }


}
