/*
 * Shows the academy's help topics in a vertical list and routes taps on them. onCreate reads the
 * origin value, then takes the topic list, both support forms and the title from the current
 * academy session, and hands the topics to a HelpTopicAdapter whose click callback is this
 * activity's onTopicClick. That callback either opens the topic's URL through openUrl or, for the
 * two support topic types without a URL, starts the matching form screen. The form screens receive
 * the forms loaded in onCreate, so onCreate must run before any tap.
 */
package core.pelviria.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.PelviriaActivity;
import core.pelviria.utils.AppUtils;

import java.util.List;

import mg.AccessibilityForm;
import tickets.ContactForm;
import mg.HelpTopic;

import qa.CourseFilter;
import miraro.pelviria.R;

public class Activity_Help extends PelviriaActivity implements HelpTopicAdapter.OnTopicClickListener {

    private Activity activity;
    private RecyclerView recyclerView;
    private HelpTopicAdapter adapter;
    private List topics;
    private CourseFilter academy;
    private String title;
    private String origin;
    private ContactForm contactSupportForm;
    private AccessibilityForm accessibilityForm;

    /**
     * Builds a view intent for the link and starts it. A URL without a host is treated as a path
     * on AppUtils.baseUrl, so "/faq" and "faq" both become baseUrl followed by "faq/".
     */
    private void openUrl(String url) {
        String host = Uri.parse(url).getHost();

        // relative paths are resolved against the base URL
        if (AppUtils.nullIfEmpty(host) == null) {
            if (url.startsWith("/"))
                url = AppUtils.baseUrl + url.substring(1) + "/";
            else
                url = AppUtils.baseUrl + url + "/";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // If no installed app can handle the view intent, startActivity throws, and the user gets
        // the no-app dialog instead of a crash.
        try {
            startActivity(intent);
        } catch (Exception e) {
            AppUtils.showNoAppDialog(activity);
            AppUtils.logException(e);
        }
    }

    @Override
    public void onTopicClick(HelpTopic topic, int index) {
        String url = topic.getUrl();

        // The two support types prefer a configured URL. Only when it is null or empty do they
        // open the in-app form, passing the topic subtitle as the form title.
        if (topic.getType().equals("accessibility_feedback") || topic.getType().equals("contact_support")) {
            if (AppUtils.nullIfEmpty(topic.getUrl()) != null)
                openUrl(url);
            else if (topic.getType().equals("accessibility_feedback")) {
                Intent intent = new Intent(activity, Activity_AccessibilityFeedback.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("accessibilityForm", accessibilityForm);
                bundle.putString("accessibilityFormTitle", topic.getSubtitle());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(activity, Activity_ContactSupport.class);
                Bundle bundle = new Bundle();
                bundle.putString("origin", origin);
                bundle.putLong("academy_id", Application_Pelviria.getInstance().getAcademy().getId());
                bundle.putSerializable("contactSupportForm", contactSupportForm);
                bundle.putString("contactSupportFormTitle", topic.getSubtitle());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else {
            // Other topic types have no in-app fallback, so a tap on one without a URL does
            // nothing.
            if (AppUtils.nullIfEmpty(topic.getUrl()) == null)
                return;

            openUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_help);

        // On first launch origin comes from the intent extras; if there are none, the exception is
        // logged and origin stays null. After recreation it is restored from the state written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            try {
                Bundle bundle = getIntent().getExtras();
                origin = bundle.getString("origin");
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        } else {
            origin = savedInstanceState.getString("origin");
        }

        academy = Application_Pelviria.getInstance().getAcademy();
        topics = academy.getSession().getHelp().getTopics();
        contactSupportForm = academy.getSession().getContactForm();
        accessibilityForm = academy.getSession().getAccessibilityForm();

        title = academy.getSession().getHelp().getTitle();
        // An empty session title falls back to the translated word "Help".
        if (AppUtils.nullIfEmpty(title) != null)
            setToolbarTitle(title);
        else
            setToolbarTitle(AppUtils.translate("Help"));

        recyclerView = findViewById(R.id.help_list);

        adapter = new HelpTopicAdapter(getSupportFragmentManager(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setTopics(topics);
    }

    protected void onDestroy() {

        super.onDestroy();
        finish();
    }

    public void onResume() {

        super.onResume();
    }

    protected void onSaveInstanceState(Bundle outState) {

        outState.putSerializable("origin", origin);
        super.onSaveInstanceState(outState);
    }
}
