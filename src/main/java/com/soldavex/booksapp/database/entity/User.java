package com.soldavex.booksapp.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A bookmarked book. */
@Entity(tableName = "bookmarks")
public class User {
    /**
     * When this is left at 0, Room assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Not unique. DaoClass finds and deletes bookmarks by this column, which is named after the
     * field.
     */
    private int bookID;
    private String name, tag, url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBookID() {
        return bookID;
    }

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
