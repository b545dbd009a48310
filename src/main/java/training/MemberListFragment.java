package training;

import androidx.fragment.app.Fragment;

/**
 * The member list of one training, shown by Activity_SelectMember with the arguments training_id,
 * training_title and training_evaluation. The tree holds neither its rows nor the request that
 * loads them, so it shows nothing.
 */
public class MemberListFragment extends Fragment {
}
