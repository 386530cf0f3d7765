package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for LitePal's entry point (org.litepal.android:core, not served here): opens the database the
 * DataSupport models are kept in.
 */
public class LitePal {
    private static SQLiteDatabase database;

    public static void initialize(Context context) {
        // The file name is fixed here, while LitePal takes it from its litepal.xml configuration.
        database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }
}
