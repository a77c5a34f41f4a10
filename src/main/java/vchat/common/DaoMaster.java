/*
 * Sets up the schema-version-7 database for the seven DAOs. Static helpers create or drop every
 * table. The constructor registers each DAO class so that its DaoConfig lands in daoConfigMap, and
 * newSession builds a DaoSession from that map. OpenHelper opens the database file at
 * SCHEMA_VERSION and creates all tables when the file is new.
 */
package vchat.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 7): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to both the master and OpenHelper. Android's SQLite open helper compares it with the
     * version stored in the file to decide between create and upgrade.
     */
    public static final int SCHEMA_VERSION = 7;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CallHistoryDao.createTable(db, ifNotExists);
        ContactBaseDao.createTable(db, ifNotExists);
        DayCountDao.createTable(db, ifNotExists);
        PayNotificationDao.createTable(db, ifNotExists);
        RewardCountDao.createTable(db, ifNotExists);
        UserBaseDao.createTable(db, ifNotExists);
        VisitorDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CallHistoryDao.dropTable(db, ifExists);
        ContactBaseDao.dropTable(db, ifExists);
        DayCountDao.dropTable(db, ifExists);
        PayNotificationDao.dropTable(db, ifExists);
        RewardCountDao.dropTable(db, ifExists);
        UserBaseDao.dropTable(db, ifExists);
        VisitorDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds the DaoConfig that DaoSession looks up by class. A DAO left out
        // here would make that lookup return null and fail in the DaoSession constructor.
        registerDaoClass(CallHistoryDao.class);
        registerDaoClass(ContactBaseDao.class);
        registerDaoClass(DayCountDao.class);
        registerDaoClass(PayNotificationDao.class);
        registerDaoClass(RewardCountDao.class);
        registerDaoClass(UserBaseDao.class);
        registerDaoClass(VisitorDao.class);
    }

    public DaoSession newSession() {
        // The default Session scope caches entities by key for the life of the session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate only runs for a new, empty file.
            createAllTables(db, false);
        }
    }

}
