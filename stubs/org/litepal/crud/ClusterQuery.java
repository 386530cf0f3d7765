package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LitePal's ClusterQuery: a where clause with its arguments and an order, run by find.
 */
public class ClusterQuery {
    String[] where;
    String order;

    /**
     * Unlike LitePal's ClusterQuery, this one has no chained order, select, limit or offset calls.
     */
    public <T> List<T> find(Class<T> modelClass) {
        String selection = where == null ? null : where[0];
        String[] args = null;
        if (where != null && where.length > 1) {
            args = new String[where.length - 1];
            System.arraycopy(where, 1, args, 0, args.length);
        }
        Cursor cursor = DataSupport.db(modelClass).query(DataSupport.table(modelClass), null,
                selection, args, null, null, order);
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                list.add(DataSupport.read(modelClass, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
