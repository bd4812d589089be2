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

public final class DocHandleProvider {

    //Aes 加解密密钥
    private final static String AES_KEY = "AES_KEY_16_BYTES";

    private Context mContext;
    private boolean isSharedEditing;
    private float scale;

    public final ArtEditSet docSet;

    public DocHandleProvider(Builder builder) {
        this.mContext = builder.context;
        this.isSharedEditing = builder.isSharedEditing;
        this.scale = builder.scale;
        docSet = new ArtEditSet();
    }


    //Aes解密 (密钥AES_KEY)
    private static String aesDecrypt(String encryptedData) throws Exception{
        SecretKey key = new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] base64EncryptedBytes = Base64.getDecoder().decode(encryptedData);
        byte[] decryptedBytes = cipher.doFinal(base64EncryptedBytes);
        return new String(decryptedBytes, StandardCharsets.UTF_8);
    }

    private static String decrypt(String text) {
        try{
            SecretKey secureKey = new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            //给解密器设置秘钥
            cipher.init(Cipher.DECRYPT_MODE, secureKey);
            //开始解密
            byte[] utf8BytesArr = Base64.getDecoder().decode(text);
            //选择解码格式 默认为UTF-8
            return new String(cipher.doFinal(utf8BytesArr), StandardCharsets.UTF_8);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public ParseResult parseDoc(File docFile) {
        if(docFile == null){
            L.d("file is null ====");
            return null;
        }

        Document doc = null;
        try {
            FileInputStream fis = new FileInputStream(docFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int len = 0;
            byte[] bs = new byte[1024 * 1024];
            while ((len = fis.read(bs)) != -1) {
                bos.write(bs, 0, len);
            }
            String str = new String(bos.toByteArray(), StandardCharsets.UTF_8);

            ByteArrayInputStream bis = new ByteArrayInputStream(decrypt(str).getBytes(StandardCharsets.UTF_8));

            doc = DOMUtils.getXMLByStream(bis);

            fis.close();
            bos.close();
            bis.close();

        }catch (Exception e){
            e.printStackTrace();
            L.wtf(e);
        }

        if(doc == null){
            Exception ex = new RuntimeException("doc parse error");
            L.wtf(ex);
            return null;
        }

        Element root = doc.getRootElement();
        String version = DOMUtils.getAttribute(root, "version");
        docSet.protocolVersion = version;
        ParseResult result = new DocHandleProvider.ParseResult();
        result.docSet = docSet;
        result.dataList = handleDoc(mContext, root, version);
        result.excelId = docSet.excelId;
        result.excelHash = docSet.excelHash;
        result.excelUrl = docSet.excelUrl;
        result.excelCachePath = docSet.excelCachePath;
        return result;
    }

    private ArrayList<ArtDefault.Obj> handleDoc(
            Context context, Element root, String version) {
        ArrayList<ArtDefault.Obj> dataList = new ArrayList<ArtDefault.Obj>();
        String source = DOMUtils.getAttribute(root, "source");
        docSet.platformFromFile = source;

        Element paperListEl = root.element("paper");

        double dWidth = Double.valueOf(DOMUtils.getAttribute(paperListEl, "w"));
        int mPaperWidth = Double.valueOf(dWidth).intValue();
        double dHeight = Double.valueOf(DOMUtils.getAttribute(paperListEl, "h"));
        int mPaperHeight = Double.valueOf(dHeight).intValue();

        docSet.excelId = DOMUtils.getAttribute(paperListEl, "excelid");
        docSet.excelUrl = DOMUtils.getAttribute(paperListEl, "excelurl");
        docSet.excelHash = DOMUtils.getAttribute(paperListEl, "excelhash");
        docSet.excelCachePath = DOMUtils.getAttribute(paperListEl, "datasource");
        docSet.bgUrl = DOMUtils.getAttribute(paperListEl, "bgurl");
        // 标签尺寸，列属性
        docSet.labelWidth = mPaperWidth;
        docSet.labelHeight = mPaperHeight;
        docSet.labelColumns = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "colcount"), 1);
        docSet.labelGap = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "colspacing"), 2);
        docSet.labelShape = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "shapeindex"), 0);
        int rfidInt = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "rfidsence"), 0);
        // rfid数据源类型
        if (rfidInt == 1) {
            docSet.rfidSence = rfidInt;
            docSet.rfidValue = StringParseUtil.readString(DOMUtils.getAttribute(paperListEl, "rfidtext"), "");

        } else if (rfidInt == 2) {
            docSet.rfidSence = rfidInt;
            docSet.rfidStepInput = StringParseUtil.readString(DOMUtils.getAttribute(paperListEl, "rfidstep"), "");
            docSet.rfidStepOffset = StringParseUtil.readInt(DOMUtils.getAttribute(paperListEl, "rfidstepoffset"), 0);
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

        Element drawobjsEl = paperListEl.element("labelobjects");
        List<Element> labelItems = drawobjsEl.elements();
        for (Element elEnt : labelItems) {

            int itemType = StringParseUtil.readInt(DOMUtils.getAttribute(elEnt, "itemtype"), -1);
            if (itemType == -1) {
                continue;
            }

            int datasource = StringParseUtil.readInt(DOMUtils.getAttribute(elEnt, "datasource"), 0);

            float leftX = Float.parseFloat(DOMUtils.getAttribute(elEnt, "l"));
            float topX = StringParseUtil.readFloat(DOMUtils.getAttribute(elEnt, "t"), 0);
            float oelWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(elEnt, "w"), 0);
            if (StringParseUtil.readDouble(DOMUtils.getAttribute(elEnt, "linedegree"), 0) != 0 && itemType == 1) {
                oelWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(elEnt, "linelength"), 0);
            }
            float oelHeight = Float.parseFloat(DOMUtils.getAttribute(elEnt, "h"));
            String mRotate = DOMUtils.getAttribute(elEnt, "rotate");

            // 角度的计算
            int rotateDegree = 0;
            if (TextUtils.isEmpty(mRotate)) {
                rotateDegree = 0;
            } else if (mRotate.contains(".")) {
                rotateDegree = (int) StringParseUtil.readFloat(mRotate, 0);
            } else {
                rotateDegree = StringParseUtil.readInt(mRotate, 0);
            }

            String mHormirror = DOMUtils.getAttribute(elEnt, "hormirror");
            if (source.equals("ios")) {
                if (itemType == 7) {
                    topX -= 25;
                }
                if (rotateDegree == 90 || rotateDegree == 270) {
                    float maxHeight = oelHeight / 2;
                    float maxWidth = oelWidth / 2;
                    leftX = leftX + maxWidth - maxHeight;
                    topX = topX + maxHeight - maxWidth;
                }

            } else if (source.equals("pc")) {


                if (itemType != 11) {
                    if (itemType == 1) {
                        float lineWidth = Float.parseFloat(DOMUtils.getAttribute(elEnt, "linewidth"));
                        if (StringParseUtil.getVersionNum(version) < StringParseUtil.getVersionNum("3.2.3")) {
                            //老版本兼容处理
                            topX = topX - 25 - (lineWidth / 2);
                        } else {
                            leftX = StringParseUtil.readFloat(DOMUtils.getAttribute(elEnt, "linestartx"), 0);
                            topX = StringParseUtil.readFloat(DOMUtils.getAttribute(elEnt, "linestarty"), 0) - 25 - (lineWidth / 2);
                        }

                    }
                    if (mHormirror != null && mHormirror.equals("true")) {

                        if (rotateDegree == 0) {
                            leftX -= oelWidth;
                        } else if (rotateDegree == 90) {
                            float maxHeight = oelHeight / 2;
                            float maxWidth = oelWidth / 2;
                            leftX = leftX + maxHeight - maxWidth;
                            topX += maxWidth;
                            topX -= maxHeight;
                        } else if (rotateDegree == 180) {
                            topX -= oelHeight;
                        } else if (rotateDegree == 270) {
                            float maxHeight = oelHeight / 2;
                            float maxWidth = oelWidth / 2;
                            leftX = leftX - maxHeight - maxWidth;
                            topX -= maxWidth;
                            topX -= maxHeight;
                        }
                    } else {

                        if (rotateDegree == 90) {
                            float maxHeight = oelHeight / 2;
                            float maxWidth = oelWidth / 2;
                            leftX = leftX - maxHeight - maxWidth;
                            topX += maxWidth;
                            topX -= maxHeight;
                        } else if (rotateDegree == 180) {
                            leftX -= oelWidth;
                            topX -= oelHeight;
                        } else if (rotateDegree == 270) {
                            float maxHeight = oelHeight / 2;
                            float maxWidth = oelWidth / 2;
                            leftX = leftX - maxWidth + maxHeight;
                            topX -= maxWidth;
                            topX -= maxHeight;
                        }
                    }
                }
            }

            switch (itemType) {
                case 5: {//文本
                    ArtText art = new TextParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .dataSource(datasource)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                case 1: {//直线类型
                    ArtLine art = new LineParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                case 2:
                case 3: {
                    ArtShape art = new ShapeParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .viewType(itemType)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                case 13:
                case 4: {
                    ArtShape art = new ShapeParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .viewType(itemType)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                case 6: // 图片
                case 10: {
                    ArtImage art = new ImageParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .viewType(itemType)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                case 7: {//条形码
                    ArtBarCode art = new BarParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .contentType(datasource)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                case 8: {//二维码
                    ArtQrCode art = new QrCodeParseProvider.Builder(elEnt)
                            .platform(source)
                            .version(version)
                            .contentType(datasource)
                            .build()
                            .parse();
                    dataList.add(art);
                    break;
                }
                case 11: {//组合
                    Element drawobjsEl1 = elEnt.element("objects");
                    List<Element> labelItems1 = drawobjsEl1.elements();
                    for (Element elEnt1 : labelItems1) {
                        parseComposeElements(context, elEnt1, docSet.excelCachePath, version,
                                source, leftX, topX, rotateDegree, dataList);
                    }
                    break;
                }
            }

        }
        return dataList;
    }

    private void parseComposeElements(Context context, Element element, String excelCachePath, String version, String platform, float parentX, float parentY, int parentRotation, ArrayList<ArtDefault.Obj> list) {
        int itemType = Integer.decode(DOMUtils.getAttribute(element, "itemtype")).intValue();
        String datasourceAttr = DOMUtils.getAttribute(element, "datasource");
        int datasource = 0;
        datasource = StringParseUtil.readInt(datasourceAttr, 0);
        float leftX = 0;
        leftX = StringParseUtil.readFloat(DOMUtils.getAttribute(element, "l"), 0);
        float topX = 0;
        topX = StringParseUtil.readFloat(DOMUtils.getAttribute(element, "t"), 0);
        int heightX = 0;
        if (parentRotation != 0) {
            switch (parentRotation) {
                case 90: {
                    float tempX = leftX;
                    leftX = parentX - topX;
                    topX = parentY + tempX;
                    break;
                }
                case 180: {
                    leftX = parentX - leftX;
                    topX = parentY - topX;
                    break;
                }
                case 270: {
                    float tempX = leftX;
                    leftX = parentX + topX;
                    topX = parentY - tempX;
                    break;
                }
            }
        } else {
            leftX = parentX + leftX;
            topX = parentY + topX;
        }

        String rotateAttr = DOMUtils.getAttribute(element, "rotate");
        if (rotateAttr != null) {
            if (rotateAttr.contains(".")) {
                heightX = (int) StringParseUtil.readFloat(rotateAttr, 0);
            } else {
                heightX = Integer.parseInt(rotateAttr);
            }
        }

        heightX += parentRotation;
        heightX %= 360;
        switch (itemType) {
            case 1: {
                LineParseProvider lineParseProvider = new LineParseProvider.Builder(element).
                        platform(platform)
                        .version(version)
                        .isCompose(true)
                        .parentX(leftX)
                        .parentY(topX)
                        .rotation(heightX)
                        .scale(scale)
                        .build();
                ArtLine line = lineParseProvider.parse();
                list.add(line);
                break;
            }
            case 8: {
                ArtQrCode qrCode = new QrCodeParseProvider.Builder(element)
                        .platform(platform)
                        .version(version)
                        .contentType(datasource)
                        .isCompose(true)
                        .parentX(leftX)
                        .parentY(topX)
                        .rotation(heightX)
                        .build()
                        .parse();
                list.add(qrCode);
                break;
            }
            case 7: {
                ArtBarCode barCode = new BarParseProvider.Builder(element)
                        .platform(platform)
                        .version(version)
                        .isCompose(true)
                        .parentX(leftX)
                        .parentY(topX)
                        .rotation(heightX)
                        .contentType(datasource)
                        .build()
                        .parse();
                list.add(barCode);
                break;
            }
            case 10:
            case 6: {
                ArtImage image = new ImageParseProvider.Builder(element)
                        .platform(platform)
                        .version(version)
                        .isCompose(true)
                        .parentX(leftX)
                        .parentY(topX)
                        .rotation(heightX)
                        .viewType(itemType)
                        .build()
                        .parse();
                list.add(image);
                break;
            }
            case 13:
            case 4:
            case 3:
            case 2: {
                ArtShape shape = new ShapeParseProvider.Builder(element)
                        .platform(platform)
                        .version(version)
                        .isCompose(true)
                        .parentX(leftX)
                        .parentY(topX)
                        .rotation(heightX)
                        .viewType(itemType)
                        .build()
                        .parse();
                list.add(shape);
                break;
            }
            case 5: {
                ArtText text = new TextParseProvider.Builder(element)
                        .platform(platform)
                        .version(version)
                        .dataSource(datasource)
                        .isCompose(true)
                        .parentX(leftX)
                        .parentY(topX)
                        .rotation(heightX)
                        .build()
                        .parse();
                list.add(text);
                break;
            }
            case 11: {
                Element objectsEl = element.element("objects");
                List<Element> children = objectsEl.elements();
                Iterator<Element> iterator = children.iterator();
                while (iterator.hasNext()) {
                    Element child = iterator.next();
                    this.parseComposeElements(context, child, excelCachePath, version, platform, leftX, topX, heightX, list);
                }
                break;
            }
        }
    }

    public boolean saveDocFile(Context mContext, String previewImage, ArtEditSet pDocset, File docFile, ArrayList<ArtDefault.Obj> pObjs, boolean isWriteExcelInfo) {
        String lineSeparator = System.lineSeparator();

        ByteArrayOutputStream tos = new ByteArrayOutputStream();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(tos, "utf-8");
            serializer.startDocument("utf-8", Boolean.valueOf(true));
            serializer.startTag(null, "LabelMate");
            serializer.attribute(null, "version", "3.2.8");
            serializer.attribute(null, "source", "android");
            serializer.attribute(null, "previewimage", previewImage);
            serializer.startTag(null, "paper");
            //背景图片
            String bgUrl = pDocset.getBgUrl();
            serializer.attribute(null, "bgurl", TextUtils.isEmpty(bgUrl) ? "" : bgUrl);

            //保存excel信息
            if (isWriteExcelInfo) {
                serializer.attribute(null, "excelid", pDocset.excelId);
                serializer.attribute(null, "excelhash", pDocset.excelHash);
                serializer.attribute(null, "excelurl", pDocset.excelUrl);
                serializer.attribute(null, "datasource", pDocset.excelCachePath);
            }

            serializer.attribute(null, "w", "" + pDocset.getLabelWidth());
            serializer.attribute(null, "h", "" + pDocset.getLabelHeight());
            serializer.attribute(null, "colcount", "" + Math.max(pDocset.getLabelColumns(), 1));
            serializer.attribute(null, "colspacing", "" + Math.max(pDocset.getLabelGap(), 2));
            serializer.attribute(null, "rfidsence", "" + pDocset.getRfidSence());

            if (pDocset.getRfidSence() == 1) {
                String rfidValue = pDocset.getRfidValue();
                if (!TextUtils.isEmpty(rfidValue)) {
                    serializer.attribute(null, "rfidtext", rfidValue);
                }
            } else if (pDocset.getRfidSence() == 2) {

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
                if (!TextUtils.isEmpty(rfidColumnName)) {
                    serializer.attribute(null, "rfidexcelcolumnname", pDocset.getRfidExcelColumnName());
                    serializer.attribute(null, "rfidexcelcolumnindex", "" + pDocset.getRfidExcelColumnIndex());
                }
            }

            serializer.attribute(null, "horoffset", "0");
            serializer.attribute(null, "veroffset", "0");
            serializer.attribute(null, "moreselect", "fasle");
            //形状
            serializer.attribute(null, "shapeindex", "" + pDocset.getLabelShape());
            //整个画布旋转的角度
            serializer.attribute(null, "rotate", "0");
            serializer.attribute(null, "zoomfactor", "1.0");
            serializer.attribute(null, "background", TextUtils.isEmpty(bgUrl) ? "" : bgUrl);
            serializer.startTag(null, "datasource");
            serializer.attribute(null, "path", TextUtils.isEmpty(pDocset.excelCachePath) ? "" : pDocset.excelCachePath);
            serializer.endTag(null, "datasource");

            addLineFeed(serializer, lineSeparator);
            serializer.startTag(null, "labelobjects");
            addLineFeed(serializer, lineSeparator);

            for (int i = 0; i < pObjs.size(); ++i) {
                serializer.startTag(null, "drawobj");
                ArtDefault.Obj err = pObjs.get(i);

                serializer.attribute(null, "itemtype", "" + convertDDLViewType(err));
                serializer.attribute(null, "l", String.valueOf(err.startX));
                serializer.attribute(null, "t", String.valueOf(err.startY));
                serializer.attribute(null, "w", "" + err.width);
                if (err instanceof ArtQrCode) {
                    ArtQrCode qrCode = (ArtQrCode) err;
                    serializer.attribute(null, "h", "" + (err.height + qrCode.textPositionHeight));
                } else {
                    serializer.attribute(null, "h", "" + err.height);
                }

                serializer.attribute(null, "rotateposition", "0");
                serializer.attribute(null, "lock", "" + err.isLocked);
                serializer.attribute(null, "hormirror", "false");
                serializer.attribute(null, "vermirror", "false");
                serializer.attribute(null, "zvalue", "0");
                serializer.attribute(null, "rotate", "" + err.rotateDegree);
                serializer.attribute(null, "colorflag", "" + err.colorFlag);
                serializer.attribute(null, "isVIP", "" + err.containsVIP());
                serializer.attribute(null, "id", "" + err.resourceId);
                if (err instanceof ArtText) {
                    boolean boldStyle = (((ArtText) err).fontStyle & 4) != 0;
                    boolean italicStyle = (((ArtText) err).fontStyle & 8) != 0;
                    boolean underlineStyle = (((ArtText) err).fontStyle & 1) != 0;
                    boolean lineThroughStyle = (((ArtText) err).fontStyle & 2) != 0;
                    boolean blackground = (((ArtText) err).fontStyle & 16) != 0;

                    serializer.attribute(null, "fontsize", "" + ((ArtText) err).textSize);
                    serializer.attribute(null, "linespacing", "" + ((ArtText) err).lineSpacing);
                    serializer.attribute(null, "fontletterspacing", "" + ((ArtText) err).letterSpacing);

                    switch (((ArtText) err).alignStyle) {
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

                    serializer.attribute(null, "stretch", "" + (((ArtText) err).fitAutoScaleX * 100.00f));
                    serializer.attribute(null, "fontfamily", ((ArtText) err).fontTypeface);

                    serializer.attribute(null, "fontunderline", "" + underlineStyle);
                    serializer.attribute(null, "fontstrikeout", "" + lineThroughStyle);
                    serializer.attribute(null, "fontbold", "" + boldStyle);
                    serializer.attribute(null, "fontitalic", "" + italicStyle);

                    serializer.attribute(null, "datasource", "" + this.convertDocContentType(err));
                    serializer.attribute(null, "blackground", "" + blackground);
                    serializer.attribute(null, "currentdata", "" + Math.max(((ArtText) err).excelColumnIndex + 1, 1));
                    serializer.attribute(null, "repeat", "1");
                    serializer.attribute(null, "interval", "" + ((ArtText) err).stepOffset);
                    serializer.attribute(null, "addorsub", "" + ((ArtText) err).stepVarType);
                    serializer.attribute(null, "memory", "" + ((ArtText) err).memory);

                    if (((ArtText) err).artStyle == 2) {
                        //圆弧
                        ((ArtText) err).arcAnchorX = err.startX + err.width / 2.0f;
                        ((ArtText) err).arcAnchorY = err.startY;

                        serializer.attribute(null, "centertopx", "" + ((ArtText) err).arcAnchorX);
                        serializer.attribute(null, "centertopy", "" + ((ArtText) err).arcAnchorY);
                    }
                    serializer.attribute(null, "arrange", "" + ((ArtText) err).artStyle);
                    serializer.attribute(null, "arcpercent", "" + ((ArtText) err).arcPercent);

                    //时间相关
                    if (err.type == 4) {
                        serializer.attribute(null, "year", "" + ((ArtText) err).dateYearOffset);
                        serializer.attribute(null, "month", "" + ((ArtText) err).dateMonthOffset);
                        serializer.attribute(null, "day", "" + ((ArtText) err).dateDayOffset);
                        serializer.attribute(null, "dateformat", "" + Math.max(((ArtText) err).dateFormatIndex, 0));
                        serializer.attribute(null, "timeformat", "" + Math.max(((ArtText) err).timeFormatIndex, 0));
                        serializer.attribute(null, "hour", "" + ((ArtText) err).timeHourOffset);
                        serializer.attribute(null, "minute", "" + ((ArtText) err).timeMinutesOffset);
                        serializer.attribute(null, "second", "" + ((ArtText) err).timeSecondOffset);
                        serializer.attribute(null, "timeSystem", "" + ((ArtText) err).timeEnum);
                    } else {
                        serializer.attribute(null, "year", "0");
                        serializer.attribute(null, "month", "0");
                        serializer.attribute(null, "day", "0");
                        serializer.attribute(null, "dateformat", "" + Math.max(((ArtText) err).dateFormatIndex, 0));
                        serializer.attribute(null, "timeformat", "" + Math.max(((ArtText) err).timeFormatIndex, 0));
                        serializer.attribute(null, "hour", "0");
                        serializer.attribute(null, "minute", "0");
                        serializer.attribute(null, "second", "0");

                        serializer.attribute(null, "timeSystem", "" + ((ArtText) err).timeEnum);
                    }
                    serializer.attribute(null, "carrySystem", "" + (((ArtText) err).radix == 16 ? 1 : 0));
                    serializer.attribute(null, "showcustomdate", "" + ((ArtText) err).showCustomDate);
                    serializer.attribute(null, "customdate", "" + ((ArtText) err).customDate);
                    serializer.attribute(null, "showcustomtime", "" + ((ArtText) err).showCustomTime);
                    serializer.attribute(null, "customtime", "" + ((ArtText) err).customTime);
                    addLineFeed(serializer, lineSeparator);
                    serializer.startTag(null, "textlist");
                    addLineFeed(serializer, lineSeparator);

                    if (err.type == 3) {
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", "");
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", ((ArtText) err).excelCacheValue == null ? "" : ((ArtText) err).excelCacheValue);
                        serializer.attribute(null, "keyinput", String.valueOf(((ArtText) err).keyInput));
                        serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtText) err).promptName) ? "" : ((ArtText) err).promptName);
                        serializer.attribute(null, "sortindex", String.valueOf(((ArtText) err).sortIndex));
                        serializer.attribute(null, "showExcelHead", "" + ((ArtText) err).excelShowTableHeader);

                        String excelColumnName = ((ArtText) err).excelColumnName;
                        if (excelColumnName == null) excelColumnName = "";
                        serializer.attribute(null, "field", excelColumnName);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", "");
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                    } else if (err.type == 2) {
                        //前缀
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", ((ArtText) err).stepPrefix == null ? "" : ((ArtText) err).stepPrefix);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        //初始值
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", ((ArtText) err).stepValue);
                        serializer.attribute(null, "keyinput", String.valueOf(((ArtText) err).keyInput));
                        serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtText) err).promptName) ? "" : ((ArtText) err).promptName);
                        serializer.attribute(null, "sortindex", String.valueOf(((ArtText) err).sortIndex));
                        serializer.endTag(null, "text");

                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", TextUtils.isEmpty(((ArtText) err).stepSuffix) ? "" : ((ArtText) err).stepSuffix);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                    } else {

                        ArrayList<String> textBox = ((ArtText) err).textBox;
                        if (textBox != null) {
                            for (int m = 0; m < textBox.size(); ++m) {
                                serializer.startTag(null, "text");
                                String val = textBox.get(1);
                                if (TextUtils.isEmpty(val) || TextUtils.isEmpty(val.replace("\u3000", ""))) {
                                    val = "";
                                }

                                if (m == 1) {
                                    if (err.type == 4) {
                                        serializer.attribute(null, "value", ArtTextView.getTextInner((ArtText) err, mContext));
                                    } else {
                                        serializer.attribute(null, "value", val);
                                    }
                                } else {
                                    serializer.attribute(null, "value", "");
                                }

                                if (m == 1) {
                                    serializer.attribute(null, "keyinput", String.valueOf(((ArtText) err).keyInput));
                                    serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtText) err).promptName) ? "" : ((ArtText) err).promptName);
                                    serializer.attribute(null, "sortindex", String.valueOf(((ArtText) err).sortIndex));
                                }
                                serializer.endTag(null, "text");

                                addLineFeed(serializer, lineSeparator);
                            }
                        } else {
                            serializer.startTag(null, "text");
                            serializer.attribute(null, "value", "");
                            serializer.attribute(null, "keyinput", String.valueOf(((ArtText) err).keyInput));
                            serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtText) err).promptName) ? "" : ((ArtText) err).promptName);
                            serializer.attribute(null, "sortindex", String.valueOf(((ArtText) err).sortIndex));

                            serializer.endTag(null, "text");
                            addLineFeed(serializer, lineSeparator);
                        }
                    }

                    serializer.endTag(null, "textlist");
                    addLineFeed(serializer, lineSeparator);

                } else if (err instanceof ArtBarCode) {
                    serializer.attribute(null, "barcodetype", ((ArtBarCode) err).formatStr);
                    serializer.attribute(null, "fontsize", "" + ((ArtBarCode) err).textSize);

                    switch (((ArtBarCode) err).alignStyle) {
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

                    serializer.attribute(null, "fontfamily", ((ArtBarCode) err).fontTypeface);

                    serializer.attribute(null, "fontunderline", "false");
                    serializer.attribute(null, "fontstrikeout", "false");
                    serializer.attribute(null, "fontbold", "false");
                    serializer.attribute(null, "fontitalic", "false");
                    serializer.attribute(null, "textposition", "" + ((ArtBarCode) err).textPosition);

                    serializer.attribute(null, "datasource", "" + this.convertDocContentType(err));
                    serializer.attribute(null, "currentdata", "" + Math.max(((ArtBarCode) err).excelColumnIndex + 1, 1));
                    serializer.attribute(null, "repeat", "1");
                    serializer.attribute(null, "interval", "" + ((ArtBarCode) err).stepOffset);
                    serializer.attribute(null, "addorsub", "" + ((ArtBarCode) err).stepVarType);

                    serializer.attribute(null, "dateformat", "" + (((ArtBarCode) err).dateFormatIndex > -1 ? ((ArtBarCode) err).dateFormatIndex : 0));
                    serializer.attribute(null, "year", "" + ((ArtBarCode) err).dateYearOffset);
                    serializer.attribute(null, "month", "" + ((ArtBarCode) err).dateMonthOffset);
                    serializer.attribute(null, "day", "" + ((ArtBarCode) err).dateDayOffset);
                    serializer.attribute(null, "timeformat", "" + (((ArtBarCode) err).timeFormatIndex > -1 ? ((ArtBarCode) err).timeFormatIndex : 0));
                    serializer.attribute(null, "hour", "" + ((ArtBarCode) err).timeHourOffset);
                    serializer.attribute(null, "minute", "" + ((ArtBarCode) err).timeMinutesOffset);
                    serializer.attribute(null, "second", "" + ((ArtBarCode) err).timeSecondOffset);
                    serializer.attribute(null, "timeSystem", "" + ((ArtBarCode) err).timeEnum);
                    serializer.attribute(null, "carrySystem", "" + (((ArtBarCode) err).radix == 16 ? 1 : 0));
                    serializer.attribute(null, "showcustomdate", "" + ((ArtBarCode) err).showCustomDate);
                    serializer.attribute(null, "customdate", "" + ((ArtBarCode) err).customDate);
                    serializer.attribute(null, "showcustomtime", "" + ((ArtBarCode) err).showCustomTime);
                    serializer.attribute(null, "customtime", "" + ((ArtBarCode) err).customTime);
                    serializer.attribute(null, "memory", "" + ((ArtBarCode) err).memory);

                    addLineFeed(serializer, lineSeparator);
                    serializer.startTag(null, "textlist");
                    addLineFeed(serializer, lineSeparator);

                    if (err.type == 3) {
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", "");
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", TextUtils.isEmpty(((ArtBarCode) err).excelCacheValue) ? "" : ((ArtBarCode) err).excelCacheValue);
                        serializer.attribute(null, "keyinput", String.valueOf(((ArtBarCode) err).keyInput));
                        serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtBarCode) err).promptName) ? "" : ((ArtBarCode) err).promptName);
                        serializer.attribute(null, "sortindex", String.valueOf(((ArtBarCode) err).sortIndex));
                        serializer.attribute(null, "showExcelHead", "" + ((ArtBarCode) err).excelShowTableHeader);
                        String excelColumnName = ((ArtBarCode) err).excelColumnName;
                        if (excelColumnName == null) excelColumnName = "";
                        serializer.attribute(null, "field", excelColumnName);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", "");
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                    } else if (err.type == 2) {
                        //前缀
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", TextUtils.isEmpty(((ArtBarCode) err).stepPrefix) ? "" : ((ArtBarCode) err).stepPrefix);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        //初始值
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", ((ArtBarCode) err).stepValue);
                        serializer.attribute(null, "keyinput", String.valueOf(((ArtBarCode) err).keyInput));
                        serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtBarCode) err).promptName) ? "" : ((ArtBarCode) err).promptName);
                        serializer.attribute(null, "sortindex", String.valueOf(((ArtBarCode) err).sortIndex));
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        //后缀
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", TextUtils.isEmpty(((ArtBarCode) err).stepSuffix) ? "" : ((ArtBarCode) err).stepSuffix);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                    } else {

                        ArrayList<String> textBox = ((ArtBarCode) err).textBox;
                        if (textBox != null) {
                            for (int m = 0; m < textBox.size(); ++m) {
                                serializer.startTag(null, "text");
                                if (m == 1) {
                                    serializer.attribute(null, "value", ArtBarCodeView.getTextInner((ArtBarCode) err, mContext));
                                } else {
                                    serializer.attribute(null, "value", "");
                                }

                                if (m == 1) {
                                    serializer.attribute(null, "keyinput", String.valueOf(((ArtBarCode) err).keyInput));
                                    serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtBarCode) err).promptName) ? "" : ((ArtBarCode) err).promptName);
                                    serializer.attribute(null, "sortindex", String.valueOf(((ArtBarCode) err).sortIndex));
                                }
                                serializer.endTag(null, "text");

                                addLineFeed(serializer, lineSeparator);
                            }
                        } else {
                            serializer.startTag(null, "text");
                            serializer.attribute(null, "value", "");
                            serializer.attribute(null, "keyinput", String.valueOf(((ArtBarCode) err).keyInput));
                            serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtBarCode) err).promptName) ? "" : ((ArtBarCode) err).promptName);
                            serializer.attribute(null, "sortindex", String.valueOf(((ArtBarCode) err).sortIndex));

                            serializer.endTag(null, "text");
                            addLineFeed(serializer, lineSeparator);
                        }
                    }

                    serializer.endTag(null, "textlist");
                    addLineFeed(serializer, lineSeparator);

                } else if (err instanceof ArtQrCode) {
                    serializer.attribute(null, "fontsize", "" + ((ArtQrCode) err).textSize);

                    switch (((ArtQrCode) err).alignStyle) {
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
                    serializer.attribute(null, "fontfamily", ((ArtQrCode) err).fontTypeface);
                    serializer.attribute(null, "textposition", "" + ((ArtQrCode) err).textPosition);
                    serializer.attribute(null, "barcodetype", "" + ((ArtQrCode) err).formatStr);
                    serializer.attribute(null, "codeType", ((ArtQrCode) err).isQrWechat ? "1" : "0");

                    serializer.attribute(null, "datasource", "" + this.convertDocContentType(err));
                    serializer.attribute(null, "currentdata", "" + Math.max(((ArtQrCode) err).excelColumnIndex + 1, 1));
                    serializer.attribute(null, "repeat", "1");
                    serializer.attribute(null, "interval", "" + ((ArtQrCode) err).stepOffset);
                    serializer.attribute(null, "addorsub", "" + ((ArtQrCode) err).stepVarType);

                    serializer.attribute(null, "dateformat", "" + (((ArtQrCode) err).dateFormatIndex > -1 ? ((ArtQrCode) err).dateFormatIndex : 0));
                    serializer.attribute(null, "year", "" + ((ArtQrCode) err).dateYearOffset);
                    serializer.attribute(null, "month", "" + ((ArtQrCode) err).dateMonthOffset);
                    serializer.attribute(null, "day", "" + ((ArtQrCode) err).dateDayOffset);
                    serializer.attribute(null, "timeformat", "" + (((ArtQrCode) err).timeFormatIndex > -1 ? ((ArtQrCode) err).timeFormatIndex : 0));
                    serializer.attribute(null, "hour", "" + ((ArtQrCode) err).timeHourOffset);
                    serializer.attribute(null, "minute", "" + ((ArtQrCode) err).timeMinutesOffset);
                    serializer.attribute(null, "second", "" + ((ArtQrCode) err).timeSecondOffset);
                    serializer.attribute(null, "timeSystem", "" + ((ArtQrCode) err).timeEnum);

                    serializer.attribute(null, "carrySystem", "" + (((ArtQrCode) err).radix == 16 ? 1 : 0));
                    serializer.attribute(null, "showcustomdate", "" + ((ArtQrCode) err).showCustomDate);
                    serializer.attribute(null, "customdate", "" + ((ArtQrCode) err).customDate);
                    serializer.attribute(null, "showcustomtime", "" + ((ArtQrCode) err).showCustomTime);
                    serializer.attribute(null, "customtime", "" + ((ArtQrCode) err).customTime);
                    serializer.attribute(null, "memory", "" + ((ArtQrCode) err).memory);

                    addLineFeed(serializer, lineSeparator);
                    serializer.startTag(null, "textlist");
                    addLineFeed(serializer, lineSeparator);

                    if (err.type == 3) {
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", "");
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", ((ArtQrCode) err).excelCacheValue);
                        serializer.attribute(null, "keyinput", String.valueOf(((ArtQrCode) err).keyInput));
                        serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtQrCode) err).promptName) ? "" : ((ArtQrCode) err).promptName);
                        serializer.attribute(null, "sortindex", String.valueOf(((ArtQrCode) err).sortIndex));
                        serializer.attribute(null, "showExcelHead", "" + ((ArtQrCode) err).excelShowTableHeader);
                        String excelColumnName = ((ArtQrCode) err).excelColumnName;
                        if (excelColumnName == null) excelColumnName = "";
                        serializer.attribute(null, "field", excelColumnName);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", "");
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                    } else if (err.type == 2) {
                        //前缀
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", TextUtils.isEmpty(((ArtQrCode) err).stepPrefix) ? "" : ((ArtQrCode) err).stepPrefix);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        //初始值
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", ((ArtQrCode) err).stepValue);
                        serializer.attribute(null, "keyinput", String.valueOf(((ArtQrCode) err).keyInput));
                        serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtQrCode) err).promptName) ? "" : ((ArtQrCode) err).promptName);
                        serializer.attribute(null, "sortindex", String.valueOf(((ArtQrCode) err).sortIndex));
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                        //后缀
                        serializer.startTag(null, "text");
                        serializer.attribute(null, "value", TextUtils.isEmpty(((ArtQrCode) err).stepSuffix) ? "" : ((ArtQrCode) err).stepSuffix);
                        serializer.endTag(null, "text");
                        addLineFeed(serializer, lineSeparator);

                    } else {

                        ArrayList<String> textbox = ((ArtQrCode) err).textBox;
                        if (textbox != null) {
                            int m = 0;
                            while (m < textbox.size()) {
                                serializer.startTag(null, "text");
                                if (m == 1) {
                                    serializer.attribute(null, "value", ArtQrCodeView.getTextInner((ArtQrCode) err, mContext));
                                } else {
                                    serializer.attribute(null, "value", "");
                                }

                                if (m == 1) {
                                    serializer.attribute(null, "keyinput", String.valueOf(((ArtQrCode) err).keyInput));
                                    serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtQrCode) err).promptName) ? "" : ((ArtQrCode) err).promptName);
                                    serializer.attribute(null, "sortindex", String.valueOf(((ArtQrCode) err).sortIndex));
                                }
                                serializer.endTag(null, "text");
                                addLineFeed(serializer, lineSeparator);
                                ++m;
                            }
                        } else {
                            serializer.startTag(null, "text");
                            serializer.attribute(null, "value", "");
                            serializer.attribute(null, "keyinput", String.valueOf(((ArtQrCode) err).keyInput));
                            serializer.attribute(null, "promptname", TextUtils.isEmpty(((ArtQrCode) err).promptName) ? "" : ((ArtQrCode) err).promptName);
                            serializer.attribute(null, "sortindex", String.valueOf(((ArtQrCode) err).sortIndex));

                            serializer.endTag(null, "text");
                            addLineFeed(serializer, lineSeparator);
                        }

                    }
                    serializer.endTag(null, "textlist");
                    addLineFeed(serializer, lineSeparator);

                } else if (err instanceof ArtLine) {
                    serializer.attribute(null, "linetype", "" + ((ArtLine) err).dashStyleIndex);
                    serializer.attribute(null, "linewidth", "" + ((ArtLine) err).lineSize);
                    serializer.attribute(null, "linedegree", "" + err.rotateDegree);
                    serializer.attribute(null, "linelength", "" + err.width);
                    serializer.attribute(null, "linestartx", "" + err.startX);
                    serializer.attribute(null, "linestarty", "" + (err.startY + (((ArtLine) err).lineSize / 2.0f)));

                } else if (err instanceof ArtShape) {
                    serializer.attribute(null, "linetype", "" + ((ArtShape) err).dashStyleIndex);
                    serializer.attribute(null, "linewidth", "" + ((ArtShape) err).borderWidth);
                    serializer.attribute(null, "radius", "" + ((ArtShape) err).corner);

                    int pattern = ((ArtShape) err).strokeStyle == 1 ? 0 : 1;
                    serializer.attribute(null, "pattern", pattern + "");

                    if (err.type != 4) {
                        int n = err.type;
                    }

                } else if (err instanceof ArtImage) {

                    if (err.type != 8 && err.type != 7) {
                        err.type = 7;
                    }

                    if (err.type == 8) {
                        Bitmap mBitmap = BitmapFactory.decodeFile(((ArtImage) err).bitmapLocalPath);
                        if (mBitmap != null) {
                            serializer.attribute(null, "base64", BitmapUtil.bitmapToBase64(mBitmap, 40));
                        }
                    } else {
                        Bitmap mBitmap = null;
                        if (!TextUtils.isEmpty(((ArtImage) err).bitmapLocalPath)) {
                            mBitmap = BitmapFactory.decodeFile(((ArtImage) err).bitmapLocalPath);
                        } else if (!TextUtils.isEmpty(((ArtImage) err).bitmapCloudUrl)) {
                            mBitmap = Glide.with(mContext)
                                    .asBitmap()
                                    .load(((ArtImage) err).bitmapCloudUrl).submit()
                                    .get();
                        }
                        if (mBitmap != null) {
                            serializer.attribute(null, "fonticon", BitmapUtil.bitmapToBase64(mBitmap, 40));
                        }
                    }

                    serializer.attribute(null, "embeddocument", "true");
                    serializer.attribute(null, "fill", "" + ((ArtImage) err).isFitXY);
                    serializer.attribute(null, "imageType", "" + ((ArtImage) err).colorMode);

                    serializer.attribute(null, "threshold", "" + ((ArtImage) err).shakeValue);
                    serializer.attribute(null, "brightness", "" + ((ArtImage) err).brightValue);
                    serializer.attribute(null, "contrast", "" + ((ArtImage) err).contrastValue);
                    serializer.attribute(null, "saturation", "" + ((ArtImage) err).saturValue);
                    serializer.attribute(null, "sharpness", "" + ((ArtImage) err).ditherValue);

                    serializer.attribute(null, "imgurl", TextUtils.isEmpty(((ArtImage) err).bitmapCloudUrl) ? "" : ((ArtImage) err).bitmapCloudUrl);
                }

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
            tos.flush();

        } catch (Exception e) {
            L.wtf(e);
            e.printStackTrace();
            return false;
        }
        //将流写到本地文件
        try {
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

    private void addLineFeed(XmlSerializer buffer, String mFillReturn) {
        try {
            buffer.text(mFillReturn);// 换行
        } catch (IOException e) {
            L.wtf(e);
            e.printStackTrace();
        }
    }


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

        public DocHandleProvider build() {
            return new DocHandleProvider(this);
        }
    }

    public class ParseResult {
        public ArrayList<ArtDefault.Obj> dataList;
        public ArtEditSet docSet;
        public String excelId;
        public String excelHash;
        public String excelUrl;
        public String excelCachePath;
    }


    public static int convertDDLViewType(ArtDefault.Obj obj) {
        int result = 0;
        if (obj instanceof ArtBarCode) {
            result = 7;
        } else if (obj instanceof ArtLine) {
            result = 1;
        } else if (obj instanceof ArtShape) {
            int shapeStyle = ((ArtShape) obj).shapeStyle;
            if (shapeStyle != 1) {
                if (((ArtShape) obj).shapeStyle != 2) {
                    if (((ArtShape) obj).shapeStyle == 3) {
                        result = 4;
                    } else if (((ArtShape) obj).shapeStyle == 4) {
                        result = 13;
                    }
                } else {
                    result = 3;
                }

            } else {
                result = 2;
            }

        } else if (obj instanceof ArtImage) {
            if (obj.type == 7) {
                result = 10;
            } else {
                result = 6;
            }
        } else if (obj instanceof ArtText) {
            result = 5;
        } else if (obj instanceof ArtQrCode) {
            result = 8;
        }

        return result;
    }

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
