/*
 * Holds one product's barcode, naming, maker, spec, price and shop details, plus the UI state of
 * whether it is selected, whether a count is shown and how many copies to print. Most String
 * getters turn a null field into an empty string, so callers can show them without null checks.
 * The two map builders turn the raw fields into a map whose keys are localized prompt labels from
 * the app's string resources, and they store that map in the same field the plain getter returns.
 */
package com.quadavel.print.dl.pojo.price;

import android.content.Context;

import com.quadavel.print.dl.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ANCCModel implements Serializable {
    private int id;
    private String code;
    private String goodsName;
    private String manuName;
    private String manuAddress;
    private String spec;
    private String price;
    private String salePrice;

    private String img;
    private String goodsType;
    private String ycg;
    private String trademark;
    private String remark;
    private String unit;
    private String level;

    private String shopName;

    /**
     * Only rebuilt by the two map methods below or replaced through the setter; until one of those
     * runs, the getter returns null.
     */
    private Map<String, String> localPromptMap;

    /**
     * New items start unselected, with the count shown and one copy to print.
     */
    private boolean isSelected = false;
    private boolean showNum = true;
    private int printNum = 1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        // The null check gives an empty string, not null, when the field was never set; img,
        // goodsType and remark have no such guard and can return null.
        if (code == null) return "";
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGoodsName() {
        if (goodsName == null) return "";
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getManuName() {
        if (manuName == null) return "";
        return manuName;
    }

    public void setManuName(String manuName) {
        this.manuName = manuName;
    }

    public String getManuAddress() {
        if (manuAddress == null) return "";
        return manuAddress;
    }

    public void setManuAddress(String manuAddress) {
        this.manuAddress = manuAddress;
    }

    public String getSpec() {
        if (spec == null) return "";
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getPrice() {
        if (price == null) return "";
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getYcg() {
        if (ycg == null) return "";
        return ycg;
    }

    public void setYcg(String ycg) {
        this.ycg = ycg;
    }

    public String getTrademark() {
        if (trademark == null) return "";
        return trademark;
    }

    public void setTrademark(String trademark) {
        this.trademark = trademark;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getPrintNum() {
        return printNum;
    }

    public void setPrintNum(int printNum) {
        this.printNum = printNum;
    }

    public String getSalePrice() {
        if (salePrice == null) return "";
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getUnit() {
        if (unit == null) return "";
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLevel() {
        if (level == null) return "";
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getShopName() {
        if (shopName == null) return "";
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public Map<String, String> getLocalPromptMap() {
        return localPromptMap;
    }

    public void setLocalPromptMap(Map<String, String> localPromptMap) {
        this.localPromptMap = localPromptMap;
    }

    public boolean isShowNum() {
        return showNum;
    }

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    /**
     * Builds a fresh HashMap of twelve entries keyed by localized label text, so the keys depend
     * on the device language. Values are the raw fields, so an unset field becomes a null value
     * rather than an empty string. If two labels resolve to the same text, the later put wins and
     * the map has fewer entries. The new map also replaces the stored field.
     */
    public Map<String, String> createLocalProductMap(Context context) {
        localPromptMap = new HashMap<>();
        localPromptMap.put(context.getString(R.string.prompt_code), code);
        localPromptMap.put(context.getString(R.string.prompt_name), goodsName);
        localPromptMap.put(context.getString(R.string.prompt_manu_name), manuName);
        localPromptMap.put(context.getString(R.string.prompt_address), manuAddress);
        localPromptMap.put(context.getString(R.string.prompt_spec), spec);
        localPromptMap.put(context.getString(R.string.prompt_price), price);
        localPromptMap.put(context.getString(R.string.prompt_sale_price), salePrice);
        localPromptMap.put(context.getString(R.string.prompt_ycg), ycg);
        localPromptMap.put(context.getString(R.string.prompt_trademark), trademark);
        localPromptMap.put(context.getString(R.string.prompt_shop_name), shopName);
        localPromptMap.put(context.getString(R.string.prompt_unit), unit);
        localPromptMap.put(context.getString(R.string.prompt_level), level);
        return localPromptMap;
    }

    /**
     * Same pattern with eight entries: sale price, shop name, unit and level are left out. It
     * overwrites the stored map too, so whichever builder ran last decides what getLocalPromptMap
     * returns.
     */
    public Map<String, String> fetchLocalPromptMap(Context context) {
        localPromptMap = new HashMap<>();
        localPromptMap.put(context.getString(R.string.prompt_code), code);
        localPromptMap.put(context.getString(R.string.prompt_name), goodsName);
        localPromptMap.put(context.getString(R.string.prompt_manu_name), manuName);
        localPromptMap.put(context.getString(R.string.prompt_address), manuAddress);
        localPromptMap.put(context.getString(R.string.prompt_spec), spec);
        localPromptMap.put(context.getString(R.string.prompt_price), price);
        localPromptMap.put(context.getString(R.string.prompt_ycg), ycg);
        localPromptMap.put(context.getString(R.string.prompt_trademark), trademark);
        return localPromptMap;
    }
}
