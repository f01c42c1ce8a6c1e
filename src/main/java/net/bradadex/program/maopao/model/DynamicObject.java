package net.bradadex.program.maopao.model;

import org.json.JSONObject;

import java.io.Serializable;

public class DynamicObject {

    /**
     * The author of a maopao or a comment, as the server nests it in them.
     */
    public static class Owner implements Serializable {
        public int id;
        public String global_key = "";
        public String name = "";
        public String avatar = "";

        public Owner() {
        }

        public Owner(JSONObject json) {
            id = json.optInt("id");
            global_key = json.optString("global_key");
            name = json.optString("name");
            avatar = json.optString("avatar");
        }
    }
}
