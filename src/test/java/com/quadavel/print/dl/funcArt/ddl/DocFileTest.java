/*
 * Checks DocHandleProvider's label file format in both directions. The first test builds five
 * elements through ArtDefault and saves them with the label settings to a .lby file in the cache
 * directory. It then parses the file back and compares the settings, the element classes,
 * positions and sizes in order, and the key content fields. The second test passes a plain XML
 * document to the private handleDoc by reflection and checks where children of group elements end
 * up, including in a rotated group. Both tests build the provider with scale 8.
 */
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

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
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
        // Index 1 of textBox holds the element's content, which is where the checks after parsing
        // read it.
        bar.textBox.set(1, "6901234567892");
        bar.startY = 12;
        bar.alignStyle = 4;
        ArtQrCode qr = ArtDefault.generateQrcode(op);
        qr.textBox.set(1, "https://example.com/tea");
        qr.startX = 30;
        ArtShape shape = ArtDefault.generateShape(op);
        ArtLine line = ArtDefault.generateLine(op);
        line.startY = 25;
        // The order of this list is the order that the per-element checks expect after parsing.
        ArrayList<ArtDefault.Obj> objs = new ArrayList<>(Arrays.asList(text, bar, qr, shape, line));

        ArtEditSet set = new ArtEditSet();
        set.labelName = "Tea";
        set.labelWidth = 50;
        set.labelHeight = 30;
        set.labelColumns = 2;
        set.labelShape = 1;
        File file = new File(context.getCacheDir(), "tea_origin.lby");
        // The save must report success; otherwise the parse below would be reading a file that was
        // not written by this run.
        assertTrue(new DocHandleProvider.Builder(context).scale(8).build().saveDocFile(context, "", set, file, objs, false));

        // A fresh provider with the same scale reads the file, so no state carries over from the
        // writer object.
        DocHandleProvider.ParseResult back = new DocHandleProvider.Builder(context).scale(8).build().parseDoc(file);
        // Width, height, columns and shape are compared as one list, so a single failure shows all
        // four.
        assertEquals(Arrays.asList(50, 30, 2, 1), Arrays.asList(back.docSet.labelWidth, back.docSet.labelHeight,
                back.docSet.labelColumns, back.docSet.labelShape));
        List<ArtDefault.Obj> read = back.dataList;
        assertEquals(5, read.size());
        for (int i = 0; i < objs.size(); i++) {
            ArtDefault.Obj want = objs.get(i), got = read.get(i);
            assertEquals(want.getClass(), got.getClass());
            // Positions and sizes are compared within 0.05, since they need not survive the write
            // and read bit for bit.
            assertEquals(want.startX, got.startX, 0.05);
            assertEquals(want.startY, got.startY, 0.05);
            assertEquals(want.width, got.width, 0.05);
            assertEquals(want.height, got.height, 0.05);
        }
        assertEquals("Green tea", ((ArtText) read.get(0)).textBox.get(1));
        assertEquals(2, ((ArtText) read.get(0)).alignStyle);
        ArtBarCode barBack = (ArtBarCode) read.get(1);
        // The alignment goes into the same list as a string, so the three fields fail together.
        assertEquals(Arrays.asList("EAN_13", "6901234567892", bar.alignStyle + ""),
                Arrays.asList(barBack.formatStr, barBack.textBox.get(1), barBack.alignStyle + ""));
        assertEquals("https://example.com/tea", ((ArtQrCode) read.get(2)).textBox.get(1));
    }

    /** Children of a group (itemtype 11) sit at the group's position plus their own l/t. */
    @Test
    @SuppressWarnings("unchecked")
    public void groupChildrenKeepTheirOffset() throws Exception {
        String xml = "<LabelMate version=\"3.2.8\" source=\"pc\"><paper w=\"50\" h=\"30\"><labelobjects>"
                + "<drawobj itemtype=\"11\" l=\"10\" t=\"5\" w=\"30\" h=\"20\"><objects>"
                + "<drawobj itemtype=\"5\" l=\"2\" t=\"3\" w=\"10\" h=\"4\" fontsize=\"3\" linespacing=\"0\""
                + " fontletterspacing=\"0\"><textlist><text value=\"A\"/></textlist></drawobj>"
                + "<drawobj itemtype=\"1\" l=\"0\" t=\"6\" w=\"20\" h=\"0.3\" linetype=\"0\"/>"
                + "<drawobj itemtype=\"2\" l=\"4\" t=\"1\" w=\"5\" h=\"5\"/>"
                + "<drawobj itemtype=\"7\" l=\"1\" t=\"9\" w=\"20\" h=\"8\" fontsize=\"3\" barcodetype=\"CODE_128\""
                + " datasource=\"4\"><textlist><text value=\"12:30\"/></textlist></drawobj>"
                + "<drawobj itemtype=\"8\" l=\"20\" t=\"2\" w=\"6\" h=\"6\"><textlist><text value=\"x\"/></textlist></drawobj>"
                + "</objects></drawobj>"
                + "<drawobj itemtype=\"11\" l=\"40\" t=\"25\" w=\"10\" h=\"10\" rotate=\"180\"><objects>"
                + "<drawobj itemtype=\"2\" hormirror=\"true\" l=\"2\" t=\"3\" w=\"4\" h=\"5\" pattern=\"0\"/>"
                + "</objects></drawobj></labelobjects></paper></LabelMate>";
        // parseDoc only reads encrypted files, so the plain document goes straight to its handler.
        Context context = RuntimeEnvironment.getApplication();
        // handleDoc(Context, Element, String) is private. Looking it up by its exact parameter
        // types means a change to its signature fails here with NoSuchMethodException.
        Method handleDoc = DocHandleProvider.class.getDeclaredMethod("handleDoc", Context.class, Element.class, String.class);
        handleDoc.setAccessible(true);
        // The version argument is the same value as the document's version attribute.
        List<ArtDefault.Obj> read = (List<ArtDefault.Obj>) handleDoc.invoke(new DocHandleProvider.Builder(context)
                .scale(8).build(), context, DocumentHelper.parseText(xml).getRootElement(), "3.2.8");

        // Five children from the first group and one from the second; the groups themselves do not
        // appear in the result.
        assertEquals(6, read.size());
        // Text, line, rect, barcode and QR code at (10 + l, 5 + t); the mirrored rect in the
        // 180-degree group at (40 - l, 25 - t - h).
        float[][] at = {{12, 8}, {10, 11}, {14, 6}, {11, 14}, {30, 7}, {38, 17}};
        // For example, the text at l=2, t=3 in the group at 10, 5 lands at 12, 8. The mirrored
        // rect at l=2, t=3, h=5 in the group at 40, 25 lands at 40 - 2 = 38 and 25 - 3 - 5 = 17.
        for (int i = 0; i < at.length; i++) {
            assertEquals("x of child " + i, at[i][0], read.get(i).startX, 0.05);
            assertEquals("y of child " + i, at[i][1], read.get(i).startY, 0.05);
        }
        // The line keeps its own width of 20 inside the group.
        assertEquals(20, ((ArtLine) read.get(1)).width, 0.05);
        // The first group's rect, which has no pattern attribute, comes back with strokeStyle 1.
        assertEquals(1, ((ArtShape) read.get(2)).strokeStyle);
        // A time barcode without a time format still parses.
        assertEquals(4, ((ArtBarCode) read.get(3)).type);
    }
}
