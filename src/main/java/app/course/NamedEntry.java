/*
 * Builds id and name pairs from JSON objects and arrays. fromJson fills one entry, using defaults
 * for absent keys, and listFromJson maps each element of an array through it.
 */
package app.course;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.pelviria.utils.AppUtils;

public class NamedEntry implements Serializable {
    private long id;
    private String name;

    /**
     * A missing id becomes -1 and a missing name the empty string; a null object makes optLong
     * throw, which is caught and turned into a null return.
     */
    public static NamedEntry fromJson(JSONObject object) {
        NamedEntry entry = new NamedEntry();

        try {
            entry.setId(object.optLong("id", -1));
            entry.setName(object.optString("name", ""));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return entry;
    }

    /**
     * A null array gives an empty list, while any element that is not a JSON object makes the
     * whole call return null instead of a partial list.
     */
    public static ArrayList listFromJson(JSONArray jsonArray) {
        ArrayList arrayList =new ArrayList();
        if (jsonArray!=null) {

            try {
                for (int i=0;i<jsonArray.length();i++){
                    arrayList.add(fromJson(jsonArray.getJSONObject(i)));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }
        return arrayList;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
