package app.curriculum2;

import android.net.Uri;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

/**
 * The academy's curricula, page by page: the collection of the api/v2 curricula resource that
 * tasks.CurriculumDetailTask reads one of. Each call starts its own request.
 */
public abstract class CurriculumRepository {

    /**
     * Posts the page, or null when the request fails. offset and limit page the list; search,
     * categoryId, keyword and each filter entry narrow it.
     */
    public static LiveData<CurriculumPage> fetchPage(int page, String searchTerm, int offset, int limit, int category, String keyword, HashMap filters) {
        MutableLiveData<CurriculumPage> liveData = new MutableLiveData<>();
        StringBuilder url = new StringBuilder(AppUtils.baseUrl).append("api/v2/academies/")
                .append(Application_Pelviria.getInstance().getAcademy().getId()).append("/curricula?offset=").append(offset)
                .append("&limit=").append(limit).append("&search=").append(Uri.encode(searchTerm))
                .append("&categoryId=").append(category).append("&keyword=").append(Uri.encode(keyword));
        if (filters != null) {
            for (Object entry : filters.entrySet()) {
                Map.Entry filter = (Map.Entry) entry;
                url.append('&').append(Uri.encode(String.valueOf(filter.getKey()))).append('=').append(Uri.encode(String.valueOf(filter.getValue())));
            }
        }
        new HttpHelper.JsonCallbackTask(new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                liveData.setValue(CurriculumPage.fromJson(json));
            }

            @Override
            public void onError(String errorMessage) {
                liveData.setValue(null);
            }
        }) {
            @Override
            protected String runInBackground(Void... params) {
                return HttpHelper.INSTANCE.doGetRequest(url.toString(), true);
            }
        }.execute();
        return liveData;
    }

    /**
     * The sort pair as chosen: sorting needs no request.
     */
    public static LiveData<Pair<Long, Long>> sortResults(Long first, Long second) {
        return new MutableLiveData<>(new Pair<>(first, second));
    }
}
