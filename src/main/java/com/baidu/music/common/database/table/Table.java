/*
 * Base type for table classes; every operation here does nothing, and getTableName returns null
 * unless a subclass overrides it.
 */
package com.baidu.music.common.database.table;

public abstract class Table {

    public String getTableName() {
        return null;
    }

    public void create() {

    }

    public void drop() {

    }

    public void upgrade() {

    }

    public void downgrade() {

    }

    public void update() {

    }

    public void delete() {

    }

    public void insert() {

    }

    public void query() {

    }
}
