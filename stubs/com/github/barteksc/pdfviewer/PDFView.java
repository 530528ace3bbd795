/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), which is not served: a
 * plain renderer that opens the file with PDFBox for its pages, text and metadata, shows one page's
 * text at a time, and pages on a swipe.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Any swipe longer than the touch slop moves exactly one page, along whichever axis moved more (up
 * or left goes forward, down or right goes back). The library's view instead scrolls and flings
 * through rendered pages continuously and zooms.
 */
public class PDFView extends FrameLayout {
    private final TextView pageText;
    private DefaultScrollHandle handle;
    private OnPageChangeListener pageListener;
    private PdfDocument.Meta meta;
    private String[] pages = new String[0];
    private int page;
    private boolean swipe;
    private float downX, downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageText = new TextView(context);
        addView(pageText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public PdfDocument.Meta getDocumentMeta() {
        return meta;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipe) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX, dy = event.getY() - downY;
            float d = Math.abs(dy) >= Math.abs(dx) ? dy : dx;
            if (Math.abs(d) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                showPage(d < 0 ? page + 1 : page - 1);
            }
        }
        return true;
    }

    private void showPage(int index) {
        if (index < 0 || index >= pages.length) {
            return;
        }
        page = index;
        pageText.setText(pages[index]);
        if (handle != null) {
            handle.setText(String.valueOf(index + 1));
        }
        if (pageListener != null) {
            pageListener.onPageChanged(index, pages.length);
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private DefaultScrollHandle scrollHandle;
        private boolean enableSwipe = true;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** The plain renderer draws no annotations either way. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            scrollHandle = handle;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        /**
         * Opens the document off the main thread; the listeners hear of it on the main thread once
         * the view is attached to its window.
         */
        public void load() {
            handle = scrollHandle;
            if (handle != null) {
                addView(handle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
            }
            swipe = enableSwipe;
            pageListener = onPageChange;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The text of every page is extracted before loadComplete fires, so a long
                    // file delays it. The library opens the document and renders pages only as
                    // they come into view.
                    try (PDDocument document = PDDocument.load(file)) {
                        final PdfDocument.Meta documentMeta = new PdfDocument.Meta(document.getDocumentInformation());
                        final String[] texts = new String[document.getNumberOfPages()];
                        PDFTextStripper stripper = new PDFTextStripper();
                        for (int i = 0; i < texts.length; i++) {
                            stripper.setStartPage(i + 1);
                            stripper.setEndPage(i + 1);
                            texts[i] = stripper.getText(document);
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                meta = documentMeta;
                                pages = texts;
                                if (onLoad != null) {
                                    onLoad.loadComplete(texts.length);
                                }
                                showPage(Math.min(defaultPage, texts.length - 1));
                            }
                        });
                    } catch (IOException e) {
                        // A file that fails to open is only logged here. The library's
                        // Configurator can report load errors to an onError listener, which this
                        // stub does not offer.
                        Log.e("PDFView", "load " + file, e);
                    }
                }
            }).start();
        }
    }
}
