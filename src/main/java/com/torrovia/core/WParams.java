/*
 * Read-only accessor over a bridge payload held as a JSONObject and built from either a JSONObject
 * or a HashMap. Each getter returns its default when there is no data, the key is absent, or
 * org.json cannot convert the value; conversion errors are printed instead of thrown. Any other
 * payload type leaves data null, so every lookup returns its default.
 */
package com.torrovia.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WParams {
    private JSONObject data;

    /**
     * A HashMap is converted into a new JSONObject, while a JSONObject is kept as the same
     * reference, so later changes to it show up in reads.
     */
    public WParams(Object data) {
        if (data instanceof JSONObject) {
            this.data = (JSONObject)data;
        } else if (data instanceof HashMap) {
            this.data = new JSONObject((Map)data);
        }
    }

    public boolean getBoolean(String key) {
        // Defaults to false. org.json converts the string "true" to true, but "yes" throws and
        // falls back to the default.
        return this.getBoolean(key,false);
    }

    public boolean getBoolean(String key,boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if (this.data != null) {
                if (this.data.has(key)) {
                    value = this.data.getBoolean(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public String getString(String key) {
        return this.getString(key,"");
    }

    public String getString(String key,String defaultValue) {
        String value = defaultValue;
        try {
            if (this.data != null) {
                if (this.data.has(key)) {
                    value = this.data.getString(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public int getInt(String key) {
        return this.getInt(key,0);
    }

    public int getInt(String key,int defaultValue) {
        int value = defaultValue;
        try {
            if (this.data != null) {
                if (this.data.has(key)) {
                    // org.json coerces numbers and numeric strings, so 3.9 gives 3 and "7" gives
                    // 7. A non-numeric string falls back to the default.
                    value = this.data.getInt(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public double getDouble(String key) {
        return this.getDouble(key,0);
    }

    public double getDouble(String key,double defaultValue) {
        double value = defaultValue;
        try {
            if (this.data != null) {
                if (this.data.has(key)) {
                    value = this.data.getDouble(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * There is only a two-argument form for long, so callers must always supply a default.
     */
    public long getLong(String key, long defaultValue) {
        long value = defaultValue;
        try {
            if (this.data != null) {
                if (this.data.has(key)) {
                    value = this.data.getLong(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public JSONArray getJSONArray(String key){
        // Defaults to null, and a key holding a value that is not an array also gives null.
        return this.getJSONArray(key,null);
    }

    public JSONArray getJSONArray(String key,JSONArray defaultValue){
        JSONArray value = defaultValue;
        try {
            if (this.data != null) {
                if (this.data.has(key)) {
                    value = this.data.getJSONArray(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public JSONObject getJSONObject(String key){
        return this.getJSONObject(key,null);
    }

    public JSONObject getJSONObject(String key,JSONObject defaultValue) {
        JSONObject value = defaultValue;
        try {
            if (this.data != null) {
                if (this.data.has(key)) {
                    value = this.data.getJSONObject(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public Object get(String key) {
        return this.get(key,null);
    }

    /**
     * Returns the raw stored value. For an explicit JSON null this can be JSONObject.NULL, because
     * has() is true for such keys.
     */
    public Object get(String key,Object defaultValue) {
        Object value = defaultValue;
        try {
            if (this.data != null) {
                if (this.data.has(key)) {
                    value = this.data.get(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        // Falls back to Object.toString when the constructor accepted no data.
        return data != null ? data.toString() : super.toString();
    }
}
