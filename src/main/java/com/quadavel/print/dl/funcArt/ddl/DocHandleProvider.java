/*
 * Loads and saves label documents stored as Base64 text of AES/ECB/PKCS5 ciphertext, whose
 * plaintext is UTF-8 XML holding a paper element for label-wide settings and a labelobjects list
 * of drawing items. parseDoc reads and decrypts the file, parses it with DOMUtils and hands the
 * root to handleDoc. handleDoc fills the shared docSet with paper settings and turns each item
 * into an ArtDefault.Obj through a type-specific parse provider, flattening composite groups
 * recursively through parseComposeElements. saveDocFile works the other way: it serializes an
 * ArtEditSet and an object list with XmlSerializer into memory, then encrypts and Base64-encodes
 * the bytes into the target file. A provider is made through Builder, and every parseDoc call on
 * it writes into the same docSet instance.
 */
package com.quadavel.print.dl.funcArt.ddl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Xml;

import com.bumptech.glide.Glide;
import com.quadavel.print.dl.article.pojo.ArtBarCode;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtEditSet;
import com.quadavel.print.dl.article.pojo.ArtImage;
import com.quadavel.print.dl.article.pojo.ArtLine;
import com.quadavel.print.dl.article.pojo.ArtQrCode;
import com.quadavel.print.dl.article.pojo.ArtShape;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.article.view.ArtBarCodeView;
import com.quadavel.print.dl.article.view.ArtQrCodeView;
import com.quadavel.print.dl.article.view.ArtTextView;
import com.quadavel.print.dl.util.BitmapUtil;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.universal.util.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.dom4j.Document;
import org.dom4j.Element;
import org.xmlpull.v1.XmlSerializer;

/**
 * One instance holds the context, scale and docSet used while parsing. saveDocFile takes its own
 * context and ArtEditSet as arguments and reads neither mContext nor docSet.
 */
public final class DocHandleProvider {

    //Aes 加解密密钥
    private final static String AES_KEY = "AES_KEY_16_BYTES";

    /**
     * Passed into handleDoc by parseDoc. parseComposeElements also receives it along the
     * recursion.
     */
    private Context mContext;
    private boolean isSharedEditing;
    /**
     * Forwarded only to LineParseProvider for lines inside composite groups. Top-level items are
     * parsed without it. It stays 0f when Builder.scale is never called.
     */
    private float scale;

    /**
     * Filled by handleDoc during parseDoc and returned inside ParseResult. Each parseDoc call
     * overwrites the fields it reads on this same object rather than creating a new one.
     */
    public final ArtEditSet docSet;

    /**
     * Copies the builder's context, sharing flag and scale. docSet starts as a new ArtEditSet for
     * every provider.
     */
    public DocHandleProvider(Builder builder) {
        this.mContext = builder.context;
        this.isSharedEditing = builder.isSharedEditing;
        this.scale = builder.scale;
        docSet = new ArtEditSet();
    }


    //Aes解密 (密钥AES_KEY)
    private static String aesDecrypt(String encryptedData) throws Exception{
        // The key is the UTF-8 bytes of AES_KEY. AES accepts only 16, 24 or 32 byte keys, so the
        // constant's byte length must stay one of those or init throws.
        SecretKey key = new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES");
        // ECB mode takes no IV, so nothing but the ciphertext needs to be stored. The
        // transformation must match the one in saveDocFile for files to round-trip.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The input is Base64 text, so it is decoded to raw ciphertext before decryption. That
        // matches the encoding order saveDocFile uses when writing.
        byte[] base64EncryptedBytes = Base64.getDecoder().decode(encryptedData);
        // Bad Base64, a wrong key or bad padding throws here and propagates to the caller, unlike
        // decrypt, which catches the same failures.
        byte[] decryptedBytes = cipher.doFinal(base64EncryptedBytes);
        return new String(decryptedBytes, StandardCharsets.UTF_8);
    }

    /**
     * Same Base64-then-AES steps as aesDecrypt, but any failure is caught and turned into a null
     * return. parseDoc relies on this: the null leads to an exception inside its try block, which
     * leaves doc null and makes parseDoc return null.
     */
    private static String decrypt(String text) {
        try{
            SecretKey secureKey = new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES");
            // The transformation must equal the one used for encryption in saveDocFile. ECB needs
            // no IV, so none is read from the input.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            //给解密器设置秘钥
            cipher.init(Cipher.DECRYPT_MODE, secureKey);
            //开始解密
            byte[] utf8BytesArr = Base64.getDecoder().decode(text);
            //选择解码格式 默认为UTF-8
            return new String(cipher.doFinal(utf8BytesArr), StandardCharsets.UTF_8);
        }catch (Exception e){
            e.printStackTrace();
            // A null return covers every failure, such as malformed Base64, a key mismatch or a
            // padding error, with no way for the caller to tell them apart.
            return null;
        }
    }

    /**
     * Returns null for a null file and for any read, decrypt or XML parse failure, logging each
     * case. On success it stores the root version on docSet and builds the object list with
     * handleDoc. It then copies the excel fields from docSet into the result, so that copy has to
     * come after handleDoc, which is what sets them. Missing paper sizes or item coordinates throw
     * from handleDoc, which runs outside this method's try.
     */
    public ParseResult parseDoc(File docFile) {
        if(docFile == null){
            L.d("file is null ====");
            return null;
        }

        Document doc = null;
        try {
            // The whole file is buffered in memory before decryption, because the cipher needs the
            // complete Base64 text in one doFinal call.
            FileInputStream fis = new FileInputStream(docFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int len = 0;
            // Reads in 1 MiB chunks and appends each to bos until read returns -1. A larger file
            // is therefore still loaded whole, just in several passes.
            byte[] bs = new byte[1024 * 1024];
            while ((len = fis.read(bs)) != -1) {
                bos.write(bs, 0, len);
            }
            // The file holds Base64 text, so decoding it as UTF-8 yields exactly the string
            // decrypt expects.
            String str = new String(bos.toByteArray(), StandardCharsets.UTF_8);

            // When decrypt returns null, the getBytes call throws. The catch below absorbs that,
            // leaving doc null.
            ByteArrayInputStream bis = new ByteArrayInputStream(decrypt(str).getBytes(StandardCharsets.UTF_8));

            // DOMUtils builds a dom4j Document from the decrypted XML bytes. A parse failure
            // either throws into the catch or leaves doc null; both end in the null check.
            doc = DOMUtils.getXMLByStream(bis);

            fis.close();
            bos.close();
            bis.close();

        }catch (Exception e){
            // Exceptions are logged and swallowed here. The doc null check just after turns any of
            // them into a null return.
            e.printStackTrace();
            L.wtf(e);
        }

        // Reached with doc null after a decrypt or parse failure. The logged RuntimeException
        // marks the failure without throwing it.
        if(doc == null){
            L.wtf(new RuntimeException("doc parse error"));
            return null;
        }

        Element root = doc.getRootElement();
        // The version is stored on docSet and also passed to handleDoc. There it selects the old
        // or new line placement for pc files, and every parse provider receives it.
        String version = DOMUtils.getAttribute(root, "version");
        docSet.protocolVersion = version;
        ParseResult result = new DocHandleProvider.ParseResult();
        result.docSet = docSet;
        // handleDoc also writes excelId, excelHash, excelUrl and excelCachePath onto docSet, which
        // is why those fields are read only after this call.
        result.dataList = handleDoc(mContext, root, version);
        result.excelId = docSet.excelId;
        result.excelHash = docSet.excelHash;
        result.excelUrl = docSet.excelUrl;
        result.excelCachePath = docSet.excelCachePath;
        return result;
    }

    /**
     * Reads the paper element's settings into docSet, then walks the children of labelobjects in
     * document order. For each item it normalizes the position for the source platform and
     * dispatches on itemtype to a parse provider. Composite items are flattened into the same list
     * through parseComposeElements, so their children appear where the composite stood. An item
     * whose itemtype reads as -1, the fallback given to readInt, is skipped, as is any type the
     * switch does not list.
     */
    private ArrayList<ArtDefault.Obj> handleDoc(
            Context context, Element root, String version) {
        ArrayList<ArtDefault.Obj> dataList = new ArrayList<ArtDefault.Obj>();
        // The source is dereferenced with equals for every item further down, so a document with
        // items must carry this attribute.
        String source = DOMUtils.getAttribute(root, "source");
        docSet.platformFromFile = source;

        // The paper element is required. Its attributes and its labelobjects child are read
        // without a null check.
        Element paperListEl = root.element("paper");

        // w and h are required. Double.valueOf throws on a missing or non-numeric value, and since
        // this runs outside parseDoc's try block, the exception reaches parseDoc's caller.
        double dWidth = Double.valueOf(DOMUtils.getAttribute(paperListEl, "w"));
        // intValue truncates toward zero, so a width of 50.9 becomes 50. The fractional part of
        // the paper size is lost.
        int mPaperWidth = Double.valueOf(dWidth).intValue();
        double dHeight = Double.valueOf(DOMUtils.getAttribute(paperListEl, "h"));
        int mPaperHeight = Double.valueOf(dHeight).intValue();

        // The excel attributes are copied as found. parseDoc later mirrors them into ParseResult,
        // and saveDocFile writes them back when isWriteExcelInfo is set.
        docSet.excelId = DOMUtils.getAttribute(paperListEl, "excelid");
        docSet.excelUrl = DOMUtils.getAttribute(paperListEl, "excelurl");
        docSet.excelHash = DOMUtils.getAttribute(paperListEl, "excelhash");
        docSet.excelCachePath = DOMUtils.getAttribute(paperListEl, "datasource");
        docSet.bgUrl = DOMUtils.getAttribute(paperListEl, "bgurl");
        // 标签尺寸，列属性
        docSet.labelWidth = mPaperWidth;
        docSet.labelHeight = mPaperHeight;
        // The defaults are 1 column, a gap of 2 and shape 0. saveDocFile clamps columns to at
        // least 1 and the gap to at least 2 when writing, so saved files carry these minimums.
        docSet.labelColumns = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "colcount"), 1);
        docSet.labelGap = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "colspacing"), 2);
        docSet.labelShape = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "shapeindex"), 0);
        // Mode 1 reads rfidtext, mode 2 reads the rfidstep attribute group and mode 3 reads the
        // excel column name and index. Any other value, including the default 0, leaves every rfid
        // field on docSet as it was.
        int rfidInt = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "rfidsence"), 0);
        // rfid数据源类型
        if (rfidInt == 1) {
            docSet.rfidSence = rfidInt;
            docSet.rfidValue = StringParseUtil.readString(DOMUtils.getAttribute(paperListEl, "rfidtext"), "");

        } else if (rfidInt == 2) {
            docSet.rfidSence = rfidInt;
            docSet.rfidStepInput = StringParseUtil.readString(DOMUtils.getAttribute(paperListEl, "rfidstep"), "");
            docSet.rfidStepOffset = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "rfidstepoffset"), 0);
            // Stepping defaults to a repeat of 1, an offset of 0 and a radix length of 8 when
            // those attributes are absent.
            docSet.rfidStepRepeat = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "rfidsteprepeat"), 1);
            docSet.rfidStepPrefix = StringParseUtil.readString(DOMUtils.getAttribute(paperListEl, "rfidstepprefix"), "");
            docSet.rfidStepSuffix = StringParseUtil.readString(DOMUtils.getAttribute(paperListEl, "rfidstepsuffix"), "");
            docSet.rfidStepRadixIndex = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "rfidstepradix"), 0);
            docSet.rfidStepRadixLength = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "rfidstepradixlength"), 8);
        } else if (rfidInt == 3) {
            docSet.rfidSence = rfidInt;
            docSet.rfidExcelColumnName = StringParseUtil.readString(DOMUtils.getAttribute(paperListEl, "rfidexcelcolumnname"), "");
            docSet.rfidExcelColumnIndex = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "rfidexcelcolumnindex"), 0);
        }

        // labelobjects must exist. elements() returns child elements only, so the whitespace text
        // that saveDocFile writes between tags never reaches this loop.
        Element drawobjsEl = paperListEl.element("labelobjects");
        List<Element> labelItems = drawobjsEl.elements();
        for (Element elEnt : labelItems) {

            // -1 serves as the fallback for a missing itemtype, and such items are skipped rather
            // than failing the parse.
            int itemType = StringParseUtil.readInt(DOMUtils.getAttribute(elEnt, "itemtype"), -1);
            if (itemType == -1) {
                continue;
            }

            // This value goes to text items as dataSource, and to barcode and QR items as
            // contentType. It defaults to 0.
            int datasource = StringParseUtil.readInt(DOMUtils.getAttribute(elEnt, "datasource"), 0);

            // l and h use Float.parseFloat, so they must be present and numeric. t and w fall back
            // to 0 instead.
            float leftX = Float.parseFloat(DOMUtils.getAttribute(elEnt, "l"));
            float topY = StringParseUtil.readFloat(DOMUtils.getAttribute(elEnt, "t"), 0);
            float oelWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(elEnt, "w"), 0);
            // For a line with a nonzero linedegree, the width used in the offsets below comes from
            // linelength instead of w. saveDocFile writes the object's width into linelength.
            if (StringParseUtil.readDouble(DOMUtils.getAttribute(elEnt, "linedegree"), 0) != 0 && itemType == DocParam.VIEW_TYPE_LINE) {
                oelWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(elEnt, "linelength"), 0);
            }
            float oelHeight = Float.parseFloat(DOMUtils.getAttribute(elEnt, "h"));
            // leftX, topY and rotateDegree, as adjusted below, become the parent origin and
            // rotation that a composite item passes on to each of its children.
            String mRotate = DOMUtils.getAttribute(elEnt, "rotate");

            // 角度的计算
            int rotateDegree = 0;
            // Decimal text is truncated by the int cast, so "89.9" gives 89. Only exact whole
            // values then match the 90, 180 and 270 cases below.
            if (TextUtils.isEmpty(mRotate)) {
                rotateDegree = 0;
            } else if (mRotate.contains(".")) {
                rotateDegree = (int) StringParseUtil.readFloat(mRotate, 0);
            } else {
                rotateDegree = StringParseUtil.readInt(mRotate, 0);
            }

            String mHormirror = DOMUtils.getAttribute(elEnt, "hormirror");
            // For ios, a barcode moves up 25 units. At 90 or 270 degrees the corner is moved to
            // that of the swapped h-by-w box sharing the same centre: with w=100 and h=40, leftX
            // grows by 50-20=30 and topY drops by 30.
            if (source.equals("ios")) {
                if (itemType == DocParam.VIEW_TYPE_BARCODE) {
                    topY -= 25;
                }
                if (rotateDegree == 90 || rotateDegree == 270) {
                    float maxHeight = oelHeight / 2;
                    float maxWidth = oelWidth / 2;
                    leftX = leftX + maxWidth - maxHeight;
                    topY = topY + maxHeight - maxWidth;
                }

            } else if (source.equals("pc")) {


                // pc composites are left unadjusted; their origin stays at the raw l and t. Every
                // other pc item is first handled for lines and then for mirroring and rotation.
                if (itemType != DocParam.VIEW_TYPE_COMPOSITE) {
                    if (itemType == DocParam.VIEW_TYPE_LINE) {
                        // Required for pc lines. A missing linewidth makes parseFloat throw.
                        float lineWidth = Float.parseFloat(DOMUtils.getAttribute(elEnt, "linewidth"));
                        // Files older than 3.2.3 keep l and shift t. Newer files take the start
                        // point from linestartx and linestarty instead. Both subtract 25 plus half
                        // the line width, so linestarty 100 with linewidth 4 gives 100-25-2=73.
                        if (StringParseUtil.getVersionNum(version) < StringParseUtil.getVersionNum("3.2.3")) {
                            //老版本兼容处理
                            topY = topY - 25 - (lineWidth / 2);
                        } else {
                            leftX = StringParseUtil.readFloat(DOMUtils.getAttribute(elEnt, "linestartx"), 0);
                            topY = StringParseUtil.readFloat(DOMUtils.getAttribute(elEnt, "linestarty"), 0) - 25 - (lineWidth / 2);
                        }

                    }
                    // Only the exact string "true" counts as mirrored, and a null attribute counts
                    // as not mirrored. Each rotation case subtracts part of the box extents. With
                    // w=100 and h=40: at 0 leftX drops 100; at 90 leftX drops 30 and topY rises
                    // 30; at 180 topY drops 40; at 270 both drop 70.
                    if (mHormirror != null && mHormirror.equals("true")) {

                        if (rotateDegree == 0) {
                            leftX -= oelWidth;
                        } else if (rotateDegree == 90) {
                            float maxHeight = oelHeight / 2;
                            float maxWidth = oelWidth / 2;
                            leftX = leftX + maxHeight - maxWidth;
                            topY += maxWidth;
                            topY -= maxHeight;
                        } else if (rotateDegree == 180) {
                            topY -= oelHeight;
                        } else if (rotateDegree == 270) {
                            float maxHeight = oelHeight / 2;
                            float maxWidth = oelWidth / 2;
                            leftX = leftX - maxHeight - maxWidth;
                            topY -= maxWidth;
                            topY -= maxHeight;
                        }
                    } else {

                        // Unmirrored, with w=100 and h=40: at 90 leftX drops 70 and topY rises 30;
                        // at 180 leftX drops 100 and topY drops 40; at 270 leftX drops 30 and topY
                        // drops 70. Rotation 0 keeps l and t as read.
                        if (rotateDegree == 90) {
                            float maxHeight = oelHeight / 2;
                            float maxWidth = oelWidth / 2;
                            leftX = leftX - maxHeight - maxWidth;
                            topY += maxWidth;
                            topY -= maxHeight;
                        } else if (rotateDegree == 180) {
                            leftX -= oelWidth;
                            topY -= oelHeight;
                        } else if (rotateDegree == 270) {
                            float maxHeight = oelHeight / 2;
                            float maxWidth = oelWidth / 2;
                            leftX = leftX - maxWidth + maxHeight;
                            topY -= maxWidth;
                            topY -= maxHeight;
                        }
                    }
                }
            }

            // Each provider builds its object from the raw element together with source and
            // version. An itemtype that matches no case adds nothing to the list.
            switch (itemType) {
                case DocParam.VIEW_TYPE_TEXT: {//文本
                    ArtText art = new TextParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .dataSource(datasource)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                case DocParam.VIEW_TYPE_LINE: {//直线类型
                    ArtLine art = new LineParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                // Rectangles and ovals share ShapeParseProvider. viewType tells the provider which
                // outline it is building.
                case DocParam.VIEW_TYPE_RECT:
                case DocParam.VIEW_TYPE_OVAL: {
                    ArtShape art = new ShapeParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .viewType(itemType)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                case DocParam.VIEW_TYPE_ARC:
                case DocParam.VIEW_TYPE_TRIANGLE: {
                    ArtShape art = new ShapeParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .viewType(itemType)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                // Images and icons share ImageParseProvider, with viewType separating the two. On
                // save, convertDDLViewType maps them back by the object's type.
                case DocParam.VIEW_TYPE_IMAGE: // 图片
                case DocParam.VIEW_TYPE_ICON: {
                    ArtImage art = new ImageParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .viewType(itemType)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                case DocParam.VIEW_TYPE_BARCODE: {//条形码
                    ArtBarCode art = new BarParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .contentType(datasource)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                case DocParam.VIEW_TYPE_QRCODE: {//二维码
                    ArtQrCode art = new QrCodeParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .contentType(datasource)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                // The objects child is required here. Each child is resolved against the
                // composite's adjusted origin and rotation, and its results are appended to the
                // same list, keeping document order.
                case DocParam.VIEW_TYPE_COMPOSITE: {//组合
                    Element objectsEl = elEnt.element("objects");
                    List<Element> children = objectsEl.elements();
                    for (Element child : children) {
                        parseComposeElements(context, child, docSet.excelCachePath, version,
                                source, leftX, topY, rotateDegree, dataList);
                    }
                    break;
                }
            }

        }
        return dataList;
    }

    /**
     * Resolves one composite child to page coordinates and appends its parsed object to list.
     * Nested composites recurse with the child's resolved origin and summed rotation, so groups of
     * any depth end up flat in one list. The parse providers receive the resolved position as
     * parentX and parentY, along with isCompose set to true.
     */
    private void parseComposeElements(Context context, Element element, String excelCachePath, String version, String platform, float parentX, float parentY, int parentRotation, ArrayList<ArtDefault.Obj> list) {
        // Unlike handleDoc, this path has no skip. Integer.decode throws on a missing or
        // non-numeric itemtype, and it also accepts hex text such as "0x3".
        int itemType = Integer.decode(DOMUtils.getAttribute(element, "itemtype")).intValue();
        String datasourceAttr = DOMUtils.getAttribute(element, "datasource");
        int datasource = 0;
        datasource = StringParseUtil.readInt(datasourceAttr, 0);
        float leftX = 0;
        leftX = StringParseUtil.readFloat(DOMUtils.getAttribute(element, "l"), 0);
        float topY = 0;
        topY = StringParseUtil.readFloat(DOMUtils.getAttribute(element, "t"), 0);
        int rotateDegree = 0;
        // The child's l and t are offsets inside the parent. Parent (200,100) with child (10,30)
        // gives (170,110) at 90, (190,70) at 180, (230,90) at 270 and (210,130) at 0. Any other
        // nonzero parent rotation matches no case, so the child keeps its own l and t.
        if (parentRotation != 0) {
            switch (parentRotation) {
                case 90: {
                    float tempX = leftX;
                    leftX = parentX - topY;
                    topY = parentY + tempX;
                    break;
                }
                case 180: {
                    leftX = parentX - leftX;
                    topY = parentY - topY;
                    break;
                }
                case 270: {
                    float tempX = leftX;
                    leftX = parentX + topY;
                    topY = parentY - tempX;
                    break;
                }
            }
        } else {
            leftX = parentX + leftX;
            topY = parentY + topY;
        }

        // Without a rotate attribute the child's own rotation is 0. Decimal text is truncated, and
        // any other text goes through Integer.parseInt, which throws on non-integer input.
        String rotateAttr = DOMUtils.getAttribute(element, "rotate");
        if (rotateAttr != null) {
            if (rotateAttr.contains(".")) {
                rotateDegree = (int) StringParseUtil.readFloat(rotateAttr, 0);
            } else {
                rotateDegree = Integer.parseInt(rotateAttr);
            }
        }

        // The child's rotation adds to the parent's and wraps at 360: 270 on a 180 parent gives
        // 450%360=90. Java's % keeps the sign, so a negative sum stays negative.
        rotateDegree += parentRotation;
        rotateDegree %= 360;
        switch (itemType) {
            case DocParam.VIEW_TYPE_LINE: {
                // Lines are the only composite children that receive the provider's scale.
                ArtLine line = new LineParseProvider.Builder(element).
                        platform(platform)
                        .version(version)
                        .isCompose(true)
                        .parentX(leftX)
                        .parentY(topY)
                        .rotation(rotateDegree)
                        .scale(scale)
                        .build()
                        .parse();
                list.add(line);
                break;
            }
            case DocParam.VIEW_TYPE_QRCODE: {
                // QR and barcode children get datasource as contentType. Text children get it as
                // dataSource, the same split handleDoc uses.
                ArtQrCode qrCode = new QrCodeParseProvider.Builder(element)
                        .platform(platform)
                        .version(version)
                        .contentType(datasource)
                        .isCompose(true)
                        .parentX(leftX)
                        .parentY(topY)
                        .rotation(rotateDegree)
                        .build()
                        .parse();
                list.add(qrCode);
                break;
            }
            case DocParam.VIEW_TYPE_BARCODE: {
                ArtBarCode barCode = new BarParseProvider.Builder(element)
                        .platform(platform)
                        .version(version)
                        .isCompose(true)
                        .parentX(leftX)
                        .parentY(topY)
                        .rotation(rotateDegree)
                        .contentType(datasource)
                        .build()
                        .parse();
                list.add(barCode);
                break;
            }
            case DocParam.VIEW_TYPE_ICON:
            case DocParam.VIEW_TYPE_IMAGE: {
                ArtImage image = new ImageParseProvider.Builder(element)
                        .platform(platform)
                        .version(version)
                        .isCompose(true)
                        .parentX(leftX)
                        .parentY(topY)
                        .rotation(rotateDegree)
                        .viewType(itemType)
                        .build()
                        .parse();
                list.add(image);
                break;
            }
            case DocParam.VIEW_TYPE_ARC:
            case DocParam.VIEW_TYPE_TRIANGLE:
            case DocParam.VIEW_TYPE_OVAL:
            case DocParam.VIEW_TYPE_RECT: {
                ArtShape shape = new ShapeParseProvider.Builder(element)
                        .platform(platform)
                        .version(version)
                        .isCompose(true)
                        .parentX(leftX)
                        .parentY(topY)
                        .rotation(rotateDegree)
                        .viewType(itemType)
                        .build()
                        .parse();
                list.add(shape);
                break;
            }
            case DocParam.VIEW_TYPE_TEXT: {
                ArtText text = new TextParseProvider.Builder(element)
                        .platform(platform)
                        .version(version)
                        .dataSource(datasource)
                        .isCompose(true)
                        .parentX(leftX)
                        .parentY(topY)
                        .rotation(rotateDegree)
                        .build()
                        .parse();
                list.add(text);
                break;
            }
            // A nested composite recurses with this child's already resolved leftX, topY and
            // rotateDegree. Its own children are therefore placed relative to it, not to the outer
            // group.
            case DocParam.VIEW_TYPE_COMPOSITE: {
                Element objectsEl = element.element("objects");
                List<Element> children = objectsEl.elements();
                Iterator<Element> iterator = children.iterator();
                while (iterator.hasNext()) {
                    Element child = iterator.next();
                    this.parseComposeElements(context, child, excelCachePath, version, platform, leftX, topY, rotateDegree, list);
                }
                break;
            }
        }
    }

    /**
     * Builds the whole XML in memory, with version fixed at 3.2.8 and source android, then
     * encrypts it and writes Base64 text into docFile. It returns false on a serialization or
     * write failure. Because docFile is opened only after the XML is complete, a serialization
     * failure leaves the file untouched. Several inputs are changed along the way: the rfid page
     * on pDocset, the arc anchors of arc-style text, and the type of image objects. Loading a
     * cloud image blocks the thread.
     */
    public boolean saveDocFile(Context mContext, String previewImage, ArtEditSet pDocset, File docFile, ArrayList<ArtDefault.Obj> pObjs, boolean isWriteExcelInfo) {
        // Line separators are written as text between tags for readability only. dom4j's
        // elements() ignores them on read.
        String lineSeparator = System.lineSeparator();

        ByteArrayOutputStream tos = new ByteArrayOutputStream();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(tos, "utf-8");
            serializer.startDocument("utf-8", Boolean.valueOf(true));
            serializer.startTag(null, "LabelMate");
            // The source is written as android. handleDoc's position adjustments cover only ios
            // and pc, so files saved here are read back with their coordinates as written.
            serializer.attribute(null, "version", "3.2.8");
            serializer.attribute(null, "source", "android");
            serializer.attribute(null, "previewimage", previewImage);
            serializer.startTag(null, "paper");
            //背景图片
            String bgUrl = pDocset.getBgUrl();
            // An absent background URL is written as an empty string. The same value is repeated
            // later under the background attribute.
            serializer.attribute(null, "bgurl", TextUtils.isEmpty(bgUrl) ? "" : bgUrl);

            //保存excel信息
            if (isWriteExcelInfo) {
                // The excel link is written only when the caller asks. Otherwise handleDoc reads
                // these attributes as absent.
                serializer.attribute(null, "excelid", pDocset.excelId);
                serializer.attribute(null, "excelhash", pDocset.excelHash);
                serializer.attribute(null, "excelurl", pDocset.excelUrl);
                serializer.attribute(null, "datasource", pDocset.excelCachePath);
            }

            serializer.attribute(null, "w", "" + pDocset.getLabelWidth());
            serializer.attribute(null, "h", "" + pDocset.getLabelHeight());
            // Clamped to match handleDoc's read defaults: 0 columns is written as 1, and a gap of
            // 1 is written as 2.
            serializer.attribute(null, "colcount", "" + Math.max(pDocset.getLabelColumns(), 1));
            serializer.attribute(null, "colspacing", "" + Math.max(pDocset.getLabelGap(), 2));
            serializer.attribute(null, "rfidsence", "" + pDocset.getRfidSence());

            if (pDocset.getRfidSence() == 1) {
                String rfidValue = pDocset.getRfidValue();
                if (!TextUtils.isEmpty(rfidValue)) {
                    serializer.attribute(null, "rfidtext", rfidValue);
                }
            } else if (pDocset.getRfidSence() == 2) {

                // The page is set to 1 on the caller's ArtEditSet, and that change stays after the
                // call. The string handleRFIDStep returns only decides whether the step group is
                // written; the attributes themselves hold the raw step inputs that handleDoc reads
                // back.
                pDocset.setRfidPage(1);
                String rfidStep = pDocset.handleRFIDStep();
                if (!TextUtils.isEmpty(rfidStep)) {
                    serializer.attribute(null, "rfidstep", pDocset.getRfidStepInput());
                    serializer.attribute(null, "rfidstepoffset", "" + pDocset.getRfidStepOffset());
                    serializer.attribute(null, "rfidsteprepeat", "" + pDocset.getRfidStepRepeat());
                    serializer.attribute(null, "rfidstepprefix", "" + pDocset.getRfidStepPrefix());
                    serializer.attribute(null, "rfidstepsuffix", "" + pDocset.getRfidStepSuffix());
                    serializer.attribute(null, "rfidstepradix", "" + pDocset.getRfidStepRadixIndex());
                    serializer.attribute(null, "rfidstepradixlength", "" + pDocset.getRfidStepRadixLength());
                }
            } else if (pDocset.getRfidSence() == 3) {
                String rfidColumnName = pDocset.getRfidExcelColumnName();
                // In mode 3 the column attributes are written only when a column name exists.
                // Otherwise handleDoc falls back to an empty name and index 0.
                if (!TextUtils.isEmpty(rfidColumnName)) {
                    serializer.attribute(null, "rfidexcelcolumnname", pDocset.getRfidExcelColumnName());
                    serializer.attribute(null, "rfidexcelcolumnindex", "" + pDocset.getRfidExcelColumnIndex());
                }
            }

            // These attributes are written with fixed values whatever the object state: zero
            // offsets, canvas rotation 0 and zoom 1.0.
            serializer.attribute(null, "horoffset", "0");
            serializer.attribute(null, "veroffset", "0");
            serializer.attribute(null, "moreselect", "fasle");
            //形状
            serializer.attribute(null, "shapeindex", "" + pDocset.getLabelShape());
            //整个画布旋转的角度
            serializer.attribute(null, "rotate", "0");
            serializer.attribute(null, "zoomfactor", "1.0");
            serializer.attribute(null, "background", TextUtils.isEmpty(bgUrl) ? "" : bgUrl);
            // The excel cache path goes into a separate datasource child as well. A missing path
            // is written as an empty string.
            serializer.startTag(null, "datasource");
            serializer.attribute(null, "path", TextUtils.isEmpty(pDocset.excelCachePath) ? "" : pDocset.excelCachePath);
            serializer.endTag(null, "datasource");

            addLineFeed(serializer, lineSeparator);
            serializer.startTag(null, "labelobjects");
            addLineFeed(serializer, lineSeparator);

            // Each object becomes one drawobj, in list order, so the order of the list becomes the
            // document order handleDoc reads back.
            for (int i = 0; i < pObjs.size(); ++i) {
                serializer.startTag(null, "drawobj");
                ArtDefault.Obj obj = pObjs.get(i);

                // The object's class, and for shapes and images its style or type, is mapped to
                // the itemtype handleDoc dispatches on.
                serializer.attribute(null, "itemtype", "" + convertDDLViewType(obj));
                serializer.attribute(null, "l", String.valueOf(obj.startX));
                serializer.attribute(null, "t", String.valueOf(obj.startY));
                serializer.attribute(null, "w", "" + obj.width);
                if (obj instanceof ArtQrCode) {
                    ArtQrCode qrCode = (ArtQrCode) obj;
                    // For QR codes the stored height adds textPositionHeight to the object's
                    // height.
                    serializer.attribute(null, "h", "" + (obj.height + qrCode.textPositionHeight));
                } else {
                    serializer.attribute(null, "h", "" + obj.height);
                }

                // Mirroring is always written as false. handleDoc's pc mirror branch therefore has
                // nothing to undo for these objects.
                serializer.attribute(null, "rotateposition", "0");
                serializer.attribute(null, "lock", "" + obj.isLocked);
                serializer.attribute(null, "hormirror", "false");
                serializer.attribute(null, "vermirror", "false");
                serializer.attribute(null, "zvalue", "0");
                serializer.attribute(null, "rotate", "" + obj.rotateDegree);
                serializer.attribute(null, "colorflag", "" + obj.colorFlag);
                serializer.attribute(null, "isVIP", "" + obj.containsVIP());
                serializer.attribute(null, "id", "" + obj.resourceId);
                if (obj instanceof ArtText) {
                    // fontStyle is a bit set: 1 underline, 2 strikeout, 4 bold, 8 italic, 16
                    // blackground. For example, 13 (8+4+1) sets bold, italic and underline.
                    boolean boldStyle = (((ArtText) obj).fontStyle & 4) != 0;
                    boolean italicStyle = (((ArtText) obj).fontStyle & 8) != 0;
                    boolean underlineStyle = (((ArtText) obj).fontStyle & 1) != 0;
                    boolean lineThroughStyle = (((ArtText) obj).fontStyle & 2) != 0;
                    boolean blackground = (((ArtText) obj).fontStyle & 16) != 0;

                    serializer.attribute(null, "fontsize", "" + ((ArtText) obj).textSize);
                    serializer.attribute(null, "linespacing", "" + ((ArtText) obj).lineSpacing);
                    serializer.attribute(null, "fontletterspacing", "" + ((ArtText) obj).letterSpacing);

                    // alignStyle 2 to 5 is written as 1 to 4, and every other value as 0. The
                    // barcode and QR branches map these values differently.
                    switch (((ArtText) obj).alignStyle) {
                        case 2: {
                            serializer.attribute(null, "alignment", "1");
                            break;
                        }
                        case 3: {
                            serializer.attribute(null, "alignment", "2");
                            break;
                        }
                        case 4: {
                            serializer.attribute(null, "alignment", "3");
                            break;
                        }
                        case 5: {
                            serializer.attribute(null, "alignment", "4");
                            break;
                        }
                        default: {
                            serializer.attribute(null, "alignment", "0");
                        }
                    }

                    // Written as a percentage: a fitAutoScaleX of 0.8 is stored as 80.0.
                    serializer.attribute(null, "stretch", "" + (((ArtText) obj).fitAutoScaleX * 100.00f));
                    serializer.attribute(null, "fontfamily", ((ArtText) obj).fontTypeface);

                    serializer.attribute(null, "fontunderline", "" + underlineStyle);
                    serializer.attribute(null, "fontstrikeout", "" + lineThroughStyle);
                    serializer.attribute(null, "fontbold", "" + boldStyle);
                    serializer.attribute(null, "fontitalic", "" + italicStyle);

                    // The object's type is converted by convertDocContentType: 3 to 1, 2 to 2, 4
                    // to 3, anything else to 0.
                    serializer.attribute(null, "datasource", "" + this.convertDocContentType(obj));
                    serializer.attribute(null, "blackground", "" + blackground);
                    // Stored 1-based and never below 1, so column index 2 becomes 3, and both 0
                    // and -1 become 1.
                    serializer.attribute(null, "currentdata", "" + Math.max(((ArtText) obj).excelColumnIndex + 1, 1));
                    serializer.attribute(null, "repeat", "1");
                    serializer.attribute(null, "interval", "" + ((ArtText) obj).stepOffset);
                    serializer.attribute(null, "addorsub", "" + ((ArtText) obj).stepVarType);
                    serializer.attribute(null, "memory", "" + ((ArtText) obj).memory);

                    // For artStyle 2 the anchor is recomputed at the top centre and written back
                    // onto the object: startX 10 with width 80 gives arcAnchorX 50, and arcAnchorY
                    // equals startY.
                    if (((ArtText) obj).artStyle == 2) {
                        //圆弧
                        ((ArtText) obj).arcAnchorX = obj.startX + obj.width / 2.0f;
                        ((ArtText) obj).arcAnchorY = obj.startY;

                        serializer.attribute(null, "centertopx", "" + ((ArtText) obj).arcAnchorX);
                        serializer.attribute(null, "centertopy", "" + ((ArtText) obj).arcAnchorY);
                    }
                    serializer.attribute(null, "arrange", "" + ((ArtText) obj).artStyle);
                    serializer.attribute(null, "arcpercent", "" + ((ArtText) obj).arcPercent);

                    //时间相关
                    if (obj.type == 4) {
                        serializer.attribute(null, "year", "" + ((ArtText) obj).dateYearOffset);
                        serializer.attribute(null, "month", "" + ((ArtText) obj).dateMonthOffset);
                        serializer.attribute(null, "day", "" + ((ArtText) obj).dateDayOffset);
                        serializer.attribute(null, "dateformat", "" + Math.max(((ArtText) obj).dateFormatIndex, 0));
                        serializer.attribute(null, "timeformat", "" + Math.max(((ArtText) obj).timeFormatIndex, 0));
                        serializer.attribute(null, "hour", "" + ((ArtText) obj).timeHourOffset);
                        serializer.attribute(null, "minute", "" + ((ArtText) obj).timeMinutesOffset);
                        serializer.attribute(null, "second", "" + ((ArtText) obj).timeSecondOffset);
                        serializer.attribute(null, "timeSystem", "" + ((ArtText) obj).timeEnum);
                    } else {
                        serializer.attribute(null, "year", "0");
                        serializer.attribute(null, "month", "0");
                        serializer.attribute(null, "day", "0");
                        serializer.attribute(null, "dateformat", "" + Math.max(((ArtText) obj).dateFormatIndex, 0));
                        serializer.attribute(null, "timeformat", "" + Math.max(((ArtText) obj).timeFormatIndex, 0));
                        serializer.attribute(null, "hour", "0");
                        serializer.attribute(null, "minute", "0");
                        serializer.attribute(null, "second", "0");

                        serializer.attribute(null, "timeSystem", "" + ((ArtText) obj).timeEnum);
                    }
                    // Only radix 16 is recorded, as carrySystem 1. Every other radix is written as
                    // 0.
                    serializer.attribute(null, "carrySystem", "" + (((ArtText) obj).radix == 16 ? 1 : 0));
                    serializer.attribute(null, "showcustomdate", "" + ((ArtText) obj).showCustomDate);
                    serializer.attribute(null, "customdate", "" + ((ArtText) obj).customDate);
                    serializer.attribute(null, "showcustomtime", "" + ((ArtText) obj).showCustomTime);
                    serializer.attribute(null, "customtime", "" + ((ArtText) obj).customTime);
                    addLineFeed(serializer, lineSeparator);
                    serializer.startTag(null, "textlist");
                    addLineFeed(serializer, lineSeparator);

                    // Type 3 writes three text entries: an empty one, one holding the cached excel
                    // value with its field and prompt attributes, and another empty one.
                    if (obj.type == 3) {
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", "");
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", ((ArtText) obj).excelCacheValue == null ? "" : ((ArtText) obj).excelCacheValue);
                        serializer.attribute(null, "keyinput", String.valueOf(((ArtText) obj).keyInput));
                        serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtText) obj).promptName) ? "" : ((ArtText) obj).promptName);
                        serializer.attribute(null, "sortindex", String.valueOf(((ArtText) obj).sortIndex));
                        serializer.attribute(null, "showExcelHead", "" + ((ArtText) obj).excelShowTableHeader);

                        String excelColumnName = ((ArtText) obj).excelColumnName;
                        if (excelColumnName == null) excelColumnName = "";
                        serializer.attribute(null, "field", excelColumnName);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", "");
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                    } else if (obj.type == 2) {
                        //前缀
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", ((ArtText) obj).stepPrefix == null ? "" : ((ArtText) obj).stepPrefix);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        //初始值
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", ((ArtText) obj).stepValue);
                        serializer.attribute(null, "keyinput", String.valueOf(((ArtText) obj).keyInput));
                        serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtText) obj).promptName) ? "" : ((ArtText) obj).promptName);
                        serializer.attribute(null, "sortindex", String.valueOf(((ArtText) obj).sortIndex));
                        serializer.endTag(null, "text");

                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", TextUtils.isEmpty(((ArtText) obj).stepSuffix) ? "" : ((ArtText) obj).stepSuffix);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                    } else {

                        ArrayList<String> textBox = ((ArtText) obj).textBox;
                        if (textBox != null) {
                            for (int m = 0; m < textBox.size(); ++m) {
                                serializer.startTag(null, "text");
                                String val = textBox.get(1);
                                // A value made only of full-width U+3000 spaces is written as
                                // empty, just like a null or empty value.
                                if (TextUtils.isEmpty(val) || TextUtils.isEmpty(val.replace("\u3000", ""))) {
                                    val = "";
                                }

                                // Only the entry at index 1 gets a value and the prompt
                                // attributes, and the rest are written empty. For type 4 the value
                                // is the text produced by ArtTextView.getTextInner rather than the
                                // stored box text.
                                if (m == 1) {
                                    if (obj.type == 4) {
                                        serializer.attribute(null, "value", ArtTextView.getTextInner((ArtText) obj, mContext));
                                    } else {
                                        serializer.attribute(null, "value", val);
                                    }
                                } else {
                                    serializer.attribute(null, "value", "");
                                }

                                if (m == 1) {
                                    serializer.attribute(null, "keyinput", String.valueOf(((ArtText) obj).keyInput));
                                    serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtText) obj).promptName) ? "" : ((ArtText) obj).promptName);
                                    serializer.attribute(null, "sortindex", String.valueOf(((ArtText) obj).sortIndex));
                                }
                                serializer.endTag(null, "text");

                                addLineFeed(serializer, lineSeparator);
                            }
                        } else {
                            // With no textBox, a single empty entry is still written, so the
                            // prompt attributes survive a save.
                            serializer.startTag(null, "text");
                            serializer.attribute(null, "value", "");
                            serializer.attribute(null, "keyinput", String.valueOf(((ArtText) obj).keyInput));
                            serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtText) obj).promptName) ? "" : ((ArtText) obj).promptName);
                            serializer.attribute(null, "sortindex", String.valueOf(((ArtText) obj).sortIndex));

                            serializer.endTag(null, "text");
                            addLineFeed(serializer, lineSeparator);
                        }
                    }

                    serializer.endTag(null, "textlist");
                    addLineFeed(serializer, lineSeparator);

                } else if (obj instanceof ArtBarCode) {
                    // Barcode font styles are always written as false, whatever the object holds.
                    serializer.attribute(null, "barcodetype", ((ArtBarCode) obj).formatStr);
                    serializer.attribute(null, "fontsize", "" + ((ArtBarCode) obj).textSize);

                    // Here alignStyle 5 is written as 5, where the text and QR branches write 4
                    // and 0 respectively.
                    switch (((ArtBarCode) obj).alignStyle) {
                        case 2: {
                            serializer.attribute(null, "alignment", "1");
                            break;
                        }
                        case 3: {
                            serializer.attribute(null, "alignment", "2");
                            break;
                        }
                        case 4: {
                            serializer.attribute(null, "alignment", "3");
                            break;
                        }
                        case 5: {
                            serializer.attribute(null, "alignment", "5");
                            break;
                        }
                        default: {
                            serializer.attribute(null, "alignment", "0");
                        }
                    }

                    serializer.attribute(null, "fontfamily", ((ArtBarCode) obj).fontTypeface);

                    serializer.attribute(null, "fontunderline", "false");
                    serializer.attribute(null, "fontstrikeout", "false");
                    serializer.attribute(null, "fontbold", "false");
                    serializer.attribute(null, "fontitalic", "false");
                    serializer.attribute(null, "textposition", "" + ((ArtBarCode) obj).textPosition);

                    serializer.attribute(null, "datasource", "" + this.convertDocContentType(obj));
                    serializer.attribute(null, "currentdata", "" + Math.max(((ArtBarCode) obj).excelColumnIndex + 1, 1));
                    serializer.attribute(null, "repeat", "1");
                    serializer.attribute(null, "interval", "" + ((ArtBarCode) obj).stepOffset);
                    serializer.attribute(null, "addorsub", "" + ((ArtBarCode) obj).stepVarType);

                    // Format indexes below 0 are written as 0, the same clamp the text branch does
                    // with Math.max.
                    serializer.attribute(null, "dateformat", "" + (((ArtBarCode) obj).dateFormatIndex > -1 ? ((ArtBarCode) obj).dateFormatIndex : 0));
                    serializer.attribute(null, "year", "" + ((ArtBarCode) obj).dateYearOffset);
                    serializer.attribute(null, "month", "" + ((ArtBarCode) obj).dateMonthOffset);
                    serializer.attribute(null, "day", "" + ((ArtBarCode) obj).dateDayOffset);
                    serializer.attribute(null, "timeformat", "" + (((ArtBarCode) obj).timeFormatIndex > -1 ? ((ArtBarCode) obj).timeFormatIndex : 0));
                    serializer.attribute(null, "hour", "" + ((ArtBarCode) obj).timeHourOffset);
                    serializer.attribute(null, "minute", "" + ((ArtBarCode) obj).timeMinutesOffset);
                    serializer.attribute(null, "second", "" + ((ArtBarCode) obj).timeSecondOffset);
                    serializer.attribute(null, "timeSystem", "" + ((ArtBarCode) obj).timeEnum);
                    serializer.attribute(null, "carrySystem", "" + (((ArtBarCode) obj).radix == 16 ? 1 : 0));
                    serializer.attribute(null, "showcustomdate", "" + ((ArtBarCode) obj).showCustomDate);
                    serializer.attribute(null, "customdate", "" + ((ArtBarCode) obj).customDate);
                    serializer.attribute(null, "showcustomtime", "" + ((ArtBarCode) obj).showCustomTime);
                    serializer.attribute(null, "customtime", "" + ((ArtBarCode) obj).customTime);
                    serializer.attribute(null, "memory", "" + ((ArtBarCode) obj).memory);

                    addLineFeed(serializer, lineSeparator);
                    serializer.startTag(null, "textlist");
                    addLineFeed(serializer, lineSeparator);

                    if (obj.type == 3) {
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", "");
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", TextUtils.isEmpty(((ArtBarCode) obj).excelCacheValue) ? "" : ((ArtBarCode) obj).excelCacheValue);
                        serializer.attribute(null, "keyinput", String.valueOf(((ArtBarCode) obj).keyInput));
                        serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtBarCode) obj).promptName) ? "" : ((ArtBarCode) obj).promptName);
                        serializer.attribute(null, "sortindex", String.valueOf(((ArtBarCode) obj).sortIndex));
                        serializer.attribute(null, "showExcelHead", "" + ((ArtBarCode) obj).excelShowTableHeader);
                        String excelColumnName = ((ArtBarCode) obj).excelColumnName;
                        if (excelColumnName == null) excelColumnName = "";
                        serializer.attribute(null, "field", excelColumnName);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", "");
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                    } else if (obj.type == 2) {
                        //前缀
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", TextUtils.isEmpty(((ArtBarCode) obj).stepPrefix) ? "" : ((ArtBarCode) obj).stepPrefix);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        //初始值
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", ((ArtBarCode) obj).stepValue);
                        serializer.attribute(null, "keyinput", String.valueOf(((ArtBarCode) obj).keyInput));
                        serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtBarCode) obj).promptName) ? "" : ((ArtBarCode) obj).promptName);
                        serializer.attribute(null, "sortindex", String.valueOf(((ArtBarCode) obj).sortIndex));
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        //后缀
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", TextUtils.isEmpty(((ArtBarCode) obj).stepSuffix) ? "" : ((ArtBarCode) obj).stepSuffix);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                    } else {

                        ArrayList<String> textBox = ((ArtBarCode) obj).textBox;
                        if (textBox != null) {
                            for (int m = 0; m < textBox.size(); ++m) {
                                serializer.startTag(null, "text");
                                // Unlike text, every barcode type other than 2 and 3 writes its
                                // index-1 value from ArtBarCodeView.getTextInner, not from the box
                                // contents.
                                if (m == 1) {
                                    serializer.attribute(null, "value", ArtBarCodeView.getTextInner((ArtBarCode) obj, mContext));
                                } else {
                                    serializer.attribute(null, "value", "");
                                }

                                if (m == 1) {
                                    serializer.attribute(null, "keyinput", String.valueOf(((ArtBarCode) obj).keyInput));
                                    serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtBarCode) obj).promptName) ? "" : ((ArtBarCode) obj).promptName);
                                    serializer.attribute(null, "sortindex", String.valueOf(((ArtBarCode) obj).sortIndex));
                                }
                                serializer.endTag(null, "text");

                                addLineFeed(serializer, lineSeparator);
                            }
                        } else {
                            serializer.startTag(null, "text");
                            serializer.attribute(null, "value", "");
                            serializer.attribute(null, "keyinput", String.valueOf(((ArtBarCode) obj).keyInput));
                            serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtBarCode) obj).promptName) ? "" : ((ArtBarCode) obj).promptName);
                            serializer.attribute(null, "sortindex", String.valueOf(((ArtBarCode) obj).sortIndex));

                            serializer.endTag(null, "text");
                            addLineFeed(serializer, lineSeparator);
                        }
                    }

                    serializer.endTag(null, "textlist");
                    addLineFeed(serializer, lineSeparator);

                } else if (obj instanceof ArtQrCode) {
                    serializer.attribute(null, "fontsize", "" + ((ArtQrCode) obj).textSize);

                    // QR maps only alignStyle 2 to 4. A value of 5 falls to the default and is
                    // written as 0.
                    switch (((ArtQrCode) obj).alignStyle) {
                        case 2: {
                            serializer.attribute(null, "alignment", "1");
                            break;
                        }
                        case 3: {
                            serializer.attribute(null, "alignment", "2");
                            break;
                        }
                        case 4: {
                            serializer.attribute(null, "alignment", "3");
                            break;
                        }
                        default: {
                            serializer.attribute(null, "alignment", "0");
                        }
                    }
                    serializer.attribute(null, "fontfamily", ((ArtQrCode) obj).fontTypeface);
                    serializer.attribute(null, "textposition", "" + ((ArtQrCode) obj).textPosition);
                    serializer.attribute(null, "barcodetype", "" + ((ArtQrCode) obj).formatStr);
                    // codeType is 1 when isQrWechat is set, and 0 otherwise.
                    serializer.attribute(null, "codeType", ((ArtQrCode) obj).isQrWechat ? "1" : "0");

                    serializer.attribute(null, "datasource", "" + this.convertDocContentType(obj));
                    serializer.attribute(null, "currentdata", "" + Math.max(((ArtQrCode) obj).excelColumnIndex + 1, 1));
                    serializer.attribute(null, "repeat", "1");
                    serializer.attribute(null, "interval", "" + ((ArtQrCode) obj).stepOffset);
                    serializer.attribute(null, "addorsub", "" + ((ArtQrCode) obj).stepVarType);

                    serializer.attribute(null, "dateformat", "" + (((ArtQrCode) obj).dateFormatIndex > -1 ? ((ArtQrCode) obj).dateFormatIndex : 0));
                    serializer.attribute(null, "year", "" + ((ArtQrCode) obj).dateYearOffset);
                    serializer.attribute(null, "month", "" + ((ArtQrCode) obj).dateMonthOffset);
                    serializer.attribute(null, "day", "" + ((ArtQrCode) obj).dateDayOffset);
                    serializer.attribute(null, "timeformat", "" + (((ArtQrCode) obj).timeFormatIndex > -1 ? ((ArtQrCode) obj).timeFormatIndex : 0));
                    serializer.attribute(null, "hour", "" + ((ArtQrCode) obj).timeHourOffset);
                    serializer.attribute(null, "minute", "" + ((ArtQrCode) obj).timeMinutesOffset);
                    serializer.attribute(null, "second", "" + ((ArtQrCode) obj).timeSecondOffset);
                    serializer.attribute(null, "timeSystem", "" + ((ArtQrCode) obj).timeEnum);

                    serializer.attribute(null, "carrySystem", "" + (((ArtQrCode) obj).radix == 16 ? 1 : 0));
                    serializer.attribute(null, "showcustomdate", "" + ((ArtQrCode) obj).showCustomDate);
                    serializer.attribute(null, "customdate", "" + ((ArtQrCode) obj).customDate);
                    serializer.attribute(null, "showcustomtime", "" + ((ArtQrCode) obj).showCustomTime);
                    serializer.attribute(null, "customtime", "" + ((ArtQrCode) obj).customTime);
                    serializer.attribute(null, "memory", "" + ((ArtQrCode) obj).memory);

                    addLineFeed(serializer, lineSeparator);
                    serializer.startTag(null, "textlist");
                    addLineFeed(serializer, lineSeparator);

                    if (obj.type == 3) {
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", "");
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", ((ArtQrCode) obj).excelCacheValue);
                        serializer.attribute(null, "keyinput", String.valueOf(((ArtQrCode) obj).keyInput));
                        serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtQrCode) obj).promptName) ? "" : ((ArtQrCode) obj).promptName);
                        serializer.attribute(null, "sortindex", String.valueOf(((ArtQrCode) obj).sortIndex));
                        serializer.attribute(null, "showExcelHead", "" + ((ArtQrCode) obj).excelShowTableHeader);
                        String excelColumnName = ((ArtQrCode) obj).excelColumnName;
                        if (excelColumnName == null) excelColumnName = "";
                        serializer.attribute(null, "field", excelColumnName);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", "");
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                    } else if (obj.type == 2) {
                        //前缀
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", TextUtils.isEmpty(((ArtQrCode) obj).stepPrefix) ? "" : ((ArtQrCode) obj).stepPrefix);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        //初始值
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", ((ArtQrCode) obj).stepValue);
                        serializer.attribute(null, "keyinput", String.valueOf(((ArtQrCode) obj).keyInput));
                        serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtQrCode) obj).promptName) ? "" : ((ArtQrCode) obj).promptName);
                        serializer.attribute(null, "sortindex", String.valueOf(((ArtQrCode) obj).sortIndex));
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        //后缀
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", TextUtils.isEmpty(((ArtQrCode) obj).stepSuffix) ? "" : ((ArtQrCode) obj).stepSuffix);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                    } else {

                        ArrayList<String> textbox = ((ArtQrCode) obj).textBox;
                        if (textbox != null) {
                            int m = 0;
                            while (m < textbox.size()) {
                                serializer.startTag(null, "text");
                                // Same layout as the other branches: only the index-1 entry holds
                                // the value, taken from ArtQrCodeView.getTextInner, plus the
                                // prompt attributes.
                                if (m == 1) {
                                    serializer.attribute(null, "value", ArtQrCodeView.getTextInner((ArtQrCode) obj, mContext));
                                } else {
                                    serializer.attribute(null, "value", "");
                                }

                                if (m == 1) {
                                    serializer.attribute(null, "keyinput", String.valueOf(((ArtQrCode) obj).keyInput));
                                    serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtQrCode) obj).promptName) ? "" : ((ArtQrCode) obj).promptName);
                                    serializer.attribute(null, "sortindex", String.valueOf(((ArtQrCode) obj).sortIndex));
                                }
                                serializer.endTag(null, "text");
                                addLineFeed(serializer, lineSeparator);
                                ++m;
                            }
                        } else {
                            serializer.startTag(null, "text");
                            serializer.attribute(null, "value", "");
                            serializer.attribute(null, "keyinput", String.valueOf(((ArtQrCode) obj).keyInput));
                            serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtQrCode) obj).promptName) ? "" : ((ArtQrCode) obj).promptName);
                            serializer.attribute(null, "sortindex", String.valueOf(((ArtQrCode) obj).sortIndex));

                            serializer.endTag(null, "text");
                            addLineFeed(serializer, lineSeparator);
                        }

                    }
                    serializer.endTag(null, "textlist");
                    addLineFeed(serializer, lineSeparator);

                } else if (obj instanceof ArtLine) {
                    // The rotation is written as linedegree and the width as linelength. When
                    // linedegree is nonzero, handleDoc reads linelength back as the line's width.
                    serializer.attribute(null, "linetype", "" + ((ArtLine) obj).dashStyleIndex);
                    serializer.attribute(null, "linewidth", "" + ((ArtLine) obj).lineSize);
                    serializer.attribute(null, "linedegree", "" + obj.rotateDegree);
                    serializer.attribute(null, "linelength", "" + obj.width);
                    serializer.attribute(null, "linestartx", "" + obj.startX);
                    // Half the line width is added to startY. handleDoc subtracts the same half
                    // width when reading linestarty for newer pc files.
                    serializer.attribute(null, "linestarty", "" + (obj.startY + (((ArtLine) obj).lineSize / 2.0f)));

                } else if (obj instanceof ArtShape) {
                    serializer.attribute(null, "linetype", "" + ((ArtShape) obj).dashStyleIndex);
                    serializer.attribute(null, "linewidth", "" + ((ArtShape) obj).borderWidth);
                    serializer.attribute(null, "radius", "" + ((ArtShape) obj).corner);

                    // strokeStyle 1 is written as pattern 0, and every other value as 1.
                    int pattern = ((ArtShape) obj).strokeStyle == 1 ? 0 : 1;
                    serializer.attribute(null, "pattern", pattern + "");

                    if (obj.type != 4) {
                        int n = obj.type;
                    }

                } else if (obj instanceof ArtImage) {

                    // Any image type other than 7 or 8 is rewritten to 7 on the caller's object.
                    // This changes how convertDDLViewType will classify it later.
                    if (obj.type != 8 && obj.type != 7) {
                        obj.type = 7;
                    }

                    // Type 8 embeds only a local file, under the base64 attribute. If the file
                    // cannot be decoded, the attribute is left out rather than failing the save.
                    if (obj.type == 8) {
                        Bitmap mBitmap = BitmapFactory.decodeFile(((ArtImage) obj).bitmapLocalPath);
                        if (mBitmap != null) {
                            serializer.attribute(null, "base64", BitmapUtil.bitmapToBase64(mBitmap, 40));
                        }
                    } else {
                        // Type 7 prefers the local path and otherwise loads the cloud URL,
                        // embedding the result under fonticon.
                        Bitmap mBitmap = null;
                        if (!TextUtils.isEmpty(((ArtImage) obj).bitmapLocalPath)) {
                            mBitmap = BitmapFactory.decodeFile(((ArtImage) obj).bitmapLocalPath);
                        } else if (!TextUtils.isEmpty(((ArtImage) obj).bitmapCloudUrl)) {
                            // Glide's get blocks until the image arrives. A load failure throws
                            // into the outer catch, and saveDocFile then returns false. This call
                            // must not run on the main thread.
                            mBitmap = Glide.with(mContext)
                                    .asBitmap()
                                    .load(((ArtImage) obj).bitmapCloudUrl).submit()
                                    .get();
                        }
                        if (mBitmap != null) {
                            serializer.attribute(null, "fonticon", BitmapUtil.bitmapToBase64(mBitmap, 40));
                        }
                    }

                    serializer.attribute(null, "embeddocument", "true");
                    serializer.attribute(null, "fill", "" + ((ArtImage) obj).isFitXY);
                    serializer.attribute(null, "imageType", "" + ((ArtImage) obj).colorMode);

                    serializer.attribute(null, "threshold", "" + ((ArtImage) obj).shakeValue);
                    serializer.attribute(null, "brightness", "" + ((ArtImage) obj).brightValue);
                    serializer.attribute(null, "contrast", "" + ((ArtImage) obj).contrastValue);
                    serializer.attribute(null, "saturation", "" + ((ArtImage) obj).saturValue);
                    serializer.attribute(null, "sharpness", "" + ((ArtImage) obj).ditherValue);

                    // The cloud URL is kept next to the embedded image. A missing URL is written
                    // as empty.
                    serializer.attribute(null, "imgurl", TextUtils.isEmpty(((ArtImage) obj).bitmapCloudUrl) ? "" : ((ArtImage) obj).bitmapCloudUrl);
                }

                // Two separators follow each drawobj, only to space out the text. They have no
                // effect on parsing.
                serializer.endTag(null, "drawobj");
                addLineFeed(serializer, lineSeparator);
                addLineFeed(serializer, lineSeparator);

            }

            //文档元素列表结束
            serializer.endTag(null, "labelobjects");
            addLineFeed(serializer, lineSeparator);

            serializer.endTag(null, "paper");
            addLineFeed(serializer, lineSeparator);

            //文档根节点结束
            serializer.endTag(null, "LabelMate");
            addLineFeed(serializer, lineSeparator);

            //文档结束
            serializer.endDocument();
            // After endDocument the whole plaintext XML sits in tos, ready to encrypt.
            tos.flush();

        } catch (Exception e) {
            // Returns before docFile is opened, so an existing file is left as it was.
            L.wtf(e);
            e.printStackTrace();
            return false;
        }
        //将流写到本地文件
        try {
            // Opening the stream truncates docFile at once. A failure during encryption or writing
            // leaves the file empty or partly written.
            FileOutputStream out = new FileOutputStream(docFile);
            //进行加密
            SecretKey secureKey = new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            //给加密器设置上秘钥
            cipher.init(Cipher.ENCRYPT_MODE, secureKey);
            //选取需要进行加密的元数据
            byte[] needEncrypt = tos.toByteArray();
            //选择编码格式 默认采用UTF-8
            byte[] asBytes = Base64.getEncoder().encodeToString(cipher.doFinal(needEncrypt)).getBytes(StandardCharsets.UTF_8);
            out.write(asBytes);
            out.flush();
            out.close();
            tos.close();
        } catch (Exception e) {
            L.wtf(e);
            return false;
        }

        return true;
    }

    /**
     * Writes a separator as a text node between tags. A failure is logged and swallowed, so
     * serialization goes on without that separator.
     */
    private void addLineFeed(XmlSerializer buffer, String mFillReturn) {
        try {
            buffer.text(mFillReturn);// 换行
        } catch (IOException e) {
            L.wtf(e);
            e.printStackTrace();
        }
    }


    /**
     * Context is the only required value. Without calls to sharedEditing or scale, the provider
     * gets false and 0f.
     */
    public static class Builder {
        private ArtEditSet set;
        private final Context context;
        private boolean isSharedEditing;//是否协作编辑
        private float scale;//缩放比例

        public Builder(Context context) {
            this.context = context;
        }

        public Builder sharedEditing(boolean sharedEditing) {
            isSharedEditing = sharedEditing;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder set(ArtEditSet set) {
            this.set = set;
            return this;
        }

        /**
         * Each call creates a separate provider with its own new docSet.
         */
        public DocHandleProvider build() {
            return new DocHandleProvider(this);
        }
    }

    /**
     * An inner class, so each result keeps a reference to its provider. docSet is that provider's
     * shared instance, while the excel strings are copies taken when parseDoc finished.
     */
    public class ParseResult {
        public ArrayList<ArtDefault.Obj> dataList;
        public ArtEditSet docSet;
        public String excelId;
        public String excelHash;
        public String excelUrl;
        public String excelCachePath;
    }


    /**
     * Maps an object's class back to the itemtype that handleDoc dispatches on. For shapes,
     * shapeStyle 1 to 4 gives rect, oval, triangle and arc, and any other style gives
     * VIEW_TYPE_UNKNOW. Images of type 7 become icons and all other images plain images. An object
     * of a class not listed also gives VIEW_TYPE_UNKNOW.
     */
    public static int convertDDLViewType(ArtDefault.Obj obj) {
        int result = DocParam.VIEW_TYPE_UNKNOW;
        if (obj instanceof ArtBarCode) {
            result = DocParam.VIEW_TYPE_BARCODE;
        } else if (obj instanceof ArtLine) {
            result = DocParam.VIEW_TYPE_LINE;
        } else if (obj instanceof ArtShape) {
            int shapeStyle = ((ArtShape) obj).shapeStyle;
            if (shapeStyle != 1) {
                if (((ArtShape) obj).shapeStyle != 2) {
                    if (((ArtShape) obj).shapeStyle == 3) {
                        result = DocParam.VIEW_TYPE_TRIANGLE;
                    } else if (((ArtShape) obj).shapeStyle == 4) {
                        result = DocParam.VIEW_TYPE_ARC;
                    }
                } else {
                    result = DocParam.VIEW_TYPE_OVAL;
                }

            } else {
                result = DocParam.VIEW_TYPE_RECT;
            }

        } else if (obj instanceof ArtImage) {
            if (obj.type == 7) {
                result = DocParam.VIEW_TYPE_ICON;
            } else {
                result = DocParam.VIEW_TYPE_IMAGE;
            }
        } else if (obj instanceof ArtText) {
            result = DocParam.VIEW_TYPE_TEXT;
        } else if (obj instanceof ArtQrCode) {
            result = DocParam.VIEW_TYPE_QRCODE;
        }

        return result;
    }

    /**
     * Maps an object's type to the datasource number written into drawobj: 3 to 1, 2 to 2, 4 to 3,
     * and every other type, including negative ones, to 0.
     */
    private int convertDocContentType(ArtDefault.Obj obj) {
        int target = 0;
        if (obj.type == 3) {
            target = 1;
        } else if (obj.type == 2) {
            target = 2;
        } else if (obj.type == 4) {
            target = 3;
        } else {
            target = 0;
        }
        return target;
    }

}
