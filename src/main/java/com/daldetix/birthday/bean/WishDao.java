/*
 * Maps Wish objects to rows of the WISH table for greenDAO. createTable and dropTable manage the
 * schema, bindValues writes an entity's fields into a prepared statement by parameter position,
 * and readEntity and readKey rebuild an entity from a cursor row. The column order in Properties,
 * the CREATE TABLE text, the 1-based parameters in bindValues and the 0-based cursor positions in
 * readEntity must all agree, so adding or moving a column means changing all four. The id is the
 * key: it is null before insert and is filled from the new row id afterwards.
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
 * DAO for table "WISH".
 */
public class WishDao extends AbstractDao<Wish, Long> {

    public static final String TABLENAME = "WISH";

    /**
     * Properties of entity Wish.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 are the positions readEntity adds to the cursor offset; the fourth
         * argument marks the primary key, and the last is the column name used in SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property WishTime = new Property(2, String.class, "wishTime", false, "WISH_TIME");
        /**
         * isWish is a primitive boolean, so its column is declared NOT NULL and stored as 0 or 1,
         * while every text column may hold NULL.
         */
        public final static Property IsWish = new Property(3, boolean.class, "isWish", false, "IS_WISH");
        public final static Property CreateTime = new Property(4, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Wish_finish_time = new Property(5, String.class, "wish_finish_time", false, "WISH_FINISH_TIME");
        public final static Property Bg_index = new Property(6, String.class, "bg_index", false, "BG_INDEX");
        public final static Property Writer_name = new Property(7, String.class, "writer_name", false, "WRITER_NAME");
        public final static Property Bg_type = new Property(8, String.class, "bg_type", false, "BG_TYPE");
    }

    public WishDao(DaoConfig config) {
        super(config);
    }

    public WishDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS the statement does nothing on a database that already has the table,
        // instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WISH\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"WISH_TIME\" TEXT," + // 2: wishTime
                "\"IS_WISH\" INTEGER NOT NULL ," + // 3: isWish
                "\"CREATE_TIME\" TEXT," + // 4: createTime
                "\"WISH_FINISH_TIME\" TEXT," + // 5: wish_finish_time
                "\"BG_INDEX\" TEXT," + // 6: bg_index
                "\"WRITER_NAME\" TEXT," + // 7: writer_name
                "\"BG_TYPE\" TEXT);"); // 8: bg_type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WISH\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Wish entity) {
        // A statement can be reused for several entities, so old values are cleared first;
        // otherwise a slot this entity leaves unbound (null id or null text) would keep the
        // previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so it is NULL and SQLite assigns a new row id to
        // the INTEGER PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getContent());
        bindString(stmt, 3, entity.getWishTime());
        // true is written as 1 and false as 0; readEntity reads any nonzero value back as true.
        stmt.bindLong(4, entity.getIsWish() ? 1L : 0L);
        bindString(stmt, 5, entity.getCreateTime());
        bindString(stmt, 6, entity.getWish_finish_time());
        bindString(stmt, 7, entity.getBg_index());
        bindString(stmt, 8, entity.getWriter_name());
        bindString(stmt, 9, entity.getBg_type());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Wish entity) {
        // Wraps the platform statement so both overloads share one binding routine and cannot
        // drift apart.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        // A null value is skipped, so the column gets NULL and reads back as null, not as an empty
        // string.
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the key is always the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Wish readEntity(Cursor cursor, int offset) {
        Wish entity = new Wish();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Wish entity, int offset) {
        // Each nullable column is checked with isNull first, so NULL comes back as null and not as
        // 0 or "".
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWishTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // No null check is needed because IS_WISH is NOT NULL; a stored 1 becomes true.
        entity.setIsWish(cursor.getShort(offset + 3) != 0);
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWish_finish_time(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBg_index(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWriter_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBg_type(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Wish entity, long rowId) {
        // After an insert the entity takes the row id SQLite assigned, for example 7, so later
        // updates and deletes by key find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Wish entity) {
        // A null entity yields a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Wish entity) {
        // An entity that was never inserted has a null id and so reports no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing Wish rows in place.
        return true;
    }
}
