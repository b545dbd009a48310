/*
 * Content card screen. The element from the intent supplies the title and id, and the
 * activity-scoped ContentCardViewModel loads the full item that ContentDetailFragment shows and
 * that downloads use. Delete sends a GET request, reports the server's message, tells local
 * receivers of update-content-list and closes.
 */
package core.pelviria.content_library.content_card;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import categories.ContentItem;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;
import core.schoox.utils.HttpHelper;
import miraro.pelviria.R;

/**
 * Content card host: shows ContentDetailFragment for the element of the extra "content" (the
 * activity-scoped ContentCardViewModel loads it), downloads its file and deletes it as the
 * library list does.
 */
public class Activity_ContentCard extends PelviriaActivity implements ContentDetailFragment.ContentActionListener {

    private ContentItem element;
    private ContentCardViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_card);
        // This passed-in element gives the title and the id for delete; downloads use the item the
        // view model loaded instead.
        element = (ContentItem) getIntent().getSerializableExtra("content");
        setToolbarTitle(element.getName());
        // Scoped to the activity, so the view model survives rotation and the fragment can reach
        // the same instance.
        viewModel = new ViewModelProvider(this).get(ContentCardViewModel.class);
        viewModel.setElementId(element.getId());
        // Only added on first creation; after rotation the fragment manager restores the fragment
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, ContentDetailFragment.newInstance(this)).commit();
        }
        // Called on every onCreate, including after rotation.
        viewModel.loadItem();
    }

    @Override
    public void onDownload() {
        // Needs the view model's load to have delivered an item before the download button is
        // used.
        ContentItem loaded = viewModel.liveItem.getValue();
        AppUtils.downloadFile(this, loaded.getFileUrl(), loaded.getName(), loaded.getFileExtension(), true);
    }

    @Override
    public void onDelete() {
        // The id goes in as a one-element element_ids[] array parameter.
        String url = AppUtils.baseUrl + "library/ajax/v2/delete_elements.php?element_ids[]=" + element.getId();
        new HttpHelper.JsonCallbackTask(new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Shows the server's message, or the translated default when the reply has none.
                AppUtils.showMessage(Activity_ContentCard.this, result.optString("message", AppUtils.translate("The deletion will take few minutes to complete")));
                // Tells local receivers listening for update-content-list that an element was
                // removed.
                LocalBroadcastManager.getInstance(Activity_ContentCard.this).sendBroadcast(new Intent("update-content-list"));
                finish();
            }

            @Override
            public void onError(String error) {
                AppUtils.showErrorMessage(Activity_ContentCard.this);
            }
        }) {
            @Override
            protected String runInBackground(Void... voids) {
                return HttpHelper.INSTANCE.doGetRequest(url, true);
            }
        }.execute();
    }
}
