/*
 * Stand-in for PdfiumAndroid's PdfDocument (com.shockwave.pdfium), a native renderer that is not
 * served; the metadata comes from PDFBox's document information.
 */
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocumentInformation;

public class PdfDocument {
    public static class Meta {
        private final String title, author, subject, keywords, creator, producer, creationDate, modDate;

        public Meta(PDDocumentInformation info) {
            title = info.getTitle();
            author = info.getAuthor();
            subject = info.getSubject();
            keywords = info.getKeywords();
            creator = info.getCreator();
            producer = info.getProducer();
            // These are the raw date strings of the information dictionary, the form Pdfium also
            // returns, rather than PDFBox's parsed calendars.
            creationDate = info.getCustomMetadataValue("CreationDate");
            modDate = info.getCustomMetadataValue("ModDate");
        }

        public String getTitle() { return title; }
        public String getAuthor() { return author; }
        public String getSubject() { return subject; }
        public String getKeywords() { return keywords; }
        public String getCreator() { return creator; }
        public String getProducer() { return producer; }
        public String getCreationDate() { return creationDate; }
        public String getModDate() { return modDate; }
    }
}
