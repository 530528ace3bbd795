/* Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), which is not served. */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.TextView;

/** The handle at the view's edge showing the current page number; PDFView places and updates it. */
public class DefaultScrollHandle extends TextView {
    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
