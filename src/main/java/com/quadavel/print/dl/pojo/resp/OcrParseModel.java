package com.quadavel.print.dl.pojo.resp;

import java.util.List;

/**
 * Older recognition result (words with their boxes and code types), read only by the deprecated
 * ArtDefault.convertOCRToArtList.
 */
public class OcrParseModel {

    private int wordsResultNum;
    private List<OcrWordsResult> wordsResult;

    public int getWordsResultNum() {
        return wordsResultNum;
    }

    public List<OcrWordsResult> getWordsResult() {
        return wordsResult;
    }

    /**
     * One recognised item: its text, its box and its kind ("text", "CODE128", "QRCODE", ...).
     */
    public static class OcrWordsResult {
        private OcrLocation location;
        private String words;
        private String codeType;

        public OcrLocation getLocation() {
            return location;
        }

        public String getWords() {
            return words;
        }

        public String getCodeType() {
            return codeType;
        }
    }

    /**
     * Box of an item in image pixels.
     */
    public static class OcrLocation {
        private int left;
        private int top;
        private int width;
        private int height;

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
