package com.quadavel.print.dl.funcArt.ddl;

import android.content.Context;

import com.quadavel.print.dl.AppTestBase;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.article.pojo.ArtBarCode;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtEditSet;
import com.quadavel.print.dl.article.pojo.ArtLine;
import com.quadavel.print.dl.article.pojo.ArtQrCode;
import com.quadavel.print.dl.article.pojo.ArtShape;
import com.quadavel.print.dl.article.pojo.ArtText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A label file written by DocHandleProvider and parsed back holds the same label and elements. */
public class DocFileTest extends AppTestBase {

    @Test
    public void writtenFileParsesBack() {
        Context context = RuntimeEnvironment.getApplication();
        LinkedStepOperator op = LinkedStepOperator.getInstance("DOC_FILE_TEST");
        ArtText text = ArtDefault.generateText(op, "Green tea");
        text.startX = 3;
        text.startY = 4;
        text.alignStyle = 2;
        ArtBarCode bar = ArtDefault.generateBarcode(op);
        bar.formatStr = "EAN_13";
        bar.textBox.set(1, "6901234567892");
        bar.startY = 12;
        bar.alignStyle = 4;
        ArtQrCode qr = ArtDefault.generateQrcode(op);
        qr.textBox.set(1, "https://example.com/tea");
        qr.startX = 30;
        ArtShape shape = ArtDefault.generateShape(op);
        ArtLine line = ArtDefault.generateLine(op);
        line.startY = 25;
        ArrayList<ArtDefault.Obj> objs = new ArrayList<>(Arrays.asList(text, bar, qr, shape, line));

        ArtEditSet set = new ArtEditSet();
        set.labelName = "Tea";
        set.labelWidth = 50;
        set.labelHeight = 30;
        set.labelColumns = 2;
        set.labelShape = 1;
        File file = new File(context.getCacheDir(), "tea_origin.lby");
        assertTrue(new DocHandleProvider.Builder(context).scale(8).build().saveDocFile(context, "", set, file, objs, false));

        DocHandleProvider.ParseResult back = new DocHandleProvider.Builder(context).scale(8).build().parseDoc(file);
        assertEquals(Arrays.asList(50, 30, 2, 1), Arrays.asList(back.docSet.labelWidth, back.docSet.labelHeight,
                back.docSet.labelColumns, back.docSet.labelShape));
        List<ArtDefault.Obj> read = back.dataList;
        assertEquals(5, read.size());
        for (int i = 0; i < objs.size(); i++) {
            ArtDefault.Obj want = objs.get(i), got = read.get(i);
            assertEquals(want.getClass(), got.getClass());
            assertEquals(want.startX, got.startX, 0.05);
            assertEquals(want.startY, got.startY, 0.05);
            assertEquals(want.width, got.width, 0.05);
            assertEquals(want.height, got.height, 0.05);
        }
        assertEquals("Green tea", ((ArtText) read.get(0)).textBox.get(1));
        assertEquals(2, ((ArtText) read.get(0)).alignStyle);
        ArtBarCode barBack = (ArtBarCode) read.get(1);
        assertEquals(Arrays.asList("EAN_13", "6901234567892", bar.alignStyle + ""),
                Arrays.asList(barBack.formatStr, barBack.textBox.get(1), barBack.alignStyle + ""));
        assertEquals("https://example.com/tea", ((ArtQrCode) read.get(2)).textBox.get(1));
    }
}
