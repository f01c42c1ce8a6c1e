/*
 * Builds one MaopaoObject from a feed JSON object. Scalar fields use opt getters, so a missing key
 * leaves 0 or an empty string instead of failing. The nested owner becomes a DynamicObject.Owner,
 * and each entry of comment_list becomes a BaseComment. Only the getJSONObject calls can throw
 * JSONException, and that aborts the whole constructor.
 */
package net.bradadex.program.maopao.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class Maopao {

    /**
     * One maopao of the feed: its text, an optional image URL and place, and its comments when
     * the server sends them (the detail does, the feed does not).
     */
    public static class MaopaoObject implements Serializable {
        public int id;
        public String content = "";
        public String image = "";
        public String location = "";
        public String coord = "";
        public long created_at;
        public int owner_id;
        public int comments;
        public DynamicObject.Owner owner = new DynamicObject.Owner();
        public ArrayList<BaseComment> comment_list = new ArrayList<>();

        public MaopaoObject(JSONObject json) throws JSONException {
            id = json.optInt("id");
            content = json.optString("content");
            image = json.optString("image");
            location = json.optString("location");
            coord = json.optString("coord");
            created_at = json.optLong("created_at");
            owner_id = json.optInt("owner_id");
            comments = json.optInt("comments");
            // Without an "owner" key the field keeps its empty default Owner, so the field is
            // never null. A present "owner" that is not an object makes getJSONObject throw.
            if (json.has("owner")) {
                owner = new DynamicObject.Owner(json.getJSONObject("owner"));
            }
            // optJSONArray gives null when the key is missing or not an array, which leaves the
            // empty list. Any element that is not an object makes getJSONObject throw.
            JSONArray list = json.optJSONArray("comment_list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    comment_list.add(new BaseComment(list.getJSONObject(i)));
                }
            }
        }
    }
}
