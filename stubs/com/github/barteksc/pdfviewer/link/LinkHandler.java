/* Stand-in for the PDF viewer library, whose renderer is native code for Android devices and cannot run here. */
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

public interface LinkHandler {
    void handleLinkEvent(LinkTapEvent event);
}
