/*
 * Turns a list response into a page of supplemental items. FileEntry's id and name hold the
 * response status and message, and a flag records whether more items are available.
 */
package app.curriculum;

import java.util.ArrayList;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;
import supplemental.SupplementalItem;

import org.json.JSONObject;

public class CurriculumListResponse extends FileEntry {

    private boolean more;
    private ArrayList<SupplementalItem> items;

    public static CurriculumListResponse fromJson(JSONObject json) {
        // A null input yields null rather than an empty response.
        if(json == null)
            return null;
        CurriculumListResponse curriculumList = new CurriculumListResponse();
        curriculumList.setEnabled( false );
        try
        {
            // Missing keys fall back to status 0, an empty message and more false. Any exception
            // while filling the fields, such as one from SupplementalItem.parseList, is logged and
            // makes the method return null instead of a partly filled object.
            curriculumList.setId(json.optInt("status", 0));
            curriculumList.setName(json.optString("message", ""));
            curriculumList.setMore( json.optBoolean("more", false ) );
            curriculumList.setItems( SupplementalItem.parseList( json ) );
            return curriculumList;
        }
        catch(Exception e)
        {
            AppUtils.logException( e );
            return null;
        }
    }

    public ArrayList<SupplementalItem> getItems() {
        return items;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setItems(ArrayList<SupplementalItem> items) {
        this.items = items;
    }
}
