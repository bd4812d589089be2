package com.quadavel.stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the platform's native PDF engine (pdfium, reached through the hidden class
 * android.graphics.pdf.PdfProcessor that PdfRenderer opens, measures and draws pages with), which
 * Robolectric does not have. Apache PDFBox does the work: create loads the file (one that is not a
 * PDF fails with an IOException, as on the platform), the page sizes are the pages' crop boxes in
 * whole points (turned with the page's rotation), and renderPage draws the page over the bitmap's
 * pixels inside the clip (the whole bitmap without one) through the transform; without a transform
 * the page is scaled to fill the clip, as the platform does. ensurePdfDestroyed closes the document.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {
    private PDDocument document;

    @Implementation
    protected void __constructor__() {
    }

    /** Reads the file without closing it: the platform takes the descriptor over, PdfRenderer closes it. */
    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        ensurePdfDestroyed();
        try {
            document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
        } catch (IOException e) {
            throw new IOException("Unable to load the document!", e);
        }
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int index) {
        return (int) size(index).getWidth();
    }

    @Implementation
    protected int getPageHeight(int index) {
        return (int) size(index).getHeight();
    }

    private PDRectangle size(int index) {
        PDPage page = document.getPage(index);
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0 ? box : new PDRectangle(box.getHeight(), box.getWidth());
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            document = null;
        }
    }

    @Implementation
    protected void renderPage(int index, Bitmap target, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) {
        int w = target.getWidth(), h = target.getHeight();
        Rect area = clip != null ? clip : new Rect(0, 0, w, h);
        Matrix matrix = transform;
        if (matrix == null) {
            matrix = new Matrix();
            matrix.setScale(area.width() / (float) getPageWidth(index), area.height() / (float) getPageHeight(index));
            matrix.postTranslate(area.left, area.top);
        }
        float[] m = new float[9];
        matrix.getValues(m);
        // The page is drawn on a transparent image, then over the bitmap's own pixels.
        BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = page.createGraphics();
        g.setBackground(new java.awt.Color(0, true));
        g.clipRect(area.left, area.top, area.width(), area.height());
        g.transform(new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X], m[Matrix.MSCALE_Y],
                m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]));
        try {
            new PDFRenderer(document).renderPageToGraphics(index, g);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        g.dispose();
        int[] pixels = new int[w * h];
        target.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, pixels, 0, w);
        g = out.createGraphics();
        g.drawImage(page, 0, 0, null);
        g.dispose();
        target.setPixels(out.getRGB(0, 0, w, h, pixels, 0, w), 0, w, 0, 0, w, h);
    }
}
