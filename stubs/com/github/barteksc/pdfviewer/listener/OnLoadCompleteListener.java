/* Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), which is not served. */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
