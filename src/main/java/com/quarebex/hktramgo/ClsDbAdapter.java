/*
 * Puts a prebuilt SQLite database, bundled as an asset, at a fixed device path and answers tram
 * stop queries against it. Calling open() builds a DatabaseHelper, whose constructor copies the
 * asset when the file is missing or recopies it when the file's stored version differs from
 * DATABASE_VERSION; the helper then hands back the database handle that all fetch methods share.
 * The required order is constructor, open(), any fetch calls, then close().
 */
package com.quarebex.hktramgo;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClsDbAdapter {
    /**
     * CONST Declarations
     */
    private static final String TAG = "HKTramGo";
    public static final String DB_Default = "**##**==";

    /**
     * Specific for TRAM GO
     * Start
     */
    private static final String DB_NAME = "hktramgo.db";
    /**
     * Compared with the version stored inside the on-device file. Raising this value makes the
     * next open() delete that file and copy the bundled asset in its place.
     */
    private static final int DATABASE_VERSION = 4;

    public static final String DB_TABLE_Stop = "stop_tram";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_StopSeq = "STOP_SEQ";
    public static final String KEY_StopID = "STOP_ID";
    public static final String KEY_CODE = "CODE";
    public static final String KEY_DIRECTION = "DIRECTION";
    public static final String KEY_StopName = "STOP_NAME";

    /**
     * Among these, only C and D appear in the shown query: fetchRcdStopByDir returns LNG minus C
     * and LAT plus D.
     */
    public static final String KEY_A = "A";
    public static final String KEY_B = "B";
    public static final String KEY_C = "C";
    public static final String KEY_D = "D";
    public static final String KEY_E = "E";

    public static final String KEY_CoorLAT = "LAT";
    public static final String KEY_CoorLNG = "LNG";
    public static final String KEY_Bearing = "BEARING";
    /**
     * Specific for TRAM GO
     * End
     */

    private Context mCtx = null;
    /**
     * Both stay null until open() runs, so any fetch method or close() called before open() throws
     * NullPointerException.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * The copy and version check run in the constructor, before SQLiteOpenHelper opens anything,
     * so the helper always opens a file that already has the bundled tables.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private Context mycontext;
        public SQLiteDatabase  myDataBase;

        DatabaseHelper(Context context) throws IOException {
            super(context, getdbPath(), null, DATABASE_VERSION);
            mycontext = context;

            // When the file exists, it is opened directly only to read its stored version. It is
            // closed on both branches so the helper can reopen it later.
            boolean dbexist = checkdatabase();
            if (dbexist) {
                opendatabase();
                // Replace the database with the bundled copy when its version differs
                if (myDataBase.getVersion() != DATABASE_VERSION) {
                    myDataBase.close();
                    mycontext.deleteDatabase( getdbPath() );
                    createdatabase();
                } else {
                    myDataBase.close();
                }
            }
            else
            {
                System.out.println("Database doesn't exist");

                createdatabase();
            }
        }

        /**
         * Only logs, because the tables come from the copied asset and are never created here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "onCreate");
        }

        private void defaultUpgrade(SQLiteDatabase db) {
            Log.i(TAG, "Doing default database upgrade (drop and create tables)");
        }

        /**
         * Only logs; a version change is handled in the constructor by replacing the whole file,
         * not by migrating it.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Downgrading database from version " + oldVersion + " to "
                    + newVersion);
        }

        /**
         * Opening and closing through the helper first makes an empty database file at the path,
         * which the copy then overwrites. An IOException during the copy is rethrown as an Error,
         * so callers catching IOException will not see it.
         */
        public void createdatabase() throws IOException
        {
            this.getReadableDatabase();
            this.close();
            try {
                copydatabase();
            }
            catch (IOException e)
            {
                throw new Error("Error copying database");
            }
        }

        /**
         * Only tests whether a file exists at the path. An empty or damaged file still counts as
         * present and skips the copy.
         */
        private boolean checkdatabase() {
            boolean checkdb = false;
            try
            {
                String myPath = getdbPath();
                File dbfile = new File(myPath);
                checkdb = dbfile.exists();
            }
            catch(SQLiteException e) {
                System.out.println("Database doesn't exist");
            }
            return checkdb;
        }

        // Copy the bundled database from the assets to the database path
        private void copydatabase() throws IOException
        {
            InputStream myinput = mycontext.getAssets().open(DB_NAME);
            String outfilename = getdbPath();
            OutputStream myoutput = new FileOutputStream(outfilename);
            byte[] buffer = new byte[1024];
            int length;

            // Copies in chunks of up to 1024 bytes until read returns -1 or 0.
            while ( (length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }
            myoutput.flush();
            myoutput.close();
            myinput.close();
        }

        /**
         * Bypasses the helper and stores the handle in myDataBase; the constructor uses it only to
         * read the version.
         */
        public void opendatabase() throws SQLException {
            myDataBase = SQLiteDatabase.openDatabase(getdbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }

        /**
         * The path is absolute and built from the package name, so it must change if the package
         * does.
         */
        private static String getdbPath() {
            return "/data/data/com.quarebex.hktramgo/databases/" + DB_NAME;
        }
    }

    public ClsDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database, copying the bundled database first when needed.
     *
     * @return this (self reference, allowing this to be chained in an
     *		initialisation call)
     */
    public ClsDbAdapter open() throws SQLException, IOException {
        // Because the helper is rebuilt here, every open() repeats the existence and version check
        // and may recopy the asset.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getReadableDatabase();
        return this;
    }

    /**
     * Closing the helper also closes the mDb handle that open() obtained.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Start - Specific function for TRAM GO
     */

    public Cursor fetchRcdStopByDir(long numResultLimit, String iDirection) throws SQLException {
        // Returns the stop rows ordered by STOP_SEQ. The caller owns the returned cursor and must
        // close it.
        Cursor mCursor = null;

        String sSqlStr = " FROM " + DB_TABLE_Stop;
        String sSqlWhere = "";

        //Direction
        if (!iDirection.isEmpty()) {
            sSqlWhere = sSqlWhere.concat(" WHERE " + KEY_DIRECTION + " in (" + iDirection + ")");
        }

        // The name column is STOP_NAME plus the language suffix, aliased back to STOP_NAME so
        // readers use one column name for every language. For example, LNG 114.20 with C 0.01
        // comes back as 114.19. A negative limit adds no LIMIT clause, while 0 gives LIMIT 0 and
        // an empty cursor.
        sSqlStr = "SELECT " + ClsDbAdapter.KEY_StopID + "," +
                ClsDbAdapter.KEY_CODE + "," +
                ClsDbAdapter.KEY_DIRECTION + "," +
                ClsDbAdapter.KEY_StopSeq + "," +
                ClsDbAdapter.KEY_StopName + ModCommon.getPrefLang_DBSuffix() + " as " + ClsDbAdapter.KEY_StopName +
                ",(" + ClsDbAdapter.KEY_CoorLNG + "-" + ClsDbAdapter.KEY_C + ") as " + ClsDbAdapter.KEY_CoorLNG +
                ",(" + ClsDbAdapter.KEY_CoorLAT + "+" + ClsDbAdapter.KEY_D + ") as " + ClsDbAdapter.KEY_CoorLAT + "," +
                ClsDbAdapter.KEY_Bearing +
                sSqlStr + sSqlWhere +
                " ORDER BY " + ClsDbAdapter.KEY_StopSeq + " ASC" +
                (numResultLimit >= 0 ? " LIMIT " + String.valueOf(numResultLimit) : "");
        mCursor = mDb.rawQuery(sSqlStr, null);

        if (mCursor != null) {
            // Puts the cursor on the first row; with no rows, moveToFirst returns false and reads
            // will fail.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * end - Specific function for TRAM GO
     */

    public int fetchRcdCount(String iTable) throws SQLException {
        // iTable is joined into the SQL unquoted, so it must be a plain table name. This cursor is
        // closed here, unlike the one from fetchRcdStopByDir.
        int numRecords = 0;
        Cursor mcount = null;

        String mstr = "SELECT count(*) as numrcd FROM " + iTable;
        mcount = mDb.rawQuery(mstr, null);

        if (mcount != null) {
            mcount.moveToFirst();
            // The count is read as text and parsed with Integer.valueOf; it is never read as an
            // int column.
            String colContent = mcount.getString(mcount.getColumnIndexOrThrow("numrcd"));
            numRecords = Integer.valueOf(colContent);
            mcount.close();
        }
        return numRecords;
    }
}
