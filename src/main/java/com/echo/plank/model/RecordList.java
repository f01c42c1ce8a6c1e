package com.echo.plank.model;

import java.util.List;

/**
 * The server's reply with records, such as today's top challenges. code 0 means success.
 */
public class RecordList {
    private int code;
    private List<Record> recordList;

    public int getCode() {
        return code;
    }

    public List<Record> getRecordList() {
        return recordList;
    }
}
