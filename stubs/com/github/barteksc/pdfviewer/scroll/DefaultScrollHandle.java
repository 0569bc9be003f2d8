/* Stand-in for the PDF viewer library, whose renderer is native code for Android devices and cannot run here. */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/** The page scroll handle; with no rendered pages there is nothing to show. */
public class DefaultScrollHandle {
    /**
     * Not a view, unlike the library's.
     */
    public DefaultScrollHandle(Context context) {
    }
}
