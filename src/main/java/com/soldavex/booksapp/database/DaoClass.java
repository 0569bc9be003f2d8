/*
 * Room queries on the bookmarks table: insert a bookmark, remove every row of a bookID, list all
 * rows, and test whether a bookID has any row.
 */
package com.soldavex.booksapp.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.soldavex.booksapp.database.entity.User;

import java.util.List;

@Dao
public interface DaoClass {
    /**
     * Each call inserts a new row, so adding the same book twice leaves two rows; deleteById
     * removes both.
     */
    @Insert
    void addUser(User user);

    @Query("DELETE FROM bookmarks WHERE bookID = :bookId")
    void deleteById(int bookId);

    @Query("SELECT * FROM bookmarks")
    List<User> getUsers();

    /** True when the book is bookmarked. */
    @Query("SELECT EXISTS(SELECT 1 FROM bookmarks WHERE bookID = :bookId)")
    boolean getUserById(int bookId);
}
