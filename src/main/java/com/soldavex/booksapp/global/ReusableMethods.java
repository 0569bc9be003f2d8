/*
 * Shared UI helper that shows a no-connection dialog whose only button starts a given activity.
 */
package com.soldavex.booksapp.global;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import islamicbooks.otomankhilafat.R;

public class ReusableMethods {
    /** Tells that there is no internet connection; its button starts the given activity. */
    public static void showNoInternetDialog(Context context, Class<?> activityClass) {
        // Needs an activity context: the dialog needs its window, and the intent carries no
        // new-task flag. The tests pass HomeActivity, so the button reopens home.
        new AlertDialog.Builder(context)
                .setTitle(R.string.no_internet_title)
                .setMessage(R.string.no_internet_message)
                .setPositiveButton(R.string.try_again, (dialog, which) ->
                        context.startActivity(new Intent(context, activityClass)))
                .show();
    }
}
