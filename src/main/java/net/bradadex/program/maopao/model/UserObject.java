/*
 * Holds a user's profile. The JSON constructor uses opt getters, so missing keys give id 0 and
 * empty strings, and the no-argument constructor keeps every string "".
 */
package net.bradadex.program.maopao.model;

import org.json.JSONObject;

import java.io.Serializable;

public class UserObject implements Serializable {
    public int id;
    public String global_key = "";
    public String name = "";
    public String avatar = "";
    public String slogan = "";

    public UserObject() {
    }

    public UserObject(JSONObject json) {
        id = json.optInt("id");
        global_key = json.optString("global_key");
        name = json.optString("name");
        avatar = json.optString("avatar");
        slogan = json.optString("slogan");
    }
}
