/*
 * Parses one api/v2 page of curricula into a list of Curriculum objects and a flag telling whether
 * another page exists. It reads the HAL layout, with items under _embedded and paging under
 * _links.
 */
package app.curriculum2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import core.pelviria.utils.AppUtils;

/**
 * A page of the academy's curricula (api/v2): _embedded.curricula[] and, while more follow, a
 * _links.next link.
 */
public class CurriculumPage {

    private final List<Curriculum> items = new ArrayList<>();
    private boolean more;

    /**
     * Returns null when the reply does not parse.
     */
    public static CurriculumPage fromJson(JSONObject json) {
        // A null json makes optJSONObject throw inside the try, so it also yields null rather than
        // escaping.
        try {
            CurriculumPage page = new CurriculumPage();
            JSONObject embedded = json.optJSONObject("_embedded");
            JSONArray curricula = embedded == null ? null : embedded.optJSONArray("curricula");
            for (int i = 0; curricula != null && i < curricula.length(); i++) {
                // A non-object element throws, and the catch discards the whole page rather than
                // keeping the items read so far.
                page.items.add(Curriculum.fromJson(curricula.getJSONObject(i)));
            }
            JSONObject links = json.optJSONObject("_links");
            // Only the presence of next counts. Its link is not read, so the next page is not
            // located from it here.
            page.more = links != null && links.has("next");
            return page;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public boolean hasMore() {
        return more;
    }

    public List<Curriculum> getItems() {
        return items;
    }
}
