/*
 * Wraps a curriculum info reply as a FileEntry holding its certificates. fromJson reads the status
 * first, then builds one CertificateInfo per element of data.certificates, in reply order.
 */
package app.curriculum;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

/**
 * The curriculum's info: the reply's status and message, and data.certificates[].
 */
public class CurriculumInfo extends FileEntry {

    private ArrayList<CertificateInfo> certificates = new ArrayList<>();

    /**
     * Null input gives null.
     */
    public static CurriculumInfo fromJson(JSONObject json) {
        if (json == null)
            return null;
        CurriculumInfo model = new CurriculumInfo();
        try {
            model.readStatus(json);
            JSONObject data = json.optJSONObject("data");
            // A missing data object or certificates array leaves the list empty instead of
            // failing, because the loop checks for null on every pass.
            JSONArray certificates = data == null ? null : data.optJSONArray("certificates");
            for (int i = 0; certificates != null && i < certificates.length(); i++) {
                // getJSONObject throws when an element is not an object, and the catch then drops
                // the whole model, so one bad entry gives null rather than a partial list.
                model.certificates.add(CertificateInfo.fromJson(certificates.getJSONObject(i)));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return model;
    }

    public ArrayList<CertificateInfo> getCertificates() {
        // Returns the model's own list, so changes a caller makes to it show in this model.
        return certificates;
    }
}
