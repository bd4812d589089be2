/*
 * Builds a greenDAO session for the HardwareParamSet entity. The constructor takes that DAO's
 * config from the shared map and copies it. It gives the copy an identity scope of the requested
 * type, builds the DAO on it and registers it for the entity class. clear() then empties that same
 * scope.
 */
package com.greendao;

import com.quadavel.universal.connector.HardwareParamSet;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig hardwareParamSetDaoConfig;

    private final HardwareParamSetDao hardwareParamSetDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The copy keeps this session's identity scope apart from other sessions built from the
        // same map. A map without a HardwareParamSetDao entry makes get return null, so clone
        // throws here.
        hardwareParamSetDaoConfig = daoConfigMap.get(HardwareParamSetDao.class).clone();
        hardwareParamSetDaoConfig.initIdentityScope(type);

        hardwareParamSetDao = new HardwareParamSetDao(hardwareParamSetDaoConfig, this);

        registerDao(HardwareParamSet.class, hardwareParamSetDao);
    }
    
    public void clear() {
        hardwareParamSetDaoConfig.clearIdentityScope();
    }

    public HardwareParamSetDao getHardwareParamSetDao() {
        return hardwareParamSetDao;
    }

}
