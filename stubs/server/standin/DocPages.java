// Stand-in server: PDF work for the stand-in's documents with PDFBox: makes PDFs from text or an
// image, counts and measures pages, and renders page images with the recorded signatures drawn on.
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.imageio.ImageIO;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;

final class DocPages {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** A mark to draw on a page: a box in page units (origin top left), an image or a text. */
    static final class Stamp {
        final int page;
        final float x, y, w, h;
        final String imageBase64, text;

        Stamp(int page, float x, float y, float w, float h, String imageBase64, String text) {
            this.page = page;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.imageBase64 = imageBase64;
            this.text = text;
        }
    }

    /** Page sizes in PDF units, one {width, height} per page. */
    static List<float[]> sizes(byte[] pdf) throws IOException {
        try (PDDocument d = PDDocument.load(pdf)) {
            List<float[]> out = new ArrayList<>();
            for (PDPage p : d.getPages()) out.add(new float[] {p.getMediaBox().getWidth(), p.getMediaBox().getHeight()});
            return out;
        }
    }

    /** An A4 PDF with a title on the first page and one page per text; lines split on '\n' and wrapped. */
    static byte[] textPdf(String title, List<String> pages) throws IOException {
        try (PDDocument d = new PDDocument()) {
            for (int i = 0; i < pages.size(); i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                d.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
                    float y = 780;
                    if (i == 0) {
                        cs.beginText();
                        cs.setFont(PDType1Font.HELVETICA_BOLD, 18);
                        cs.newLineAtOffset(60, y);
                        cs.showText(ascii(title));
                        cs.endText();
                        y -= 40;
                    }
                    cs.setFont(PDType1Font.HELVETICA, 11);
                    for (String line : wrap(pages.get(i), 90)) {
                        cs.beginText();
                        cs.newLineAtOffset(60, y);
                        cs.showText(ascii(line));
                        cs.endText();
                        y -= 16;
                        // Lines past the bottom margin are dropped, not carried onto a new page.
                        if (y < 60) break;
                    }
                    cs.beginText();
                    cs.newLineAtOffset(280, 30);
                    cs.showText("Page " + (i + 1) + " of " + pages.size());
                    cs.endText();
                }
            }
            return save(d);
        }
    }

    /** A one-page PDF holding a PNG or JPEG image at its own size; null when the bytes are no image. */
    static byte[] imagePdf(byte[] image, String name) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
        if (img == null) return null;
        try (PDDocument d = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(img.getWidth(), img.getHeight()));
            d.addPage(page);
            PDImageXObject x = PDImageXObject.createFromByteArray(d, image, name);
            try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
                cs.drawImage(x, 0, 0, img.getWidth(), img.getHeight());
            }
            return save(d);
        }
    }

    /** Page pageNo (1-based) rendered from the PDF at width w in the page's proportions, with the stamps of that page drawn. */
    static byte[] render(byte[] pdf, int pageNo, int w, List<Stamp> stamps) throws IOException {
        BufferedImage out;
        try (PDDocument d = PDDocument.load(pdf)) {
            PDPage page = d.getPage(pageNo - 1);
            float pw = page.getMediaBox().getWidth(), ph = page.getMediaBox().getHeight(), scale = w / pw;
            int h = Math.max(1, Math.round(ph * scale));
            out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            BufferedImage img = new PDFRenderer(d).renderImage(pageNo - 1, Math.max(scale, 0.05f));
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawImage(img, 0, 0, w, h, null);
            float sx = w / pw, sy = h / ph;
            for (Stamp s : stamps) {
                if (s.page != pageNo) continue;
                int x = Math.round(s.x * sx), y = Math.round(s.y * sy), bw = Math.max(1, Math.round(s.w * sx)), bh = Math.max(1, Math.round(s.h * sy));
                BufferedImage sig = null;
                if (s.imageBase64 != null && !s.imageBase64.isEmpty()) {
                    try {
                        String b = s.imageBase64.contains(",") ? s.imageBase64.substring(s.imageBase64.indexOf(',') + 1) : s.imageBase64;
                        sig = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b)));
                    } catch (IllegalArgumentException ignored) {
                        // not base64: the text is drawn instead
                    }
                }
                if (sig != null) g.drawImage(sig, x, y, bw, bh, null);
                g.setColor(new Color(20, 60, 160));
                g.setStroke(new BasicStroke(Math.max(1f, bh / 40f)));
                g.drawRect(x, y, bw, bh);
                if (s.text != null) {
                    g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(6, Math.min(bh / 4, 8 * bw / (5 * Math.max(1, s.text.length()))))));
                    g.drawString(s.text, x + 3, y + bh - 4);
                }
            }
            g.dispose();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    private static byte[] save(PDDocument d) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        d.save(out);
        return out.toByteArray();
    }

    private static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                if (line.length() > 0 && line.length() + word.length() + 1 > width) {
                    out.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            out.add(line.toString());
        }
        return out;
    }

    /** The standard 14 fonts know WinAnsi only. */
    private static String ascii(String s) {
        // Every character outside printable ASCII becomes '?', including Latin-1 letters such as é
        // that WinAnsi could encode.
        return s.replaceAll("[^\\x20-\\x7E]", "?");
    }
}
