/*
 * Parses the custom-fields response into a list held on a FileEntry subtype. The list under
 * _embedded.customFields is parsed by CustomFieldParser, and the repository posts the result to
 * its observers.
 */
package coaching2;

import fields.CustomFieldParser;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import java.util.ArrayList;

import org.json.JSONObject;

public class CustomFieldsResult extends FileEntry {

    private ArrayList customFields;

    public static CustomFieldsResult fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        CustomFieldsResult customFieldsResult = new CustomFieldsResult();
        // Enabled false marks a finished result, as opposed to the enabled placeholder the
        // repository posts before the request.
        customFieldsResult.setEnabled(false);
        JSONObject embedded = jsonObject.optJSONObject("_embedded");
        // Without _embedded the result is returned with customFields left null, not an empty list.
        if (embedded != null) {
            try {
                ArrayList customFields = CustomFieldParser.listFromJson(embedded.getString("customFields"));
                customFieldsResult.setCustomFields(customFields);
            } catch (Exception e) {
                AppUtils.logException(e);
                // A missing customFields key makes getString throw, so the whole result becomes
                // null and the repository posts null.
                return null;
            }
        }
        return customFieldsResult;
    }

    public ArrayList getCustomFields() {
        return customFields;
    }

    public void setCustomFields(ArrayList customFields) {
        this.customFields = customFields;
    }
}
