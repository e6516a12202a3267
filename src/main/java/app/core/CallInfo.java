/*
 * Holds one call record's name, clid, apid, pacemaker flag and timestamp as plain fields with
 * accessors. toJson turns a record into a JSONObject under keys of the same names.
 */
package app.core;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallInfo implements Serializable  {
    String name, clid, apid;
    boolean pacemaker;
    /**
     * Stays 0 until setTimestamp is called, so a record that never had it set serializes with
     * timestamp 0.
     */
    long timestamp = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClid() {
        return clid;
    }

    public void setClid(String clid) {
        this.clid = clid;
    }

    public String getApid() {
        return apid;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setPacemaker(boolean pm) {
        this.pacemaker = pm;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns null for a null record. Otherwise each put has its own try block, so a failure on
     * one key still lets the later keys be written. With org.json, putting a null value removes
     * the key, so a null name, clid or apid is left out of the result.
     */
    public static JSONObject toJson(CallInfo data) {
        if( data == null) {
            return null;
        }

        JSONObject js = new JSONObject();
        try {
            js.put("name", data.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            js.put("clid", data.getClid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            js.put("apid", data.getApid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // pacemaker has no getter, so the field is read directly.
            js.put("pacemaker", data.pacemaker);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            js.put("timestamp", data.getTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }


}
