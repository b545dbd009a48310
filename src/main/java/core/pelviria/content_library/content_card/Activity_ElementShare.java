/*
 * Shows a share screen for one content item with a team row and a groups row. The item and its
 * category name come from the launching intent's extras on first creation and from the saved state
 * after recreation. onSaveInstanceState writes them back under the same keys, so both paths read
 * alike. Clicking the team row opens either the assignments screen in advanced-share mode or the
 * share screen, chosen by the item's isAdvancedShareEnabled flag. The groups row always opens the
 * assignments screen in group-share mode, and each path logs analytics before starting its
 * activity.
 */
package core.pelviria.content_library.content_card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import categories.ContentItem;
import core.pelviria.assignments.Activity_Assignments;
import core.pelviria.content_library.Activity_Share;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.EventTracker;
import core.pelviria.utils.PelviriaActivity;
import miraro.pelviria.R;

public class Activity_ElementShare extends PelviriaActivity
{
    /**
     * Read in readArguments and written out in onSaveInstanceState; every click path dereferences
     * it, so it must be set before any row is clicked.
     */
    private ContentItem element;
    private String categoryName;

    private RelativeLayout headerLayout;
    private ImageView headerIcon;
    private TextView infoText;
    private RelativeLayout pelviriaRow;
    private ImageView teamIcon;
    private TextView teamText;
    private RelativeLayout groupRow;
    private ImageView groupIcon;
    private TextView groupText;

    private View.OnClickListener shareClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (element.isAdvancedShareEnabled())
                openAdvancedShare();
            else
                openShareActivity();

        }
    };

    private View.OnClickListener groupClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            openGroupShare();
        }
    };

    private void initViews()
    {
        setToolbarTitle(AppUtils.translate("Share…"));

        headerLayout = (RelativeLayout) findViewById(R.id.share_header_layout);
        headerIcon = (ImageView) findViewById(R.id.share_header_icon);
        headerIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.share_header_icon));

        infoText = (TextView) findViewById(R.id.share_info_text);
        infoText.setText(AppUtils.translate("By selecting \"Groups\", the item will only be posted on that Group wall." +
                " The item will not be saved in the library of the selected Group."));

        pelviriaRow = (RelativeLayout) findViewById(R.id.share_team_layout);
        pelviriaRow.setOnClickListener(shareClickListener);
        teamIcon = (ImageView) findViewById(R.id.share_team_icon);
        teamIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.team_members_icon));
        teamText = (TextView) findViewById(R.id.share_team_text);
        teamText.setText(AppUtils.translate("Team Members"));

        groupRow = (RelativeLayout) findViewById(R.id.share_group_layout);
        groupRow.setOnClickListener(groupClickListener);
        groupIcon = (ImageView) findViewById(R.id.share_group_icon);
        groupIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.groups_icon));
        groupText = (TextView) findViewById(R.id.share_group_text);
        groupText.setText(AppUtils.translate("Groups"));
    }

    private void openAdvancedShare()
    {
        // These are the same two analytics calls as in openShareActivity; openGroupShare logs only
        // the trackEvent kind, with a different label.
        EventTracker.logContentEvent("resource_share", element, categoryName);
        AppUtils.trackEvent(Application_Pelviria.getInstance(), "content", "action", "share in pelviria");

        Intent intent = new Intent(Application_Pelviria.getInstance(), Activity_Assignments.class);
        Bundle bundle = new Bundle();
        // The id goes in as a long under contentId here, while openShareActivity passes it as an
        // int under elementId, so the receiving screen must read the type that matches each key.
        bundle.putLong("contentId", element.getId());
        bundle.putString("type", "share");
        bundle.putString("action", "share_advanced");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openShareActivity()
    {
        EventTracker.logContentEvent("resource_share", element, categoryName);
        AppUtils.trackEvent(Application_Pelviria.getInstance(), "content", "action", "share in pelviria");

        Intent shareIntent = new Intent(Application_Pelviria.getInstance(), Activity_Share.class);
        Bundle args = new Bundle();
        args.putSerializable("element", element);
        args.putInt("elementId", element.getId());
        args.putInt("share_type", 512);
        shareIntent.putExtras(args);
        startActivity(shareIntent);
    }

    private void openGroupShare()
    {
        AppUtils.trackEvent(Application_Pelviria.getInstance(), "content", "action", "share with group in pelviria");

        Intent intent = new Intent(Application_Pelviria.getInstance(), Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("contentId", element.getId());
        bundle.putString("type", "share");
        bundle.putString("action", "share_with_group");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void readArguments(Bundle bundle)
    {
        element = (ContentItem)bundle.getSerializable("content");
        categoryName = bundle.getString("category_name");
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_element_share);

        // A non-null savedInstanceState means recreation, so the fields come from what
        // onSaveInstanceState stored; otherwise the launching intent must carry extras holding the
        // content item.
        readArguments((savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState);

        // Must run after setContentView and readArguments: the views are looked up in the inflated
        // layout, and the click listeners use the loaded item.
        initViews();

    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in readArguments; renaming one side alone would lose the
        // item on recreation.
        outState.putSerializable("content", element);
        outState.putString("category_name", categoryName);
    }

}
