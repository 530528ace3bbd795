/* Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), which is not served. */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    /** page is zero-based. */
    void onPageChanged(int page, int pageCount);
}
