/*
 * Maps Visitor entities to the VISITOR table, with userId as a nullable Long key and the access
 * time and read flag as NOT NULL integers. Because the key may be null, an insert can leave it to
 * SQLite, and the new row id is then written back into the entity. Entities read or inserted
 * through a DAO built with a session are also handed that session.
 */
package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.user.Visitor;

/**
 * DAO for table "VISITOR".
 */
public class VisitorDao extends AbstractDao<Visitor, Long> {

    public static final String TABLENAME = "VISITOR";

    /**
     * Properties of entity Visitor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Long rather than long, because null means the entity has no key yet, which hasKey
         * reports as false.
         */
        public final static Property UserId = new Property(0, Long.class, "userId", true, "USER_ID");
        public final static Property AccessTime = new Property(1, int.class, "accessTime", false, "ACCESS_TIME");
        public final static Property IsRead = new Property(2, int.class, "isRead", false, "IS_READ");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null on.
     */
    private DaoSession daoSession;


    public VisitorDao(DaoConfig config) {
        super(config);
    }

    public VisitorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USER_ID has no NOT NULL here, so an insert that binds no key lets SQLite choose the
        // rowid, as it does for any INTEGER PRIMARY KEY column.
        db.execSQL("CREATE TABLE " + constraint + "\"VISITOR\" (" + //
                "\"USER_ID\" INTEGER PRIMARY KEY ," + // 0: userId
                "\"ACCESS_TIME\" INTEGER NOT NULL ," + // 1: accessTime
                "\"IS_READ\" INTEGER NOT NULL );"); // 2: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VISITOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Visitor entity) {
        stmt.clearBindings();

        Long userId = entity.getUserId();
        // A null userId leaves parameter 1 unbound, so after clearBindings it is NULL and SQLite
        // assigns the next row id.
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
        stmt.bindLong(2, entity.getAccessTime());
        stmt.bindLong(3, entity.getIsRead());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Visitor entity) {
        stmt.clearBindings();

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
        stmt.bindLong(2, entity.getAccessTime());
        stmt.bindLong(3, entity.getIsRead());
    }

    @Override
    protected final void attachEntity(Visitor entity) {
        // The base class attaches first; the entity then gets the session stored by the
        // two-argument constructor.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL key column rather than the 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Visitor readEntity(Cursor cursor, int offset) {
        Visitor entity = new Visitor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.getInt(offset + 1), // accessTime
            cursor.getInt(offset + 2) // isRead
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Visitor entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccessTime(cursor.getInt(offset + 1));
        entity.setIsRead(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(Visitor entity, long rowId) {
        // Writes the row id SQLite assigned back into userId; for example, a Visitor inserted with
        // a null userId into an empty table gets 1.
        entity.setUserId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Visitor entity) {
        if (entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Visitor entity) {
        // True only once userId is set, either by the caller or by updateKeyAfterInsert.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
