package filters;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The filter and sort values of a list, as the request parameters they become (e.g. cId, langId,
 * sort, sortBy).
 */
public class CourseFilter implements Serializable {

    private String id = "";
    private String title = "";
    private String sortBy;
    private String sortDirection;
    private HashMap<String, String> filters = new HashMap<>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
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

    public HashMap<String, String> getFilters() {
        return filters;
    }

    public void setFilters(HashMap<String, String> filters) {
        this.filters = filters;
    }

    /** The values as request parameters: "&key=value" each, values URL-encoded. */
    public String toQueryString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> filter : filters.entrySet()) {
            try {
                query.append('&').append(filter.getKey()).append('=').append(URLEncoder.encode(filter.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query.toString();
    }
}
