/*
 * Shows two buttons for one group. Library opens the group's content screen, and Discussions opens
 * its topics with the group id and whether the user may post. newInstance puts both values in the
 * arguments, and onCreateView reads them from there.
 */
package core.pelviria.groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import core.pelviria.content_library.Activity_GroupContent;
import core.pelviria.discussion.Activity_Topics;
import core.pelviria.utils.AppUtils;

import miraro.pelviria.R;

import java.util.ArrayList;

/**
 * The group card's first tab: the group's library and its discussions.
 */
public class GroupTabFragment extends Fragment {

    /** The card, told when the members or the user's rights in the group change. */
    public interface MembersListener {
        void onMembersUpdated(ArrayList members);

        void onEditAccessChanged(boolean accepted);

        void onEditStateChanged(boolean allowed);
    }

    /**
     * The values are kept in the arguments rather than in fields, so they are still there when the
     * system recreates the fragment.
     */
    public static GroupTabFragment newInstance(int groupId, boolean canPost) {
        GroupTabFragment fragment = new GroupTabFragment();
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        args.putBoolean("canPost", canPost);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_tab, container, false);
        // requireArguments throws if the fragment was created without the arguments that
        // newInstance sets.
        int groupId = requireArguments().getInt("groupId");
        Button library = view.findViewById(R.id.groupLibrary);
        library.setText(AppUtils.translate("Library"));
        library.setOnClickListener(v -> startActivity(new Intent(getActivity(), Activity_GroupContent.class).putExtra("groupId", groupId)));
        Button discussions = view.findViewById(R.id.groupDiscussions);
        discussions.setText(AppUtils.translate("Discussions"));
        // canPost is read when the button is clicked and is passed on as groupCanCreateDiscussion;
        // the library button passes only the group id.
        discussions.setOnClickListener(v -> startActivity(new Intent(getActivity(), Activity_Topics.class).putExtra("groupId", groupId)
                .putExtra("groupCanCreateDiscussion", requireArguments().getBoolean("canPost"))));
        return view;
    }
}
