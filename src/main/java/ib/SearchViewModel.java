package ib;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches one kind of content page by page: GET mobile/search.php?action=search with the query
 * and the list's filter values, answered by {"<type>": [found items], "hasMore": bool}. Tells
 * whether it is loading, may load more, found nothing or failed.
 */
public class SearchViewModel extends ViewModel {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadMoreEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showEmpty = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showError = new MutableLiveData<>();
    private final MutableLiveData<List> courses = new MutableLiveData<>();

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Boolean> getLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public LiveData<Boolean> getShowEmpty() {
        return showEmpty;
    }

    public LiveData<Boolean> getShowError() {
        return showError;
    }

    /** Each page of courses found, as CourseSearchInfo items. */
    public LiveData<List> getCourses() {
        return courses;
    }

    /** Nothing searched yet: the empty state shows. */
    public void initialize() {
        loading.setValue(false);
        loadMoreEnabled.setValue(false);
        showEmpty.setValue(true);
    }

    /**
     * Fetches the page from offset on, off the main thread. filters is the list filter's
     * "&key=value" text; the other values are sent under their names.
     */
    public void search(long ownerId, boolean active, int offset, String query, String categoryId, int scope, int groupId,
                       String sort, String type, String filters, String label) {
        loading.postValue(true);
        String url = AppUtils.baseUrl + "mobile/search.php?action=search&type=" + type + "&q=" + encode(query) + "&start=" + offset
                + "&userId=" + ownerId + "&active=" + (active ? 1 : 0) + "&categoryId=" + categoryId + "&scope=" + scope
                + "&groupId=" + groupId + "&sort=" + sort + "&label=" + encode(label) + filters;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            JSONObject response = AppUtils.parseResponse(HttpHelper.INSTANCE.doGetRequest(url, true));
            JSONArray found = response == null ? null : response.optJSONArray(type);
            if (found == null) {
                showError.postValue(true);
            } else {
                List<CourseSearchInfo> page = new ArrayList<>();
                for (int i = 0; i < found.length(); i++) {
                    page.add(new CourseSearchInfo(found.optJSONObject(i)));
                }
                showError.postValue(false);
                courses.postValue(page);
                showEmpty.postValue(offset == 0 && page.isEmpty());
                loadMoreEnabled.postValue(response.optBoolean("hasMore"));
            }
            loading.postValue(false);
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
