/*
 * Maps DayCount entities onto DAY_COUNT for greenDAO; the table holds only the _id key column.
 * DaoMaster calls createTable and dropTable. On inserts the bind methods fill statements from an
 * entity, and on queries the read methods turn cursor rows back into entities.
 * updateKeyAfterInsert then copies the new row id into the entity.
 */
package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.user.DayCount;

/**
 * DAO for table "DAY_COUNT".
 */
public class DayCountDao extends AbstractDao<DayCount, Long> {

    public static final String TABLENAME = "DAY_COUNT";

    /**
     * Properties of entity DayCount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 ties this property to cursor column offset + 0 and to statement parameter 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public DayCountDao(DaoConfig config) {
        super(config);
    }

    public DayCountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id the rowid. With no AUTOINCREMENT, SQLite may reuse the
        // number of a deleted highest row.
        db.execSQL("CREATE TABLE " + constraint + "\"DAY_COUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAY_COUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DayCount entity) {
        // Without clearing, a statement reused for the next insert would keep the last id. A null
        // id stays NULL, and SQLite assigns the rowid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DayCount entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DayCount readEntity(Cursor cursor, int offset) {
        DayCount entity = new DayCount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DayCount entity, int offset) {
        // Refreshes an existing entity in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(DayCount entity, long rowId) {
        // Example: after an insert stored as row 7, entity.getId() returns 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DayCount entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DayCount entity) {
        // Dereferences entity, so it needs a non-null argument, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
