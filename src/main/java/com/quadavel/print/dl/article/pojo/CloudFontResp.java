package com.quadavel.print.dl.article.pojo;

import java.util.List;

/**
 * Cloud font library (v1/system/fonts/vipFontCollection.json): folders of fonts.
 */
public class CloudFontResp {

    public static class Folder {
        private int id;
        private String name;
        /**
         * Null, not an empty list, when the folder has no child field. Check before iterating.
         */
        private List<Font> child;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<Font> getChild() {
            return child;
        }
    }

    /**
     * A font: limits 1 marks a VIP font; fontsPath is the font file URL, imgPath its preview.
     */
    public static class Font {
        private Integer id;
        private String name;
        /**
         * Boxed, like id, so a missing value is null. Unboxing getLimits() into an int then throws
         * NullPointerException.
         */
        private Integer limits;
        private String fontsPath;
        private String imgPath;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getLimits() {
            return limits;
        }

        public String getFontsPath() {
            return fontsPath;
        }

        public String getImgPath() {
            return imgPath;
        }
    }
}
