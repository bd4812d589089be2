/*
 * Maps HardwareParamSet objects to and from one SQLite table for greenDAO. Properties names each
 * column with a 0-based ordinal, and createTable and dropTable issue the DDL. The two bindValues
 * overloads write an entity's fields into 1-based statement parameters, while readKey and both
 * readEntity methods read a cursor row starting at a caller-given offset. Four orders must agree
 * for every column: the Properties ordinals, the CREATE TABLE column order, the bind indexes
 * (ordinal plus one) and the cursor positions (offset plus ordinal).
 */
package com.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quadavel.universal.connector.HardwareParamSet;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HARDWARE_PARAM_SET".
*/
public class HardwareParamSetDao extends AbstractDao<HardwareParamSet, Long> {

    /**
     * Kept equal to the table name hard-coded in the createTable and dropTable SQL; changing one
     * without the others would point queries at a different table.
     */
    public static final String TABLENAME = "HARDWARE_PARAM_SET";

    /**
     * Properties of entity HardwareParamSet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes ordinal, Java type, field name, primary-key flag and column name;
         * only Id is flagged as key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Stored as an INTEGER holding 1 or 0, which is how bindValues writes it and readEntity
         * decodes it.
         */
        public final static Property IsDefaultSelected = new Property(1, boolean.class, "isDefaultSelected", false, "IS_DEFAULT_SELECTED");
        public final static Property Brand = new Property(2, String.class, "brand", false, "BRAND");
        public final static Property BrandLogo = new Property(3, String.class, "brandLogo", false, "BRAND_LOGO");
        public final static Property AliasCmd = new Property(4, String.class, "aliasCmd", false, "ALIAS_CMD");
        public final static Property Cmd = new Property(5, String.class, "cmd", false, "CMD");
        public final static Property Sdk = new Property(6, String.class, "sdk", false, "SDK");
        public final static Property AliasName = new Property(7, String.class, "aliasName", false, "ALIAS_NAME");
        public final static Property Name = new Property(8, String.class, "name", false, "NAME");
        /**
         * Properties with primitive types such as int are declared NOT NULL in createTable and are
         * bound unconditionally; boxed types like Long and Integer are nullable columns.
         */
        public final static Property Dpi = new Property(9, int.class, "dpi", false, "DPI");
        public final static Property Dot = new Property(10, int.class, "dot", false, "DOT");
        public final static Property Port = new Property(11, int.class, "port", false, "PORT");
        /**
         * Its column is UNIQUE, so inserting a second row with the same non-null value fails with
         * a constraint error, while several rows may each hold NULL.
         */
        public final static Property MacOrAddr = new Property(12, String.class, "macOrAddr", false, "MAC_OR_ADDR");
        public final static Property UsbVID = new Property(13, Long.class, "usbVID", false, "USB_VID");
        public final static Property UsbPID = new Property(14, Long.class, "usbPID", false, "USB_PID");
        public final static Property WifiAddr = new Property(15, String.class, "wifiAddr", false, "WIFI_ADDR");
        /**
         * Declared Integer rather than int, so a missing port is stored as NULL instead of 0.
         */
        public final static Property WifiPort = new Property(16, Integer.class, "wifiPort", false, "WIFI_PORT");
        public final static Property SpeedIndex = new Property(17, int.class, "speedIndex", false, "SPEED_INDEX");
        public final static Property DensityIndex = new Property(18, int.class, "densityIndex", false, "DENSITY_INDEX");
        public final static Property DirectionIndex = new Property(19, int.class, "directionIndex", false, "DIRECTION_INDEX");
        public final static Property OffsetDotXIndex = new Property(20, int.class, "offsetDotXIndex", false, "OFFSET_DOT_XINDEX");
        public final static Property OffsetDotYIndex = new Property(21, int.class, "offsetDotYIndex", false, "OFFSET_DOT_YINDEX");
        public final static Property PaperMaterialIndex = new Property(22, int.class, "paperMaterialIndex", false, "PAPER_MATERIAL_INDEX");
        public final static Property PaperGapIndex = new Property(23, int.class, "paperGapIndex", false, "PAPER_GAP_INDEX");
        public final static Property HeatModeIndex = new Property(24, int.class, "heatModeIndex", false, "HEAT_MODE_INDEX");
        public final static Property TranslateIndex = new Property(25, int.class, "translateIndex", false, "TRANSLATE_INDEX");
        /**
         * Ordinal 26 is the last, giving 27 columns; a new column must take ordinal 27, bind index
         * 28 and cursor position offset + 27.
         */
        public final static Property QualityValue = new Property(26, int.class, "qualityValue", false, "QUALITY_VALUE");
    }


    /**
     * Builds the DAO without a session, for use outside a DaoSession.
     */
    public HardwareParamSetDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The constructor DaoSession calls, passing its own copied config and itself.
     */
    public HardwareParamSetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "HARDWARE_PARAM_SET", so
        // calling it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order; INTEGER PRIMARY KEY AUTOINCREMENT lets SQLite
        // assign _id when it is bound as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HARDWARE_PARAM_SET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IS_DEFAULT_SELECTED\" INTEGER NOT NULL ," + // 1: isDefaultSelected
                "\"BRAND\" TEXT," + // 2: brand
                "\"BRAND_LOGO\" TEXT," + // 3: brandLogo
                "\"ALIAS_CMD\" TEXT," + // 4: aliasCmd
                "\"CMD\" TEXT," + // 5: cmd
                "\"SDK\" TEXT," + // 6: sdk
                "\"ALIAS_NAME\" TEXT," + // 7: aliasName
                "\"NAME\" TEXT," + // 8: name
                "\"DPI\" INTEGER NOT NULL ," + // 9: dpi
                "\"DOT\" INTEGER NOT NULL ," + // 10: dot
                "\"PORT\" INTEGER NOT NULL ," + // 11: port
                "\"MAC_OR_ADDR\" TEXT UNIQUE ," + // 12: macOrAddr
                "\"USB_VID\" INTEGER," + // 13: usbVID
                "\"USB_PID\" INTEGER," + // 14: usbPID
                "\"WIFI_ADDR\" TEXT," + // 15: wifiAddr
                "\"WIFI_PORT\" INTEGER," + // 16: wifiPort
                "\"SPEED_INDEX\" INTEGER NOT NULL ," + // 17: speedIndex
                "\"DENSITY_INDEX\" INTEGER NOT NULL ," + // 18: densityIndex
                "\"DIRECTION_INDEX\" INTEGER NOT NULL ," + // 19: directionIndex
                "\"OFFSET_DOT_XINDEX\" INTEGER NOT NULL ," + // 20: offsetDotXIndex
                "\"OFFSET_DOT_YINDEX\" INTEGER NOT NULL ," + // 21: offsetDotYIndex
                "\"PAPER_MATERIAL_INDEX\" INTEGER NOT NULL ," + // 22: paperMaterialIndex
                "\"PAPER_GAP_INDEX\" INTEGER NOT NULL ," + // 23: paperGapIndex
                "\"HEAT_MODE_INDEX\" INTEGER NOT NULL ," + // 24: heatModeIndex
                "\"TRANSLATE_INDEX\" INTEGER NOT NULL ," + // 25: translateIndex
                "\"QUALITY_VALUE\" INTEGER NOT NULL );"); // 26: qualityValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement is DROP TABLE "HARDWARE_PARAM_SET", which SQLite
        // rejects with an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HARDWARE_PARAM_SET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HardwareParamSet entity) {
        // The statement is reused across entities, so old bindings are cleared first; a null field
        // that is skipped below then binds as NULL rather than keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound (NULL), which makes SQLite generate the key on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The boolean is written as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(2, entity.getIsDefaultSelected() ? 1L: 0L);
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(3, brand);
        }
 
        String brandLogo = entity.getBrandLogo();
        if (brandLogo != null) {
            stmt.bindString(4, brandLogo);
        }
 
        String aliasCmd = entity.getAliasCmd();
        if (aliasCmd != null) {
            stmt.bindString(5, aliasCmd);
        }
 
        String cmd = entity.getCmd();
        if (cmd != null) {
            stmt.bindString(6, cmd);
        }
 
        String sdk = entity.getSdk();
        if (sdk != null) {
            stmt.bindString(7, sdk);
        }
 
        String aliasName = entity.getAliasName();
        if (aliasName != null) {
            stmt.bindString(8, aliasName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
        // Primitive fields are bound without a null check, matching their NOT NULL columns.
        stmt.bindLong(10, entity.getDpi());
        stmt.bindLong(11, entity.getDot());
        stmt.bindLong(12, entity.getPort());
 
        String macOrAddr = entity.getMacOrAddr();
        if (macOrAddr != null) {
            stmt.bindString(13, macOrAddr);
        }
 
        // USB ids are optional; when absent the column stays NULL and reads back as null, not 0.
        Long usbVID = entity.getUsbVID();
        if (usbVID != null) {
            stmt.bindLong(14, usbVID);
        }
 
        Long usbPID = entity.getUsbPID();
        if (usbPID != null) {
            stmt.bindLong(15, usbPID);
        }
 
        String wifiAddr = entity.getWifiAddr();
        if (wifiAddr != null) {
            stmt.bindString(16, wifiAddr);
        }
 
        Integer wifiPort = entity.getWifiPort();
        if (wifiPort != null) {
            // The Integer port is unboxed and widened to long, because bindLong is the only
            // integer binder.
            stmt.bindLong(17, wifiPort);
        }
        // Parameters 18 to 27 follow column ordinals 17 to 26; for example qualityValue, ordinal
        // 26, goes to parameter 27.
        stmt.bindLong(18, entity.getSpeedIndex());
        stmt.bindLong(19, entity.getDensityIndex());
        stmt.bindLong(20, entity.getDirectionIndex());
        stmt.bindLong(21, entity.getOffsetDotXIndex());
        stmt.bindLong(22, entity.getOffsetDotYIndex());
        stmt.bindLong(23, entity.getPaperMaterialIndex());
        stmt.bindLong(24, entity.getPaperGapIndex());
        stmt.bindLong(25, entity.getHeatModeIndex());
        stmt.bindLong(26, entity.getTranslateIndex());
        stmt.bindLong(27, entity.getQualityValue());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HardwareParamSet entity) {
        // Same mapping as the DatabaseStatement overload but for a raw SQLiteStatement; any column
        // change must be made in both methods in the same way.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIsDefaultSelected() ? 1L: 0L);
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(3, brand);
        }
 
        String brandLogo = entity.getBrandLogo();
        if (brandLogo != null) {
            stmt.bindString(4, brandLogo);
        }
 
        String aliasCmd = entity.getAliasCmd();
        if (aliasCmd != null) {
            stmt.bindString(5, aliasCmd);
        }
 
        String cmd = entity.getCmd();
        if (cmd != null) {
            stmt.bindString(6, cmd);
        }
 
        String sdk = entity.getSdk();
        if (sdk != null) {
            stmt.bindString(7, sdk);
        }
 
        String aliasName = entity.getAliasName();
        if (aliasName != null) {
            stmt.bindString(8, aliasName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
        stmt.bindLong(10, entity.getDpi());
        stmt.bindLong(11, entity.getDot());
        stmt.bindLong(12, entity.getPort());
 
        String macOrAddr = entity.getMacOrAddr();
        if (macOrAddr != null) {
            stmt.bindString(13, macOrAddr);
        }
 
        Long usbVID = entity.getUsbVID();
        if (usbVID != null) {
            stmt.bindLong(14, usbVID);
        }
 
        Long usbPID = entity.getUsbPID();
        if (usbPID != null) {
            stmt.bindLong(15, usbPID);
        }
 
        String wifiAddr = entity.getWifiAddr();
        if (wifiAddr != null) {
            stmt.bindString(16, wifiAddr);
        }
 
        Integer wifiPort = entity.getWifiPort();
        if (wifiPort != null) {
            stmt.bindLong(17, wifiPort);
        }
        stmt.bindLong(18, entity.getSpeedIndex());
        stmt.bindLong(19, entity.getDensityIndex());
        stmt.bindLong(20, entity.getDirectionIndex());
        stmt.bindLong(21, entity.getOffsetDotXIndex());
        stmt.bindLong(22, entity.getOffsetDotYIndex());
        stmt.bindLong(23, entity.getPaperMaterialIndex());
        stmt.bindLong(24, entity.getPaperGapIndex());
        stmt.bindLong(25, entity.getHeatModeIndex());
        stmt.bindLong(26, entity.getTranslateIndex());
        stmt.bindLong(27, entity.getQualityValue());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0 and returns null when it is NULL, so no entity
        // has to be built to get the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public HardwareParamSet readEntity(Cursor cursor, int offset) {
        // Arguments are positional and must follow the HardwareParamSet constructor's parameter
        // order; with offset 0 brand is read from column 2, with offset 5 (entity columns placed
        // after five others in a joined row) from column 7.
        HardwareParamSet entity = new HardwareParamSet( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // isDefaultSelected
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // brand
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // brandLogo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // aliasCmd
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cmd
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sdk
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // aliasName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.getInt(offset + 9), // dpi
            cursor.getInt(offset + 10), // dot
            cursor.getInt(offset + 11), // port
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // macOrAddr
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // usbVID
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // usbPID
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // wifiAddr
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // wifiPort
            cursor.getInt(offset + 17), // speedIndex
            cursor.getInt(offset + 18), // densityIndex
            cursor.getInt(offset + 19), // directionIndex
            cursor.getInt(offset + 20), // offsetDotXIndex
            cursor.getInt(offset + 21), // offsetDotYIndex
            cursor.getInt(offset + 22), // paperMaterialIndex
            cursor.getInt(offset + 23), // paperGapIndex
            cursor.getInt(offset + 24), // heatModeIndex
            cursor.getInt(offset + 25), // translateIndex
            cursor.getInt(offset + 26) // qualityValue
        );
        // Returns a fresh object; the overload below instead writes into an existing one.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, HardwareParamSet entity, int offset) {
        // Overwrites every field of the given entity, id included, with the row at offset; nothing
        // is merged with the entity's earlier values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsDefaultSelected(cursor.getShort(offset + 1) != 0);
        entity.setBrand(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBrandLogo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAliasCmd(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCmd(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSdk(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAliasName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDpi(cursor.getInt(offset + 9));
        entity.setDot(cursor.getInt(offset + 10));
        entity.setPort(cursor.getInt(offset + 11));
        entity.setMacOrAddr(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUsbVID(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setUsbPID(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setWifiAddr(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Keeps wifiPort null for a NULL column, unlike the primitive fields below, which can
        // never be NULL.
        entity.setWifiPort(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setSpeedIndex(cursor.getInt(offset + 17));
        entity.setDensityIndex(cursor.getInt(offset + 18));
        entity.setDirectionIndex(cursor.getInt(offset + 19));
        entity.setOffsetDotXIndex(cursor.getInt(offset + 20));
        entity.setOffsetDotYIndex(cursor.getInt(offset + 21));
        entity.setPaperMaterialIndex(cursor.getInt(offset + 22));
        entity.setPaperGapIndex(cursor.getInt(offset + 23));
        entity.setHeatModeIndex(cursor.getInt(offset + 24));
        entity.setTranslateIndex(cursor.getInt(offset + 25));
        entity.setQualityValue(cursor.getInt(offset + 26));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(HardwareParamSet entity, long rowId) {
        // Copies the rowid SQLite assigned on insert into the entity, so a later update or delete
        // on the same object finds its row; rowId is boxed to Long for the return value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(HardwareParamSet entity) {
        // Tolerates a null entity by returning null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HardwareParamSet entity) {
        // Unlike getKey this expects a non-null entity; it reports whether the entity already
        // carries an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reported as true, so greenDAO treats HardwareParamSet as a mutable entity. It may write
        // keys and column values back into the entity, as updateKeyAfterInsert and the in-place
        // readEntity do.
        return true;
    }
    
}
