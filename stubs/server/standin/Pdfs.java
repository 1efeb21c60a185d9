// Stand-in server (plays the app's REST server on 127.0.0.1): makes the PDFs of the seeded document libraries.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

final class Pdfs {
    /** An A4 PDF of the given number of pages, each headed with the title and its page number. */
    static byte[] make(String title, int pages) {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 1; i <= pages; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA_BOLD, 18);
                    cs.newLineAtOffset(72, 760);
                    cs.showText(title.replaceAll("[^\\x20-\\x7E]", "?"));
                    cs.setFont(PDType1Font.HELVETICA, 11);
                    cs.newLineAtOffset(0, -24);
                    cs.showText("Page " + i + " of " + pages);
                    cs.endText();
                }
            }
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
