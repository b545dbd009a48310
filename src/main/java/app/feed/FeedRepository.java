package app.feed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import org.json.JSONObject;

import app.stream.StreamPost;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

/**
 * One feed format's posts, from stream/wall.php like the wall's other requests. Each call starts
 * its own request.
 */
public abstract class FeedRepository {

    /**
     * Posts the format as a StreamPost (id and header the format's, postList its FeedPosts), or
     * null when the request fails or the reply is not a feed.
     */
    public static LiveData<StreamPost> load(int formatId, String formatName) {
        MutableLiveData<StreamPost> liveData = new MutableLiveData<>();
        new HttpHelper.JsonCallbackTask(new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                FeedResponse feed = FeedResponse.fromJson(json.toString());
                if (feed == null) {
                    liveData.setValue(null);
                    return;
                }
                StreamPost post = new StreamPost();
                post.setId(formatId);
                post.setHeader(formatName);
                post.setPostList(new ArrayList(feed.getItems()));
                liveData.setValue(post);
            }

            @Override
            public void onError(String errorMessage) {
                liveData.setValue(null);
            }
        }) {
            @Override
            protected String runInBackground(Void... params) {
                return HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + "stream/wall.php?type=getFormat&formatId=" + formatId, true);
            }
        }.execute();
        return liveData;
    }
}
