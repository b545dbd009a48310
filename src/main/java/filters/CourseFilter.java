package filters;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list's current filter: the values sent with its requests (key to value), and its sort field
 * and direction.
 */
public class CourseFilter implements Serializable {

    private HashMap<String, String> params = new HashMap<>();
    private String sortBy;
    private String sortDirection;

    /** Reads what getId wrote. */
    public static CourseFilter fromJson(JSONObject json) {
        CourseFilter filter = new CourseFilter();
        JSONObject params = json.optJSONObject("params");
        for (Iterator<String> keys = params == null ? null : params.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            filter.params.put(key, params.optString(key));
        }
        filter.sortBy = json.optString("sortBy", null);
        filter.sortDirection = json.optString("sortDirection", null);
        return filter;
    }

    /** The filter as text (JSON) that fromJson reads back: what a filter dialog starts from. */
    public String getId() {
        try {
            return new JSONObject().put("params", new JSONObject((Map) params)).put("sortBy", sortBy)
                    .put("sortDirection", sortDirection).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** The values as request parameters: "&key=value" each, values URL-encoded. */
    public String toQueryString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            try {
                query.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query.toString();
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap params) {
        this.params = params;
    }

    public String getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(String sortDirection) {
        this.sortDirection = sortDirection;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }
}
