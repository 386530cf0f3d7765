/*
 * Maps DingZhi objects to the DING_ZHI table. It creates and drops the table, binds an entity's
 * fields to insert and update statements, builds entities from cursor rows, and writes the
 * generated row id back after an insert. Column positions come from the order in Properties, the
 * CREATE statement, bindValues and readEntity, and all four must agree.
 */
package com.daldetix.birthday.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DING_ZHI".
 */
public class DingZhiDao extends AbstractDao<DingZhi, Long> {

    public static final String TABLENAME = "DING_ZHI";

    /**
     * Properties of entity DingZhi.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's 0-based position, used as the cursor offset; "_id" is
         * the key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Description = new Property(1, String.class, "description", false, "DESCRIPTION");
        public final static Property Times = new Property(2, int.class, "times", false, "TIMES");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
    }

    public DingZhiDao(DaoConfig config) {
        super(config);
    }

    public DingZhiDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so new ids only grow.
        db.execSQL("CREATE TABLE " + constraint + "\"DING_ZHI\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DESCRIPTION\" TEXT," + // 1: description
                "\"TIMES\" INTEGER NOT NULL ," + // 2: times
                "\"TYPE\" INTEGER NOT NULL );"); // 3: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DING_ZHI\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DingZhi entity) {
        // Clearing matters because statements are reused: a null id or description must bind as
        // NULL and not keep the last row's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, so property 0 binds at 1; an unbound id lets
            // SQLite assign one.
            stmt.bindLong(1, id);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(2, description);
        }
        stmt.bindLong(3, entity.getTimes());
        stmt.bindLong(4, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DingZhi entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row; it is nonzero when other columns
        // come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DingZhi readEntity(Cursor cursor, int offset) {
        return new DingZhi(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // description
                cursor.getInt(offset + 2), // times
                cursor.getInt(offset + 3) // type
        );
    }

    @Override
    public void readEntity(Cursor cursor, DingZhi entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDescription(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimes(cursor.getInt(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(DingZhi entity, long rowId) {
        // Gives the freshly inserted object its id, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DingZhi entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DingZhi entity) {
        // A null id marks an entity that has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
