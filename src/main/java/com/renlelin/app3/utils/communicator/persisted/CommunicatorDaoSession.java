/*
 * Builds one GreenSettingsDao and one GreenStatsDao per session from the master's config map and
 * registers each DAO under its entity class. Each config is cloned before its identity scope is
 * set, so choosing a scope type here leaves the shared config in the master's map unchanged.
 */
package com.renlelin.app3.utils.communicator.persisted;

import java.util.Map;

public class CommunicatorDaoSession extends org.greenrobot.greendao.AbstractDaoSession {

    private final org.greenrobot.greendao.internal.DaoConfig settingsConfig;
    private final org.greenrobot.greendao.internal.DaoConfig statsConfig;

    private final GreenSettingsDao settingsDao;
    private final GreenStatsDao statsDao;

    public CommunicatorDaoSession(org.greenrobot.greendao.database.Database db, org.greenrobot.greendao.identityscope.IdentityScopeType type,
                                  Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // get returns null if GreenSettingsDao is missing from the map passed in, and this line
        // then throws NullPointerException.
        settingsConfig = daoConfigMap.get(GreenSettingsDao.class).clone();
        settingsConfig.initIdentityScope(type);

        statsConfig = daoConfigMap.get(GreenStatsDao.class).clone();
        statsConfig.initIdentityScope(type);

        settingsDao = new GreenSettingsDao(settingsConfig, this);
        statsDao = new GreenStatsDao(statsConfig, this);

        registerDao(GreenSettings.class, settingsDao);
        registerDao(GreenStats.class, statsDao);
    }

    public GreenSettingsDao getSettingsDao() {
        return settingsDao;
    }

    public GreenStatsDao getStatsDao() {
        return statsDao;
    }

}
