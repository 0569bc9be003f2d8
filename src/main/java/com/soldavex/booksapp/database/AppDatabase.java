/*
 * Room database with the single bookmarks table from User; daoClass gives its queries.
 */
package com.soldavex.booksapp.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.soldavex.booksapp.database.entity.User;

@Database(entities = {User.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract DaoClass daoClass();
}
