/*
 * Plain holder for one home-list row's five strings, stored as given; BooksAdapter shows book_name
 * and compares book_id with the download in progress.
 */
package com.soldavex.booksapp.models;

/**
 * A row of the home list. book_url is the download path, relative to GlobalVariable.BASE_URL;
 * url is the web preview page the reader falls back to.
 */
public class BookModel {
    public String book_id, book_name, tag, book_url, url;

    public BookModel(String book_id, String book_name, String tag, String book_url, String url) {
        this.book_id = book_id;
        this.book_name = book_name;
        this.tag = tag;
        this.book_url = book_url;
        this.url = url;
    }
}
