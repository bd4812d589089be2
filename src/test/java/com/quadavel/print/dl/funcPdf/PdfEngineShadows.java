package com.quadavel.print.dl.funcPdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Stands in for the platform's native PDF engine, which Robolectric does not have: PdfDocument
 * writes each page as one full-page image (1 pixel a point, RGB, Flate) of a plain PDF file, and
 * PdfRenderer (through PdfProcessor, the part of it that calls the native library) reads the pages'
 * MediaBox sizes and those images back and draws them into the bitmap it is given.
 */
public final class PdfEngineShadows {

    private PdfEngineShadows() {
    }

    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        private final List<Bitmap> pages = new ArrayList<>();
        private Bitmap current;

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            current.eraseColor(Color.WHITE);
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, new Canvas(current)),
                    ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
            pages.add(current);
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pages.size(); i++) {
                kids.append(3 + 3 * i).append(" 0 R ");
            }
            write(pdf, "%PDF-1.4\n1 0 obj <</Type/Catalog/Pages 2 0 R>> endobj\n2 0 obj <</Type/Pages/Count "
                    + pages.size() + "/Kids[" + kids + "]>> endobj\n");
            for (int i = 0; i < pages.size(); i++) {
                Bitmap page = pages.get(i);
                int w = page.getWidth(), h = page.getHeight(), n = 3 + 3 * i;
                ByteArrayOutputStream rgb = new ByteArrayOutputStream();
                try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                            int c = page.getPixel(x, y);
                            z.write(Color.red(c));
                            z.write(Color.green(c));
                            z.write(Color.blue(c));
                        }
                    }
                }
                String draw = "q " + w + " 0 0 " + h + " 0 0 cm /P Do Q\n";
                write(pdf, n + " 0 obj <</Type/Page/Parent 2 0 R/MediaBox[0 0 " + w + " " + h + "]/Resources<</XObject<</P "
                        + (n + 1) + " 0 R>>>>/Contents " + (n + 2) + " 0 R>> endobj\n"
                        + (n + 1) + " 0 obj <</Type/XObject/Subtype/Image/Width " + w + "/Height " + h
                        + "/ColorSpace/DeviceRGB/BitsPerComponent 8/Filter/FlateDecode/Length " + rgb.size() + ">> stream\n");
                rgb.writeTo(pdf);
                write(pdf, "\nendstream endobj\n" + (n + 2) + " 0 obj <</Length " + draw.length() + ">> stream\n"
                        + draw + "endstream endobj\n");
            }
            write(pdf, "trailer <</Root 1 0 R>>\n%%EOF\n");
            pdf.writeTo(out);
        }

        @Implementation
        protected void close() {
            pages.clear();
        }

        private static void write(OutputStream out, String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    public static class ShadowPdfProcessor {
        private static final Pattern PAGE = Pattern.compile("/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)\\s*]");
        private static final Pattern IMAGE = Pattern.compile("/Subtype/Image/Width (\\d+)/Height (\\d+)[^>]*/Length (\\d+)>> stream\n");
        private final List<int[]> sizes = new ArrayList<>();
        private final List<Bitmap> images = new ArrayList<>();

        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
            byte[] bytes;
            try (InputStream in = new java.io.FileInputStream(input.getFileDescriptor())) {
                bytes = in.readAllBytes();
            }
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF")) {
                throw new IOException("file not in PDF format or corrupted");
            }
            Matcher page = PAGE.matcher(text);
            while (page.find()) {
                sizes.add(new int[]{Integer.parseInt(page.group(1)), Integer.parseInt(page.group(2))});
                images.add(null);
            }
            Matcher image = IMAGE.matcher(text);
            for (int i = 0; i < sizes.size() && image.find(); i++) {
                int w = Integer.parseInt(image.group(1)), h = Integer.parseInt(image.group(2));
                int[] colors = new int[w * h];
                try (InputStream z = new InflaterInputStream(new java.io.ByteArrayInputStream(bytes, image.end(),
                        Integer.parseInt(image.group(3))))) {
                    byte[] rgb = z.readAllBytes();
                    for (int p = 0; p < colors.length; p++) {
                        colors[p] = Color.rgb(rgb[3 * p] & 0xff, rgb[3 * p + 1] & 0xff, rgb[3 * p + 2] & 0xff);
                    }
                }
                images.set(i, Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888));
            }
        }

        @Implementation
        protected int getNumPages() {
            return sizes.size();
        }

        @Implementation
        protected int getPageWidth(int index) {
            return sizes.get(index)[0];
        }

        @Implementation
        protected int getPageHeight(int index) {
            return sizes.get(index)[1];
        }

        @Implementation
        protected void retainPage(int index) {
        }

        @Implementation
        protected void releasePage(int index) {
        }

        @Implementation
        protected void ensurePdfDestroyed() {
        }

        /** Without a clip or a transform the page fills the bitmap, as the platform draws it. */
        @Implementation
        protected void renderPage(int index, Bitmap target, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) {
            if (images.get(index) != null) {
                new Canvas(target).drawBitmap(images.get(index), null, new Rect(0, 0, target.getWidth(), target.getHeight()), new Paint());
            }
        }
    }
}
