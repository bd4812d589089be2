package com.quadavel.stubs.api;

import static com.quadavel.stubs.api.ApiData.obj;
import static com.quadavel.stubs.api.ApiServer.fail;
import static com.quadavel.stubs.api.ApiServer.needLogin;
import static com.quadavel.stubs.api.ApiServer.ok;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Uploads, recognition and the libraries of the API stand-in.
 *
 * <p>Uploaded files are kept by ApiServer and served back at the URLs returned here.
 * Recognition is a plain stand-in: imageForTextRecognition finds barcodes and QR codes in the
 * uploaded image with zxing (decoded from the image's pixels through javax.imageio) and reports
 * each with its box, and both recognition routes hand the image on to Debian's tesseract-ocr
 * (the {@code tesseract} command, English): imageForText answers the text it reads, and
 * imageForTextRecognition one word entry per line it reads, with the line's box.
 *
 * <p>Libraries kept here: home banners, the icon library (simple shapes drawn at start, every
 * third one a member icon) and the font library (the TrueType fonts found on this machine, every
 * second one a member font).
 */
final class MediaApi {

    private final ApiServer s;
    private final List<Map<String, Object>> banners = new ArrayList<>();
    private final List<ApiData.FontFolder> fontFolders = new ArrayList<>();
    private final List<Map<String, Object>> iconFolders = new ArrayList<>();
    private final List<ApiData.Icon> icons = new ArrayList<>();

    MediaApi(ApiServer server) {
        this.s = server;
    }

    void register(Map<String, ApiServer.Handler> r) {
        r.put("v1/upload/cloud/file.json", this::uploadCloudFiles);
        r.put("v1/upload/file/single.json", this::uploadLabel);
        r.put("v1/upload/image/single.json", q -> {
            List<String> urls = storeParts(q);
            return urls.isEmpty() ? fail(1051, "No file uploaded") : ok(obj("origin", urls.get(0)), "Uploaded");
        });
        r.put("v1/upload/feedback/images.json", q -> {
            List<Object> list = new ArrayList<>();
            for (String url : storeParts(q)) {
                list.add(obj("origin", url));
            }
            return list.isEmpty() ? fail(1051, "No file uploaded") : ok(list, "Uploaded");
        });
        r.put("v1/upload/local/images.json", this::uploadPhoto);
        r.put("v1/upload/ocr/imageForText.json", q -> q.parts.isEmpty() ? fail(1051, "No file uploaded")
                : ok(tesseract(q.parts.get(0).bytes).trim()));
        r.put("v1/upload/ocr/imageForTextRecognition.json", this::recognise);
        r.put("v1/carousel/spread/bannerImages.json", q -> ok(banners));
        r.put("v1/system/fonts/vipFontCollection.json", q -> ok(fontFolders));
        r.put("v1/system/iconCategories/latestVip.json", q -> ok(iconFolders));
        r.put("v1/system/icons/vip/iconCollection.json", this::iconList);
        r.put("v1/system/icons/addSingleIcon.json", this::iconUsed);
    }

    // ---------------------------------------------------------------------------------------
    // Uploads

    private static String ext(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    private List<String> storeParts(ApiServer.Req q) {
        List<String> urls = new ArrayList<>();
        for (ApiServer.Part p : q.parts) {
            urls.add(s.store(p.fileName, p.contentType, p.bytes));
        }
        return urls;
    }

    /** Cloud drive files (header fileType 22 images, 23 documents): their storage addresses. */
    private ApiServer.Resp uploadCloudFiles(ApiServer.Req q) {
        if (q.user == null) {
            return needLogin();
        }
        if (q.parts.isEmpty()) {
            return fail(1051, "No file uploaded");
        }
        if ("22".equals(q.headers.get("filetype"))) {
            for (ApiServer.Part p : q.parts) {
                if (image(p.bytes) == null) {
                    return fail(1052, "Only images can be uploaded here");
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (ApiServer.Part p : q.parts) {
            String url = s.store(p.fileName, p.contentType, p.bytes);
            ApiData.StoredFile f = s.fileAt(url);
            list.add(obj("ext", ext(f.name), "fileName", f.name, "filePath", ApiServer.fileKey(f),
                    "ossFilePath", ApiServer.fileKey(f), "ossFileUrl", url, "size", (double) f.bytes.length,
                    "hashValue", f.md5));
        }
        return ok(list, "Uploaded");
    }

    /** A label's thumbnail (first part) and file (second part). */
    private ApiServer.Resp uploadLabel(ApiServer.Req q) {
        if (q.user == null) {
            return needLogin();
        }
        if (q.parts.size() < 2) {
            return fail(1051, "The thumbnail and the label file are both needed");
        }
        ApiServer.Part thumb = q.parts.get(0), file = q.parts.get(1);
        String snap = s.store(thumb.fileName, thumb.contentType, thumb.bytes);
        String origin = s.store(file.fileName, file.contentType, file.bytes);
        return ok(obj("origin", origin, "snap", snap, "size", (double) file.bytes.length), "Uploaded");
    }

    private ApiServer.Resp uploadPhoto(ApiServer.Req q) {
        if (q.parts.isEmpty()) {
            return fail(1051, "No file uploaded");
        }
        ApiServer.Part p = q.parts.get(0);
        BufferedImage img = image(p.bytes);
        if (img == null) {
            return fail(1052, "Only images can be uploaded here");
        }
        String url = s.store(p.fileName, p.contentType, p.bytes);
        ApiData.StoredFile f = s.fileAt(url);
        String base = f.name.contains(".") ? f.name.substring(0, f.name.lastIndexOf('.')) : f.name;
        return ok(obj("id", f.id, "noExtFileName", base, "fileName", url, "fileSize", String.valueOf(f.bytes.length),
                "mine", f.contentType, "oldName", p.fileName, "width", img.getWidth(), "height", img.getHeight(),
                "dirName", "files/" + f.id), "Uploaded");
    }

    private static BufferedImage image(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Recognition

    /** Barcodes, QR codes and lines of text found in the uploaded image, in image pixels. */
    private ApiServer.Resp recognise(ApiServer.Req q) {
        if (q.parts.isEmpty()) {
            return fail(1051, "No file uploaded");
        }
        BufferedImage img = image(q.parts.get(0).bytes);
        if (img == null) {
            return fail(1052, "The upload is not an image");
        }
        int w = img.getWidth(), h = img.getHeight();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w))));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
        } catch (NotFoundException e) {
            results = new Result[0];
        }
        List<Object> barCodes = new ArrayList<>(), qrCodes = new ArrayList<>();
        for (Result result : results) {
            Map<String, Object> code = obj("type", result.getBarcodeFormat().name(), "content", result.getText(),
                    "rect", box(bitmap, result.getResultPoints()));
            switch (result.getBarcodeFormat()) {
                case QR_CODE:
                case DATA_MATRIX:
                case PDF_417:
                case AZTEC:
                case MAXICODE:
                    qrCodes.add(code);
                    break;
                default:
                    barCodes.add(code);
            }
        }
        List<Object> words = lines(q.parts.get(0).bytes);
        ApiServer.log("recognised " + barCodes.size() + " barcode(s), " + qrCodes.size() + " 2D code(s) and "
                + words.size() + " line(s) of text");
        return ok(obj("orgwidth", w, "orgHeight", h, "width", w, "height", h, "enable", 1,
                "words", words, "barCodes", barCodes, "qrCodes", qrCodes, "tables", new ArrayList<>()));
    }

    /**
     * The lines of text that Tesseract reads in an image (its tsv output: a level 4 row is a line
     * with its box, the level 5 rows after it are the line's words): the words joined by a space,
     * and the line's box.
     */
    private static List<Object> lines(byte[] image) {
        List<Object> lines = new ArrayList<>();
        String[] rows = tesseract(image, "tsv").split("\n");
        for (int i = 1; i < rows.length; i++) {
            String[] line = rows[i].split("\t", -1);
            if (line.length < 12 || !"4".equals(line[0])) {
                continue;
            }
            StringJoiner text = new StringJoiner(" ");
            for (int j = i + 1; j < rows.length && rows[j].startsWith("5\t"); j++) {
                String[] word = rows[j].split("\t", -1);
                if (word.length >= 12 && !word[11].trim().isEmpty()) {
                    text.add(word[11].trim());
                }
            }
            if (text.length() > 0) {
                lines.add(obj("word", text.toString(), "rect", obj("x", Integer.parseInt(line[6]),
                        "y", Integer.parseInt(line[7]), "w", Integer.parseInt(line[8]), "h", Integer.parseInt(line[9]))));
            }
        }
        return lines;
    }

    /**
     * What the tesseract command (English) prints for an image: its text, or with "tsv" its
     * words and boxes as a table; nothing where the command fails or is missing.
     */
    private static String tesseract(byte[] image, String... format) {
        Path file = null;
        try {
            file = Files.createTempFile("ocr", ".img");
            Files.write(file, image);
            List<String> command = new ArrayList<>(Arrays.asList("tesseract", file.toString(), "stdout", "-l", "eng"));
            command.addAll(Arrays.asList(format));
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] out = process.getInputStream().readAllBytes();
            return process.waitFor() == 0 ? new String(out, StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            ApiServer.log("tesseract did not run: " + e);
            return "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        } finally {
            if (file != null) {
                file.toFile().delete();
            }
        }
    }

    /**
     * The box of a code: the box of zxing's result points, grown on each side while the next
     * row or column still has dark pixels (so it reaches the code's quiet zone).
     */
    private static Map<String, Object> box(BinaryBitmap bitmap, ResultPoint[] points) {
        BitMatrix m;
        try {
            m = bitmap.getBlackMatrix();
        } catch (NotFoundException e) {
            return null;
        }
        int x0 = m.getWidth(), y0 = m.getHeight(), x1 = 0, y1 = 0;
        for (ResultPoint p : points == null ? new ResultPoint[0] : points) {
            if (p == null) {
                continue;
            }
            x0 = Math.min(x0, (int) p.getX());
            y0 = Math.min(y0, (int) p.getY());
            x1 = Math.max(x1, (int) p.getX());
            y1 = Math.max(y1, (int) p.getY());
        }
        if (x0 > x1) {
            return null;
        }
        x0 = Math.max(0, x0);
        y0 = Math.max(0, y0);
        x1 = Math.min(m.getWidth() - 1, x1);
        y1 = Math.min(m.getHeight() - 1, y1);
        for (boolean grown = true; grown; ) {
            grown = false;
            if (y0 > 0 && dark(m, x0, y0 - 1, x1, y0 - 1)) {
                y0--;
                grown = true;
            }
            if (y1 < m.getHeight() - 1 && dark(m, x0, y1 + 1, x1, y1 + 1)) {
                y1++;
                grown = true;
            }
            if (x0 > 0 && dark(m, x0 - 1, y0, x0 - 1, y1)) {
                x0--;
                grown = true;
            }
            if (x1 < m.getWidth() - 1 && dark(m, x1 + 1, y0, x1 + 1, y1)) {
                x1++;
                grown = true;
            }
        }
        return obj("x", x0, "y", y0, "w", x1 - x0 + 1, "h", y1 - y0 + 1);
    }

    private static boolean dark(BitMatrix m, int xa, int ya, int xb, int yb) {
        for (int y = ya; y <= yb; y++) {
            for (int x = xa; x <= xb; x++) {
                if (m.get(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Icon library

    /** Icons of a folder (iconType), the user's recent icons (iconType 0) or a name search (name). */
    private ApiServer.Resp iconList(ApiServer.Req q) {
        List<Object> list = new ArrayList<>();
        String search = q.s("name");
        int folder = q.i("iconType", -1);
        if (search == null && folder == 0) {
            if (q.user != null) {
                for (int id : q.user.recentIcons) {
                    for (ApiData.Icon icon : icons) {
                        if (icon.id == id) {
                            list.add(icon.json());
                        }
                    }
                }
            }
            return ok(list);
        }
        for (ApiData.Icon icon : icons) {
            if (search != null ? icon.name.toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT))
                    : icon.folderId == folder) {
                list.add(icon.json());
            }
        }
        return ok(list);
    }

    private ApiServer.Resp iconUsed(ApiServer.Req q) {
        if (q.user == null) {
            return needLogin();
        }
        for (ApiData.Icon icon : icons) {
            if (icon.iconPath.equals(q.s("iconPath"))) {
                q.user.recentIcons.remove(Integer.valueOf(icon.id));
                q.user.recentIcons.add(0, icon.id);
                while (q.user.recentIcons.size() > 24) {
                    q.user.recentIcons.remove(q.user.recentIcons.size() - 1);
                }
                return ok(null);
            }
        }
        return fail(1053, "Unknown icon");
    }

    // ---------------------------------------------------------------------------------------
    // Libraries kept from the start

    void seed() {
        System.setProperty("java.awt.headless", "true");
        try {
            banners.add(obj("id", s.nextId(), "createTime", System.currentTimeMillis(), "title", "Print labels from your phone",
                    "description", "Design, save and print labels", "imgPath", s.store("banner1.png", "image/png",
                            png(drawBanner(new Color(0x2E7DD7)))), "linkPosition", 0, "isSpread", 0));
            banners.add(obj("id", s.nextId(), "createTime", System.currentTimeMillis(), "title", "Keep your labels in the cloud",
                    "description", "Open them on any device", "imgPath", s.store("banner2.png", "image/png",
                            png(drawBanner(new Color(0x26A65B)))), "linkPosition", 0, "isSpread", 0));
            iconFolders.add(obj("id", 0, "name", "Recent"));
            String[][] library = {{"Shapes", "circle", "square", "triangle", "diamond", "star", "ring"},
                    {"Signs", "arrow right", "arrow up", "check", "cross", "plus", "minus"}};
            for (String[] folder : library) {
                int folderId = s.nextId();
                iconFolders.add(obj("id", folderId, "name", folder[0]));
                for (int i = 1; i < folder.length; i++) {
                    ApiData.Icon icon = new ApiData.Icon();
                    icon.id = s.nextId();
                    icon.folderId = folderId;
                    icon.name = folder[i];
                    icon.limits = i % 3 == 0 ? 1 : 0;
                    icon.iconPath = s.store(folder[i].replace(' ', '_') + ".png", "image/png", png(drawIcon(folder[i])));
                    icons.add(icon);
                }
            }
        } catch (IOException | RuntimeException | Error e) {
            ApiServer.log("icon and banner library not drawn: " + e);
        }
        seedFonts();
    }

    private void seedFonts() {
        List<Path> found;
        try (Stream<Path> walk = Files.walk(Paths.get("/usr/share/fonts"), 4)) {
            found = walk.filter(p -> p.toString().toLowerCase(Locale.ROOT).endsWith(".ttf")).sorted()
                    .limit(8).collect(Collectors.toList());
        } catch (IOException | RuntimeException e) {
            found = new ArrayList<>();
        }
        for (Path path : found) {
            try {
                byte[] bytes = Files.readAllBytes(path);
                String folderName = path.getParent().getFileName().toString();
                ApiData.FontFolder folder = null;
                for (ApiData.FontFolder f : fontFolders) {
                    folder = f.name.equals(folderName) ? f : folder;
                }
                if (folder == null) {
                    folder = new ApiData.FontFolder();
                    folder.id = s.nextId();
                    folder.name = folderName;
                    fontFolders.add(folder);
                }
                String file = path.getFileName().toString();
                ApiData.Font font = new ApiData.Font();
                font.id = s.nextId();
                font.name = file.substring(0, file.lastIndexOf('.'));
                font.limits = folder.child.size() % 2;
                font.fontsPath = s.store(file, "font/ttf", bytes);
                font.imgPath = s.store(font.name + ".png", "image/png", png(drawFontPreview(bytes, font.name)));
                folder.child.add(font);
            } catch (Exception | Error e) {
                ApiServer.log("font " + path + " skipped: " + e);
            }
        }
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Graphics2D canvas(BufferedImage img, Color background) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        return g;
    }

    private static BufferedImage drawBanner(Color color) {
        BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(img, color);
        g.setColor(Color.WHITE);
        g.fillRoundRect(420, 70, 240, 160, 24, 24);
        g.setColor(color.darker());
        for (int i = 0; i < 12; i++) {
            g.fillRect(450 + i * 15, 100, i % 3 == 0 ? 8 : 4, 70);
        }
        g.fillRect(450, 190, 180, 12);
        g.dispose();
        return img;
    }

    private static BufferedImage drawIcon(String name) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(img, Color.WHITE);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(10, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        Shape fill = null;
        switch (name) {
            case "circle":
                fill = new Ellipse2D.Double(12, 12, 72, 72);
                break;
            case "square":
                fill = new Rectangle2D.Double(14, 14, 68, 68);
                break;
            case "triangle":
                fill = new Polygon(new int[]{48, 86, 10}, new int[]{10, 82, 82}, 3);
                break;
            case "diamond":
                fill = new Polygon(new int[]{48, 86, 48, 10}, new int[]{8, 48, 88, 48}, 4);
                break;
            case "star": {
                Path2D star = new Path2D.Double();
                for (int i = 0; i < 10; i++) {
                    double r = i % 2 == 0 ? 42 : 17, a = Math.PI / 2 + i * Math.PI / 5;
                    double x = 48 + r * Math.cos(a), y = 52 - r * Math.sin(a);
                    if (i == 0) {
                        star.moveTo(x, y);
                    } else {
                        star.lineTo(x, y);
                    }
                }
                star.closePath();
                fill = star;
                break;
            }
            case "ring":
                g.drawOval(16, 16, 64, 64);
                break;
            case "arrow right":
                fill = new Polygon(new int[]{10, 50, 50, 88, 50, 50, 10}, new int[]{38, 38, 14, 48, 82, 58, 58}, 7);
                break;
            case "arrow up":
                fill = new Polygon(new int[]{38, 38, 14, 48, 82, 58, 58}, new int[]{88, 48, 48, 8, 48, 48, 88}, 7);
                break;
            case "check":
                g.drawPolyline(new int[]{14, 38, 84}, new int[]{50, 74, 22}, 3);
                break;
            case "cross":
                g.drawLine(18, 18, 78, 78);
                g.drawLine(78, 18, 18, 78);
                break;
            case "plus":
                g.drawLine(48, 14, 48, 82);
                g.drawLine(14, 48, 82, 48);
                break;
            default:
                g.drawLine(14, 48, 82, 48);
        }
        if (fill != null) {
            g.fill(fill);
        }
        g.dispose();
        return img;
    }

    private static BufferedImage drawFontPreview(byte[] ttf, String name) throws Exception {
        java.awt.Font font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new ByteArrayInputStream(ttf))
                .deriveFont(30f);
        BufferedImage img = new BufferedImage(240, 72, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(img, Color.WHITE);
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.drawString("Abc 123", 10, 46);
        g.setFont(font.deriveFont(11f));
        g.drawString(name, 10, 66);
        g.dispose();
        return img;
    }
}
