package com.echo.plank.model;

import java.util.List;

/**
 * Rows of one local table (train, challenge, t_train or t_challenge) on their way to or from the
 * server. In a reply, code 0 means success and 1000 means not signed in.
 */
public class SyncRecordList {
    private int code;
    private String table;
    private List<Record> records;

    public SyncRecordList(String table, List<Record> records) {
        this.table = table;
        this.records = records;
    }

    public int getCode() {
        return code;
    }

    public String getTable() {
        return table;
    }

    public List<Record> getRecords() {
        return records;
    }
}
