/*
 * Holds one working set of the nine DAOs for a database opened through DaoMaster. For each DAO,
 * the constructor copies its config out of the shared map, gives the copy its own identity scope
 * of the requested type, builds the DAO on that copy, and registers it under its entity class so
 * the generic session methods can find it. As a result, each session caches entities apart from
 * other sessions over the same database, and clear empties only this session's caches.
 */
package com.renlelin.app3.utils.communicator.generated;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master configs, each carrying this session's identity scope.
     */
    private final DaoConfig greenEntityTagDaoConfig;
    private final DaoConfig greenEntitySlideDaoConfig;
    private final DaoConfig greenEntityTrackDaoConfig;
    private final DaoConfig greenEntityCommentDaoConfig;
    private final DaoConfig greenEntityVideoDaoConfig;
    private final DaoConfig greenEntityGalleryDaoConfig;
    private final DaoConfig greenEntityContentDaoConfig;
    private final DaoConfig greenEntityTagReferenceDaoConfig;
    private final DaoConfig greenListItemDaoConfig;

    /**
     * Built once per session, each tied to this session and to its own config copy.
     */
    private final GreenEntityTagDao greenEntityTagDao;
    private final GreenEntitySlideDao greenEntitySlideDao;
    private final GreenEntityTrackDao greenEntityTrackDao;
    private final GreenEntityCommentDao greenEntityCommentDao;
    private final GreenEntityVideoDao greenEntityVideoDao;
    private final GreenEntityGalleryDao greenEntityGalleryDao;
    private final GreenEntityContentDao greenEntityContentDao;
    private final GreenEntityTagReferenceDao greenEntityTagReferenceDao;
    private final GreenListItemDao greenListItemDao;

    /**
     * daoConfigMap must contain an entry for every DAO class below, as DaoMaster's constructor
     * registers them. A missing entry makes get return null and the clone call throw
     * NullPointerException.
     */
    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type,
            Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig>
                    daoConfigMap) {
        // The base session keeps the database that all nine DAOs share.
        super(db);

        // Cloning first keeps initIdentityScope from changing the master's config, which other
        // sessions also clone. With IdentityScopeType.None, no cache is attached.
        greenEntityTagDaoConfig = daoConfigMap.get(GreenEntityTagDao.class).clone();
        greenEntityTagDaoConfig.initIdentityScope(type);

        greenEntitySlideDaoConfig = daoConfigMap.get(GreenEntitySlideDao.class).clone();
        greenEntitySlideDaoConfig.initIdentityScope(type);

        greenEntityTrackDaoConfig = daoConfigMap.get(GreenEntityTrackDao.class).clone();
        greenEntityTrackDaoConfig.initIdentityScope(type);

        greenEntityCommentDaoConfig = daoConfigMap.get(GreenEntityCommentDao.class).clone();
        greenEntityCommentDaoConfig.initIdentityScope(type);

        greenEntityVideoDaoConfig = daoConfigMap.get(GreenEntityVideoDao.class).clone();
        greenEntityVideoDaoConfig.initIdentityScope(type);

        greenEntityGalleryDaoConfig = daoConfigMap.get(GreenEntityGalleryDao.class).clone();
        greenEntityGalleryDaoConfig.initIdentityScope(type);

        greenEntityContentDaoConfig = daoConfigMap.get(GreenEntityContentDao.class).clone();
        greenEntityContentDaoConfig.initIdentityScope(type);

        greenEntityTagReferenceDaoConfig = daoConfigMap.get(GreenEntityTagReferenceDao.class)
                .clone();
        greenEntityTagReferenceDaoConfig.initIdentityScope(type);

        greenListItemDaoConfig = daoConfigMap.get(GreenListItemDao.class).clone();
        greenListItemDaoConfig.initIdentityScope(type);

        // Configs must be cloned and scoped before this point, since each DAO keeps the config it
        // is given along with this session.
        greenEntityTagDao = new GreenEntityTagDao(greenEntityTagDaoConfig, this);
        greenEntitySlideDao = new GreenEntitySlideDao(greenEntitySlideDaoConfig, this);
        greenEntityTrackDao = new GreenEntityTrackDao(greenEntityTrackDaoConfig, this);
        greenEntityCommentDao = new GreenEntityCommentDao(greenEntityCommentDaoConfig, this);
        greenEntityVideoDao = new GreenEntityVideoDao(greenEntityVideoDaoConfig, this);
        greenEntityGalleryDao = new GreenEntityGalleryDao(greenEntityGalleryDaoConfig, this);
        greenEntityContentDao = new GreenEntityContentDao(greenEntityContentDaoConfig, this);
        greenEntityTagReferenceDao =
                new GreenEntityTagReferenceDao(greenEntityTagReferenceDaoConfig, this);
        greenListItemDao = new GreenListItemDao(greenListItemDaoConfig, this);

        // Maps each entity class to its DAO so that the base class's generic calls, such as
        // insert(entity) or load(Class, key), can route by the entity's class. An entity type not
        // registered here cannot use them.
        registerDao(GreenEntityTag.class, greenEntityTagDao);
        registerDao(GreenEntitySlide.class, greenEntitySlideDao);
        registerDao(GreenEntityTrack.class, greenEntityTrackDao);
        registerDao(GreenEntityComment.class, greenEntityCommentDao);
        registerDao(GreenEntityVideo.class, greenEntityVideoDao);
        registerDao(GreenEntityGallery.class, greenEntityGalleryDao);
        registerDao(GreenEntityContent.class, greenEntityContentDao);
        registerDao(GreenEntityTagReference.class, greenEntityTagReferenceDao);
        registerDao(GreenListItem.class, greenListItemDao);
    }

    /**
     * Calls clearIdentityScope() only on this session's cloned configs. The configs held by
     * DaoMaster are not touched.
     */
    public void clear() {
        // After this, a later load of a row builds a new object instead of returning the instance
        // cached earlier in this session.
        greenEntityTagDaoConfig.clearIdentityScope();
        greenEntitySlideDaoConfig.clearIdentityScope();
        greenEntityTrackDaoConfig.clearIdentityScope();
        greenEntityCommentDaoConfig.clearIdentityScope();
        greenEntityVideoDaoConfig.clearIdentityScope();
        greenEntityGalleryDaoConfig.clearIdentityScope();
        greenEntityContentDaoConfig.clearIdentityScope();
        greenEntityTagReferenceDaoConfig.clearIdentityScope();
        greenListItemDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built once in the constructor, so repeated calls share one
     * instance and its identity scope.
     */
    public GreenEntityCommentDao getGreenEntityCommentDao() {
        return greenEntityCommentDao;
    }

    public GreenEntityContentDao getGreenEntityContentDao() {
        return greenEntityContentDao;
    }

    public GreenEntityGalleryDao getGreenEntityGalleryDao() {
        return greenEntityGalleryDao;
    }

    public GreenEntitySlideDao getGreenEntitySlideDao() {
        return greenEntitySlideDao;
    }

    public GreenEntityTagDao getGreenEntityTagDao() {
        return greenEntityTagDao;
    }

    public GreenEntityTagReferenceDao getGreenEntityTagReferenceDao() {
        return greenEntityTagReferenceDao;
    }

    public GreenEntityTrackDao getGreenEntityTrackDao() {
        return greenEntityTrackDao;
    }

    public GreenEntityVideoDao getGreenEntityVideoDao() {
        return greenEntityVideoDao;
    }

    public GreenListItemDao getGreenListItemDao() {
        return greenListItemDao;
    }

}
