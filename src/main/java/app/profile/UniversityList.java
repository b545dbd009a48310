/*
 * Parses the universities array under the "data" object of a JSON reply into University objects,
 * keeping the server's order.
 */
package app.profile;

import android.text.Html;

import core.pelviria.utils.FileEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UniversityList extends FileEntry {
    private ArrayList universities;

    public static UniversityList fromJson(JSONObject json) {
        UniversityList i = new UniversityList();
        // The list is created before any checks, so getUniversities returns an empty list rather
        // than null when data or the array is missing.
        i.universities = new ArrayList<>();

        JSONObject data = json.optJSONObject("data");

        if (data != null && data.has("universities")) {
            JSONArray array = data.optJSONArray("universities");
            if (array != null) {
                for (int index = 0; index < array.length(); index++) {
                    University u = new University();
                    JSONObject j = array.optJSONObject(index);

                    // A missing id or countryId defaults to -1.
                    u.setId(j.optInt("id", -1));
                    // Html.fromHtml turns the markup and entities in the name into plain text, so
                    // names reach the UI without HTML.
                    u.setName(Html.fromHtml(j.optString("name", ""), Html.FROM_HTML_MODE_LEGACY).toString());
                    u.setCountryId(j.optInt("countryId", -1));
                    i.universities.add(u);
                }
            }
        }
        return i;
    }

    public ArrayList getUniversities() {
        return universities;
    }

}
