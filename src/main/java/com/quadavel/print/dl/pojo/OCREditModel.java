/*
 * Carries a recognition result read from JSON by Gson: detected words, one-dimensional barcodes,
 * two-dimensional codes and tables, each placed by a Bounds rectangle. Text carries tableId and
 * tableCellId, the same id fields that Form and FormCell hold. From outside the object is
 * read-only, apart from Bounds.setH.
 */
package com.quadavel.print.dl.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OCREditModel {

    /**
     * orgwidth, orgHeight and enable have no getters; Gson fills them from JSON keys spelled the
     * same way.
     */
    int orgwidth;
    int orgHeight;
    int enable;

    int width;
    int height;
    /**
     * Gson leaves a list null when its key is missing from the JSON, so these getters can return
     * null as well as an empty list.
     */
    ArrayList<Text> words;
    ArrayList<BarCode> barCodes;
    ArrayList<QrCode> qrCodes;
    ArrayList<Form> tables;

    public static final class Text {
        int tableId;
        int tableCellId;
        String pointType;
        String word;
        Bounds rect;

        public int getTableId() {
            return tableId;
        }

        public int getTableCellId() {
            return tableCellId;
        }

        public String getPointType() {
            return pointType;
        }

        public String getWord() {
            return word;
        }

        public Bounds getRect() {
            return rect;
        }
    }

    public static final class BarCode {
        /**
         * Constants for the type strings a BarCode may carry.
         */
        public static final String TYPE_CODE_128 = "CODE_128";
        public static final String TYPE_CODE_39 = "CODE_39";
        public static final String TYPE_CODE_93 = "CODE_93";
        public static final String TYPE_UPC_A = "UPC_A";
        public static final String TYPE_UPC_E = "UPC_E";
        public static final String TYPE_EAN8 = "EAN_8";
        public static final String TYPE_EAN13 = "EAN_13";

        String type;
        String content;
        Bounds rect;

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public Bounds getRect() {
            return rect;
        }
    }

    public static final class QrCode {
        /**
         * Constants for the type strings a QrCode may carry.
         */
        public static final String TYPE_QR = "QR_CODE";
        public static final String TYPE_PDF417 = "PDF_417";
        public static final String TYPE_DATA_MATRIX = "DATA_MATRIX";

        String type;
        String content;
        Bounds rect;

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public Bounds getRect() {
            return rect;
        }
    }

    public static final class Form {
        int tableId;

        ArrayList<FormCell> tableCells;
        /**
         * rowSize comes from the JSON key "xCellSize" and columnSize from "yCellSize"; the Java
         * names differ from the keys, so a key change belongs in the annotations only.
         */
        @SerializedName("xCellSize")
        int rowSize;
        @SerializedName("yCellSize")
        int columnSize;

        Bounds tableRect;
    }

    public static final class FormCell {

        int tableCellId;
        String pointType;
        String word;
        Bounds rect;
    }

    /**
     * Integer rectangle given as x, y, w and h; h is the only field with a setter, so callers can
     * adjust height after parsing.
     */
    public static final class Bounds {
        int x;
        int y;
        int w;
        int h;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ArrayList<Text> getWords() {
        return words;
    }

    public ArrayList<BarCode> getBarCodes() {
        return barCodes;
    }

    public ArrayList<QrCode> getQrCodes() {
        return qrCodes;
    }

    public ArrayList<Form> getTables() {
        return tables;
    }
}
