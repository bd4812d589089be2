/*
 * Holds one printer's settings (identity, resolution, connection address and print-tuning indexes)
 * and carries them between Android components through Parcel. The private Parcel constructor and
 * writeToParcel must read and write the same fields in the same order; nullable boxed fields use a
 * leading presence byte. convertOption turns the stored values into a HardwareConnector.Option,
 * choosing the connection fields by the port code. The tuning indexes travel in the parcel and in
 * toString but are not passed to the Option.
 */
package com.quadavel.universal.connector;

import android.os.Parcel;
import android.os.Parcelable;

public class HardwareParamSet implements Parcelable {

    /**
     * Android uses this to rebuild instances on the receiving side; createFromParcel delegates to
     * the Parcel constructor, so any change to field order there must match writeToParcel.
     */
    public static final Creator<HardwareParamSet> CREATOR = new Creator<HardwareParamSet>() {
        @Override
        public HardwareParamSet createFromParcel(Parcel in) {
            return new HardwareParamSet(in);
        }

        @Override
        public HardwareParamSet[] newArray(int size) {
            return new HardwareParamSet[size];
        }
    };

    /**
     * Boxed so it can be null; the parcel format marks null with a 0 byte and writes no long.
     */
    Long id;
    boolean isDefaultSelected;
    String brand;
    String brandLogo;
    String aliasCmd;
    String cmd;
    String sdk;
    String aliasName;
    String name;
    /**
     * dpi and dot are copied unchanged into the Option by convertOption.
     */
    int dpi;
    int dot;
    /**
     * Matched against the HCEnum port constants in convertOption to decide which address fields
     * are used.
     */
    int port;
    /**
     * Read by convertOption only when port is SPP or BLE.
     */
    String macOrAddr;
    /**
     * usbVID and usbPID are nullable and read by convertOption only for the USB port.
     */
    Long usbVID;
    Long usbPID;
    /**
     * wifiAddr and wifiPort are read by convertOption only for the WIFI port; wifiPort may be
     * null.
     */
    String wifiAddr;
    Integer wifiPort;
    /**
     * These index fields and qualityValue are only stored, parceled and printed here;
     * convertOption does not copy them.
     */
    int speedIndex;
    int densityIndex;
    int directionIndex;
    int offsetDotXIndex;
    int offsetDotYIndex;
    int paperMaterialIndex;
    int paperGapIndex;
    int heatModeIndex;
    int translateIndex;
    int qualityValue;

    public HardwareParamSet() {

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reading one out of order would
     * shift every later value and give wrong data.
     */
    protected HardwareParamSet(Parcel in) {
        // A 0 presence byte means the value was null and no long follows; any other byte means a
        // long follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        // The boolean is stored as one byte, 1 for true and 0 for false, and any nonzero byte
        // reads as true.
        isDefaultSelected = in.readByte() != 0;
        brand = in.readString();
        brandLogo = in.readString();
        aliasCmd = in.readString();
        cmd = in.readString();
        sdk = in.readString();
        aliasName = in.readString();
        name = in.readString();
        dpi = in.readInt();
        dot = in.readInt();
        port = in.readInt();
        macOrAddr = in.readString();
        // usbVID, usbPID and wifiPort use the same presence-byte pattern as id.
        if (in.readByte() == 0) {
            usbVID = null;
        } else {
            usbVID = in.readLong();
        }
        if (in.readByte() == 0) {
            usbPID = null;
        } else {
            usbPID = in.readLong();
        }
        wifiAddr = in.readString();
        if (in.readByte() == 0) {
            wifiPort = null;
        } else {
            wifiPort = in.readInt();
        }
        speedIndex = in.readInt();
        densityIndex = in.readInt();
        directionIndex = in.readInt();
        offsetDotXIndex = in.readInt();
        offsetDotYIndex = in.readInt();
        paperMaterialIndex = in.readInt();
        paperGapIndex = in.readInt();
        heatModeIndex = in.readInt();
        translateIndex = in.readInt();
        qualityValue = in.readInt();
    }

    /**
     * Assigns every field directly without checks, so null strings and out-of-range indexes are
     * kept as given.
     */
    public HardwareParamSet(Long id, boolean isDefaultSelected, String brand, String brandLogo,
                            String aliasCmd, String cmd, String sdk, String aliasName, String name,
                            int dpi, int dot, int port, String macOrAddr, Long usbVID, Long usbPID,
                            String wifiAddr, Integer wifiPort, int speedIndex, int densityIndex,
                            int directionIndex, int offsetDotXIndex, int offsetDotYIndex,
                            int paperMaterialIndex, int paperGapIndex, int heatModeIndex,
                            int translateIndex, int qualityValue) {
        this.id = id;
        this.isDefaultSelected = isDefaultSelected;
        this.brand = brand;
        this.brandLogo = brandLogo;
        this.aliasCmd = aliasCmd;
        this.cmd = cmd;
        this.sdk = sdk;
        this.aliasName = aliasName;
        this.name = name;
        this.dpi = dpi;
        this.dot = dot;
        this.port = port;
        this.macOrAddr = macOrAddr;
        this.usbVID = usbVID;
        this.usbPID = usbPID;
        this.wifiAddr = wifiAddr;
        this.wifiPort = wifiPort;
        this.speedIndex = speedIndex;
        this.densityIndex = densityIndex;
        this.directionIndex = directionIndex;
        this.offsetDotXIndex = offsetDotXIndex;
        this.offsetDotYIndex = offsetDotYIndex;
        this.paperMaterialIndex = paperMaterialIndex;
        this.paperGapIndex = paperGapIndex;
        this.heatModeIndex = heatModeIndex;
        this.translateIndex = translateIndex;
        this.qualityValue = qualityValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public String getAliasCmd() {
        return aliasCmd;
    }

    public void setAliasCmd(String aliasCmd) {
        this.aliasCmd = aliasCmd;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getDot() {
        return dot;
    }

    public void setDot(int dot) {
        this.dot = dot;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getMacOrAddr() {
        return macOrAddr;
    }

    public void setMacOrAddr(String macOrAddr) {
        this.macOrAddr = macOrAddr;
    }

    public Long getUsbVID() {
        return usbVID;
    }

    public void setUsbVID(Long usbVID) {
        this.usbVID = usbVID;
    }

    public Long getUsbPID() {
        return usbPID;
    }

    public void setUsbPID(Long usbPID) {
        this.usbPID = usbPID;
    }

    public String getWifiAddr() {
        return wifiAddr;
    }

    public void setWifiAddr(String wifiAddr) {
        this.wifiAddr = wifiAddr;
    }

    public Integer getWifiPort() {
        return wifiPort;
    }

    public void setWifiPort(Integer wifiPort) {
        this.wifiPort = wifiPort;
    }

    public int getSpeedIndex() {
        return speedIndex;
    }

    public void setSpeedIndex(int speedIndex) {
        this.speedIndex = speedIndex;
    }

    public int getDensityIndex() {
        return densityIndex;
    }

    public void setDensityIndex(int densityIndex) {
        this.densityIndex = densityIndex;
    }

    public int getDirectionIndex() {
        return directionIndex;
    }

    public void setDirectionIndex(int directionIndex) {
        this.directionIndex = directionIndex;
    }

    public int getOffsetDotXIndex() {
        return offsetDotXIndex;
    }

    public void setOffsetDotXIndex(int offsetDotXIndex) {
        this.offsetDotXIndex = offsetDotXIndex;
    }

    public int getOffsetDotYIndex() {
        return offsetDotYIndex;
    }

    public void setOffsetDotYIndex(int offsetDotYIndex) {
        this.offsetDotYIndex = offsetDotYIndex;
    }

    public int getPaperMaterialIndex() {
        return paperMaterialIndex;
    }

    public void setPaperMaterialIndex(int paperMaterialIndex) {
        this.paperMaterialIndex = paperMaterialIndex;
    }

    public int getPaperGapIndex() {
        return paperGapIndex;
    }

    public void setPaperGapIndex(int paperGapIndex) {
        this.paperGapIndex = paperGapIndex;
    }

    public int getHeatModeIndex() {
        return heatModeIndex;
    }

    public void setHeatModeIndex(int heatModeIndex) {
        this.heatModeIndex = heatModeIndex;
    }

    public int getTranslateIndex() {
        return translateIndex;
    }

    public void setTranslateIndex(int translateIndex) {
        this.translateIndex = translateIndex;
    }

    public int getQualityValue() {
        return qualityValue;
    }

    public void setQualityValue(int qualityValue) {
        this.qualityValue = qualityValue;
    }

    /**
     * Named getIsDefaultSelected rather than isDefaultSelected; the setter pairs with it as
     * setIsDefaultSelected.
     */
    public boolean getIsDefaultSelected() {
        return isDefaultSelected;
    }

    public void setIsDefaultSelected(boolean defaultSelected) {
        isDefaultSelected = defaultSelected;
    }

    /**
     * Builds a new Option each call and copies brand, sdk, cmd, dpi and dot whatever the port is;
     * name, aliasName, aliasCmd, brandLogo and id are not carried over.
     */
    public HardwareConnector.Option convertOption() {
        HardwareConnector.Option option = new HardwareConnector.Option();

        option.brand = brand;
        option.sdk = sdk;
        option.cmd = cmd;
        option.dpi = dpi;
        option.dot = dot;

        // connection details depend on the port type code
        switch (port) {
            // SPP and BLE share one branch, and both take their address from macOrAddr.
            case HCEnum.PORT_SPP:
            case HCEnum.PORT_BLE:
                option.macOrIp = macOrAddr;
                break;
            // WIFI takes its address from wifiAddr rather than macOrAddr; a null wifiPort is
            // passed on as null.
            case HCEnum.PORT_WIFI:
                option.macOrIp = wifiAddr;
                option.wifiPort = wifiPort;
                break;
            // The slot index is always set to 0 for USB, whatever else is stored.
            case HCEnum.PORT_USB:
                option.usbVID = usbVID;
                option.usbPID = usbPID;
                option.usbSlotIndex = 0;
                break;
            // Any other port code sets no connection fields here, so the Option keeps whatever
            // defaults it was created with.
            default:
                break;
        }

        return option;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: id null writes the single byte 0; id 5 writes byte 1 then long 5. The Parcel
        // constructor reverses this.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // Written as one byte so the reader can restore it with readByte() != 0.
        dest.writeByte((byte) (isDefaultSelected ? 1 : 0));
        dest.writeString(brand);
        dest.writeString(brandLogo);
        dest.writeString(aliasCmd);
        dest.writeString(cmd);
        dest.writeString(sdk);
        dest.writeString(aliasName);
        dest.writeString(name);
        dest.writeInt(dpi);
        dest.writeInt(dot);
        dest.writeInt(port);
        // Strings are written with writeString even when null, which readString restores as null.
        dest.writeString(macOrAddr);
        // USB IDs are written as longs after a presence byte, in VID then PID order.
        if (usbVID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(usbVID);
        }
        if (usbPID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(usbPID);
        }
        dest.writeString(wifiAddr);
        // wifiPort is boxed Integer but written as an int after its presence byte, matching
        // readInt on the reading side.
        if (wifiPort == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(wifiPort);
        }
        // The ten trailing ints must stay in this order to line up with the reads at the end of
        // the Parcel constructor.
        dest.writeInt(speedIndex);
        dest.writeInt(densityIndex);
        dest.writeInt(directionIndex);
        dest.writeInt(offsetDotXIndex);
        dest.writeInt(offsetDotYIndex);
        dest.writeInt(paperMaterialIndex);
        dest.writeInt(paperGapIndex);
        dest.writeInt(heatModeIndex);
        dest.writeInt(translateIndex);
        dest.writeInt(qualityValue);
    }

    @Override
    public String toString() {
        // String fields are shown in single quotes, so a null string appears as 'null' while null
        // boxed numbers appear as null without quotes.
        return "HardwareParamSet{" +
                "id=" + id +
                ", isDefaultSelected=" + isDefaultSelected +
                ", brand='" + brand + '\'' +
                ", brandLogo='" + brandLogo + '\'' +
                ", aliasCmd='" + aliasCmd + '\'' +
                ", cmd='" + cmd + '\'' +
                ", sdk='" + sdk + '\'' +
                ", aliasName='" + aliasName + '\'' +
                ", name='" + name + '\'' +
                ", dpi=" + dpi +
                ", dot=" + dot +
                ", port=" + port +
                ", macOrAddr='" + macOrAddr + '\'' +
                ", usbVID=" + usbVID +
                ", usbPID=" + usbPID +
                ", wifiAddr='" + wifiAddr + '\'' +
                ", wifiPort=" + wifiPort +
                ", speedIndex=" + speedIndex +
                ", densityIndex=" + densityIndex +
                ", directionIndex=" + directionIndex +
                ", offsetDotXIndex=" + offsetDotXIndex +
                ", offsetDotYIndex=" + offsetDotYIndex +
                ", paperMaterialIndex=" + paperMaterialIndex +
                ", paperGapIndex=" + paperGapIndex +
                ", heatModeIndex=" + heatModeIndex +
                ", translateIndex=" + translateIndex +
                ", qualityValue=" + qualityValue +
                '}';
    }
}
