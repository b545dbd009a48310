/*
 * Shows an input dialog whose Add button starts FetchUrlTask with the trimmed link. The task asks
 * mobile/library.php to fetch the page in the background, then on the main thread parses
 * info.fetch into a Bundle and opens Activity_Save with it. The group id travels from newInstance
 * through the fragment arguments into the task and on to the save screen. Any failure, from the
 * request to a missing key, ends in an Invalid URL message instead of the save screen.
 */
package categories;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import core.pelviria.content_library.save.Activity_Save;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.ContentParser;
import core.schoox.utils.HttpHelper;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks for a link to add to the library (or the group's library): the server fetches its title,
 * description and images, and the save screen opens with them.
 */
public class AddUrlDialog extends DialogFragment {

    public static final String TAG = "addUrlDialog";

    /**
     * A groupId of 0 or less keeps the groupId parameter out of the request.
     */
    public static AddUrlDialog newInstance(int groupId) {
        AddUrlDialog dialog = new AddUrlDialog();
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText urlField = new EditText(requireContext());
        // Giving the field an id lets the framework save and restore the typed text, for example
        // across a rotation.
        urlField.setId(android.R.id.edit);
        urlField.setHint("https://");
        return new AlertDialog.Builder(requireContext())
                .setTitle(AppUtils.translate("Add URL"))
                .setView(urlField)
                .setPositiveButton(AppUtils.translate("Add"), (d, which) ->
                        new FetchUrlTask(requireContext().getApplicationContext(), requireArguments().getInt("groupId")).execute(urlField.getText().toString().trim()))
                .setNegativeButton(AppUtils.translate("Cancel"), null)
                .create();
    }

    /** Reads info.fetch {url, title, description, images} and the categories, as the share screen does. */
    private static class FetchUrlTask extends AsyncTask<String, Void, String> {

        /**
         * This is an application context, because the dialog closes when its button is pressed
         * while the task still needs a context to start the activity and show the message.
         */
        private final Context context;
        private final int groupId;

        FetchUrlTask(Context context, int groupId) {
            this.context = context;
            this.groupId = groupId;
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                return HttpHelper.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/library.php?action=fetchUrl&url="
                        + URLEncoder.encode(urls[0], "UTF-8") + (groupId > 0 ? "&groupId=" + groupId : ""), true);
            } catch (Exception e) {
                AppUtils.logException(e);
                // The null goes on to onPostExecute, where parsing it throws, so a failed request
                // also ends in the Invalid URL message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // getJSONObject, getJSONArray and getString throw on a missing key, unlike the opt
                // getters. An answer without info, fetch or any of url, title, description and
                // images therefore goes to the catch below.
                JSONObject fetch = new JSONObject(response).getJSONObject("info").getJSONObject("fetch");
                ArrayList<String> images = new ArrayList<>();
                JSONArray jImages = fetch.getJSONArray("images");
                for (int i = 0; i < jImages.length(); i++) {
                    images.add(jImages.getString(i));
                }
                Bundle bundle = new Bundle();
                bundle.putInt("groupId", groupId);
                bundle.putString("title", fetch.getString("title"));
                bundle.putString("description", fetch.getString("description"));
                bundle.putString("url", fetch.getString("url"));
                bundle.putSerializable("images", images);
                // The categories are parsed from the whole response, not from fetch.
                bundle.putSerializable("categories", ContentParser.parseCategories(response));
                // FLAG_ACTIVITY_NEW_TASK is needed because an activity is started here from an
                // application context rather than from an activity.
                context.startActivity(new Intent(context, Activity_Save.class).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showMessage(context, AppUtils.translate("Invalid URL"));
            }
        }
    }
}
