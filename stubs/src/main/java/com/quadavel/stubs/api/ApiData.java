package com.quadavel.stubs.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the API stand-in (ApiServer) keeps in memory, and the JSON shapes the app's response
 * classes read from them (field names as the app's Gson models spell them).
 */
final class ApiData {

    private ApiData() {
    }

    /** Builds a JSON object from name/value pairs; null values are left out when written. */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** An account. Signed in through SMS code, password or a bound WeChat account. */
    static final class User {
        int id;
        String contact, password, nickName, headImgUrl, industryText, partner, macCode;
        Integer industry;
        String wechatOpenId, wechatUnionId, wechatNickName, wechatHeadImageUrl;
        /** Membership end (ms); 0 = never a member. */
        long vipUntil;
        /** Extra cloud files bought through expansion orders. */
        int extraSpace;
        /** Template labels set for price and fill printing, by "price" / "fill". */
        final Map<String, Integer> templates = new HashMap<>();
        /** Icon ids used lately, newest first. */
        final List<Integer> recentIcons = new ArrayList<>();

        boolean isVip() {
            return vipUntil > System.currentTimeMillis();
        }

        Map<String, Object> json() {
            return obj("id", id, "contact", contact, "nickName", nickName, "headImgUrl", headImgUrl,
                    "industry", industry, "industryText", industryText,
                    "wechatUnionId", wechatUnionId, "wechatOpenId", wechatOpenId,
                    "wechatNickName", wechatNickName, "wechatHeadImageUrl", wechatHeadImageUrl);
        }
    }

    /** A one-time WeChat authorisation code: issued, exchanged by thirdParty/login, used by a bind. */
    static final class WechatGrant {
        static final int ISSUED = 0, EXCHANGED = 1, USED = 2;
        String openId, unionId, nickName;
        int state = ISSUED;
    }

    /** Something a user owns in the cloud drive; deleted ones wait in the recycle bin. */
    abstract static class Item {
        int id, userId, folderId;
        long createTime, updateTime;
        boolean deleted;

        abstract String name();
    }

    /** A folder of one drive part: type 1 labels, 2 Excel, 3 images, 4 PDF. */
    static final class Folder extends Item {
        int type, level;
        String folderName;

        String name() {
            return folderName;
        }

        Map<String, Object> json() {
            return obj("id", id, "folderName", folderName, "fatherId", folderId, "level", level,
                    "sequence", 0, "type", type, "createTime", createTime, "updateTime", updateTime,
                    "ftype", 2);
        }
    }

    /** A label document (.lby file plus thumbnail), maybe linked to an Excel asset. */
    static final class Label extends Item {
        String name, fileDesc, file, img, keyword;
        int width, height, type = 1, vipFunc;
        double fileSize;
        Integer cloudDbId;

        String name() {
            return name;
        }
    }

    /** An uploaded Excel, image or PDF file (fileType 2, 3, 4). */
    static final class Asset extends Item {
        int fileType;
        String fileName, filePath, ossFilePath, ossFileUrl, ext, hashValue;
        double size;

        String name() {
            return fileName;
        }

        Map<String, Object> extra() {
            return obj("id", id, "fileName", fileName, "filePath", filePath, "ossFilePath", ossFilePath,
                    "ossFileUrl", ossFileUrl, "ext", ext, "size", size, "hashValue", hashValue);
        }

        Map<String, Object> json() {
            Map<String, Object> m = extra();
            m.putAll(obj("folderId", folderId, "type", fileType, "createTime", createTime,
                    "updateTime", updateTime, "ftype", 1));
            return m;
        }
    }

    /** A label the user saved or printed lately (home screen "recent"). */
    static final class History {
        int id, userId, labelId;
        long time;
    }

    /** One print job the app reported (tracking/print). type 1 labels, 6 price labels. */
    static final class PrintRecord {
        int id, userId, type, labelType, count;
        Integer labelId;
        String printModel, printSize;
        long time;
    }

    /** A WeChat payment order: kind "vip" (membership) or "space" (cloud expansion). */
    static final class Order {
        String orderNo, kind, prepayId;
        int userId;
        boolean paid;
    }

    /** A file kept by the stand-in and served at /files/ID/NAME. */
    static final class StoredFile {
        int id;
        String name, contentType, md5;
        byte[] bytes;
    }

    static final class Font {
        int id, limits;
        String name, fontsPath, imgPath;
    }

    static final class FontFolder {
        int id;
        String name;
        final List<Font> child = new ArrayList<>();
    }

    static final class Icon {
        int id, folderId, limits;
        String name, iconPath;

        Map<String, Object> json() {
            return obj("id", id, "name", name, "iconPath", iconPath, "limits", limits);
        }
    }

    static final class Release {
        String version, description, filePath;
        int updateType;
    }
}
