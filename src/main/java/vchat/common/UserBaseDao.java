/*
 * Maps UserBase entities to rows of the USER_BASE table for greenDAO and back again. Each
 * Property's ordinal, the column order in createTable, the bind position (ordinal plus one) and
 * the cursor offset in readEntity all name the same column. Adding or moving a column therefore
 * means changing all four places together. The key is the primitive userId, stored in a NOT NULL
 * INTEGER PRIMARY KEY column. The five text columns may hold null; the six number columns may not.
 */
package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.user.UserBase;

/**
 * DAO for table "USER_BASE".
 */
public class UserBaseDao extends AbstractDao<UserBase, Long> {

    public static final String TABLENAME = "USER_BASE";

    /**
     * Properties of entity UserBase.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark the primary key, and the ordinals here are the column
         * positions in every row this DAO reads.
         */
        public final static Property UserId = new Property(0, long.class, "userId", true, "USER_ID");
        public final static Property RyId = new Property(1, String.class, "ryId", false, "RY_ID");
        public final static Property GlobalId = new Property(2, String.class, "globalId", false, "GLOBAL_ID");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
        public final static Property RemarkName = new Property(5, String.class, "remarkName", false, "REMARK_NAME");
        /**
         * From here on the columns are primitive numbers declared NOT NULL, so every row supplies
         * them and they are bound without a null check.
         */
        public final static Property Sex = new Property(6, int.class, "sex", false, "SEX");
        public final static Property Level = new Property(7, int.class, "level", false, "LEVEL");
        public final static Property Relation = new Property(8, int.class, "relation", false, "RELATION");
        public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
        public final static Property VideoChargeNum = new Property(10, int.class, "videoChargeNum", false, "VIDEO_CHARGE_NUM");
        public final static Property UpdateTime = new Property(11, long.class, "updateTime", false, "UPDATE_TIME");
    }


    public UserBaseDao(DaoConfig config) {
        super(config);
    }

    public UserBaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space joins the clause to the quoted name: createTable(db, true) runs
        // CREATE TABLE IF NOT EXISTS "USER_BASE" (...), while with false a second call fails
        // because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // As an INTEGER PRIMARY KEY, USER_ID is SQLite's rowid, which is why updateKeyAfterInsert
        // can take the insert's row id as the user id.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_BASE\" (" + //
                "\"USER_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"RY_ID\" TEXT," + // 1: ryId
                "\"GLOBAL_ID\" TEXT," + // 2: globalId
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"NICKNAME\" TEXT," + // 4: nickname
                "\"REMARK_NAME\" TEXT," + // 5: remarkName
                "\"SEX\" INTEGER NOT NULL ," + // 6: sex
                "\"LEVEL\" INTEGER NOT NULL ," + // 7: level
                "\"RELATION\" INTEGER NOT NULL ," + // 8: relation
                "\"TYPE\" INTEGER NOT NULL ," + // 9: type
                "\"VIDEO_CHARGE_NUM\" INTEGER NOT NULL ," + // 10: videoChargeNum
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 11: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an error instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_BASE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserBase entity) {
        // Clearing first matters because null strings below are skipped, not bound; on a reused
        // statement an unbound parameter would otherwise keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();
        // Parameters are 1-based, so ordinal 0 binds at 1 and updateTime, ordinal 11, binds at 12.
        stmt.bindLong(1, entity.getUserId());

        String ryId = entity.getRyId();
        // A null ryId leaves parameter 2 unbound, which stores NULL in the nullable RY_ID column.
        if (ryId != null) {
            stmt.bindString(2, ryId);
        }

        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(3, globalId);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }

        String remarkName = entity.getRemarkName();
        if (remarkName != null) {
            stmt.bindString(6, remarkName);
        }
        // Primitive getters cannot return null, so these six bind unconditionally into their NOT
        // NULL columns.
        stmt.bindLong(7, entity.getSex());
        stmt.bindLong(8, entity.getLevel());
        stmt.bindLong(9, entity.getRelation());
        stmt.bindLong(10, entity.getType());
        stmt.bindLong(11, entity.getVideoChargeNum());
        stmt.bindLong(12, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserBase entity) {
        // Binds exactly as the DatabaseStatement version above, but for a raw SQLiteStatement; the
        // two must stay identical or rows written through one path would differ from rows written
        // through the other.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());

        String ryId = entity.getRyId();
        if (ryId != null) {
            stmt.bindString(2, ryId);
        }

        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(3, globalId);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }

        String remarkName = entity.getRemarkName();
        if (remarkName != null) {
            stmt.bindString(6, remarkName);
        }
        stmt.bindLong(7, entity.getSex());
        stmt.bindLong(8, entity.getLevel());
        stmt.bindLong(9, entity.getRelation());
        stmt.bindLong(10, entity.getType());
        stmt.bindLong(11, entity.getVideoChargeNum());
        stmt.bindLong(12, entity.getUpdateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; the key is always the
        // first of them.
        return cursor.getLong(offset + 0);
    }

    @Override
    public UserBase readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row in constructor argument order; with offset 3, for
        // example, nickname is read from column 7 and updateTime from column 14.
        UserBase entity = new UserBase( //
            cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ryId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // globalId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remarkName
            cursor.getInt(offset + 6), // sex
            cursor.getInt(offset + 7), // level
            cursor.getInt(offset + 8), // relation
            cursor.getInt(offset + 9), // type
            cursor.getInt(offset + 10), // videoChargeNum
            cursor.getLong(offset + 11) // updateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserBase entity, int offset) {
        // Refills an existing entity in place using the same offsets as the constructor path, so
        // both ways of reading give the same values.
        entity.setUserId(cursor.getLong(offset + 0));
        entity.setRyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGlobalId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemarkName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSex(cursor.getInt(offset + 6));
        entity.setLevel(cursor.getInt(offset + 7));
        entity.setRelation(cursor.getInt(offset + 8));
        entity.setType(cursor.getInt(offset + 9));
        entity.setVideoChargeNum(cursor.getInt(offset + 10));
        entity.setUpdateTime(cursor.getLong(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserBase entity, long rowId) {
        // Because USER_ID is the rowid alias, the row id SQLite returns after an insert is the
        // stored user id; writing it back keeps the entity and its row in agreement.
        entity.setUserId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserBase entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserBase entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
