/*
 * Holds one spreadsheet row picked for printing, together with its selection flag, output order,
 * edit count and row index. It is a plain mutable bean with a getter and setter for each field.
 */
package com.quadavel.print.dl.funcArt.pojo;

import java.util.ArrayList;

/**
 * Excel行的模型,记录了要输出的excel行等关键信息
 */
public class ArtPrintPage {
    /**
     * excel：行是否被选择
     */
    boolean isLocalSelected;
    /**
     * 顺序
     */
    int order;
    /**
     * 如果按编辑次数输出,那么编辑的次数
     */
    int editCount;
    /**
     * 一键换行: 可为空
     */
    Integer countFromColumnIndex;
    /**
     * excel：行对应的索引
     */
    int excelRowIndex;
    /**
     * excel：行内容
     */
    ArrayList<String> excelRow;

    /**
     * countFromColumnIndex is not a constructor argument, so it stays null until
     * setCountFromColumnIndex is called. The excelRow list is kept as the caller's reference, not
     * a copy.
     */
    public ArtPrintPage(boolean isLocalSelected, int order, int editCount, int excelRowIndex, ArrayList<String> excelRow) {
        this.isLocalSelected = isLocalSelected;
        this.order = order;
        this.editCount = editCount;
        this.excelRowIndex = excelRowIndex;
        this.excelRow = excelRow;
    }

    public boolean isLocalSelected() {
        return isLocalSelected;
    }

    public void setLocalSelected(boolean localSelected) {
        isLocalSelected = localSelected;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getEditCount() {
        return editCount;
    }

    public void setEditCount(int editCount) {
        this.editCount = editCount;
    }

    public int getExcelRowIndex() {
        return excelRowIndex;
    }

    public void setExcelRowIndex(int excelRowIndex) {
        this.excelRowIndex = excelRowIndex;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this page's row.
     */
    public ArrayList<String> getExcelRow() {
        return excelRow;
    }

    public void setExcelRow(ArrayList<String> excelRow) {
        this.excelRow = excelRow;
    }

    @Override
    public String toString() {
        // Includes the nullable countFromColumnIndex, which prints as null while it is unset.
        return "ArtPrintPage{" +
                "isLocalSelected=" + isLocalSelected +
                ", order=" + order +
                ", editCount=" + editCount +
                ", countFromColumnIndex=" + countFromColumnIndex +
                ", excelRowIndex=" + excelRowIndex +
                ", excelRow=" + excelRow +
                '}';
    }

    /**
     * May return null. Unboxing the result into an int without a check would throw
     * NullPointerException.
     */
    public Integer getCountFromColumnIndex() {
        return countFromColumnIndex;
    }

    public void setCountFromColumnIndex(Integer countFromColumnIndex) {
        this.countFromColumnIndex = countFromColumnIndex;
    }
}
