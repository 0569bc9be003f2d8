/*
 * Robolectric tests of the home list: its rows and screenshot, opening downloaded chapters, the
 * last-read button, the store rows, the offline dialog, and how rows behave during a download.
 * Each test starts from TestSupport.reset and builds HomeActivity through TestSupport.home. Taps
 * go through TestSupport.tap. Started activities are read from the shadow's queue, where each
 * getNextStartedActivity call consumes one.
 */
package com.soldavex.booksapp;

import static com.soldavex.booksapp.TestSupport.book;
import static com.soldavex.booksapp.TestSupport.home;
import static com.soldavex.booksapp.TestSupport.row;
import static com.soldavex.booksapp.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.activities.HomeActivity;
import com.soldavex.booksapp.activities.PdfReaderActivity;
import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.models.models.Download;

import islamicbooks.otomankhilafat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Also the start command: it saves the launcher's screen as a PNG (-Dscreen=path). */
    @Test
    public void launcherShowsChaptersStoreRowsAndLastRead() throws Exception {
        // Resolves the activity through the package's launch intent, so the test fails if the
        // launcher entry changes.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();

        RecyclerView list = home.findViewById(R.id.recycler_view);
        // 36 chapter rows at positions 0 to 35, plus the two store rows at 36 and 37.
        assertEquals(38, list.getAdapter().getItemCount());
        assertEquals("সূচীপত্র ও পরিচিতি", ((TextView) row(home, 0).findViewById(R.id.chapter_name)).getText().toString());
        assertEquals("উসমানীয় খিলাফাতের সমাপ্তি", ((TextView) row(home, 35).findViewById(R.id.chapter_name)).getText().toString());
        assertEquals(GlobalVariable.MORE_ISLAMIC_APPS, ((TextView) row(home, 36).findViewById(R.id.chapter_name)).getText().toString());
        assertEquals(GlobalVariable.MORE_ISLAMIC_APPS2, ((TextView) row(home, 37).findViewById(R.id.chapter_name)).getText().toString());
        // fab_full_btn is the last-read button tested below.
        assertTrue(home.findViewById(R.id.fab_full_btn).isShown());

        // Scrolling back and idling lets the list settle before drawing; NATIVE graphics mode
        // makes the drawn pixels real.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The "screen" system property picks the output path; without it the file is
        // target/home.png.
        File png = new File(System.getProperty("screen", "target/home.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void tapOnDownloadedChapterOpensReader() throws Exception {
        // One byte is enough, because the tap only checks that a file exists under the chapter's
        // tag.
        Files.write(book("chapter_1").toPath(), new byte[]{1});
        HomeActivity home = home();
        tap(home, 1);

        Intent intent = shadowOf(home).getNextStartedActivity();
        // Row 1 carries book id "2". The name extra is the app name, a space and the chapter
        // title, and the title alone becomes the toolbar title.
        TestSupport.assertOpensReader(intent, "2");
        assertEquals(app.getString(R.string.app_name) + " আমীর উসমান", intent.getStringExtra(GlobalVariable.BOOK_NAME_));
        assertEquals("chapter_1", intent.getStringExtra(GlobalVariable.BOOK_TAG_));
        // The preview URL travels as BOOK_URL_ so that the reader can fall back to it.
        assertEquals("https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview", intent.getStringExtra(GlobalVariable.BOOK_URL_));
        assertEquals("আমীর উসমান", intent.getStringExtra(GlobalVariable.TOOLBAR_TITLE_));
    }

    @Test
    public void lastReadButtonOpensTheBookAndPageTheReaderSaved() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.fab_full_btn).performClick();
        // With nothing saved yet, the button only shows a toast.
        assertEquals(app.getString(R.string.not_last_read), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        Files.write(book("chapter_1").toPath(), TestSupport.pdf(64));
        Intent open = new Intent(app, PdfReaderActivity.class)
                .putExtra(GlobalVariable.BOOK_ID_, "3").putExtra(GlobalVariable.BOOK_TAG_, "chapter_1")
                .putExtra(GlobalVariable.TOOLBAR_TITLE_, "সুলতান ওরখান").putExtra(GlobalVariable.BOOK_PAGE_, 1);
        // Opening the reader at page 1 and pausing it writes the last-read preferences.
        Robolectric.buildActivity(PdfReaderActivity.class, open).setup().pause();

        home.findViewById(R.id.fab_full_btn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        TestSupport.assertOpensReader(intent, "3");
        // The page and title come from what the reader saved, not from the list.
        assertEquals(1, intent.getIntExtra(GlobalVariable.BOOK_PAGE_, -1));
        assertEquals("সুলতান ওরখান", intent.getStringExtra(GlobalVariable.TOOLBAR_TITLE_));
    }

    @Test
    public void storeRowsOpenTheStorePages() {
        HomeActivity home = home();
        tap(home, 36);
        Intent first = shadowOf(home).getNextStartedActivity();
        tap(home, 37);
        Intent second = shadowOf(home).getNextStartedActivity();

        // Store rows start ACTION_VIEW on their developer pages rather than the reader.
        assertEquals(Intent.ACTION_VIEW, first.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", first.getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Publisher", second.getDataString());
    }

    @Test
    public void withoutNetworkTapShowsDialogWhoseButtonStartsHomeButADownloadedBookOpens() throws Exception {
        // A null active network makes Helper.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeActivity home = home();
        tap(home, 0);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's button starts HomeActivity again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A downloaded book opens even offline, so the file check comes before the network check.
        Files.write(book("chapter_1").toPath(), new byte[]{1});
        tap(home, 0);
        TestSupport.assertOpensReader(shadowOf(home).getNextStartedActivity(), "1");
    }

    @Test
    public void whileDownloadingEveryRowOnlyTellsSo() {
        HomeActivity home = home();
        // While the flag is set, both a chapter row and a store row only show a toast. The latest
        // toast here is the store row's, and no activity starts.
        GlobalVariable.isIntentServiceRunning = true;
        tap(home, 0);
        tap(home, 36);

        assertEquals(app.getString(R.string.current_file_downloading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void rowInProgressIsMarkedUntilTheDownloadCompletes() {
        // Set before home() so that the first bind already marks row 1, whose id is "2".
        GlobalVariable.downloadFileID = "2";
        HomeActivity home = home();
        assertEquals(View.VISIBLE, row(home, 1).findViewById(R.id.downloading).getVisibility());
        assertEquals(View.GONE, row(home, 0).findViewById(R.id.downloading).getVisibility());

        // Progress 100 tells the home list that the download finished. Idling delivers the local
        // broadcast, and the row is bound again without its mark.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("message_progress").putExtra("download", new Download(100, 1, 1)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.downloading).getVisibility());
    }
}
