/*
 * Stand-in for the PDF viewer library, whose renderer is native code for Android devices and
 * cannot run here. It renders no pixels, but opens the document with PDFBox to count its pages,
 * and keeps the page, swipe direction and night mode it was given.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private int pageCount, currentPage;
    private boolean swipeHorizontal, nightMode;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** 0 until a document is loaded, and when the file is missing or not a PDF. */
    public int getPageCount() {
        return pageCount;
    }

    /** The 0-based index in the shown page set. */
    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isSwipeHorizontal() {
        return swipeHorizontal;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    /** Nothing is rendered, so there is no zoom to limit. */
    public void setMaxZoom(float maxZoom) {
    }

    public class Configurator {
        private final File file;
        private int[] pages;
        private int defaultPage;
        private boolean swipeHorizontal, nightMode;

        private Configurator(File file) {
            this.file = file;
        }

        /** Only these 0-based pages of the document are shown, in this order. */
        public Configurator pages(int... pages) {
            this.pages = pages;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator nightMode(boolean nightMode) {
            this.nightMode = nightMode;
            return this;
        }

        /**
         * Annotation rendering is ignored here, as are the scroll handle, spacing, page fling and
         * link handler below, while the library applies each.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator linkHandler(LinkHandler linkHandler) {
            return this;
        }

        /**
         * Counts pages at once on the calling thread, whereas the library decodes in a background
         * task, so its count is ready only after loading finishes.
         */
        public void load() {
            int count;
            try (PDDocument document = Loader.loadPDF(file)) {
                count = pages != null ? pages.length : document.getNumberOfPages();
            } catch (IOException e) {
                count = 0;
            }
            pageCount = count;
            currentPage = Math.max(0, Math.min(defaultPage, count - 1));
            PDFView.this.swipeHorizontal = swipeHorizontal;
            PDFView.this.nightMode = nightMode;
        }
    }
}
