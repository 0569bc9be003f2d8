/*
 * Runs each start on the IntentService worker thread, one start at a time. It reads the book from
 * GlobalVariable, requires a 200 answer, and streams the body into a ".part" file while
 * broadcasting progress. It then renames the file to its final name and sends progress 100. Any
 * IOException is logged and the partial file deleted, so a failed download sends no 100.
 * isIntentServiceRunning stays true for the whole handling.
 */
package com.soldavex.booksapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.models.models.Download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads BASE_URL + BOOK_URL to <external files dir>/<BOOK_TAG>.pdf and reports it through
 * "message_progress" broadcasts. The file is written under a temporary name and gets its own name
 * only when complete, so a failed download leaves no book that looks downloaded.
 */
public class DownloadService extends IntentService {
    /**
     * Sizes are sent in whole MB, truncated: 1,572,864 bytes gives 1.
     */
    private static final int MB = 1024 * 1024;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GlobalVariable.isIntentServiceRunning = true;
        File file = new File(getExternalFilesDir(null), GlobalVariable.BOOK_TAG + ".pdf");
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(GlobalVariable.BASE_URL + GlobalVariable.BOOK_URL).openConnection();
            // A non-200 answer throws before the .part file is opened, so nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server answered " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length; progress then stays 0, and the total
            // sent is 0 MB because -1 / MB truncates to 0.
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // 100 is kept for the file in place under its own name.
                    int progress = total > 0 ? (int) (done * 99 / total) : 0;
                    // A broadcast goes out only when the percentage changes, so the loop sends at
                    // most 100 of them. For example, with a total of 200 bytes and 100 done,
                    // progress is 100 * 99 / 200 = 49.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        sendProgress(new Download(progress, (int) (done / MB), (int) (total / MB)));
                    }
                }
            }
            // renameTo reports failure by returning false; throwing here sends that case through
            // the same cleanup as a network error.
            if (!part.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
            sendProgress(new Download(100, (int) (done / MB), (int) (total / MB)));
        } catch (IOException e) {
            Log.e("DownloadService", "Download failed", e);
            // The result is ignored; when the failure came before the file was opened there is
            // nothing to delete.
            part.delete();
        } finally {
            // Runs after success and after failure alike, so the home list accepts taps again.
            GlobalVariable.isIntentServiceRunning = false;
        }
    }

    /**
     * LocalBroadcastManager delivers only within this process, to receivers registered for
     * "message_progress", on the main thread.
     */
    private void sendProgress(Download download) {
        Intent intent = new Intent("message_progress");
        intent.putExtra("download", download);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
