/*
 * Shows a fixed list of book chapters in a RecyclerView and lets the user open, download or resume
 * reading them as PDFs. Tapping a row does one of three things: a link row opens a store developer
 * page, a book already on disk opens in PdfReaderActivity (behind an interstitial ad when one is
 * loaded), and any other book starts DownloadService after a storage-permission check. The
 * download reports back through local broadcasts with action "message_progress", which move a
 * progress bar and hide it at 100. Download and book state is shared through static GlobalVariable
 * fields, such as isIntentServiceRunning, BOOK_NAME and downloadFileID, which the click handler,
 * the receiver and the lifecycle methods all read or write. A floating button reopens the last
 * book read from saved preferences.
 */
package com.soldavex.booksapp.fragments.home;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.activities.HomeActivity;
import com.soldavex.booksapp.activities.PdfReaderActivity;
import com.soldavex.booksapp.adapters.BooksAdapter;
import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.global.Helper;
import com.soldavex.booksapp.global.ReusableMethods;
import com.soldavex.booksapp.models.BookModel;
import com.soldavex.booksapp.models.models.Download;
import com.soldavex.booksapp.services.DownloadService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import islamicbooks.otomankhilafat.R;

import java.io.File;
import java.util.ArrayList;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class BookIndexPageFragment extends Fragment {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    TextView appName, appTitle;
    Context context;
    IntentFilter intentFilter;
    /**
     * Backing list for the adapter; updateData fills it before updateEvents hands it to
     * BooksAdapter.
     */
    ArrayList<BookModel> bookModelArrayList = new ArrayList<>();
    BooksAdapter.OnItemClickListener itemClickListener;
    TextView mProgressText;
    ProgressBar mProgressBar;
    /**
     * downloadLayout is the download bar, visible only while a download is running; lastReadFab
     * reopens the last book read.
     */
    LinearLayout downloadLayout, lastReadFab;
    /**
     * Set in registerReceiver during onCreateView; onResume, onPause and onDestroy depend on it
     * being non-null.
     */
    LocalBroadcastManager bManager;//Create object for LocalBroadcastManager
    private RecyclerView recyclerView;
    private BooksAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Preloaded in setupAds, and a new load is requested after each ad event, so showPDF usually
     * finds an ad ready.
     */
    private InterstitialAd mInterstitialAd;
    private TextView fabText;
    /**
     * Registered in onResume and unregistered in onPause, so progress broadcasts sent while the
     * fragment is paused are lost; onResume re-syncs the bar from GlobalVariable instead.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {//Create object for BroadcastReceiver
        @Override
        public void onReceive(Context context, Intent intent) {
            // check the action name, as we may have several
            if (intent.getAction().equals("message_progress")) {
                //Create instance of Download extra parcelable object and get it from intent
                Download download = intent.getParcelableExtra("download");

                // Progress is treated as a percentage from 0 to 100, since 100 is the completion
                // value tested next.
                mProgressBar.setProgress(download.getProgress());

                // At completion the bar is hidden and downloadFileID is set back to "-1".
                // notifyDataSetChanged then rebinds every row, so the adapter sees the new
                // download state.
                if (download.getProgress() == 100) {//Check for the download progress 100
                    downloadLayout.setVisibility(View.GONE);
                    GlobalVariable.downloadFileID = "-1";
                    mProgressText.setText("100%");
                    recyclerView.invalidate();
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(context, context.getString(R.string.download_completed), Toast.LENGTH_SHORT).show();
                } else {
                    // Shows sizes while the download is under 100 percent; for example, current 3
                    // and total 12 display "(3/12) MB". The %d format needs integral values, or
                    // String.format throws.
                    mProgressText.setText(String.format("(%d/%d) MB", download.getCurrentFileSize(), download.getTotalFileSize()));
                }

            }
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // context comes from the inflated view and is reused by every handler in the fragment.
        View rootView = inflater.inflate(R.layout.book_index_fragment, container, false);
        context = rootView.getContext();

        // The order matters because each step needs an earlier one. Every step uses the views
        // found by setupUI. The RecyclerView from setupRecyclerView gets its scroll listener in
        // handleClickEvents and its adapter in updateEvents, and updateData must fill the list
        // before updateEvents builds the adapter.
        setupUI(rootView);

        setupAds(rootView);

        setupRecyclerView(rootView);

        handleClickEvents();

        updateData();

        updateEvents(rootView);

        // This only prepares bManager and the filter; registration happens in onResume, which the
        // fragment lifecycle runs after onCreateView.
        registerReceiver(rootView);

        return rootView;
    }

    private void setupUI(View rootView) {
        lastReadFab = rootView.findViewById(R.id.fab_full_btn);
        fabText = rootView.findViewById(R.id.chat_fab_text);
        appName = rootView.findViewById(R.id.book_name);
        appTitle = rootView.findViewById(R.id.app_title);
        downloadLayout = rootView.findViewById(R.id.download_bar);
        mProgressBar = rootView.findViewById(R.id.progress);
        mProgressText = rootView.findViewById(R.id.progress_text);

        // A download may already be running when the view is rebuilt, so the bar is restored and
        // labelled with the name kept in GlobalVariable.BOOK_NAME.
        if (GlobalVariable.isIntentServiceRunning) {
            downloadLayout.setVisibility(View.VISIBLE);
            appName.setText(GlobalVariable.BOOK_NAME);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    private void setupAds(View rootView) {
        // Initializes the ads SDK with the app id from resources, then preloads one interstitial
        // so it can be ready by the time a book is opened.
        MobileAds.initialize(rootView.getContext(), getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void setupRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(androidx.legacy.preference.R.id.recycler_view);
        // setHasFixedSize(false) tells RecyclerView that adapter changes may change its own size,
        // so it lays out again on updates.
        recyclerView.setHasFixedSize(false);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void registerReceiver(View rootView) {
        //Initialize the bManager with local broadcast manager instance
        bManager = LocalBroadcastManager.getInstance(rootView.getContext());
        intentFilter = new IntentFilter();
        // Only "message_progress" passes this filter, the same action onReceive checks.
        intentFilter.addAction("message_progress");
    }

    /**
     * Looks for "<fileName>.pdf" in the app-specific external files directory; for example, tag
     * "chapter_1" is looked up as chapter_1.pdf there. Callers pass the book's tag, not its id.
     */
    public boolean isFilePresent(String fileName) {
        File path = context.getExternalFilesDir(null);
        File file = new File(path.getPath() + "/" + fileName + ".pdf");
        return file.exists();
    }

    /**
     * Re-checks the write permission itself, so it works whether it is called from the click
     * handler or after the permission result arrives.
     */
    public void downloadFile() {
        if (checkPermission()) {
            startDownload();
        } else {
            requestPermission();
        }
    }

    /**
     * The intent carries no extras, so the service can learn the chosen book only from the
     * GlobalVariable fields the click handler set before this call.
     */
    private void startDownload() {
        Intent intent = new Intent(context, DownloadService.class);
        try {
            getActivity().startService(intent);
        } catch (Exception e) {
            //if version is equal or greater than Android 8 then run the service as foreground service...
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, although requestPermission also asks for the read
     * permission.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The answer arrives later in onRequestPermissionsResult; the tap that triggered the
        // request does not start the download.
        requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
            // the write and the read results are granted; for example, 0 + -1 gives -1 and takes
            // the denied branch.
            if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // downloadFile checks the permission again before starting the service, which
                // relies on the book globals and downloadFileID set by the earlier tap.
                downloadFile();
                // After both permissions are granted, the download starts right away and the bar
                // is shown with the stored book name.
                appName.setText(GlobalVariable.BOOK_NAME);
                downloadLayout.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), getActivity().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the fixed catalogue in display order: the chapter rows, then two link rows. Ids are
     * not contiguous (14 is followed by 17, 20 by 22), so an id is not a list position.
     */
    private void updateData() {
        bookModelArrayList.add(new BookModel("1", "সূচীপত্র ও পরিচিতি", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("2", "আমীর উসমান", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("3", "সুলতান ওরখান", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("4", "সুলতান প্রথম মুরাদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("5", "সুলতান প্রথম বায়োজিদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("6", "সুলতান প্রথম মুহাম্মাদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("7", "সুলতান দ্বিতীয় মুরাদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("8", "সুলতান দ্বিতীয় মুহাম্মাদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("9", "সুলতান দ্বিতীয় বায়োজীদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("10", "খলিফা প্রথম সলিল", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("11", "খলিফা প্রথম সুলাইমান", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("12", "খলীফা দ্বিতীয় সলিম", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("13", "খলীফা তৃতীয় মুরাদ ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("14", "খলীফা তৃতীয় মুহাম্মাদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("17", "খলীফা দ্বিতীয় উসমান", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("18", "খলীফা চতুর্থ মুরাদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("19", "খলীফা প্রথম ইব্রাহীম", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("20", "খলীফা চতুর্থ মুহাম্মাদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("22", "খলীফা দ্বিতীয় আহমাদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("23", "খলীফা দ্বিতীয় মুস্তফা", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("24", "খলীফা তৃতীয় আহমাদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("25", "খলীফা প্রথম মাহমুদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("26", "খলীফা তৃতীয় উসমান", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("27", "খলীফা তৃতীয় মুস্তফা", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("28", "খলীফা প্রথম আব্দুল হামিদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("29", "খলীফা তৃতীয় সলিম", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("30", "খলীফা চতুর্থ মুস্তফা", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("31", "খলীফা দ্বিতীয় মাহমুদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("32", "খলীফা প্রথম আব্দুল মজিদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("33", "খলীফা আব্দুল আজিজ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("34", "খলীফা পঞ্চম মুরাদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("35", "খলীফা দ্বিতীয় আব্দুল হামিদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("36", "খলীফা পঞ্চম মুহাম্মাদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("37", "খলীফা ষষ্ঠ মুহাম্মাদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("38", "খলীফা দ্বিতীয় আব্দুল মজিদ", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        bookModelArrayList.add(new BookModel("39", "উসমানীয় খিলাফাতের সমাপ্তি", "chapter_1", "uc?export=download&id=EXAMPLE_FILE_ID", "https://drive.google.com/file/d/EXAMPLE_FILE_ID/preview"));
        // The two link rows use id "0", an empty tag and GlobalVariable.EMPTY_URL. The click
        // handler recognizes them by their composed name, not by id, and opens a store page
        // instead of a book.
        bookModelArrayList.add(new BookModel("0", GlobalVariable.MORE_ISLAMIC_APPS, "", GlobalVariable.EMPTY_URL, ""));
        bookModelArrayList.add(new BookModel("0", GlobalVariable.MORE_ISLAMIC_APPS2, "", GlobalVariable.EMPTY_URL, ""));
    }

    private void updateEvents(View rootView) {
        mAdapter = new BooksAdapter(bookModelArrayList, itemClickListener);
        recyclerView.setAdapter(mAdapter);
        recyclerView.invalidate();
        mAdapter.notifyDataSetChanged();
        // This adapter, built with the anonymous click handler, is the one the list keeps and the
        // one the progress receiver refreshes through mAdapter.
        recyclerView.setAdapter(mAdapter = new BooksAdapter(bookModelArrayList, new BooksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BookModel item, int position) {
                // Taps are refused while any download runs, so only one book downloads at a time
                // and the book globals are not overwritten in the middle of a download.
                if (GlobalVariable.isIntentServiceRunning) {
                    Toast.makeText(context, getString(R.string.current_file_downloading), Toast.LENGTH_SHORT).show();
                } else {
                    // The name gets the app name and a space resource as a prefix. The same
                    // composed form is stored in BOOK_NAME for the download bar and compared below
                    // to detect the link rows.
                    String book_name = getString(cn.pedant.SweetAlert.R.string.app_name) + getString(R.string.space) + item.book_name;
                    String book_tag = item.tag;
                    String book_id = item.book_id;
                    String toolbar_Title = item.book_name;
                    String book_url = item.url;

                    // These globals are written before any branch is taken, so tapping a link row
                    // or opening a downloaded book also overwrites them.
                    GlobalVariable.BOOK_TAG = item.tag;
                    GlobalVariable.BOOK_URL = item.book_url;
                    GlobalVariable.BOOK_NAME = getString(cn.pedant.SweetAlert.R.string.app_name) + getString(R.string.space) + item.book_name;

                    // Compares full composed strings, so the match depends on
                    // GlobalVariable.MORE_ISLAMIC_APPS being exactly the name given to the link
                    // row in updateData.
                    if (book_name.equals(getString(cn.pedant.SweetAlert.R.string.app_name) + getString(R.string.space) + GlobalVariable.MORE_ISLAMIC_APPS)) {
                        try {
                            // ACTION_VIEW on a web address lets the system pick a store app or a
                            // browser to handle it.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                        }
                    } else if (book_name.equals(getString(cn.pedant.SweetAlert.R.string.app_name) + getString(R.string.space) + GlobalVariable.MORE_ISLAMIC_APPS2)) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher")));
                        }
                    } else {

                        //phone has internet connection, or the book is already downloaded
                        if (Helper.isNetworkAvailable(getActivity()) || isFilePresent(item.tag)) {
                            if (isFilePresent(item.tag)) {
                                // When an ad is ready, the reader opens after the ad closes.
                                // Otherwise the reader opens at once and a new ad is requested for
                                // the next time.
                                if (mInterstitialAd.isLoaded()) {
                                    showPDF(book_name, book_id, book_tag, toolbar_Title, book_url);
                                } else {
                                    showPDFwithoutInternet(book_name, book_id, book_tag, toolbar_Title, book_url);
                                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                }
                            } else {
                                if (GlobalVariable.isIntentServiceRunning) {
                                    Toast.makeText(context, getString(R.string.file_downloading), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Records which row is downloading before the service starts;
                                    // the receiver sets it back to "-1" at 100 percent.
                                    GlobalVariable.downloadFileID = item.book_id;
                                    // Without the write permission only the request is made;
                                    // onRequestPermissionsResult then starts the download and
                                    // shows the bar, using the downloadFileID and book globals
                                    // already set here.
                                    if (checkPermission()) {
                                        downloadFile();
                                        appName.setText(GlobalVariable.BOOK_NAME);
                                        downloadLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        requestPermission();
                                    }
                                }
                            }
                        } else {
                            // when there is no internet connection
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());

                            // The dialog receives HomeActivity as its target class; how it is used
                            // is decided inside ReusableMethods.
                            ReusableMethods.showNoInternetDialog(rootView.getContext(), HomeActivity.class);
                        }
                    }
                }
            }
        }));
    }

    /**
     * Opens the reader at once with the five book extras. showPDF sends the same extras, but only
     * after its ad closes.
     */
    private void showPDFwithoutInternet(String book_name, String book_id, String book_tag, String toolbar_Title, String book_url) {
        Intent intent = new Intent(context, PdfReaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(GlobalVariable.BOOK_ID_, book_id);
        intent.putExtra(GlobalVariable.BOOK_NAME_, book_name);
        intent.putExtra(GlobalVariable.BOOK_TAG_, book_tag);
        intent.putExtra(GlobalVariable.BOOK_URL_, book_url);
        intent.putExtra(GlobalVariable.TOOLBAR_TITLE_, toolbar_Title);
        startActivity(intent);

    }

    private void showPDF(String book_name, String book_id, String book_tag, String toolbar_Title, String book_url) {

        // Each call installs a new listener that replaces the earlier one, so the reader opened in
        // onAdClosed gets the book from the latest call. Each callback requests a new ad for the
        // next open.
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

            // This is the only place showPDF opens the reader, after the user dismisses the ad; if
            // no ad is shown, the book is not opened here.
            @Override
            public void onAdClosed() {
                Log.d("home", "closed");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                Intent intent = new Intent(context, PdfReaderActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(GlobalVariable.BOOK_ID_, book_id);
                intent.putExtra(GlobalVariable.BOOK_NAME_, book_name);
                intent.putExtra(GlobalVariable.BOOK_TAG_, book_tag);
                intent.putExtra(GlobalVariable.BOOK_URL_, book_url);
                intent.putExtra(GlobalVariable.TOOLBAR_TITLE_, toolbar_Title);
                startActivity(intent);
            }
        });

        // The click handler calls showPDF only after isLoaded() returned true, so this else branch
        // just logs.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

    }

    /**
     * Wires the scroll listener that shows or hides the floating button's label, and the button's
     * click handler that reopens the last book read.
     */
    private void handleClickEvents() {

        // Defines the one method for the interface, which is called when the View is scrolled
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Scrolling down (dy above 0) hides the floating button's label. Any other
                // change shows it again.
                if (dy > 0) {// check if we are scrolling up or down
                    fabText.setVisibility(View.GONE);
                } else if (dx == dy) {
                    fabText.setVisibility(View.VISIBLE);
                } else {
                    fabText.setVisibility(View.VISIBLE);
                }
            }
        });

        lastReadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag is set before the saved entry is checked, so it is true even when the
                // toast path runs.
                GlobalVariable.isLastRead = true;

                //get the data from preferences
                SharedPreferences sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);

                String BOOK_ID = sharedPreferences.getString(GlobalVariable.BOOK_ID_Prefs, "");
                String BOOK_NAME = sharedPreferences.getString(GlobalVariable.BOOK_NAME_Prefs, "");
                String BOOK_TAG = sharedPreferences.getString(GlobalVariable.BOOK_TAG_Prefs, "");
                String BOOK_URL = sharedPreferences.getString(GlobalVariable.BOOK_URL_Prefs, "");
                String TOOLBAR_TITLE = sharedPreferences.getString(GlobalVariable.Toolbar_Title_Prefs, "");
                int LAST_PAGE = sharedPreferences.getInt(GlobalVariable.BOOK_PAGE_Prefs, 0);

                // An empty saved id means nothing has been recorded yet, so a toast is shown
                // instead. Only this path adds BOOK_PAGE_ to the reader intent, carrying the saved
                // page.
                if (!BOOK_ID.isEmpty()) {
                    //now show the pdf to the user
                    Intent intent = new Intent(context, PdfReaderActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra(GlobalVariable.BOOK_ID_, BOOK_ID);
                    intent.putExtra(GlobalVariable.BOOK_NAME_, BOOK_NAME);
                    intent.putExtra(GlobalVariable.BOOK_TAG_, BOOK_TAG);
                    intent.putExtra(GlobalVariable.BOOK_URL_, BOOK_URL);
                    intent.putExtra(GlobalVariable.TOOLBAR_TITLE_, TOOLBAR_TITLE);
                    intent.putExtra(GlobalVariable.BOOK_PAGE_, LAST_PAGE);
                    startActivity(intent);
                } else {
                    //show toast here
                    Toast.makeText(context, getString(R.string.not_last_read), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onResume() {
        // This registration pairs with the unregistration in onPause.
        super.onResume();
        //Register the broadcastReceiver to bManager
        bManager.registerReceiver(broadcastReceiver, intentFilter);

        // Broadcasts sent while paused were missed, so the bar is set from the running flag rather
        // than from the last broadcast; if the download finished in the meantime, the bar stays
        // hidden.
        if (GlobalVariable.isIntentServiceRunning) {
            downloadLayout.setVisibility(View.VISIBLE);
            appName.setText(GlobalVariable.BOOK_NAME);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bManager.unregisterReceiver(broadcastReceiver);
        // Hidden on pause; onResume shows it again if the service is still running.
        downloadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister the receiver
        bManager.unregisterReceiver(broadcastReceiver);
        downloadLayout.setVisibility(View.GONE);
    }

}
