/*
 * Receives a web link shared as text, asks the server to fetch its details for a chosen academy,
 * and opens Activity_Save with them. onCreate checks login through the stored userid preference
 * and library access on the current academy, then shows an AcademyPickerFragment. When
 * onAcademiesLoaded reports a choice, text starting with http goes to startFetch, which builds the
 * fetchUrl request and runs FetchUrlTask. Any other text shows Invalid URL and closes after 1.5
 * seconds. FetchUrlTask reads the info.fetch object of the JSON reply into a Bundle, starts
 * Activity_Save and finishes this activity, or shows an error.
 */
package core.pelviria.content_library;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.pelviria.content_library.save.Activity_Save;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.ContentParser;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.PelviriaActivity;

import categories.Category;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import qa.CourseFilter;
import miraro.pelviria.R;

public class Activity_ExternalShareUrl extends PelviriaActivity implements AcademyPickerFragment.AcademyPickerListener {

    private Application_Pelviria app;
    private CourseFilter academy;
    private FrameLayout container;
    private Intent intent;
    private Activity_ExternalShareUrl activity;
    private ProgressBar progressBar;
    private TextView messageView;
    private ImageView iconView;
    String url = "";



    private void startFetch(String url, CourseFilter academy) {
        String reqUrl = "";
        try {
            reqUrl =
                    AppUtils.baseUrl + "mobile/library.php?action=fetchUrl&url="
                            + URLEncoder.encode(url, "UTF-8")
                            + "&acadId=" + (academy.isDefault() ? 0 : academy.getId());

        } catch (UnsupportedEncodingException e) {
            reqUrl =
                    AppUtils.baseUrl + "mobile/library.php?action=fetchUrl&url=" + url
                            + "&acadId=" + (academy.isDefault() ? 0 : academy.getId());
        }
        new FetchUrlTask().execute(reqUrl);
    }

    /**
     * A null current academy, or one without the library enabled, yields an empty list. The second
     * list is always empty.
     */
    @Override
    public void onAcademiesRequested(AcademyPickerFragment fragment) {
        ArrayList<CourseFilter> selected = new ArrayList<>();
        CourseFilter currentAcademy = app.getAcademy();

        if (currentAcademy != null && currentAcademy.isLibraryEnabled()) {
            selected.add(currentAcademy);
        }
        fragment.setAcademies(selected, new ArrayList<>());
    }

    /**
     * Acts only on akind 1 and takes filters.get(0) as the academy. The shared text must start
     * with http, so https links pass, while missing text or plain words fail.
     */
    @Override
    public void onAcademiesLoaded(int akind, ArrayList filters) {
        if (akind == 1) {
            academy = (CourseFilter) filters.get(0);

            container.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);

            String sharedUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedUrl != null && sharedUrl.startsWith("http")) {
                // start fetch
                startFetch(sharedUrl, (CourseFilter) filters.get(0));
                container.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(AppUtils.translate("Invalid URL"));

                // The Handler is created on the main thread here, so finish runs there 1500 ms
                // later, after the message has been shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }

            // The title is cleared on both branches.
            setTitle("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // SCREEN_ORIENTATION_UNSPECIFIED lets the system choose, so this does not restrict
        // rotation.
        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.activityExternalShare);

        intent = getIntent();
        app = (Application_Pelviria) getApplication();
        activity = this;

        setTitle(getString(R.string.shareTitle));
        getWindow().setBackgroundDrawableResource(R.drawable.windowBackground);

        container = (FrameLayout) findViewById(R.id.fragmentContainer);
        container.setVisibility(View.GONE);
        messageView = (TextView) findViewById(R.id.messageText);
        messageView.setTypeface(AppUtils.typeface);
        messageView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        iconView = (ImageView) findViewById(R.id.statusIcon);

        // An empty or missing userid preference counts as not logged in.
        String username = AppUtils.getPreferences(this).getString("userid", "");
        if (username.equals("")) {
            messageView.setText(getString(R.string.notLoggedInMessage));
            iconView.setImageResource(R.drawable.iconNotLoggedIn);
            setTitle("");
            messageView.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            CourseFilter currentAcademy = app.getAcademy();
            // A null academy skips the no-access message and goes on to the picker.
            if (currentAcademy != null && !currentAcademy.isLibraryEnabled()) {
                setTitle("");
                messageView.setText(getString(R.string.noAccessMessage));
                messageView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.iconNoAccess);
                container.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContainer, AcademyPickerFragment.newInstance(false), "academies")
                        .commit();
                messageView.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("currentAcademy", academy);
    }

    static Activity_ExternalShareUrl getActivity(Activity_ExternalShareUrl activity) {
        return activity.activity;
    }


    /**
     * Runs the fetch request in the background and builds the Activity_Save launch from the reply
     * on the main thread.
     */
    private class FetchUrlTask extends AsyncTask<String, Void, String> {
        private ArrayList categories;

        @Override
        protected String doInBackground(String... params) {
            return fetchInfo(params);
        }

        @Override
        protected void onPostExecute(String info) {
            onInfoReceived(info);
        }

        /**
         * Returns the response body, or null when the helper returns null or throws
         * NullPointerException. Categories are parsed from the body before the null check.
         */
        protected String fetchInfo(String... params) {
            String response = null;
            try {
                response = HttpHelper.INSTANCE.doGetRequest(params[0], true);
                categories = ContentParser.parseCategories(response);
                AppUtils.log("RESPONSE:" + response);

                if (response != null) {
                    return response;
                } else {
                    return null;
                }
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }

        }

        /**
         * Expects info.fetch to hold the string fields url, title and description and an images
         * array of strings. A missing key or malformed JSON throws JSONException, which the catch
         * turns into the error message while the activity stays open.
         */
        protected void onInfoReceived(String response) {
            try {

                if (response != null) {

                    String urlTitle;
                    String urlDescription;
                    String iurl = "";
                    ArrayList<String> images = new ArrayList<String>();
                    ArrayList<Category> categories = new ArrayList<Category>();


                    JSONObject jObject = new JSONObject(response);

                    iurl = jObject.getJSONObject("info")
                            .getJSONObject("fetch")
                            .getString("url");

                    urlTitle = jObject.getJSONObject("info")
                            .getJSONObject("fetch")
                            .getString("title");

                    urlDescription = jObject.getJSONObject("info")
                            .getJSONObject("fetch")
                            .getString("description");

                    categories = ContentParser.parseCategories(response);

                    // Copies each images entry in order; an empty array leaves the list empty.
                    for (int a = 0; a < jObject.getJSONObject("info")
                            .getJSONObject("fetch")
                            .getJSONArray("images")
                            .length(); a++) {
                        images.add(jObject
                                .getJSONObject("info")
                                .getJSONObject("fetch")
                                .getJSONArray("images")
                                .getString(a));
                    }


                    // The keys title, description, url, images and categories are the extras
                    // Activity_Save receives.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", urlTitle);
                    bundle.putString("description", urlDescription);
                    bundle.putString("url", iurl);
                    bundle.putSerializable("images", images);
                    bundle.putSerializable("categories", categories);
                    AppUtils.log(urlTitle);

                    // Activity_Save is started from this activity. finish then removes this share
                    // screen, so Back from Activity_Save does not return to it.
                    Intent intent = new Intent(getActivity(Activity_ExternalShareUrl.this), Activity_Save.class);
                    intent.putExtras(bundle);
                    getActivity(Activity_ExternalShareUrl.this).startActivity(intent);

                    finish();

                } else {
                    AppUtils.showErrorMessage(getActivity(Activity_ExternalShareUrl.this));
                }
            } catch (Exception ex) {
                AppUtils.logException(ex);
                AppUtils.showErrorMessage(getActivity(Activity_ExternalShareUrl.this));
            }

        }

    }

}
