/*
 * Holds the one SecureKeyDBDao of a session, built from a copy of the master's configuration with
 * the session's own identity scope.
 */
package com.midarel.beaconconfig.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final SecureKeyDBDao secureKeyDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map; the get needs the class registered in DaoMaster.
        DaoConfig secureKeyDaoConfig = daoConfigMap.get(SecureKeyDBDao.class).clone();
        secureKeyDaoConfig.initIdentityScope(type);
        secureKeyDao = new SecureKeyDBDao(secureKeyDaoConfig, this);
        registerDao(SecureKey.class, secureKeyDao);
    }

    public SecureKeyDBDao getSecureKeyDao() {
        return secureKeyDao;
    }
}
