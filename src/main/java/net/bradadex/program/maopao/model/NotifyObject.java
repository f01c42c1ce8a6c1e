/*
 * Holds one notification parsed from a JSON object and keeps its read state in a private status
 * code.
 */
package net.bradadex.program.maopao.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyObject {
    public String content = "";
    public long created_at;
    public int id;
    public int owner_id;
    public int target_id;
    public String target_type = "";
    public int type;
    private int status;

    public NotifyObject(JSONObject json) throws JSONException {
        content = json.optString("content");
        created_at = json.optLong("created_at");
        id = json.optInt("id");
        owner_id = json.optInt("owner_id");
        // A status of 0 counts as unread, and setRead writes 1. A missing status parses as 0, so
        // the notification starts as unread.
        status = json.optInt("status");
        target_id = json.optInt("target_id");
        target_type = json.optString("target_type");
        type = json.optInt("type");
    }

    public boolean isUnRead() {
        return status == 0;
    }

    public void setRead() {
        status = 1;
    }

}
