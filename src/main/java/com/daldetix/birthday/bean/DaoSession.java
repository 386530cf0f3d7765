package com.daldetix.birthday.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dingZhiDaoConfig;
    private final DaoConfig wishDaoConfig;
    private final DaoConfig kRBeanDaoConfig;

    private final DingZhiDao dingZhiDao;
    private final WishDao wishDao;
    private final KRBeanDao kRBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each DAO config is cloned so this session's identity scope belongs to it alone; clear()
        // then empties only these copies.
        dingZhiDaoConfig = daoConfigMap.get(DingZhiDao.class).clone();
        dingZhiDaoConfig.initIdentityScope(type);

        wishDaoConfig = daoConfigMap.get(WishDao.class).clone();
        wishDaoConfig.initIdentityScope(type);

        kRBeanDaoConfig = daoConfigMap.get(KRBeanDao.class).clone();
        kRBeanDaoConfig.initIdentityScope(type);

        dingZhiDao = new DingZhiDao(dingZhiDaoConfig, this);
        wishDao = new WishDao(wishDaoConfig, this);
        kRBeanDao = new KRBeanDao(kRBeanDaoConfig, this);

        // Maps each entity class to its DAO so session-level calls on a DingZhi, Wish or KRBean reach the
        // right one.
        registerDao(DingZhi.class, dingZhiDao);
        registerDao(Wish.class, wishDao);
        registerDao(KRBean.class, kRBeanDao);
    }
    
    /**
     * Drops cached entities from every identity scope; database rows stay as they are.
     */
    public void clear() {
        dingZhiDaoConfig.clearIdentityScope();
        wishDaoConfig.clearIdentityScope();
        kRBeanDaoConfig.clearIdentityScope();
    }

    public DingZhiDao getDingZhiDao() {
        return dingZhiDao;
    }

    public WishDao getWishDao() {
        return wishDao;
    }

    public KRBeanDao getKRBeanDao() {
        return kRBeanDao;
    }

}
