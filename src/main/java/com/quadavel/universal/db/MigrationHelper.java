package com.quadavel.universal.db;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Moves the rows of greenDAO tables across a schema upgrade: each table is copied to a temporary
 * table, dropped and created again from its DAO, and the columns that both versions share are
 * copied back. Columns new to the schema get NULL, or 0 / '' where they are NOT NULL; columns the
 * new schema dropped are lost. Table and column names come from the DAOs only.
 */
public class MigrationHelper {

    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Rows are restored only after every table has been dropped and created again.
        List<String> copied = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            // A table that did not exist before is only created; nothing is restored into it.
            boolean exists = tableExists(db, table);
            // A temp table left over from an interrupted run would make the CREATE below fail.
            db.execSQL("DROP TABLE IF EXISTS " + quote(table + TEMP_SUFFIX));
            if (exists) {
                // CREATE ... AS SELECT copies the column names and the rows but no constraints. A
                // TEMPORARY table disappears when the connection closes.
                db.execSQL("CREATE TEMPORARY TABLE " + quote(table + TEMP_SUFFIX) + " AS SELECT * FROM " + quote(table));
                copied.add(table);
            }
            // true means IF EXISTS, so a missing table does not fail the drop.
            callStatic(db, daoClass, "dropTable", true);
            callStatic(db, daoClass, "createTable", false);
        }
        for (String table : copied) {
            restore(db, table);
        }
    }

    private static void restore(Database db, String table) {
        String temp = table + TEMP_SUFFIX;
        Set<String> oldColumns = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(temp) + ")", null)) {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                oldColumns.add(cursor.getString(nameIndex));
            }
        }
        StringBuilder targets = new StringBuilder();
        StringBuilder sources = new StringBuilder();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null)) {
            int nameIndex = cursor.getColumnIndex("name");
            int typeIndex = cursor.getColumnIndex("type");
            int notNullIndex = cursor.getColumnIndex("notnull");
            while (cursor.moveToNext()) {
                String column = cursor.getString(nameIndex);
                String source;
                // A column that both versions share is copied by name, wherever it sits in the
                // table.
                if (oldColumns.contains(column)) {
                    source = quote(column);
                } else if (cursor.getInt(notNullIndex) != 0) {
                    source = "TEXT".equalsIgnoreCase(cursor.getString(typeIndex)) ? "''" : "0";
                } else {
                    // A new nullable column is left out of the insert, so it takes its default
                    // value or NULL.
                    continue;
                }
                if (targets.length() > 0) {
                    targets.append(", ");
                    sources.append(", ");
                }
                targets.append(quote(column));
                sources.append(source);
            }
        }
        // With no columns to fill, the rows are not copied back, but the temp table is still
        // dropped.
        if (targets.length() > 0) {
            db.execSQL("INSERT INTO " + quote(table) + " (" + targets + ") SELECT " + sources + " FROM " + quote(temp));
        }
        db.execSQL("DROP TABLE " + quote(temp));
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table})) {
            // sqlite_master lists only main-schema tables, so temp tables never count here.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    /** Calls the generated static dropTable/createTable(Database, boolean) of a DAO class. */
    private static void callStatic(Database db, Class<?> daoClass, String method, boolean flag) {
        // ifExists for dropTable; ifNotExists (false: the table was just dropped) for createTable.
        try {
            Method m = daoClass.getMethod(method, Database.class, boolean.class);
            // The receiver is null because the generated methods are static.
            m.invoke(null, db, flag);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot call " + daoClass.getName() + "." + method, e);
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }
}
