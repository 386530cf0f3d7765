/*
 * Maps KRBean objects to the KRBEAN table of id, wish id and finished flag. It creates and drops
 * the table, binds statements, reads cursor rows and writes the id back after an insert. Column
 * positions must agree across Properties, createTable, bindValues and readEntity.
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
 * DAO for table "KRBEAN".
 */
public class KRBeanDao extends AbstractDao<KRBean, Long> {

    public static final String TABLENAME = "KRBEAN";

    /**
     * Properties of entity KRBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Wishid = new Property(1, Long.class, "wishid", false, "WISHID");
        /**
         * A boolean property kept in an INTEGER column as 1 or 0.
         */
        public final static Property IsFinsh = new Property(2, boolean.class, "isFinsh", false, "IS_FINSH");
    }

    public KRBeanDao(DaoConfig config) {
        super(config);
    }

    public KRBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // WISHID is a plain nullable INTEGER with no foreign-key constraint; the link to a wish
        // exists only as the stored value.
        db.execSQL("CREATE TABLE " + constraint + "\"KRBEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"WISHID\" INTEGER," + // 1: wishid
                "\"IS_FINSH\" INTEGER NOT NULL );"); // 2: isFinsh
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KRBEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KRBean entity) {
        // Clearing stops a null id or wishid from keeping the previous row's binding.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long wishid = entity.getWishid();
        if (wishid != null) {
            stmt.bindLong(2, wishid);
        }
        // true binds 1 and false binds 0, which the read below turns back.
        stmt.bindLong(3, entity.getIsFinsh() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, KRBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public KRBean readEntity(Cursor cursor, int offset) {
        // Unlike DingZhiDao, it builds with the empty constructor and fills the object through the
        // three-argument readEntity.
        KRBean entity = new KRBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, KRBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWishid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // Any nonzero stored value reads as finished.
        entity.setIsFinsh(cursor.getShort(offset + 2) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(KRBean entity, long rowId) {
        // The inserted object takes its row id, so later updates target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(KRBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(KRBean entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
