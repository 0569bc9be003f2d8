/* Stand-in for the PDF viewer library, whose renderer is native code for Android devices and cannot run here. */
package com.github.barteksc.pdfviewer.model;

/** A tap on a link in the document; the stand-in renders none, so none is sent. */
public class LinkTapEvent {
}
