/*
 * Upgrades the greenDAO database one schema step at a time. Each `if` covers one version step, and
 * the steps are independent, so an old version runs every step above it in order. Each step runs
 * through runSafely, which reports any exception to analytics and then rethrows it, so a failing
 * step still aborts the upgrade. Tables are created with the if-not-exists flag, and UserBase is
 * migrated to its current columns through MigrationHelper.
 */
package vchat.common.greendao;

import android.content.Context;

import com.kevin.core.utils.LogUtil;

import org.greenrobot.greendao.database.Database;

import vchat.common.CallHistoryDao;
import vchat.common.DaoMaster;
import vchat.common.DayCountDao;
import vchat.common.PayNotificationDao;
import vchat.common.RewardCountDao;
import vchat.common.UserBaseDao;
import vchat.common.VisitorDao;
import vchat.common.analytics.Analytics;

public class MySQLiteOpenHelper extends DaoMaster.OpenHelper {
    public MySQLiteOpenHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * Runnable cannot throw checked exceptions, so only runtime exceptions are logged here and
     * rethrown.
     */
    private void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            Analytics.getInstance().logException(e);
            throw e;
        }
    }


    @Override
    public void onUpgrade(Database db, int oldVersion,
                          int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        LogUtil.debug("jordan_db", "oldversion:" + oldVersion + " newversion:" + newVersion);

        if (oldVersion <= 1) {
            runSafely(() -> VisitorDao.createTable(db, true));
        }

        // For example, oldVersion 2 runs this step and every one after it: UserBase is migrated,
        // DayCount, RewardCount, CallHistory and PayNotification are created, and UserBase is
        // migrated again at the <5 step.
        if (oldVersion < 3) {
            runSafely(() -> MigrationHelper.migrate(db, UserBaseDao.class));
            runSafely(() -> DayCountDao.createTable(db, true));
        }

        if (oldVersion < 4) {
            runSafely(() -> RewardCountDao.createTable(db, true));
        }

        if (oldVersion < 5) {
            runSafely(() -> MigrationHelper.migrate(db, UserBaseDao.class));
        }

        // Versions 5 and 6 reach only this step.
        if (oldVersion < 7) {

            runSafely(() -> CallHistoryDao.createTable(db, true));

            runSafely(() -> PayNotificationDao.createTable(db, true));
        }

    }
}
