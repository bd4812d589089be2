package com.quadavel.stubs.api;

import static com.quadavel.stubs.api.ApiData.obj;
import static com.quadavel.stubs.api.ApiServer.fail;
import static com.quadavel.stubs.api.ApiServer.needLogin;
import static com.quadavel.stubs.api.ApiServer.ok;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The cloud drive of the API stand-in: folders of the four drive parts (1 labels, 2 Excel,
 * 3 images, 4 PDF), labels, uploaded files, the recycle bin, recent labels, print records, the
 * price and fill template settings and the barcode product catalogue.
 */
final class CloudApi {

    private final ApiServer s;
    final Map<Integer, ApiData.Folder> folders = new LinkedHashMap<>();
    final Map<Integer, ApiData.Label> labels = new LinkedHashMap<>();
    final Map<Integer, ApiData.Asset> assets = new LinkedHashMap<>();
    final List<ApiData.History> history = new ArrayList<>();
    final List<ApiData.PrintRecord> prints = new ArrayList<>();

    CloudApi(ApiServer server) {
        this.s = server;
    }

    void register(Map<String, ApiServer.Handler> r) {
        r.put("v1/cloud/folders/detailedLists.json", this::listFolder);
        r.put("v1/cloud/folders/addFolder.json", this::addFolder);
        r.put("v1/cloud/folders/updateInfo.json", this::renameFolder);
        r.put("v1/cloud/folders/selectInfo.json", this::selectInfo);
        r.put("v1/cloud/folders/directoryList.json", this::recycleBin);
        r.put("v1/cloud/assets/recoverFile.json", this::recover);
        r.put("v1/cloud/fileLabels/addSingle.json", this::addLabel);
        r.put("v1/cloud/fileLabels/updateInfo.json", this::updateLabel);
        r.put("v1/cloud/fileLabels/remove.json", q -> remove(q, 1));
        r.put("v1/cloud/fileLabels/move.json", q -> moveOrCopy(q, 1, false));
        r.put("v1/cloud/fileLabels/copy.json", q -> moveOrCopy(q, 1, true));
        r.put("v1/cloud/assets/addSingleFile.json", this::addAsset);
        r.put("v1/cloud/assets/updateFileInfo.json", this::renameAsset);
        r.put("v1/cloud/assets/removeFile.json", q -> remove(q, q.i("fileType", 0)));
        r.put("v1/cloud/assets/moveFile.json", q -> moveOrCopy(q, q.i("fileType", 0), false));
        r.put("v1/cloud/assets/copyFile.json", q -> moveOrCopy(q, q.i("fileType", 0), true));
        r.put("v1/cloud/fileLabels/history/list.json", this::recentList);
        r.put("v1/cloud/fileLabels/history/remove.json", this::recentRemove);
        r.put("v1/tracking/print/behaviorCounts.json", this::recordPrint);
        r.put("v1/member/printLog/fetchLists.json", this::printLog);
        r.put("v1/member/pricePrint/record/fetchList.json", this::priceLog);
        r.put("v1/member/pricePrint/template/fetchConfig.json", q -> templateOf(q, "price"));
        r.put("v1/member/pricePrint/template/insertConfig.json", q -> setTemplate(q, "price"));
        r.put("v1/member/fullPrint/template/fetchConfig.json", q -> templateOf(q, "fill"));
        r.put("v1/member/fullPrint/template/insertConfig.json", q -> setTemplate(q, "fill"));
        r.put("v1/member/productPrint/fetchAlternateBarcodes.json", this::product);
    }

    // ---------------------------------------------------------------------------------------
    // JSON of the records (DocCloudModel, RecentCloudModel, DocExtraInfo shapes)

    Map<String, Object> labelJson(ApiData.Label l) {
        ApiData.Asset excel = l.cloudDbId == null ? null : assets.get(l.cloudDbId);
        return obj("id", l.id, "name", l.name, "fileDesc", l.fileDesc, "file", l.file, "img", l.img,
                "width", l.width, "height", l.height, "vipFunc", l.vipFunc, "folderId", l.folderId, "type", l.type,
                "addTime", l.createTime, "createTime", l.createTime, "updateTime", l.updateTime,
                "dbFile", excel == null ? null : excel.extra(), "ftype", 1);
    }

    private Map<String, Object> rootJson(int type) {
        return obj("id", 0, "folderName", "", "fatherId", 0, "type", type, "ftype", 2);
    }

    private static Map<String, Object> page(List<?> all, int pageNo, int pageSize) {
        int size = pageSize > 0 ? pageSize : 50;
        int pages = (all.size() + size - 1) / size;
        int from = Math.min(all.size(), (Math.max(1, pageNo) - 1) * size);
        List<?> list = all.subList(from, Math.min(all.size(), from + size));
        boolean last = pageNo >= pages;
        return obj("pageNum", pageNo, "pageSize", size, "size", list.size(), "total", all.size(), "pages", pages,
                "list", list, "isFirstPage", pageNo <= 1, "isLastPage", last, "hasNextPage", !last,
                "nextPage", last ? 0 : pageNo + 1, "prePage", Math.max(0, pageNo - 1));
    }

    private static boolean matches(String name, String keyword) {
        return keyword == null || keyword.isEmpty() || (name != null && name.toLowerCase(Locale.ROOT)
                .contains(keyword.toLowerCase(Locale.ROOT)));
    }

    private static <T extends ApiData.Item> List<T> newestFirst(List<T> list) {
        list.sort(Comparator.comparingLong((ApiData.Item i) -> i.updateTime).thenComparingInt(i -> i.id).reversed());
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Lookups

    /** The user's live folder of this part, or null; id 0 (the root) is reported as valid. */
    private boolean folderValid(ApiData.User u, int id, int type) {
        ApiData.Folder f = folders.get(id);
        return id == 0 || (f != null && f.userId == u.id && !f.deleted && f.type == type);
    }

    private boolean folderAlive(int id) {
        while (id != 0) {
            ApiData.Folder f = folders.get(id);
            if (f == null || f.deleted) {
                return false;
            }
            id = f.folderId;
        }
        return true;
    }

    /** The user's file of a part (a label for type 1), alive or in the bin, or null. */
    private ApiData.Item fileOf(ApiData.User u, int id, int type) {
        ApiData.Item item = type == 1 ? labels.get(id) : assets.get(id);
        if (item instanceof ApiData.Asset && ((ApiData.Asset) item).fileType != type) {
            return null;
        }
        return item != null && item.userId == u.id ? item : null;
    }

    private List<ApiData.Item> filesIn(ApiData.User u, int folderId, int type) {
        List<ApiData.Item> list = new ArrayList<>();
        for (ApiData.Item i : type == 1 ? labels.values() : new ArrayList<ApiData.Item>(assets.values())) {
            if (i.userId == u.id && i.folderId == folderId && fileOf(u, i.id, type) != null) {
                list.add(i);
            }
        }
        return list;
    }

    private List<ApiData.Folder> foldersIn(ApiData.User u, int folderId, int type) {
        List<ApiData.Folder> list = new ArrayList<>();
        for (ApiData.Folder f : folders.values()) {
            if (f.userId == u.id && f.folderId == folderId && f.type == type) {
                list.add(f);
            }
        }
        return list;
    }

    private boolean nameTaken(List<? extends ApiData.Item> siblings, String name, int exceptId) {
        for (ApiData.Item i : siblings) {
            if (!i.deleted && i.id != exceptId && name.equals(i.name())) {
                return true;
            }
        }
        return false;
    }

    int fileCount(int userId) {
        int count = 0;
        for (ApiData.Item i : labels.values()) {
            count += i.userId == userId && !i.deleted ? 1 : 0;
        }
        for (ApiData.Item i : assets.values()) {
            count += i.userId == userId && !i.deleted ? 1 : 0;
        }
        return count;
    }

    private boolean spaceFull(ApiData.User u) {
        return fileCount(u.id) >= s.account.spaceLimit(u);
    }

    void removeUserData(int userId) {
        folders.values().removeIf(f -> f.userId == userId);
        labels.values().removeIf(l -> l.userId == userId);
        assets.values().removeIf(a -> a.userId == userId);
        history.removeIf(h -> h.userId == userId);
        prints.removeIf(p -> p.userId == userId);
    }

    private void stamp(ApiData.Item item, ApiData.User u, int folderId) {
        long now = System.currentTimeMillis();
        item.id = s.nextId();
        item.userId = u.id;
        item.folderId = folderId;
        item.createTime = now;
        item.updateTime = now;
    }

    private List<Map<String, Object>> items(String json) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (json != null && !json.trim().startsWith("[")) {
            // A plain list of file ids, "3,5".
            for (String id : json.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(obj("id", id.trim(), "type", 1));
                }
            }
        } else if (json != null) {
            for (Object o : s.gson.fromJson(json, List.class)) {
                @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) o;
                list.add(m);
            }
        }
        return list;
    }

    private static int num(Map<String, Object> item, String key) {
        Object v = item.get(key);
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v));
    }

    // ---------------------------------------------------------------------------------------
    // Folders and listing

    private ApiServer.Resp listFolder(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        int father = q.i("fatherId", 0), type = q.i("type", 1);
        if (!folderValid(u, father, type)) {
            return fail(1041, "Folder not found");
        }
        String keyword = q.s("keyWords"), keySize = q.s("keySize");
        List<Object> subFolders = new ArrayList<>();
        for (ApiData.Folder f : newestFirst(foldersIn(u, father, type))) {
            if (!f.deleted && matches(f.folderName, keyword)) {
                subFolders.add(f.json());
            }
        }
        List<Object> files = new ArrayList<>();
        for (ApiData.Item i : newestFirst(filesIn(u, father, type))) {
            if (i.deleted || !matches(i.name(), keyword)) {
                continue;
            }
            if (i instanceof ApiData.Label) {
                ApiData.Label l = (ApiData.Label) i;
                if (keySize == null || keySize.isEmpty() || keySize.equals(l.width + "*" + l.height)) {
                    files.add(labelJson(l));
                }
            } else {
                files.add(((ApiData.Asset) i).json());
            }
        }
        ApiData.Folder self = folders.get(father);
        return ok(obj("labelCloudFolderResponses", subFolders, "father", self == null ? rootJson(type) : self.json(),
                "pageInfo", page(files, Math.max(1, q.i("pageNo", 1)), q.i("pageSize", 50))));
    }

    private ApiServer.Resp addFolder(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        int father = q.i("fatherId", 0), type = q.i("type", 1);
        String name = q.s("folderName");
        if (name == null || name.trim().isEmpty()) {
            return fail(1043, "Enter a folder name");
        }
        if (!folderValid(u, father, type)) {
            return fail(1041, "Folder not found");
        }
        if (nameTaken(foldersIn(u, father, type), name, 0)) {
            return fail(1063, "A folder with this name already exists");
        }
        ApiData.Folder f = new ApiData.Folder();
        stamp(f, u, father);
        f.type = type;
        f.folderName = name;
        f.level = father == 0 ? 1 : folders.get(father).level + 1;
        folders.put(f.id, f);
        return ok(f.json(), "Folder created");
    }

    private ApiServer.Resp renameFolder(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        ApiData.Folder f = folders.get(q.i("id", -1));
        String name = q.s("folderName");
        if (f == null || f.userId != u.id || f.deleted) {
            return fail(1041, "Folder not found");
        }
        if (name == null || name.trim().isEmpty()) {
            return fail(1043, "Enter a folder name");
        }
        if (nameTaken(foldersIn(u, f.folderId, f.type), name, f.id)) {
            return fail(1063, "A folder with this name already exists");
        }
        f.folderName = name;
        f.updateTime = System.currentTimeMillis();
        return ok(f.json(), "Renamed");
    }

    private ApiServer.Resp selectInfo(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        int type = q.i("fileType", 1);
        ApiData.Item item = fileOf(u, q.i("id", -1), type);
        if (item == null || item.deleted) {
            return fail(1042, "File not found");
        }
        return ok(type == 1 ? labelJson((ApiData.Label) item) : ((ApiData.Asset) item).json());
    }

    /** Puts the listed items ({id, type: 2 folder / 1 file}) of a part in the recycle bin. */
    private ApiServer.Resp remove(ApiServer.Req q, int type) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        long now = System.currentTimeMillis();
        for (Map<String, Object> it : items(q.s("json"))) {
            ApiData.Item item = num(it, "type") == 2 ? folders.get(num(it, "id")) : fileOf(u, num(it, "id"), type);
            if (item != null && item.userId == u.id) {
                item.deleted = true;
                item.updateTime = now;
            }
        }
        return ok(null, "Deleted");
    }

    /** The recycle bin of a part: deleted folders and files. */
    private ApiServer.Resp recycleBin(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        int type = q.i("fileType", 1);
        String keyword = q.s("keyWords");
        List<Object> binFolders = new ArrayList<>(), binFiles = new ArrayList<>();
        for (ApiData.Folder f : folders.values()) {
            if (f.userId == u.id && f.type == type && f.deleted && matches(f.folderName, keyword)) {
                binFolders.add(f.json());
            }
        }
        for (ApiData.Item i : type == 1 ? labels.values() : new ArrayList<ApiData.Item>(assets.values())) {
            if (i.deleted && fileOf(u, i.id, type) != null && matches(i.name(), keyword)) {
                binFiles.add(i instanceof ApiData.Label ? labelJson((ApiData.Label) i) : ((ApiData.Asset) i).json());
            }
        }
        return ok(obj("labelCloudFolderResponses", binFolders, "father", rootJson(type),
                "pageInfo", page(binFiles, 1, Math.max(1, binFiles.size()))));
    }

    /** Takes items out of the bin; one whose folder is gone returns to the root. */
    private ApiServer.Resp recover(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        int type = q.i("fileType", 1);
        if (spaceFull(u)) {
            return fail(1050, "Your cloud space is full");
        }
        for (Map<String, Object> it : items(q.s("json"))) {
            ApiData.Item item = num(it, "type") == 2 ? folders.get(num(it, "id")) : fileOf(u, num(it, "id"), type);
            if (item != null && item.userId == u.id && item.deleted) {
                item.deleted = false;
                item.updateTime = System.currentTimeMillis();
                if (!folderAlive(item.folderId)) {
                    item.folderId = 0;
                }
            }
        }
        return ok(null, "Restored");
    }

    /** Moves or copies the listed items ({id, type, name}) of a part into folderId. */
    private ApiServer.Resp moveOrCopy(ApiServer.Req q, int type, boolean copy) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        int target = q.i("folderId", 0);
        if (!folderValid(u, target, type)) {
            return fail(1041, "Folder not found");
        }
        for (Map<String, Object> it : items(q.s("json"))) {
            if (num(it, "type") == 2) {
                ApiData.Folder f = folders.get(num(it, "id"));
                if (f == null || f.userId != u.id || f.type != type || f.deleted) {
                    continue;
                }
                for (int up = target; up != 0; up = folders.get(up).folderId) {
                    if (up == f.id) {
                        return fail(1044, "A folder cannot go into itself");
                    }
                }
                if (copy) {
                    copyFolder(u, f, target, type);
                } else {
                    f.folderId = target;
                    f.level = target == 0 ? 1 : folders.get(target).level + 1;
                }
            } else {
                ApiData.Item item = fileOf(u, num(it, "id"), type);
                if (item == null || item.deleted) {
                    continue;
                }
                if (copy) {
                    if (spaceFull(u)) {
                        return fail(1050, "Your cloud space is full");
                    }
                    copyFile(u, item, target);
                } else {
                    item.folderId = target;
                }
            }
        }
        return ok(null, copy ? "Copied" : "Moved");
    }

    private void copyFolder(ApiData.User u, ApiData.Folder source, int target, int type) {
        ApiData.Folder f = new ApiData.Folder();
        stamp(f, u, target);
        f.type = type;
        f.folderName = source.folderName;
        f.level = target == 0 ? 1 : folders.get(target).level + 1;
        folders.put(f.id, f);
        for (ApiData.Folder sub : foldersIn(u, source.id, type)) {
            if (!sub.deleted && sub.id != f.id) {
                copyFolder(u, sub, f.id, type);
            }
        }
        for (ApiData.Item file : filesIn(u, source.id, type)) {
            if (!file.deleted) {
                copyFile(u, file, f.id);
            }
        }
    }

    private void copyFile(ApiData.User u, ApiData.Item source, int target) {
        if (source instanceof ApiData.Label) {
            ApiData.Label from = (ApiData.Label) source, l = new ApiData.Label();
            stamp(l, u, target);
            l.name = from.name;
            l.fileDesc = from.fileDesc;
            l.file = from.file;
            l.img = from.img;
            l.width = from.width;
            l.height = from.height;
            l.fileSize = from.fileSize;
            l.cloudDbId = from.cloudDbId;
            l.vipFunc = from.vipFunc;
            l.type = from.type;
            labels.put(l.id, l);
        } else {
            ApiData.Asset from = (ApiData.Asset) source, a = new ApiData.Asset();
            stamp(a, u, target);
            a.fileType = from.fileType;
            a.fileName = from.fileName;
            a.filePath = from.filePath;
            a.ossFilePath = from.ossFilePath;
            a.ossFileUrl = from.ossFileUrl;
            a.ext = from.ext;
            a.size = from.size;
            a.hashValue = from.hashValue;
            assets.put(a.id, a);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Labels and files

    private ApiServer.Resp addLabel(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        int folderId = q.i("folderId", 0);
        if (!folderValid(u, folderId, 1)) {
            return fail(1041, "Folder not found");
        }
        if (q.s("name") == null || q.s("name").trim().isEmpty() || q.s("file") == null) {
            return fail(1045, "The label needs a name and a file");
        }
        if (spaceFull(u)) {
            return fail(1050, "Your cloud space is full");
        }
        ApiData.Label l = new ApiData.Label();
        stamp(l, u, folderId);
        l.name = q.s("name");
        l.keyword = q.s("keyword");
        applyLabelFields(l, q);
        labels.put(l.id, l);
        touchHistory(u, l.id);
        return ok(obj("result", labelJson(l)), "Saved");
    }

    private void applyLabelFields(ApiData.Label l, ApiServer.Req q) {
        l.fileDesc = q.s("fileDesc") != null ? q.s("fileDesc") : l.fileDesc;
        l.file = q.s("file");
        l.img = q.s("img");
        l.width = q.i("width", 0);
        l.height = q.i("height", 0);
        l.fileSize = q.d("fileSize");
        l.type = q.i("type", 1);
        l.vipFunc = q.i("vipFunc", 0);
        int excel = q.i("cloudDbId", 0);
        l.cloudDbId = excel > 0 ? excel : null;
    }

    /** Renames a label (id, name) or, with a new file, replaces its content. */
    private ApiServer.Resp updateLabel(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        ApiData.Item item = fileOf(u, q.i("id", -1), 1);
        if (item == null || item.deleted) {
            return fail(1042, "Label not found");
        }
        ApiData.Label l = (ApiData.Label) item;
        String name = q.s("name");
        if (name != null) {
            if (name.trim().isEmpty()) {
                return fail(1045, "Enter a label name");
            }
            if (nameTaken(filesIn(u, l.folderId, 1), name, l.id)) {
                return fail(1064, "A label with this name already exists");
            }
            l.name = name;
        }
        if (q.s("file") != null) {
            applyLabelFields(l, q);
            touchHistory(u, l.id);
        }
        l.updateTime = System.currentTimeMillis();
        return ok(obj("id", l.id, "userId", u.id, "name", l.name, "filedesc", l.fileDesc, "file", l.file,
                "img", l.img, "width", l.width, "height", l.height, "addTime", l.createTime), "Saved");
    }

    private ApiServer.Resp addAsset(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        int folderId = q.i("folderId", 0), type = q.i("fileType", 0);
        if (type < 2 || type > 4) {
            return fail(1046, "Unknown file type");
        }
        if (!folderValid(u, folderId, type)) {
            return fail(1041, "Folder not found");
        }
        if (q.s("ossFileUrl") == null || q.s("fileName") == null) {
            return fail(1045, "The file needs a name and an address");
        }
        if (spaceFull(u)) {
            return fail(1050, "Your cloud space is full");
        }
        ApiData.Asset a = new ApiData.Asset();
        stamp(a, u, folderId);
        a.fileType = type;
        a.fileName = q.s("fileName");
        a.filePath = q.s("filePath");
        a.ossFilePath = q.s("ossFilePath");
        a.ossFileUrl = q.s("ossFileUrl");
        a.ext = q.s("ext");
        a.size = q.d("size");
        a.hashValue = q.s("hashValue");
        assets.put(a.id, a);
        Map<String, Object> result = a.extra();
        result.put("createTime", a.createTime);
        return ok(obj("result", result, "space", s.account.cloudInfo(u)), "Uploaded");
    }

    private ApiServer.Resp renameAsset(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        int type = q.i("fileType", 0);
        ApiData.Item item = fileOf(u, q.i("id", -1), type);
        String name = q.s("fileName");
        if (item == null || item.deleted) {
            return fail(1042, "File not found");
        }
        if (name == null || name.trim().isEmpty()) {
            return fail(1045, "Enter a file name");
        }
        if (nameTaken(filesIn(u, item.folderId, type), name, item.id)) {
            return fail(1064, "A file with this name already exists");
        }
        ((ApiData.Asset) item).fileName = name;
        item.updateTime = System.currentTimeMillis();
        return ok(((ApiData.Asset) item).json(), "Renamed");
    }

    // ---------------------------------------------------------------------------------------
    // Recent labels and print records

    private void touchHistory(ApiData.User u, int labelId) {
        history.removeIf(h -> h.userId == u.id && h.labelId == labelId);
        ApiData.History h = new ApiData.History();
        h.id = s.nextId();
        h.userId = u.id;
        h.labelId = labelId;
        h.time = System.currentTimeMillis();
        history.add(0, h);
    }

    private ApiServer.Resp recentList(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        List<Object> list = new ArrayList<>();
        for (ApiData.History h : history) {
            ApiData.Label l = labels.get(h.labelId);
            if (h.userId != u.id || l == null || l.deleted || !folderAlive(l.folderId) || !matches(l.name, q.s("keyWords"))) {
                continue;
            }
            Map<String, Object> item = obj("id", h.id, "cloudId", l.id, "cloudLabelFolderId", l.folderId,
                    "title", l.name, "img", l.img, "file", l.file, "width", l.width, "height", l.height,
                    "vipFunc", l.vipFunc, "dbFile", labelJson(l).get("dbFile"), "updateTime", h.time);
            list.add(item);
        }
        return ok(page(list, Math.max(1, q.i("pageNo", 1)), q.i("pageSize", 50)));
    }

    private ApiServer.Resp recentRemove(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        List<String> ids = new ArrayList<>();
        for (String id : String.valueOf(q.s("ids")).split(",")) {
            ids.add(id.trim());
        }
        history.removeIf(h -> h.userId == u.id && ids.contains(String.valueOf(h.id)));
        return ok(null, "Removed");
    }

    private ApiServer.Resp recordPrint(ApiServer.Req q) {
        ApiData.PrintRecord p = new ApiData.PrintRecord();
        p.id = s.nextId();
        p.userId = q.user == null ? 0 : q.user.id;
        p.type = q.i("type", 0);
        p.labelType = q.i("labelType", 0);
        p.count = q.i("print_count", 1);
        p.printModel = q.s("print_model");
        p.printSize = q.s("print_size");
        p.time = System.currentTimeMillis();
        int labelId = q.i("cloud_id", -1);
        ApiData.Item label = q.user == null ? null : fileOf(q.user, labelId, 1);
        p.labelId = label == null ? null : labelId;
        prints.add(p);
        if (label != null && !label.deleted) {
            touchHistory(q.user, labelId);
        }
        return ok(null);
    }

    /** Print records of the user between startTime and endTime (whole days, yyyy/MM/dd or yyyy-MM-dd). */
    private List<ApiData.PrintRecord> printsBetween(ApiData.User u, ApiServer.Req q, int type) {
        long from = day(q.s("startTime"), 0), to = day(q.s("endTime"), 1);
        List<ApiData.PrintRecord> list = new ArrayList<>();
        for (int i = prints.size() - 1; i >= 0; i--) {
            ApiData.PrintRecord p = prints.get(i);
            if (p.userId == u.id && (type == 0 || p.type == type) && p.time >= from && p.time < to) {
                list.add(p);
            }
        }
        return list;
    }

    private static long day(String text, int daysAfter) {
        if (text == null || text.trim().isEmpty()) {
            return daysAfter == 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        try {
            String t = text.trim().replace('-', '/');
            return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).parse(t).getTime() + daysAfter * 24L * 3600 * 1000;
        } catch (ParseException e) {
            return daysAfter == 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
    }

    private Map<String, Object> printJson(ApiData.PrintRecord p) {
        ApiData.Label l = p.labelId == null ? null : labels.get(p.labelId);
        ApiData.Asset excel = l == null || l.cloudDbId == null ? null : assets.get(l.cloudDbId);
        return obj("id", p.id, "printModel", p.printModel, "printCount", p.count, "equipDesc", p.printModel,
                "cloudId", p.labelId, "labelFolderId", l == null ? 0 : l.folderId, "name", l == null ? null : l.name,
                "file", l == null ? null : l.file, "img", l == null ? null : l.img,
                "dbFile", excel == null ? null : excel.ossFileUrl, "width", l == null ? 0 : l.width,
                "height", l == null ? 0 : l.height, "createTime", p.time);
    }

    private ApiServer.Resp printLog(ApiServer.Req q) {
        if (q.user == null) {
            return needLogin();
        }
        List<Object> list = new ArrayList<>();
        for (ApiData.PrintRecord p : printsBetween(q.user, q, 0)) {
            list.add(printJson(p));
        }
        return ok(obj("data", page(list, Math.max(1, q.i("pageNo", 1)), q.i("pageSize", 50))));
    }

    private ApiServer.Resp priceLog(ApiServer.Req q) {
        if (q.user == null) {
            return needLogin();
        }
        List<Object> list = new ArrayList<>();
        for (ApiData.PrintRecord p : printsBetween(q.user, q, 6)) {
            list.add(printJson(p));
        }
        return ok(page(list, Math.max(1, q.i("pageNo", 1)), q.i("pageSize", 50)).get("list"));
    }

    // ---------------------------------------------------------------------------------------
    // Price and fill templates, products

    private ApiServer.Resp templateOf(ApiServer.Req q, String kind) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        Integer id = u.templates.get(kind);
        ApiData.Item item = id == null ? null : fileOf(u, id, 1);
        if (item == null || item.deleted || !folderAlive(item.folderId)) {
            return ok(obj("templateType", 0));
        }
        ApiData.Label l = (ApiData.Label) item;
        return ok(obj("templateType", 1, "id", String.valueOf(l.id), "name", l.name, "img", l.img, "file", l.file,
                "width", l.width, "height", l.height));
    }

    private ApiServer.Resp setTemplate(ApiServer.Req q, String kind) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        if (q.i("templateType", 0) != 1) {
            u.templates.remove(kind);
            return ok(null, "Saved");
        }
        ApiData.Item item = fileOf(u, q.i("cloudId", -1), 1);
        if (item == null || item.deleted) {
            return fail(1042, "Label not found");
        }
        u.templates.put(kind, item.id);
        return ok(null, "Saved");
    }

    private ApiServer.Resp product(ApiServer.Req q) {
        if (q.user == null) {
            return needLogin();
        }
        Map<String, String> product = s.products.get(q.s("code"));
        if (product == null) {
            return ok(obj("result", "", "msg", "No product found for barcode " + q.s("code")));
        }
        return ok(obj("result", s.gson.toJson(product), "msg", "Found"));
    }
}
