/*
 * Converts a Word document to a standalone HTML file, whose path callers read from htmlPath after
 * construction. The constructor picks the converter by the path's ending: docx goes through a pull
 * parse of the zipped document XML, and anything else through Apache POI's HWPF converter. Both
 * write UTF-8 into the same writer. Conversion runs synchronously inside the constructor and a
 * failure is only logged, so htmlPath is set even when the file is empty or partial.
 */
package Utils;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.xmlpull.v1.XmlPullParser;

/**
 * Writes a Word file (.doc or .docx) out as an HTML file at htmlPath, in the temp folder (the app's
 * cache folder on Android), so that the file helper's folder gets no file of it.
 */
public class WordUtil {
    public String htmlPath;

    public WordUtil(String path) {
        String name = new File(path).getName();
        // The output keeps the base name and swaps the extension, so /x/report.v2.docx becomes
        // report.v2.html in the temp folder. A later file with the same base name overwrites it.
        htmlPath = new File(System.getProperty("java.io.tmpdir"), name.substring(0, name.lastIndexOf('.')) + ".html").getPath();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8")) {
            // Only the raw ending decides, so a name ending in DOCX in capitals goes to the doc
            // converter.
            if (path.endsWith("docx")) {
                docxToHtml(path, out);
            } else {
                docToHtml(path, out);
            }
        } catch (Exception e) {
            Log.e("WordUtil", "convert " + path, e);
        }
    }

    private static void docToHtml(String path, Writer out) throws Exception {
        WordToHtmlConverter converter = new WordToHtmlConverter(
                DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
        try (FileInputStream in = new FileInputStream(path)) {
            converter.processDocument(new HWPFDocument(in));
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.METHOD, "html");
        // Method html makes the transformer emit HTML syntax rather than XML.
        transformer.transform(new DOMSource(converter.getDocument()), new StreamResult(out));
    }

    /** Paragraphs (p), text runs (t), line breaks and tabs of word/document.xml. */
    private static void docxToHtml(String path, Writer out) throws Exception {
        try (ZipFile zip = new ZipFile(path)) {
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing makes getName return local names, so w:p and w:t match p and t.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(zip.getInputStream(zip.getEntry("word/document.xml")), "UTF-8");
            out.write("<html><head><meta charset=\"utf-8\"></head><body>");
            boolean inText = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                // Text is copied only inside a t element, and it is escaped so that a literal < in
                // the document can't open a tag.
                if (event == XmlPullParser.TEXT && inText) {
                    out.write(TextUtils.htmlEncode(parser.getText()));
                } else if (event == XmlPullParser.START_TAG) {
                    inText = "t".equals(name);
                    if ("p".equals(name)) out.write("<p>");
                    else if ("br".equals(name)) out.write("<br>");
                    else if ("tab".equals(name)) out.write("&emsp;");
                } else if (event == XmlPullParser.END_TAG) {
                    inText = false;
                    if ("p".equals(name)) out.write("</p>");
                }
            }
            out.write("</body></html>");
        }
    }
}
