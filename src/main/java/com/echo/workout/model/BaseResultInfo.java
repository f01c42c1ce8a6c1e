package com.echo.workout.model;

/**
 * Plain API reply: code 0 means success, otherwise msg says why.
 */
public class BaseResultInfo {

    private int code;
    private String msg;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
