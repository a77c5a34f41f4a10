package vchat.common.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Rebuilds tables to the current schema and keeps the rows: the columns present in both the
 * old and the new table are copied back; a NOT NULL column without a default gets 0 ('' for
 * text) where the old table has no value.
 */
public final class MigrationHelper {

    private MigrationHelper() {
    }

    /**
     * Tables are migrated one after another in the order passed; passing no classes does nothing.
     */
    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            migrate(db, daoClass);
        }
    }

    private static void migrate(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        String table = new DaoConfig(db, daoClass).tablename;
        // A missing table has no rows to keep, so it is only created.
        if (!tableExists(db, table)) {
            createTable(db, daoClass);
            return;
        }
        String temp = table + "_TEMP";
        // Drops any leftover temporary table of that name so the CREATE below does not fail.
        db.execSQL("DROP TABLE IF EXISTS " + quote(temp));
        // The copy keeps the column names and data, which the rebuilt table reads back after the
        // original is dropped.
        db.execSQL("CREATE TEMPORARY TABLE " + quote(temp) + " AS SELECT * FROM " + quote(table));
        db.execSQL("DROP TABLE " + quote(table));
        createTable(db, daoClass);

        // The loop walks the new table's columns, so columns that exist only in the old table are
        // left behind.
        Map<String, Column> oldColumns = columns(db, temp);
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Column column : columns(db, table).values()) {
            // For example, a TEXT column falls back to '', while an INTEGER column or one with no
            // declared type falls back to 0.
            String fallback = column.type.toUpperCase(Locale.ROOT).contains("TEXT") ? "''" : "0";
            // Only a NOT NULL column without a default would make the insert fail on a missing
            // value, so only those columns get a fallback.
            boolean needsValue = column.notNull && column.defaultValue == null;
            String value;
            // A shared required column AGE becomes IFNULL("AGE", 0). A new required column gets
            // the bare fallback. A new nullable column is skipped and takes NULL or its default.
            if (oldColumns.containsKey(column.name)) {
                value = needsValue
                        ? "IFNULL(" + quote(column.name) + ", " + fallback + ")"
                        : quote(column.name);
            } else if (needsValue) {
                value = fallback;
            } else {
                continue;
            }
            if (names.length() > 0) {
                names.append(',');
                values.append(',');
            }
            names.append(quote(column.name));
            values.append(value);
        }
        // With no column to fill, nothing is inserted and the old rows go away with the temporary
        // table.
        if (names.length() > 0) {
            db.execSQL("INSERT INTO " + quote(table) + " (" + names + ") SELECT " + values
                    + " FROM " + quote(temp));
        }
        db.execSQL("DROP TABLE " + quote(temp));
    }

    private static void createTable(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        try {
            daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, true);
        } catch (InvocationTargetException e) {
            // Unwraps the error thrown inside createTable, such as an SQL failure, so it becomes
            // the cause instead of the reflection wrapper.
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table})) {
            // COUNT(*) returns one row; a value above zero means the table exists.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    private static Map<String, Column> columns(Database db, String table) {
        Map<String, Column> columns = new LinkedHashMap<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null)) {
            int name = cursor.getColumnIndexOrThrow("name");
            int type = cursor.getColumnIndexOrThrow("type");
            int notNull = cursor.getColumnIndexOrThrow("notnull");
            // dflt_value is null when a column declares no default, which is how the migration
            // finds columns needing a fallback.
            int defaultValue = cursor.getColumnIndexOrThrow("dflt_value");
            while (cursor.moveToNext()) {
                Column column = new Column(cursor.getString(name), cursor.getString(type),
                        cursor.getInt(notNull) != 0, cursor.getString(defaultValue));
                columns.put(column.name, column);
            }
        }
        return columns;
    }

    private static String quote(String name) {
        // Doubles any inner quote so every name is a valid identifier; for example, a"b becomes
        // "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static final class Column {
        final String name;
        final String type;
        final boolean notNull;
        final String defaultValue;

        Column(String name, String type, boolean notNull, String defaultValue) {
            this.name = name;
            // A column declared without a type gives a null here; the empty string keeps the TEXT
            // check safe and leads to the 0 fallback.
            this.type = type == null ? "" : type;
            this.notNull = notNull;
            this.defaultValue = defaultValue;
        }
    }
}
