package io.desarrollar.basebuilder.orm;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's on-device database (Room). It holds the push notifications received by
 * FirebaseNotificationService, which the notification centre lists next to the Firestore ones.
 * Main-thread queries are allowed, since the notification centre reads the few rows directly.
 */
@Database(entities = {LocalNotification.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Version 1 with no migrations: changing LocalNotification's columns needs a higher version
    // and a migration, or Room refuses to open existing databases.
    private static final String DATABASE_NAME = "basebuilder_database";
    // volatile so a thread that sees a non-null instance also sees it fully built, which the
    // double-checked lock below relies on.
    private static volatile AppDatabase instance;

    public abstract LocalNotificationDAO localNotificationDAO();

    /**
     * Lazily builds the single instance on the application context.
     */
    public static AppDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context keeps the database from holding on to an Activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
