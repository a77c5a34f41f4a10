/*
 * Holds one DAO per entity type for one session over a shared database. The constructor copies
 * each DaoConfig from the map DaoMaster fills and gives the copy an identity scope of the
 * requested type. It then builds the DAO on that copy and registers it under its entity class.
 * Getters hand back those same DAO instances, and clear empties every scope. The map must hold a
 * config for each of the seven DAO classes, as DaoMaster's constructor provides.
 */
package vchat.common;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.user.CallHistory;
import vchat.common.greendao.user.ContactBase;
import vchat.common.greendao.user.DayCount;
import vchat.common.greendao.user.PayNotification;
import vchat.common.greendao.user.RewardCount;
import vchat.common.greendao.user.UserBase;
import vchat.common.greendao.user.Visitor;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies. Each one holds the identity scope its DAO uses.
     */
    private final DaoConfig callHistoryDaoConfig;
    private final DaoConfig contactBaseDaoConfig;
    private final DaoConfig dayCountDaoConfig;
    private final DaoConfig payNotificationDaoConfig;
    private final DaoConfig rewardCountDaoConfig;
    private final DaoConfig userBaseDaoConfig;
    private final DaoConfig visitorDaoConfig;

    private final CallHistoryDao callHistoryDao;
    private final ContactBaseDao contactBaseDao;
    private final DayCountDao dayCountDao;
    private final PayNotificationDao payNotificationDao;
    private final RewardCountDao rewardCountDao;
    private final UserBaseDao userBaseDao;
    private final VisitorDao visitorDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map. A missing map entry fails here with a NullPointerException.
        callHistoryDaoConfig = daoConfigMap.get(CallHistoryDao.class).clone();
        // Example: IdentityScopeType.Session makes repeated loads of the same key return the same
        // object, while None turns the cache off.
        callHistoryDaoConfig.initIdentityScope(type);

        contactBaseDaoConfig = daoConfigMap.get(ContactBaseDao.class).clone();
        contactBaseDaoConfig.initIdentityScope(type);

        dayCountDaoConfig = daoConfigMap.get(DayCountDao.class).clone();
        dayCountDaoConfig.initIdentityScope(type);

        payNotificationDaoConfig = daoConfigMap.get(PayNotificationDao.class).clone();
        payNotificationDaoConfig.initIdentityScope(type);

        rewardCountDaoConfig = daoConfigMap.get(RewardCountDao.class).clone();
        rewardCountDaoConfig.initIdentityScope(type);

        userBaseDaoConfig = daoConfigMap.get(UserBaseDao.class).clone();
        userBaseDaoConfig.initIdentityScope(type);

        visitorDaoConfig = daoConfigMap.get(VisitorDao.class).clone();
        visitorDaoConfig.initIdentityScope(type);

        // The DAOs are built after the configs, so each one uses its session's scope.
        callHistoryDao = new CallHistoryDao(callHistoryDaoConfig, this);
        contactBaseDao = new ContactBaseDao(contactBaseDaoConfig, this);
        dayCountDao = new DayCountDao(dayCountDaoConfig, this);
        payNotificationDao = new PayNotificationDao(payNotificationDaoConfig, this);
        rewardCountDao = new RewardCountDao(rewardCountDaoConfig, this);
        userBaseDao = new UserBaseDao(userBaseDaoConfig, this);
        visitorDao = new VisitorDao(visitorDaoConfig, this);

        // Lets the session's generic entity methods find the right DAO from an entity's class.
        registerDao(CallHistory.class, callHistoryDao);
        registerDao(ContactBase.class, contactBaseDao);
        registerDao(DayCount.class, dayCountDao);
        registerDao(PayNotification.class, payNotificationDao);
        registerDao(RewardCount.class, rewardCountDao);
        registerDao(UserBase.class, userBaseDao);
        registerDao(Visitor.class, visitorDao);
    }

    /**
     * Drops cached entities so later loads read from the database again. No rows are changed.
     */
    public void clear() {
        callHistoryDaoConfig.clearIdentityScope();
        contactBaseDaoConfig.clearIdentityScope();
        dayCountDaoConfig.clearIdentityScope();
        payNotificationDaoConfig.clearIdentityScope();
        rewardCountDaoConfig.clearIdentityScope();
        userBaseDaoConfig.clearIdentityScope();
        visitorDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the same instance on every call for the life of the session.
     */
    public CallHistoryDao getCallHistoryDao() {
        return callHistoryDao;
    }

    public ContactBaseDao getContactBaseDao() {
        return contactBaseDao;
    }

    public DayCountDao getDayCountDao() {
        return dayCountDao;
    }

    public PayNotificationDao getPayNotificationDao() {
        return payNotificationDao;
    }

    public RewardCountDao getRewardCountDao() {
        return rewardCountDao;
    }

    public UserBaseDao getUserBaseDao() {
        return userBaseDao;
    }

    public VisitorDao getVisitorDao() {
        return visitorDao;
    }

}
