/*
 * Robolectric tests of PdfReaderActivity on a PDF written under the chapter_1 tag, opened with the
 * extras the home list sends for book 3. The helpers open the reader, pick menu items, click views
 * and submit page numbers, idling the main looper so each action takes effect before the asserts.
 * assertShown checks the page index, swipe direction and night mode together, because layout and
 * night-mode changes must keep the page. The tests cover the start page, the missing-file
 * fallback, going to a page, the last-read mark, bookmarks, full screen, sharing, rotation, store
 * links and saving on leave.
 */
package com.soldavex.booksapp;

import static com.soldavex.booksapp.TestSupport.book;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.soldavex.booksapp.activities.HomeActivity;
import com.soldavex.booksapp.activities.PdfReaderActivity;
import com.soldavex.booksapp.global.GlobalVariable;

import islamicbooks.otomankhilafat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PdfReaderActivity> controller;
    private PdfReaderActivity reader;
    private PDFView pdf;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The Room instance is a static singleton shared by all tests, so bookmarks from an
        // earlier test are cleared here.
        GlobalVariable.getDatabase(app).clearAllTables();
        Files.write(book("chapter_1").toPath(), TestSupport.pdf(64));
    }

    /** Opens the reader with the extras that the home list puts in, as it does for book 3. */
    private void open(Integer page) {
        Intent intent = new Intent(app, PdfReaderActivity.class)
                .putExtra(GlobalVariable.BOOK_ID_, "3")
                .putExtra(GlobalVariable.BOOK_NAME_, "Otoman Khilafat সুলতান ওরখান")
                .putExtra(GlobalVariable.BOOK_TAG_, "chapter_1")
                .putExtra(GlobalVariable.BOOK_URL_, "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview")
                .putExtra(GlobalVariable.TOOLBAR_TITLE_, "সুলতান ওরখান");
        // null leaves BOOK_PAGE_ out, to exercise the reader's default page.
        if (page != null) {
            intent.putExtra(GlobalVariable.BOOK_PAGE_, page);
        }
        controller = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup();
        reader = controller.get();
        pdf = reader.findViewById(R.id.pdfView);
        // One second of main-looper time lets the PDF view finish loading and reach its start page
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void select(int itemId) {
        shadowOf(reader).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int viewId) {
        reader.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Entered numbers are 1-based, while PDFView pages are 0-based, so "2" shows page 1.
     * onEditorAction with IME_ACTION_SEARCH submits the field the same way the keyboard's search
     * key does.
     */
    private void goToPage(String page) {
        EditText search = reader.findViewById(R.id.search);
        search.setText(page);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Drawables loaded from the same resource share a ConstantState, so comparing ConstantStates
     * tells which icon the item shows.
     */
    private boolean iconIs(int itemId, int drawableId) {
        Drawable icon = ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().findItem(itemId).getIcon();
        return icon.getConstantState().equals(ContextCompat.getDrawable(reader, drawableId).getConstantState());
    }

    private void assertShown(int page, boolean horizontal, boolean night) {
        assertEquals(page, pdf.getCurrentPage());
        assertEquals(horizontal, pdf.isSwipeHorizontal());
        assertEquals(night, pdf.isNightMode());
    }

    @Test
    public void opensTheBooksPageSetAtTheGivenPage() {
        open(1);
        // The reader fills GlobalVariable.pages for this book, and the view holds two pages. Page
        // 1 opens horizontal in day mode.
        assertArrayEquals(new int[]{9, 10}, GlobalVariable.pages);
        assertEquals(2, pdf.getPageCount());
        assertShown(1, true, false);
        assertEquals(View.VISIBLE, pdf.getVisibility());
        // Once loaded, the spinner and the not-found layout are hidden.
        assertEquals(View.GONE, reader.findViewById(R.id.spin_kit).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.not_found_layout).getVisibility());
    }

    @Test
    public void missingBookShowsPreviewThenRefreshAndBackGoHome() throws Exception {
        // With the file gone, the reader shows the not-found layout and loads the book's preview
        // URL in the web view.
        assertTrue(book("chapter_1").delete());
        // An empty file in the cache dir, which refresh must delete.
        File cached = new File(app.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        open(null);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.not_found_layout).getVisibility());
        assertEquals(View.GONE, pdf.getVisibility());
        assertEquals("https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview",
                shadowOf((android.webkit.WebView) reader.findViewById(R.id.webview)).getLastLoadedUrl());

        click(R.id.refresh);
        assertFalse(cached.exists());
        // refresh replaces itself with the back button.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.back).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.refresh).getVisibility());

        click(R.id.back);
        // back both starts HomeActivity and finishes the reader.
        assertEquals(HomeActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void goToPageOpensItInTheLayoutShown() {
        open(null);
        select(R.id.search);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.search_bar).getVisibility());
        goToPage("2");
        assertShown(1, true, false);
        assertEquals(View.GONE, reader.findViewById(R.id.search_bar).getVisibility());
        // A successful jump hides the search bar and clears the field.
        assertEquals("", ((EditText) reader.findViewById(R.id.search)).getText().toString());

        // In vertical mode, "1" gives index 0 and the layout stays vertical. An empty entry shows
        // a toast and leaves the page unchanged.
        select(R.id.vertical_horizontal);
        goToPage("1");
        assertShown(0, false, false);
        goToPage("");
        assertEquals("Please enter search page number", ShadowToast.getTextOfLatestToast());
        assertShown(0, false, false);
    }

    @Test
    public void layoutItemAndNightModeKeepThePage() {
        open(1);
        // The horizontal layout shows the swap-vertical icon, and the icon flips with each toggle.
        assertTrue(iconIs(R.id.vertical_horizontal, R.drawable.ic_swap_vert_black_24dp));
        select(R.id.vertical_horizontal);
        assertShown(1, false, false);
        assertTrue(iconIs(R.id.vertical_horizontal, R.drawable.ic_swap_horiz_black_24dp));
        select(R.id.vertical_horizontal);
        assertShown(1, true, false);

        // Night-mode clicks and layout toggles each keep page 1, and each leaves the other setting
        // as it was.
        click(R.id.night_mode_on);
        assertShown(1, true, true);
        select(R.id.vertical_horizontal);
        assertShown(1, false, true);
        click(R.id.night_mode_off);
        assertShown(1, false, false);
    }

    @Test
    public void lastReadMarkReopensInTheLayoutShown() {
        open(null);
        goToPage("2");
        click(R.id.last_read_mark);
        // The mark stores the 0-based page under PdfReaderActivity.page in the reader's
        // mypreference file.
        assertEquals(1, reader.getSharedPreferences(PdfReaderActivity.mypreference, Context.MODE_PRIVATE).getInt(PdfReaderActivity.page, -1));

        goToPage("1");
        // Opening the mark returns to page 1 from page 0, and a later layout toggle keeps it
        // there.
        click(R.id.last_read_open);
        assertShown(1, true, false);
        select(R.id.vertical_horizontal);
        assertShown(1, false, false);
    }

    @Test
    public void bookmarkItemSavesAndRemovesTheBook() {
        open(null);
        // The outlined icon means the book is not bookmarked; selecting the item adds one row and
        // fills the icon.
        assertTrue(iconIs(R.id.bookmark, R.drawable.ic_baseline_bookmark_border_24));
        select(R.id.bookmark);
        assertEquals(app.getString(R.string.book_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(iconIs(R.id.bookmark, R.drawable.ic_baseline_bookmark_24));
        assertEquals(1, GlobalVariable.getDatabase(app).daoClass().getUsers().size());

        // Reopening reads the bookmark back from the database, so the icon starts filled;
        // selecting again deletes the row.
        open(null);
        assertTrue(iconIs(R.id.bookmark, R.drawable.ic_baseline_bookmark_24));
        select(R.id.bookmark);
        assertEquals(app.getString(R.string.book_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(iconIs(R.id.bookmark, R.drawable.ic_baseline_bookmark_border_24));
        assertTrue(GlobalVariable.getDatabase(app).daoClass().getUsers().isEmpty());
    }

    @Test
    public void fullScreenAndPageTapsHideAndShowTheToolbar() {
        open(null);
        click(R.id.full_screen);
        assertFalse(reader.getSupportActionBar().isShowing());
        click(R.id.exit_full_screen);
        assertTrue(reader.getSupportActionBar().isShowing());

        // From a shown toolbar, two page taps leave it hidden and a third shows it again.
        click(R.id.pdfView);
        click(R.id.pdfView);
        assertFalse(reader.getSupportActionBar().isShowing());
        click(R.id.pdfView);
        assertTrue(reader.getSupportActionBar().isShowing());
    }

    @Test
    public void shareSavesTheScreenAndSendsItWithTheLink() throws Exception {
        open(null);
        click(R.id.share_fab);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.share_app_layout).getVisibility());
        assertEquals(app.getString(R.string.app_name), ((TextView) reader.findViewById(R.id.book_name)).getText().toString());
        // After 100 ms the screen capture has been saved and the chooser started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Publisher", send.getStringExtra(Intent.EXTRA_TEXT));
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(reader.getExternalFilesDir(null), shared.getParentFile());
        // The file name is a timestamp, year-month-day_hour-minute-second, in the app's external
        // files dir.
        assertTrue(shared.getName(), shared.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        byte[] image = Files.readAllBytes(shared.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the capture was written as JPEG.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
        assertTrue(reader.getSupportActionBar().isShowing());
        // After sharing, the toolbar, menu, share button and ad view come back, and the share
        // layout hides again.
        for (int id : new int[]{R.id.fab_menu, R.id.share_fab, R.id.adView}) {
            assertEquals(View.VISIBLE, reader.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, reader.findViewById(R.id.share_app_layout).getVisibility());
    }

    @Test
    public void rotateAndStoreItems() {
        open(null);
        // Each select toggles between landscape and portrait.
        select(R.id.screen_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        select(R.id.screen_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());

        select(R.id.more_apps);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Publisher", shadowOf(reader).getNextStartedActivity().getDataString());
        select(R.id.rate);
        // Rate opens the market page of the app's own package.
        assertEquals("market://details?id=islamicbooks.otomankhilafat", shadowOf(reader).getNextStartedActivity().getDataString());
    }

    @Test
    public void leavingSavesTheBookAndPageForTheHomeList() {
        open(1);
        // Pausing writes the book id, page and toolbar title to the preferences that the home
        // list's last-read button reads.
        controller.pause();
        SharedPreferences saved = app.getSharedPreferences("", Context.MODE_PRIVATE);
        assertEquals("3", saved.getString(GlobalVariable.BOOK_ID_Prefs, ""));
        assertEquals(1, saved.getInt(GlobalVariable.BOOK_PAGE_Prefs, -1));
        assertEquals("সুলতান ওরখান", saved.getString(GlobalVariable.Toolbar_Title_Prefs, ""));

        controller.resume();
        // The toolbar's home item finishes the reader.
        select(android.R.id.home);
        assertTrue(reader.isFinishing());
        open(0);
        // Back also finishes the reader and saves the current page, here 0.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        assertEquals(0, saved.getInt(GlobalVariable.BOOK_PAGE_Prefs, -1));
    }
}
