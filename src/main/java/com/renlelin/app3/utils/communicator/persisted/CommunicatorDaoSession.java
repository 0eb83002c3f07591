package com.renlelin.app3.utils.communicator.persisted;

import java.util.Map;

public class CommunicatorDaoSession extends j.b.a.c_2 {

    private final j.b.a.j.a_2 settingsConfig;
    private final j.b.a.j.a_2 statsConfig;

    private final GreenSettingsDao settingsDao;
    private final GreenStatsDao statsDao;

    public CommunicatorDaoSession(org.greenrobot.greendao.database.a_2 db, j.b.a.i.d_2 type,
                                  Map<Class<? extends j.b.a.a_2<?, ?>>, j.b.a.j.a_2> daoConfigMap) {
        super(db);

        // The config is cloned so that setting this session's type does not change the shared map
        // used by other sessions. get returns null for an unregistered DAO class, which would
        // throw here.
        settingsConfig = daoConfigMap.get(GreenSettingsDao.class).clone();
        settingsConfig.e(type);

        statsConfig = daoConfigMap.get(GreenStatsDao.class).clone();
        statsConfig.e(type);

        settingsDao = new GreenSettingsDao(settingsConfig, this);
        statsDao = new GreenStatsDao(statsConfig, this);

        // Links each entity class to the DAO created for this session.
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
