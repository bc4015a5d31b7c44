package app.calrotor.events.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the events and contact info tables. An upgrade drops both and starts them anew.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "events.db";
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Tables.Events.CREATE);
        db.execSQL(Tables.ContactInfo.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(Tables.DROP + Tables.Events.NAME);
        db.execSQL(Tables.DROP + Tables.ContactInfo.NAME);
        onCreate(db);
    }
}
