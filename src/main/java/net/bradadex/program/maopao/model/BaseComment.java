/*
 * Holds one comment parsed from a JSON object, together with its owner record, and tells whether
 * it is unset or belongs to the current user.
 */
package net.bradadex.program.maopao.model;

import java.io.Serializable;

import net.bradadex.program.app.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseComment implements Serializable {
    public int id;
    public String content = "";
    public long created_at;
    public DynamicObject.Owner owner = new DynamicObject.Owner();
    public int owner_id;

    public BaseComment() {
    }

    public BaseComment(JSONObject json) throws JSONException {
        content = json.optString("content");
        created_at = json.optLong("created_at");
        id = json.optInt("id");
        // A missing or malformed owner leaves the default empty Owner in place.
        if (json.has("owner")) {
            try {
                owner = new DynamicObject.Owner(json.getJSONObject("owner"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        owner_id = json.optInt("owner_id");
    }

    public boolean isEmpty() {
        // optInt yields 0 for a missing id, so 0 marks a comment that was never filled.
        return id == 0;
    }

    public boolean isMy() {
        return MyApp.sUserObject.id == owner_id;
    }
}
