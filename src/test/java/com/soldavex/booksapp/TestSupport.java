/*
 * Sets up and drives the app for Robolectric tests. Static state is cleared between tests, a PDF
 * of blank pages can be built and paired with a path named tag.pdf in the app's external files
 * folder, and HomeActivity is started through its whole lifecycle. List rows are scrolled to,
 * found and clicked, draining the main looper after each step, so the Intent a click starts can be
 * checked for the reader class and the book id extra.
 */
package com.soldavex.booksapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.activities.HomeActivity;
import com.soldavex.booksapp.activities.PdfReaderActivity;
import com.soldavex.booksapp.global.GlobalVariable;

import islamicbooks.otomankhilafat.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/** What the tests share: the app's static state, book files, the home list and its taps. */
final class TestSupport {
    private TestSupport() {
    }

    /** The app's statics outlive each test in Robolectric's sandbox. */
    static void reset() {
        GlobalVariable.isIntentServiceRunning = false;
        GlobalVariable.downloadFileID = "-1";
        GlobalVariable.pages = null;
    }

    static File book(String tag) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), tag + ".pdf");
    }

    static byte[] pdf(int pageCount) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pageCount; i++) {
                document.addPage(new PDPage());
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The row at position, scrolled into view. */
    static View row(Activity home, int position) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Scrolling and then idling lets the list lay out and bind the row first; for a position
        // still off screen the holder lookup gives null and reading itemView throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(Activity home, int position) {
        row(home, position).performClick();
        // Runs the work the click posted to the main looper before the test checks what happened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertOpensReader(Intent intent, String id) {
        org.junit.Assert.assertEquals(PdfReaderActivity.class.getName(), intent.getComponent().getClassName());
        org.junit.Assert.assertEquals(id, intent.getStringExtra(GlobalVariable.BOOK_ID_));
    }
}
