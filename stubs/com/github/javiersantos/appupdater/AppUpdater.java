/* Stand-in for AppUpdater, which is not served and asks the app store for a newer version: it reports no update. */
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.Display;

public class AppUpdater {
    public AppUpdater(Context context) {
    }

    /**
     * The display choice is ignored.
     */
    public AppUpdater setDisplay(Display display) {
        return this;
    }

    /** Finds no newer version, so nothing is shown. */
    public void start() {
    }
}
