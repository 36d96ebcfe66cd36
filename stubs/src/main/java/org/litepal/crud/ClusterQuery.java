// Stand-in for LitePal 1.x's org.litepal.crud.ClusterQuery (library org.litepal.android:core, not
// served by any registry): the fluent query that DataSupport.where(...) and order(...) start, run
// as one SELECT on the model's table through DataSupport.
package org.litepal.crud;

import java.util.List;

/**
 * Collects the conditions and order of a query; find runs it.
 */
public class ClusterQuery {
    private String[] conditions;
    private String orderBy;

    /**
     * LitePal's ClusterQuery also has select, limit, offset and count; this one does not.
     */
    ClusterQuery() {
    }

    /** LitePal's conditions form: the SQL condition first, then its "?" arguments. */
    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** The SQL order, e.g. "time desc". */
    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    /** The matching rows as model objects; an empty list when none match. */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, orderBy, null);
    }

    /** The first matching row, or null when none match. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = DataSupport.query(modelClass, conditions, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
