/*
 * Stand-in for LitePal's org.litepal.crud.ClusterQuery (LitePal is not served here): the query that
 * DataSupport.where/order start; find runs it on the model class's table.
 */
package org.litepal.crud;

import org.litepal.LitePal;

import java.util.List;

public class ClusterQuery {

    String[] conditions;
    String orderBy;

    public <T> List<T> find(Class<T> modelClass) {
        String table = DataSupport.table(modelClass);
        return DataSupport.read(LitePal.getDatabase().query(table, null, DataSupport.whereClause(conditions),
                DataSupport.whereArgs(conditions), null, null, orderBy), modelClass);
    }
}
