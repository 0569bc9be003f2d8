/*
 * Process-wide static state: constants for intent extras and preference keys, the book chosen for
 * DownloadService, download flags, and one lazily built Room database. Because all of it is
 * static, it outlives any one activity and any one test in the same process.
 */
package com.soldavex.booksapp.global;

import android.content.Context;

import androidx.room.Room;

import com.soldavex.booksapp.database.AppDatabase;

/**
 * State shared by the home list, the download service and the reader: the intent extra and
 * preference keys, the book last tapped, the download in progress and the bookmark database.
 */
public class GlobalVariable {
    // Intent extras from the home list to the reader.
    public static final String BOOK_ID_ = "book_id";
    public static final String BOOK_NAME_ = "book_name";
    public static final String BOOK_TAG_ = "book_tag";
    public static final String BOOK_URL_ = "book_url";
    public static final String TOOLBAR_TITLE_ = "toolbar_title";
    public static final String BOOK_PAGE_ = "book_page";

    // Keys of the last-read book that the reader saves and the home's last-read button reads.
    public static final String BOOK_ID_Prefs = "last_book_id";
    public static final String BOOK_NAME_Prefs = "last_book_name";
    public static final String BOOK_TAG_Prefs = "last_book_tag";
    public static final String BOOK_URL_Prefs = "last_book_url";
    public static final String BOOK_PAGE_Prefs = "last_book_page";
    public static final String Toolbar_Title_Prefs = "last_toolbar_title";

    // Names of the two store rows at the end of the home list.
    public static final String MORE_ISLAMIC_APPS = "More Islamic Apps";
    public static final String MORE_ISLAMIC_APPS2 = "More Islamic Books";
    public static final String EMPTY_URL = "";

    /** The download server; a book's download path is relative to it. */
    public static String BASE_URL = "https://drive.google.com/";

    /**
     * Filled by the reader when it opens a book; the tests expect {9, 10} for book 3.
     */
    public static int[] pages;
    /**
     * DownloadService builds its URL from BOOK_URL and its file name from BOOK_TAG, so both must
     * be set before the service starts.
     */
    public static String BOOK_NAME = "", BOOK_TAG = "", BOOK_URL = "";
    /**
     * "-1" means no download is in progress; BooksAdapter marks the row whose book_id equals this
     * value.
     */
    public static String downloadFileID = "-1";
    /**
     * True only while DownloadService.onHandleIntent runs; its finally block clears it even when
     * the download fails.
     */
    public static boolean isIntentServiceRunning = false;
    public static boolean isLastRead = false;

    private static AppDatabase database;

    /**
     * synchronized so that two first calls cannot build two databases. The application context
     * keeps the instance from holding an activity. allowMainThreadQueries lets DaoClass calls run
     * on the UI thread, as the reader and tests do.
     */
    public static synchronized AppDatabase getDatabase(Context context) {
        if (database == null) {
            database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "bookmarks.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return database;
    }
}
