package com.quadavel.print.dl.article.pojo;

/**
 * Cloud icon library: icon folders (v1/system/iconCategories/latestVip.json) and icons
 * (v1/system/icons/vip/iconCollection.json).
 */
public class CloudIconResp {

    public static class Folder {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * An icon: iconPath is the image URL; limits 1 marks a VIP icon.
     */
    public static class Icon {
        private int id;
        private String name;
        /**
         * Public, and read directly as well as through getIconPath.
         */
        public String iconPath;
        /**
         * A primitive with no getter, read directly. A missing value becomes 0, which is not the
         * VIP mark 1.
         */
        public int limits;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIconPath() {
            return iconPath;
        }
    }
}
