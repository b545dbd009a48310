/*
 * Turns a JSON response string into a BrandSelection. It reads the nested "brands" object for the
 * active flag, the selected brand id and a "data" array, and converts each element of that array
 * into a Brand through Brand.fromJson. If parse fails at any point, it logs the error and returns
 * null rather than a partly filled object.
 */
package app.stream;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.pelviria.utils.AppUtils;

public class BrandSelection implements Serializable {

    private int active;
    /**
     * After parse this holds Brand objects, but the raw type leaves the contents unchecked when
     * setData is called directly.
     */
    private ArrayList data;
    private long selected;

    BrandSelection () {
    }

    public static BrandSelection parse (String respString) {
        BrandSelection brandSelection = new BrandSelection();
        try {
            // A missing "brands" key throws here, so parse returns null. For example,
            // {"brands":{"active":1,"selected":7,"data":[{"id":7,"title":"X"}]}} gives active 1,
            // selected 7 and one Brand.
            JSONObject resp = (new JSONObject(respString)).getJSONObject("brands");
            // Absent "active" or "selected" values default to 0 instead of failing.
            brandSelection.setActive(resp.optInt("active",0));
            brandSelection.setSelected(resp.optLong("selected", 0));

            JSONArray data = resp.getJSONArray("data");
            ArrayList brandList = new ArrayList();
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    Brand brand = Brand.fromJson(item);
                    brandList.add(brand);
                }
            }
            // The list is attached only after every item has parsed, so a bad element ends in the
            // catch and never in a half-built list.
            brandSelection.setData(brandList);

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return brandSelection;
    }

    public int getActive() {
        return active;
    }

    public ArrayList getData() {
        return data;
    }

    public long getSelected() {
        return selected;
    }

    public void setActive(int aActive) {
        active = aActive;
    }

    public void setData(ArrayList aData) {
        data = aData;
    }

    public void setSelected(long aSelected) {
        selected = aSelected;
    }
}
