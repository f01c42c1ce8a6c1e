package com.echo.workout.model;

/**
 * 七牛上传凭证: the upload token and the base url of uploaded files.
 */
public class QiniuInfo {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String token;
        private String base_url;

        public String getToken() {
            return token;
        }

        public String getBase_url() {
            return base_url;
        }
    }
}
