/*
 * Robolectric tests of the tap-to-download path. A local HttpServer serves generated PDF bytes on
 * a loopback port, and BASE_URL points at it, so a tap on the first chapter runs through the
 * permission request, DownloadService and the home list's reaction to its broadcasts. Robolectric
 * does not run started services on its own, so runStartedService takes the started intent and
 * handles it on the test thread.
 */
package com.soldavex.booksapp;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.soldavex.booksapp.TestSupport.book;
import static com.soldavex.booksapp.TestSupport.home;
import static com.soldavex.booksapp.TestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldavex.booksapp.activities.HomeActivity;
import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.services.DownloadService;
import com.sun.net.httpserver.HttpServer;

import islamicbooks.otomankhilafat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private byte[] served;
    /**
     * Read when each request arrives, so a test may change it after setUp; 500 makes
     * DownloadService fail.
     */
    private int status = 200;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        served = TestSupport.pdf(64);
        // Port 0 lets the system pick a free port, which is read back below for BASE_URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer matches contexts by path prefix, so every download path under /uc gets the
        // served bytes with the current status.
        server.createContext("/uc", exchange -> {
            exchange.sendResponseHeaders(status, served.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(served);
            }
        });
        server.start();
        // The trailing slash is needed because the book's download path is appended to BASE_URL
        // directly.
        GlobalVariable.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * getNextStartedService removes the intent from the queue, so each call consumes one start.
     * handleIntent runs onHandleIntent synchronously. Idling the main looper afterwards delivers
     * the progress broadcasts to the home list.
     */
    private void runStartedService(HomeActivity home) {
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system answers the request that the app made, with the code that the app gave. */
    private void answerPermissions(HomeActivity home, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Two results are needed because the app asks for two permissions; 0 is PERMISSION_GRANTED
        // and -1 is PERMISSION_DENIED.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
    }

    @Test
    public void tapAsksPermissionThenDownloadsAndCompletes() throws Exception {
        HomeActivity home = home();
        // Permissions are not granted yet, so the tap only requests them and starts no service.
        tap(home, 0);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertNull(shadowOf(home).getNextStartedService());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        answerPermissions(home, 0);
        // After the grant, the download bar shows the app name and the first chapter's name,
        // joined by a space.
        assertTrue(home.findViewById(R.id.download_bar).isShown());
        assertEquals(app.getString(R.string.app_name) + " সূচীপত্র ও পরিচিতি",
                ((TextView) home.findViewById(R.id.book_name)).getText().toString());

        runStartedService(home);
        // The whole body ends up under the chapter's tag, which shows that the .part file was
        // renamed.
        assertArrayEquals(served, Files.readAllBytes(book("chapter_1").toPath()));
        assertFalse(GlobalVariable.isIntentServiceRunning);
        assertEquals(View.GONE, home.findViewById(R.id.download_bar).getVisibility());
        assertEquals(app.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
        // downloadFileID is back to "-1", so no row keeps its downloading mark.
        assertEquals("-1", GlobalVariable.downloadFileID);

        // Now that the file exists, the same row opens the reader for book "1" instead of
        // downloading.
        tap(home, 0);
        TestSupport.assertOpensReader(shadowOf(home).getNextStartedActivity(), "1");
    }

    @Test
    public void deniedPermissionDownloadsNothing() {
        HomeActivity home = home();
        tap(home, 0);
        answerPermissions(home, -1);

        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedService());
    }

    @Test
    public void failedDownloadLeavesNoBookAndAllowsAnotherTap() {
        // Permissions are granted before the activity starts, so the tap starts the service
        // directly.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        HomeActivity home = home();
        status = 500;
        tap(home, 0);
        runStartedService(home);
        assertFalse(book("chapter_1").exists());
        assertFalse(GlobalVariable.isIntentServiceRunning);

        // With the server stopped, the connection itself fails. The flag still clears and no file
        // appears, and the second tap shows that a new start is accepted after a failure.
        server.stop(0);
        tap(home, 0);
        runStartedService(home);
        assertFalse(book("chapter_1").exists());
        assertFalse(GlobalVariable.isIntentServiceRunning);
    }
}
