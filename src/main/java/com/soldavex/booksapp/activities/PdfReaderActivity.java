/*
 * Shows one downloaded book PDF from the app's external files folder, limited to a per-book page
 * list, with toolbar and floating-menu controls for scroll direction, night mode, page jump, a
 * saved page mark, full screen, bookmarks and screenshot sharing. onCreate takes the book's ID,
 * tag, URL, title and start page from the launching intent, sets the static GlobalVariable.pages
 * and loads the viewer. Each later reload rebuilds the viewer from the same file and page list. If
 * no pages have loaded after one second, a WebView shows the book URL instead. Back and the Up
 * arrow save the book and page to preferences, try an interstitial ad and finish.
 */
package com.soldavex.booksapp.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.soldavex.booksapp.database.entity.User;
import com.soldavex.booksapp.global.GlobalVariable;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;

import islamicbooks.otomankhilafat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class PdfReaderActivity extends AppCompatActivity {
    /**
     * Filled with the application package name only when rate() runs, so it holds null until then.
     */
    public static String PACKAGE_NAME;
    /**
     * Name of the preferences file that holds the page stored by the floating mark-as-last-read
     * button.
     */
    public static final String mypreference = "mypref";
    /**
     * Key in that file for the marked page. There is a single key, so marking a page in any book
     * replaces the value that every book reads.
     */
    public static final String page = "page";
    private static final int PERMISSION_REQUEST_CODE = 1;

    FloatingActionMenu floatingActionMenu;
    FloatingActionButton fullScreen, exitFullScreen, nightModeOn, nightModeOFF, markAsLastRead, openLastRead, shareFab, draw;
    CardView searchBar;
    EditText editTextSearch;
    RelativeLayout notFoundLayout, shareAppLayout;
    Button refresh, back;
    private TextView message;
    PDFView pdfView;
    private TextView appName, appLink;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * isHorizontal is true when the vertical layout is active. The viewer starts with horizontal
     * swiping and the flag false, and the toggle in onOptionsItemSelected sets it true after
     * switching to vertical. Each other flag flips with its own menu item or tap and tracks only
     * this activity's screen.
     */
    private boolean isSearchOpen = false, isHorizontal = false, isBookmarked = false, isRotate = false, isNightModeON = false, isTapped = false;
    /**
     * Filled from intent extras in onCreate. BOOK_TAG names the PDF file, and BOOK_ID must hold
     * digits because the bookmark code parses it as an int.
     */
    private String BOOK_ID = "", BOOK_NAME = "", BOOK_TAG = "", BOOK_URL = "", TOOLBAR_TITLE = "";
    /**
     * Zero-based start page from the intent, 0 when the extra is absent; only the first load uses
     * it.
     */
    private int PAGE_NO = 0;
    /**
     * Null until onCreateOptionsMenu runs, so handlers that change menu icons depend on the menu
     * having been created first.
     */
    private Menu menu;
    private SpinKitView spinKitView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Keeps the display awake while this window is shown, so the screen doesn't dim during
        // reading.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // BOOK_ID has no default. The page-list chain below calls equalsIgnoreCase on it, so the
        // launching intent has to carry this extra.
        BOOK_ID = getIntent().getStringExtra(GlobalVariable.BOOK_ID_);
        BOOK_NAME = getIntent().getStringExtra(GlobalVariable.BOOK_NAME_);
        BOOK_TAG = getIntent().getStringExtra(GlobalVariable.BOOK_TAG_);
        BOOK_URL = getIntent().getStringExtra(GlobalVariable.BOOK_URL_);
        TOOLBAR_TITLE = getIntent().getStringExtra(GlobalVariable.TOOLBAR_TITLE_);
        PAGE_NO = getIntent().getIntExtra(GlobalVariable.BOOK_PAGE_, 0);


        getSupportActionBar().setTitle(TOOLBAR_TITLE);

        context = this;

        floatingActionMenu = findViewById(R.id.fab_menu);

        fullScreen = findViewById(R.id.full_screen);
        exitFullScreen = findViewById(R.id.exit_full_screen);

        nightModeOn = findViewById(R.id.night_mode_on);
        nightModeOFF = findViewById(R.id.night_mode_off);

        markAsLastRead = findViewById(R.id.last_read_mark);
        openLastRead = findViewById(R.id.last_read_open);
        shareFab = findViewById(R.id.share_fab);
        refresh = findViewById(R.id.refresh);
        back = findViewById(R.id.back);
        notFoundLayout = findViewById(R.id.not_found_layout);
        shareAppLayout = findViewById(R.id.share_app_layout);
        message = findViewById(R.id.message);
        appLink = findViewById(R.id.app_link);
        appName = findViewById(R.id.book_name);
        webView = findViewById(R.id.webview);
        spinKitView = findViewById(R.id.spin_kit);


        // The share banner stays hidden until the share button fills it in just before a
        // screenshot.
        shareAppLayout.setVisibility(View.GONE);

        // Checks for a newer app version and reports it in a dialog.
        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.setDisplay(Display.DIALOG);
        appUpdater.start();


        // Starts the ads SDK with the app ID resource before any ad request is made.
        MobileAds.initialize(this, getString(R.string.app_id));

        // Requests the interstitial now, so backWithAds can show it on exit if loading has
        // finished by then.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //small ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The editor is kept in a field and reused by the mark-as-last-read button.
        pref = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = pref.edit();

        pdfView = findViewById(R.id.pdfView);
        editTextSearch = findViewById(R.id.search);
        searchBar = findViewById(R.id.search_bar);


        // Picks the page indices the viewer will show for this book. Each array goes to the
        // viewer's pages() call, which displays only those zero-based pages in that order. For
        // example, ID "7" yields {15, 16, 17}, a three-page view. An ID with no branch leaves the
        // static array with whatever value it already held. This assignment must run before the
        // first load below reads it.
        if (BOOK_ID.equalsIgnoreCase("1")) {
            GlobalVariable.pages = new int[]{5, 6};
        }else if (BOOK_ID.equalsIgnoreCase("2")) {
            GlobalVariable.pages = new int[] {7, 8};
        }else if (BOOK_ID.equalsIgnoreCase("3")) {
            GlobalVariable.pages = new int[] {9, 10};
        }else if (BOOK_ID.equalsIgnoreCase("4")) {
            GlobalVariable.pages = new int[] {11};
        }else if (BOOK_ID.equalsIgnoreCase("5")) {
            GlobalVariable.pages = new int[] {12, 13};
        }else if (BOOK_ID.equalsIgnoreCase("6")) {
            GlobalVariable.pages = new int[] {14};
        }else if (BOOK_ID.equalsIgnoreCase("7")) {
            GlobalVariable.pages = new int[] {15, 16, 17};
        }else if (BOOK_ID.equalsIgnoreCase("8")) {
            GlobalVariable.pages = new int[] {18, 19};
        }else if (BOOK_ID.equalsIgnoreCase("9")) {
            GlobalVariable.pages = new int[] {20};
        }else if (BOOK_ID.equalsIgnoreCase("10")) {
            GlobalVariable.pages = new int[] {21, 23, 24};
        }else if (BOOK_ID.equalsIgnoreCase("11")) {
            GlobalVariable.pages = new int[] {22, 25, 26};
        }else if (BOOK_ID.equalsIgnoreCase("12")) {
            GlobalVariable.pages = new int[] {27};
        }else if (BOOK_ID.equalsIgnoreCase("13")) {
            GlobalVariable.pages = new int[] {28};
        }else if (BOOK_ID.equalsIgnoreCase("14")) {
            GlobalVariable.pages = new int[] {29};
        }else if (BOOK_ID.equalsIgnoreCase("15")) {
            GlobalVariable.pages = new int[] {30};
        }else if (BOOK_ID.equalsIgnoreCase("18")) {
            GlobalVariable.pages = new int[] {31, 32};
        }else if (BOOK_ID.equalsIgnoreCase("19")) {
            GlobalVariable.pages = new int[] {33};
        }else if (BOOK_ID.equalsIgnoreCase("20")) {
            GlobalVariable.pages = new int[] {34};
        }else if (BOOK_ID.equalsIgnoreCase("21")) {
            GlobalVariable.pages = new int[] {35};
        }else if (BOOK_ID.equalsIgnoreCase("23")) {
            GlobalVariable.pages = new int[] {36};
        }else if (BOOK_ID.equalsIgnoreCase("24")) {
            GlobalVariable.pages = new int[] {37, 38};
        }else if (BOOK_ID.equalsIgnoreCase("25")) {
            GlobalVariable.pages = new int[] {39};
        }else if (BOOK_ID.equalsIgnoreCase("26")) {
            GlobalVariable.pages = new int[] {41};
        }else if (BOOK_ID.equalsIgnoreCase("27")) {
            GlobalVariable.pages = new int[] {41};
        }else if (BOOK_ID.equalsIgnoreCase("28")) {
            GlobalVariable.pages = new int[] {42, 43};
        }else if (BOOK_ID.equalsIgnoreCase("29")) {
            GlobalVariable.pages = new int[] {40};
        }else if (BOOK_ID.equalsIgnoreCase("30")) {
            GlobalVariable.pages = new int[] {44};
        }else if (BOOK_ID.equalsIgnoreCase("31")) {
            GlobalVariable.pages = new int[] {44,45,46};
        }else if (BOOK_ID.equalsIgnoreCase("32")) {
            GlobalVariable.pages = new int[] {47, 48};
        }else if (BOOK_ID.equalsIgnoreCase("33")) {
            GlobalVariable.pages = new int[] {49};
        }else if (BOOK_ID.equalsIgnoreCase("34")) {
            GlobalVariable.pages = new int[] {49};
        }else if (BOOK_ID.equalsIgnoreCase("35")) {
            GlobalVariable.pages = new int[] {50, 51, 52, 53};
        }else if (BOOK_ID.equalsIgnoreCase("36")) {
            GlobalVariable.pages = new int[] {54, 55, 56};
        }else if (BOOK_ID.equalsIgnoreCase("37")) {
            GlobalVariable.pages = new int[] {57, 58, 59};
        }else if (BOOK_ID.equalsIgnoreCase("38")) {
            GlobalVariable.pages = new int[] {60};
        }else if (BOOK_ID.equalsIgnoreCase("39")) {
            GlobalVariable.pages = new int[] {61, 62, 63};
        }


        // A boolean in a second preferences file picks the first load. When it is set, the dark
        // view is used with the white up-arrow; otherwise the light view is used with the standard
        // arrow.
        SharedPreferences prefs = getSharedPreferences("", MODE_PRIVATE);
        boolean isFromLastRead = prefs.getBoolean("", false);

        if (isFromLastRead) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_white_24);
            getDarkViewMode();
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24);
            getLightViewMode();
        }


        // Clears the app cache directory, then replaces this button with the back button and a
        // message, leaving the reader on the not-found screen.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCache(PdfReaderActivity.this);
                message.setText("Please go back to Home page and open a volume.");
                refresh.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
            }
        });

        // Opens HomeActivity and finishes this one, so the reader is not left behind it on the
        // back stack.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PdfReaderActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // After one second, the viewer's page count shows whether the PDF loaded. A count below
        // one, as when the load failed, hides the viewer, shows the not-found layout and loads the
        // book URL in the WebView instead. A count of one or more hides the spinner and the
        // not-found layout.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("isRenderingPdf", String.valueOf(pdfView.getPageCount()));
                if (pdfView.getPageCount() < 1) {
                    spinKitView.setVisibility(View.VISIBLE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                    pdfView.setVisibility(View.GONE);
                    loadWebview();
                    spinKitView.setVisibility(View.GONE);
                } else {
                    spinKitView.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.GONE);
                    pdfView.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);


        // Treats the keyboard's search action as a jump to a page number typed by the user. Other
        // actions return false, so the default handling still applies.
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Empty input only shows a toast. Non-empty text goes through
                    // Integer.parseInt, so the field is expected to hold digits.
                    if (editTextSearch.getText().toString().length() > 0) {
                        // Keeps the current direction: isHorizontal true means the vertical layout
                        // is active, so the vertical reload is chosen.
                        if (isHorizontal) {
                            makeSearchVertical(Integer.parseInt(editTextSearch.getText().toString()));
                        } else {
                            makeSearchHorizontal(Integer.parseInt(editTextSearch.getText().toString()));
                        }
                        editTextSearch.setText("");
                        floatingActionMenu.close(true);
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } else {
                        Toast.makeText(PdfReaderActivity.this, "Please enter search page number", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        // Prepares the screen for a shareable capture by hiding the floating menu, share button
        // and banner ad, and showing a banner with the app name and a store link. The capture is
        // posted 100 ms later so the new visibility is laid out and drawn before the window is
        // copied. takeScreenshot restores everything afterwards.
        shareFab.setOnClickListener(view -> {
            floatingActionMenu.close(true);
            floatingActionMenu.isMenuHidden();
            floatingActionMenu.close(true);
            shareFab.setVisibility(View.GONE);
            floatingActionMenu.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
            shareAppLayout.setVisibility(View.VISIBLE);
            appName.setText(getString(cn.pedant.SweetAlert.R.string.app_name));
            appLink.setText("https://play.google.com/store/apps/details?id=com.example.reader");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    takeScreenshot();
                }
            }, 100);
        });

        // Full screen hides the action bar and status bar; the exit button reverses both through
        // showToolbar.
        fullScreen.setOnClickListener(v -> {
            hideToolbar();
            floatingActionMenu.close(true);
        });

        exitFullScreen.setOnClickListener(v -> {
            showToolbar();
            floatingActionMenu.close(true);
        });

        // Both night-mode buttons set the flag and then reload in the direction already in use,
        // because setHorizontalScroll and setVerticalScroll read isNightModeON. With isHorizontal
        // false the view is horizontal, so the horizontal reload keeps it that way and sets the
        // matching scroll icon.
        nightModeOn.setOnClickListener(view -> {
            isNightModeON = true;
            if (!isHorizontal) {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
                setHorizontalScroll();
            } else {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
                setVerticalScroll();
            }
            floatingActionMenu.close(true);
        });

        // Same reload path as the button above, with night mode cleared.
        nightModeOFF.setOnClickListener(view ->{
            isNightModeON = false;
            if (!isHorizontal) {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
                setHorizontalScroll();
            } else {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
                setVerticalScroll();
            }
            floatingActionMenu.close(true);
        });

        // Stores the zero-based current page under the shared key. commit writes synchronously, so
        // the value is saved before the snackbar confirms it.
        markAsLastRead.setOnClickListener(view -> {
            editor.putInt(page, pdfView.getCurrentPage());
            editor.commit();
            Snackbar.make(view, "This page is marked as last read page ", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            floatingActionMenu.close(true);
        });

        // Reloads the book at the page saved by the mark button, keeping the current direction and
        // night mode.
        openLastRead.setOnClickListener(view -> {
            lastRead();
            floatingActionMenu.close(true);
        });
    }

    /**
     * Shows the book URL in the WebView with JavaScript on. The client answers every navigation
     * request by loading BOOK_URL again and returning true, so links never move the WebView to
     * another address.
     */
    private void loadWebview(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(BOOK_URL);
                return true;
            }
        });
        webView.loadUrl(BOOK_URL);
    }

    /**
     * Attaches a listener that requests a fresh interstitial on load, failure, open, leaving the
     * app and close. It then shows the ad if one is ready, or starts loading otherwise. Every
     * caller finishes the activity right after this returns.
     */
    private void backWithAds() {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "loaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "This is why: " + i);
            }

            @Override
            public void onAdOpened() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "opened");
            }

            @Override
            public void onAdLeftApplication() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "left page");
            }

            @Override
            public void onAdClosed() {
                Log.d("home", "closed");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // isLoaded is false while a request is still pending, so an early exit skips the ad and
        // only queues another load.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }


// view mode

    private void getLightViewMode() {
        // Loads the book with horizontal paging and normal colours. The path is the app's external
        // files folder, a slash, BOOK_TAG and ".pdf". The load opens at PAGE_NO within
        // GlobalVariable.pages, renders annotations and ignores taps on links.
        File path = getExternalFilesDir(null);
        File file = new File(path.getPath() + "/" + BOOK_TAG + ".pdf");

        pdfView.fromFile(file)
                .defaultPage(PAGE_NO)
                .pages(GlobalVariable.pages)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .autoSpacing(true)
                .pageFling(true)
                .swipeHorizontal(true)
                .linkHandler(new LinkHandler() {
                    @Override
                    public void handleLinkEvent(LinkTapEvent event) {
                        // Links inside the document are ignored
                    }
                })
                .load();

        // Returning true claims every drag event delivered to the view.
        pdfView.setOnDragListener((v, event) -> {

            // Consume all drag events
            return true;
        });

        // Lets the reader zoom up to twenty times the base scale.
        pdfView.setMaxZoom(20.0f);

    }

    /**
     * Same load as getLightViewMode, with the viewer's night mode turned on.
     */
    private void getDarkViewMode() {
        File path = getExternalFilesDir(null);
        File file = new File(path.getPath() + "/" + BOOK_TAG + ".pdf");

        pdfView.fromFile(file)
                .defaultPage(PAGE_NO)
                .pages(GlobalVariable.pages)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .autoSpacing(true)
                .pageFling(true)
                .nightMode(true)
                .swipeHorizontal(true)
                .linkHandler(new LinkHandler() {
                    @Override
                    public void handleLinkEvent(LinkTapEvent event) {
                        // Links inside the document are ignored
                    }
                })
                .load();

        pdfView.setOnDragListener((v, event) -> {

            return true;
        });

        pdfView.setMaxZoom(20.0f);

    }

    /**
     * Toggles the bars on each call. With isTapped false it shows them and sets the flag; with it
     * true it hides them and clears the flag. Calls therefore alternate show, hide, show.
     */
    public void screenTapped(View view) {
        if (isTapped) {
            hideToolbar();

            isTapped ^= true; // Toggle flag
        } else {
            showToolbar();

            isTapped ^= true;
        }
    }

    /**
     * Rebuilds the viewer for vertical scrolling from the page now on screen, so switching
     * direction keeps the reader's place. The night-mode branch differs only by adding
     * nightMode(true). The floating menu is closed afterwards.
     */
    void setVerticalScroll() {
        if (isNightModeON) {
            int pageNumber = pdfView.getCurrentPage();
            File path = getExternalFilesDir(null);
            File file = new File(path.getPath() + "/" + BOOK_TAG + ".pdf");

            pdfView.fromFile(file).defaultPage(pageNumber)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .nightMode(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .pageFling(true)
                    .autoSpacing(true)
                    .swipeHorizontal(false)
                    .load();
            pdfView.getCurrentPage();
        } else {
            int pageNumber = pdfView.getCurrentPage();
            File path = getExternalFilesDir(null);
            File file = new File(path.getPath() + "/" + BOOK_TAG + ".pdf");

            pdfView.fromFile(file).defaultPage(pageNumber)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .pageFling(true)
                    .autoSpacing(true)
                    .swipeHorizontal(false)
                    .load();
            pdfView.getCurrentPage();
        }
        floatingActionMenu.close(true);
    }

    /**
     * Horizontal counterpart of setVerticalScroll: it reloads from the current page with
     * swipeHorizontal(true) and adds night mode when the flag is set.
     */
    void setHorizontalScroll() {
        if (isNightModeON) {
            int pageNumber = pdfView.getCurrentPage();
            File path = getExternalFilesDir(null);
            File file = new File(path.getPath() + "/" + BOOK_TAG + ".pdf");

            pdfView.fromFile(file).defaultPage(pageNumber)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .nightMode(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .pageFling(true)
                    .pageFling(true)
                    .autoSpacing(true)
                    .swipeHorizontal(true)
                    .load();
            pdfView.getCurrentPage();
        } else {
            int pageNumber = pdfView.getCurrentPage();
            File path = getExternalFilesDir(null);
            File file = new File(path.getPath() + "/" + BOOK_TAG + ".pdf");

            pdfView.fromFile(file).defaultPage(pageNumber)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .pageFling(true)
                    .pageFling(true)
                    .autoSpacing(true)
                    .swipeHorizontal(true)
                    .load();
            pdfView.getCurrentPage();
        }
        floatingActionMenu.close(true);
    }

    /**
     * Jumps to a typed page in horizontal layout, keeping night mode, then hides the search bar
     * and dismisses the keyboard. The scroll icon is set to the one used while the horizontal
     * layout is active.
     */
    private void makeSearchHorizontal(int pageNumber) {
        menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
        File path = getExternalFilesDir(null);
        File file = new File(path.getPath() + "/" + BOOK_TAG + ".pdf");

        // The typed number is one-based and the viewer is zero-based, so typing 5 opens index 4.
        pdfView.fromFile(file).defaultPage(pageNumber - 1)
                .pages(GlobalVariable.pages)
                .enableAnnotationRendering(true)
                .nightMode(isNightModeON)
                .scrollHandle(new DefaultScrollHandle(this))
                .autoSpacing(true)
                .pageFling(true)
                .swipeHorizontal(true)
                .load();
        searchBar.setVisibility(View.GONE);

        hideKeyboard(this);
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Vertical counterpart of makeSearchHorizontal, with the same one-based to zero-based page
     * conversion.
     */
    private void makeSearchVertical(int pageNumber) {
        menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
        File path = getExternalFilesDir(null);
        File file = new File(path.getPath() + "/" + BOOK_TAG + ".pdf");

        pdfView.fromFile(file).defaultPage(pageNumber - 1)
                .pages(GlobalVariable.pages)
                .enableAnnotationRendering(true)
                .nightMode(isNightModeON)
                .scrollHandle(new DefaultScrollHandle(this))
                .autoSpacing(true)
                .pageFling(true)
                .swipeHorizontal(false)
                .load();
        searchBar.setVisibility(View.GONE);

        hideKeyboard(this);
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Static helper that hides the soft keyboard for any activity, even when no view holds focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reopens the book at the page stored by the mark button, or page 0 if nothing was stored, in
     * the direction now in use and with the current night mode. Unlike the other reloads, it uses
     * a fixed 10 dp gap between pages instead of automatic spacing.
     */
    private void lastRead() {
        if (!isHorizontal) {
            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
            int pageNumber = pref.getInt(page, 0);
            File path = getExternalFilesDir(null);
            File file = new File(path.getPath() + "/" + BOOK_TAG + ".pdf");

            pdfView.fromFile(file).defaultPage(pageNumber)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .nightMode(isNightModeON)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10) // in dp
                    .pageFling(true)
                    .swipeHorizontal(true)
                    .load();

        } else {
            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
            int pageNumber = pref.getInt(page, 0);
            File path = getExternalFilesDir(null);
            File file = new File(path.getPath() + "/" + BOOK_TAG + ".pdf");

            pdfView.fromFile(file).defaultPage(pageNumber)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .nightMode(isNightModeON)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10) // in dp
                    .swipeHorizontal(false)
                    .pageFling(true)
                    .load();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The menu is kept in a field for later icon changes, then the bookmark icon is set from
        // the database state.
        this.menu = menu;
        setBookMarkIcon();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; any other item (Home/Up) leaves the reader.
        int id = item.getItemId();

        // Handled items return true. Every other item falls out of the switch to the same save, ad
        // and finish sequence as onBackPressed.
        switch (id) {
            case R.id.bookmark:
                // Index 3 of the menu is taken as the bookmark item, index 1 as the scroll toggle
                // and index 0 as rotation, so these calls depend on the item order in the menu
                // resource. The flag flips after the database change.
                if (isBookmarked) {
                    deleteByBookIdOfBookmarkData();
                    menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_bookmark_border_24));
                    isBookmarked ^= true;
                } else {
                    saveBookmarkData();
                    menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_bookmark_24));
                    isBookmarked ^= true;
                }
                return true;
            case R.id.more_apps:
                moreApps();
                return true;
            case R.id.rate:
                rate();
                return true;
            case R.id.screen_rotate:
                // Alternates between forced landscape and forced portrait. The first press goes to
                // landscape because isRotate starts false. Both branches set the same icon.
                if (isRotate) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_screen_rotation_24));
                    isRotate ^= true;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_screen_rotation_24));
                    isRotate ^= true;
                }
                return true;
            case R.id.search:
                // Shows or hides the page-number search bar, flipping isSearchOpen each time.
                if (isSearchOpen) {
                    searchBar.setVisibility(View.GONE);
                    isSearchOpen ^= true;
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                    isSearchOpen ^= true;
                }
                return true;
            // Switches direction. With isHorizontal true (vertical active) it reloads
            // horizontally, otherwise vertically. It then sets the icon for the other direction
            // and flips the flag.
            case R.id.vertical_horizontal:
                if (isHorizontal) {
                    setHorizontalScroll();
                    menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
                    isHorizontal ^= true;
                } else {
                    setVerticalScroll();
                    menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
                    isHorizontal ^= true;
                }
                return true;
        }

        saveLastReadBookAndPage();
        backWithAds();
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes the app cache directory together with its contents; any exception is printed and
     * ignored.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
                deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, removing children before their parent, because a directory must be
     * empty before delete() succeeds. It returns false for null, for a path that is neither a file
     * nor a directory, and as soon as any child fails, leaving the rest in place. For a cache
     * holding one file a.tmp, a.tmp is removed first and then the directory itself.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Opens the publisher's store listing in a viewer activity through ACTION_VIEW.
     */
    private void moreApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher")));
        }
    }

    /**
     * Tries the store app's market scheme for this package first. If no activity can handle it,
     * the catch retries with the web address of the same listing.
     */
    private void rate() {
        PACKAGE_NAME = getApplicationContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
        }
    }


    // hide toolbar
    void hideToolbar() {
        // Hides the action bar and asks the system to hide the status bar.
        getSupportActionBar().hide();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Shows the action bar and clears the full-screen system UI flag.
     */
    void showToolbar() {
        getSupportActionBar().show();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Captures the window, saves it as a JPEG in the external files folder and opens a share
     * chooser for it. The finally block undoes the share-button setup whether or not the capture
     * succeeded.
     */
    final void takeScreenshot() {
        // Installs a VM policy with no checks enabled. It replaces the platform default, so the
        // file Uri built in openScreenshot can be handed to other apps without a file-URI exposure
        // exception.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Date now = new Date();
        // Names the image after the current time, as year-month-day_hour-minute-second on a
        // 12-hour clock.
        CharSequence date = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);

        try {
            // image path in the app's external files folder, named after the current date
            String mPath = getExternalFilesDir(null) + "/" + date + ".jpg";

            // create bitmap screen capture
            View rootView = getWindow().getDecorView().getRootView();
            // The drawing cache must be on for getDrawingCache to return the rendered window. The
            // bitmap is copied before the cache is turned off again, so the copy stays usable
            // after the cache is released.
            rootView.setDrawingCacheEnabled(true);
            // Visibility is restored after the image is written and the share chooser is started,
            // or after a failure.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            // Writes at the highest JPEG quality. The stream is flushed and closed before sharing,
            // so the chooser receives the complete image.
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            openScreenshot(imageFile);

        } catch (Throwable e) {
            // File handling may fail in several ways
            e.printStackTrace();
            Toast.makeText(this, "Could not share this page", Toast.LENGTH_SHORT).show();
        } finally {
            showToolbar();
            shareFab.setVisibility(View.VISIBLE);
            floatingActionMenu.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
            shareAppLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the image as EXTRA_STREAM, with a text link, through a system chooser titled from a
     * string resource. The Uri is a plain file Uri, which relies on the VM policy set in
     * takeScreenshot.
     */
    private void openScreenshot(File imageFile) {
        Uri uri = Uri.fromFile(imageFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/developer?id=Example+Publisher");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.choise_one)));
    }

    /**
     * Saves the book's ID, URL, name, tag, title and zero-based current page under GlobalVariable
     * keys; apply writes in the background. It runs from onPause, onDestroy, onBackPressed and the
     * menu exit, so the last of these calls before the activity ends holds the final page.
     */
    private void saveLastReadBookAndPage(){
        SharedPreferences prefs = getSharedPreferences("", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(GlobalVariable.BOOK_ID_Prefs, BOOK_ID);
        editor.putString(GlobalVariable.BOOK_URL_Prefs, BOOK_URL);
        editor.putString(GlobalVariable.BOOK_NAME_Prefs, BOOK_NAME);
        editor.putString(GlobalVariable.BOOK_TAG_Prefs, BOOK_TAG);
        editor.putInt(GlobalVariable.BOOK_PAGE_Prefs, pdfView.getCurrentPage());
        editor.putString(GlobalVariable.Toolbar_Title_Prefs, TOOLBAR_TITLE);

        editor.apply();
    }

    /**
     * Inserts a User row with the book's ID, name, tag and URL only when no row for this ID
     * exists, so repeated saves add no duplicates. The toast appears only when a row is inserted.
     */
    private void saveBookmarkData() {
        if (!findBookMarkByBookId()) {
            User user = new User();
            user.setBookID(Integer.parseInt(BOOK_ID));
            user.setName(BOOK_NAME);
            user.setTag(BOOK_TAG);
            user.setUrl(BOOK_URL);

            GlobalVariable.getDatabase(PdfReaderActivity.this).daoClass().addUser(user);
            Toast.makeText(PdfReaderActivity.this, getString(R.string.book_saved), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the row for this book ID and shows the removal toast whether or not a row existed.
     */
    private void deleteByBookIdOfBookmarkData() {
        GlobalVariable.getDatabase(PdfReaderActivity.this).daoClass().deleteById(Integer.parseInt(BOOK_ID));
        Toast.makeText(PdfReaderActivity.this, getString(R.string.book_removed), Toast.LENGTH_SHORT).show();
    }

    private void getBookmarkData() {
        List<User> user = GlobalVariable.getDatabase(PdfReaderActivity.this).daoClass().getUsers();
        int count = user.size();

        Toast.makeText(PdfReaderActivity.this, Integer.toString(count), Toast.LENGTH_SHORT).show();

    }

    /**
     * True when the database has a row for this book ID; BOOK_ID must parse as an int.
     */
    private boolean findBookMarkByBookId() {
        return GlobalVariable.getDatabase(PdfReaderActivity.this).daoClass().getUserById(Integer.parseInt(BOOK_ID));
    }

    /**
     * Sets the bookmark icon and isBookmarked from the database, so the first toggle acts on the
     * real state.
     */
    private void setBookMarkIcon() {
        if (findBookMarkByBookId()) {
            menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_bookmark_24));
            isBookmarked = true;
        } else {
            menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_bookmark_border_24));
            isBookmarked = false;
        }
    }

    /**
     * Saves the position whenever the activity leaves the foreground, which also covers exits that
     * skip onBackPressed.
     */
    @Override
    protected void onPause() {
        saveLastReadBookAndPage();
        super.onPause();
    }

    /**
     * Saves again at destroy. onPause has already run by this point, so this repeats the same
     * write with the page then current.
     */
    @Override
    protected void onDestroy() {
        saveLastReadBookAndPage();
        super.onDestroy();
    }

    /**
     * Replaces the default back handling: it saves the position, tries the interstitial and
     * finishes without calling the superclass method.
     */
    @Override
    public void onBackPressed() {
        saveLastReadBookAndPage();

        backWithAds();
        finish();
    }
}
