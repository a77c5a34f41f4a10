/*
 * Maps ContactBase entities onto the CONTACT_BASE table for greenDAO. Each entity holds an id, an
 * optional global id and a user id, and GLOBAL_ID is indexed. Statement bindings use the 1-based
 * parameters 1 to 3, and cursor reads use columns offset + 0 to offset + 2, both in the order of
 * the Properties ordinals. updateKeyAfterInsert copies SQLite's new row id into the entity after
 * an insert.
 */
package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.user.ContactBase;

/**
 * DAO for table "CONTACT_BASE".
 */
public class ContactBaseDao extends AbstractDao<ContactBase, Long> {

    public static final String TABLENAME = "CONTACT_BASE";

    /**
     * Properties of entity ContactBase.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GlobalId = new Property(1, String.class, "globalId", false, "GLOBAL_ID");
        /**
         * A primitive long, because USER_ID is NOT NULL and has no null state.
         */
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
    }


    public ContactBaseDao(DaoConfig config) {
        super(config);
    }

    public ContactBaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_BASE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GLOBAL_ID\" TEXT," + // 1: globalId
                "\"USER_ID\" INTEGER NOT NULL );"); // 2: userId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTACT_BASE_GLOBAL_ID ON \"CONTACT_BASE\"" +
                " (\"GLOBAL_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_BASE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactBase entity) {
        // Clearing first makes a null id or globalId bind as NULL instead of the previous entity's
        // value. A null id lets SQLite assign one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(2, globalId);
        }
        // Always bound, to match the NOT NULL column.
        stmt.bindLong(3, entity.getUserId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactBase entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(2, globalId);
        }
        stmt.bindLong(3, entity.getUserId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContactBase readEntity(Cursor cursor, int offset) {
        // Example: at offset 3 in a wider query, id, globalId and userId come from columns 3, 4
        // and 5.
        ContactBase entity = new ContactBase( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // globalId
            cursor.getLong(offset + 2) // userId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactBase entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGlobalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(ContactBase entity, long rowId) {
        // The row id SQLite assigned becomes the entity's id, so a later update or delete finds
        // the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContactBase entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactBase entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
