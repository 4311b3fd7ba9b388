package io.desarrollar.basebuilder.orm;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Access to the stored push notifications.
 */
@Dao
public interface LocalNotificationDAO {

    /**
     * Leave id at 0 so the database assigns the next one.
     */
    @Insert
    void insertNotification(LocalNotification notification);

    /**
     * Newest first by the time the push was received; rows received in the same millisecond keep
     * their insertion order, newest first.
     */
    @Query("SELECT * FROM local_notifications ORDER BY received_timestamp DESC, id DESC")
    List<LocalNotification> getAllNotifications();

    /**
     * Update and delete match rows by primary key, so the object must carry the id read from the
     * table.
     */
    @Update
    void updateNotification(LocalNotification notification);

    @Delete
    void deleteNotification(LocalNotification notification);
}
