/*
 * Stand-in for the PDF writer library (pdf.writer.lib, not served by any registry): writes a real PDF
 * of one or more pages, with text in the Type1 standard fonts and Bitmaps as images, placed in PDF
 * coordinates (points from the bottom-left corner). asString() gives the file as one char per byte.
 */
package pdf.writer.lib;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

public class PdfWriter {
    private static final Charset WIN_ANSI = Charset.forName("windows-1252");

    private final int pageWidth;
    private final int pageHeight;
    private final List<StringBuilder> pages = new ArrayList<>();
    /** Font key ("subType/baseFont") to its resource name, in order of first use. */
    private final Map<String, String> fonts = new LinkedHashMap<>();
    /** Image XObjects, each as its complete object body. */
    private final List<byte[]> images = new ArrayList<>();
    private String currentFont;

    public PdfWriter(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        setFont("Type1", "Times-Roman");
        newPage();
    }

    public void newPage() {
        pages.add(new StringBuilder());
    }

    /** Selects the font for the text that follows, for example ("Type1", "Times-Bold"). */
    public void setFont(String subType, String baseFont) {
        String key = subType + "/" + baseFont;
        if (!fonts.containsKey(key)) {
            fonts.put(key, "F" + (fonts.size() + 1));
        }
        currentFont = fonts.get(key);
    }

    /** Writes one line of text with its baseline starting at (fromLeft, fromBottom); null writes nothing. */
    public void addText(int fromLeft, int fromBottom, int fontSize, String text) {
        if (text == null) {
            return;
        }
        StringBuilder literal = new StringBuilder();
        for (byte b : text.getBytes(WIN_ANSI)) {
            int c = b & 0xff;
            if (c == '(' || c == ')' || c == '\\') {
                literal.append('\\').append((char) c);
            } else if (c < 32 || c > 126) {
                literal.append(String.format("\\%03o", c));
            } else {
                literal.append((char) c);
            }
        }
        currentPage().append("BT /").append(currentFont).append(' ').append(fontSize).append(" Tf ")
                .append(fromLeft).append(' ').append(fromBottom).append(" Td (").append(literal).append(") Tj ET\n");
    }

    /** Draws the bitmap, one point per pixel, with its bottom-left corner at (fromLeft, fromBottom). */
    public void addImage(int fromLeft, int fromBottom, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // Transparent parts are laid over white paper.
            int alpha = Color.alpha(pixels[i]);
            rgb[i * 3] = (byte) ((Color.red(pixels[i]) * alpha + 255 * (255 - alpha)) / 255);
            rgb[i * 3 + 1] = (byte) ((Color.green(pixels[i]) * alpha + 255 * (255 - alpha)) / 255);
            rgb[i * 3 + 2] = (byte) ((Color.blue(pixels[i]) * alpha + 255 * (255 - alpha)) / 255);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rgb);
        deflater.finish();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            data.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        write(body, "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + data.size() + " >>\nstream\n");
        body.write(data.toByteArray(), 0, data.size());
        write(body, "\nendstream");
        images.add(body.toByteArray());
        currentPage().append("q ").append(width).append(" 0 0 ").append(height).append(' ')
                .append(fromLeft).append(' ').append(fromBottom).append(" cm /Im").append(images.size()).append(" Do Q\n");
    }

    /** The whole PDF file, one char per byte (write it out as ISO-8859-1). */
    public String asString() {
        // Objects: 1 catalog, 2 page tree, then the fonts, the images, and each page with its content.
        int firstFont = 3;
        int firstImage = firstFont + fonts.size();
        int firstPage = firstImage + images.size();
        StringBuilder resources = new StringBuilder("<< /Font <<");
        int n = firstFont;
        for (String name : fonts.values()) {
            resources.append(" /").append(name).append(' ').append(n++).append(" 0 R");
        }
        resources.append(" >> /XObject <<");
        for (int i = 0; i < images.size(); i++) {
            resources.append(" /Im").append(i + 1).append(' ').append(firstImage + i).append(" 0 R");
        }
        resources.append(" >> >>");

        List<byte[]> objects = new ArrayList<>();
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(firstPage + 2 * i).append(" 0 R ");
        }
        objects.add(ascii("<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>"));
        for (String key : fonts.keySet()) {
            String[] parts = key.split("/", 2);
            objects.add(ascii("<< /Type /Font /Subtype /" + parts[0] + " /BaseFont /" + parts[1] + " /Encoding /WinAnsiEncoding >>"));
        }
        objects.addAll(images);
        for (int i = 0; i < pages.size(); i++) {
            objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pageWidth + " " + pageHeight + "] /Resources "
                    + resources + " /Contents " + (firstPage + 2 * i + 1) + " 0 R >>"));
            String content = pages.get(i).toString();
            objects.add(ascii("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream"));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n");
            out.write(objects.get(i), 0, objects.get(i).length);
            write(out, "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private StringBuilder currentPage() {
        return pages.get(pages.size() - 1);
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = ascii(text);
        out.write(bytes, 0, bytes.length);
    }
}
