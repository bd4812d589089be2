/*
 * Holds one process-wide greenDAO database and the session built on it, and looks up hardware
 * parameter sets by their MAC or address key. init must run once before any getter, because the
 * DAO field stays null until then.
 */
package com.quadavel.universal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.greendao.DaoMaster;
import com.greendao.DaoSession;
import com.greendao.HardwareParamSetDao;
import com.quadavel.universal.connector.HardwareParamSet;

import org.greenrobot.greendao.database.Database;

public class GreenDAOManager {
    // 管理所有的Dao
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DaoMaster.DevOpenHelper devOpenHelper;
    // 查询Dao
    private HardwareParamSetDao hardwareParamSetDao;




    private SQLiteDatabase db;

    private static class SingletonHolder {
        private static final GreenDAOManager INSTANCE = new GreenDAOManager();
    }

    public static GreenDAOManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GreenDAOManager() {
	}

    public void init(Context context) {
        // The database file is named after the package plus "-db". On a schema version change,
        // onUpgrade passes the database to MigrationHelper for the HardwareParamSetDao table
        // instead of using the inherited upgrade.
        devOpenHelper = new DaoMaster.DevOpenHelper(context, context.getPackageName() + "-db", null) {
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                MigrationHelper.migrate(db, HardwareParamSetDao.class);
            }
        };
        db = devOpenHelper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        // 初始化查询Dao
        hardwareParamSetDao = daoSession.getHardwareParamSetDao();
    }

    public HardwareParamSetDao getHardwareParamSetDao() {
        return hardwareParamSetDao;
    }

    // 按键，查询设置参数
    public HardwareParamSet getHardwareParamSet(String macOrAddr) {
        // unique() returns null when no row matches this key, and greenDAO throws if more than one
        // row shares it.
        return hardwareParamSetDao.queryBuilder().where(HardwareParamSetDao.Properties.MacOrAddr.eq(macOrAddr)).unique();
    }
}
