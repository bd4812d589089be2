/*
 * Checks that printer records survive the upgrade path of GreenDAOManager's open helper. The test
 * swaps the table for an older layout, with an extra column and without some current ones, and
 * inserts two rows. It then runs onUpgrade through the private helper field and reads the rows
 * back through the DAO and the manager's lookup by address. A final insertOrReplace shows that the
 * rebuilt table still treats the address as unique.
 */
package com.quadavel.universal.db;

import com.greendao.DaoMaster;
import com.greendao.HardwareParamSetDao;
import com.quadavel.print.dl.AppTestBase;
import com.quadavel.universal.connector.HardwareParamSet;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The printer records' store: GreenDAOManager (opened by the App) keeps its HardwareParamSet rows
 * through its upgrade path (MigrationHelper).
 */
public class GreenDAOManagerTest extends AppTestBase {

    /**
     * Two distinct addresses let each upgraded row be looked up separately.
     */
    private static final String MAC_A = "00:11:22:33:44:55";
    private static final String MAC_B = "66:77:88:99:AA:BB";

    @Test
    public void upgradeKeepsTheRowsOfAnOlderTable() throws Exception {
        GreenDAOManager manager = GreenDAOManager.getInstance();
        Database db = manager.getHardwareParamSetDao().getDatabase();
        // The table as an older schema had it: fewer columns, one since dropped.
        db.execSQL("DROP TABLE \"HARDWARE_PARAM_SET\"");
        // OLD_NOTE is no longer a field, and current fields such as cmd and the quality value are
        // missing, so the upgrade has to both drop and add columns.
        db.execSQL("CREATE TABLE \"HARDWARE_PARAM_SET\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " \"IS_DEFAULT_SELECTED\" INTEGER NOT NULL, \"ALIAS_NAME\" TEXT, \"NAME\" TEXT,"
                + " \"DPI\" INTEGER NOT NULL, \"DOT\" INTEGER NOT NULL, \"PORT\" INTEGER NOT NULL,"
                + " \"MAC_OR_ADDR\" TEXT UNIQUE, \"SPEED_INDEX\" INTEGER NOT NULL, \"OLD_NOTE\" TEXT)");
        String insert = "INSERT INTO \"HARDWARE_PARAM_SET\" (\"IS_DEFAULT_SELECTED\", \"ALIAS_NAME\", \"NAME\","
                + " \"DPI\", \"DOT\", \"PORT\", \"MAC_OR_ADDR\", \"SPEED_INDEX\", \"OLD_NOTE\") VALUES (?,?,?,?,?,?,?,?,?)";
        // Row A is stored as default-selected (1), row B is not (0).
        db.execSQL(insert, new Object[]{1, "Shelf", "P1", 300, 12, 65537, MAC_A, 3, "x"});
        db.execSQL(insert, new Object[]{0, "Desk", "P2", 203, 8, 65538, MAC_B, 5, "y"});

        // The upgrade GreenDAOManager gives its open helper (the one a schema version bump runs).
        Field helperField = GreenDAOManager.class.getDeclaredField("devOpenHelper");
        // The field is private, so it is made accessible before it is read.
        helperField.setAccessible(true);
        ((DaoMaster.DevOpenHelper) helperField.get(manager)).onUpgrade(db, DaoMaster.SCHEMA_VERSION,
                DaoMaster.SCHEMA_VERSION + 1);

        HardwareParamSetDao dao = manager.getHardwareParamSetDao();
        // detachAll clears the DAO's cached entities, so the reads below come from the upgraded
        // table itself.
        dao.detachAll();
        assertEquals(2, dao.loadAll().size());
        HardwareParamSet a = manager.getHardwareParamSet(MAC_A);
        assertEquals("Shelf", a.getAliasName());
        assertEquals(300, a.getDpi());
        assertEquals(12, a.getDot());
        assertEquals(65537, a.getPort());
        assertEquals(3, a.getSpeedIndex());
        // The stored 1 reads back as true.
        assertEquals(true, a.getIsDefaultSelected());
        // Columns the old table lacked start empty; the table is the current one again.
        assertEquals(0, a.getQualityValue());
        assertNull(a.getCmd());
        assertEquals(65538, manager.getHardwareParamSet(MAC_B).getPort());
        // record() sets no id, so this is a new insert. The count staying at two shows that the
        // unique address made the old MAC_B row be replaced.
        dao.insertOrReplace(record(MAC_B, "Desk 2", 1));
        dao.detachAll();
        assertEquals(2, dao.loadAll().size());
        assertEquals("Desk 2", manager.getHardwareParamSet(MAC_B).getAliasName());
    }

    /**
     * Builds an unsaved record with a fixed port and quality value; only the address, alias and
     * density vary.
     */
    private static HardwareParamSet record(String mac, String alias, int density) {
        HardwareParamSet set = new HardwareParamSet();
        set.setMacOrAddr(mac);
        set.setAliasName(alias);
        set.setPort(65537);
        set.setDensityIndex(density);
        set.setQualityValue(150);
        return set;
    }
}
