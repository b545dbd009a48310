/*
 * Shows an event's photo and name from its arguments and fills a plain list with its members' full
 * names, fetched from the employee dashboard's getEventMembers action. newInstance packs every
 * request value into the arguments. onCreateView builds the header and the adapter and then calls
 * loadMembers, which reads the same arguments back into the query. On success it replaces the
 * members list and refreshes the adapter, so the adapter must exist before loadMembers runs.
 */
package cc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.EventMember;
import app.event.EventMembersResponse;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import miraro.pelviria.R;

/**
 * One event of the events dashboard: its photo and name above the names of its members.
 */
public class EventMembersFragment extends Fragment {

    /**
     * Backing list of the adapter; it is only changed on a successful answer, and then replaced as
     * a whole.
     */
    private final List<EventMember> members = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Every value goes into the arguments Bundle so that a fragment recreated by the system
     * repeats the same request; onCreateView and loadMembers read them back by these exact keys.
     */
    public static EventMembersFragment newInstance(String type, int academyId, String eventPhoto, String eventName,
                                                   long eventId, int eventType, boolean bundle) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("academyId", academyId);
        args.putString("eventPhoto", eventPhoto);
        args.putString("eventName", eventName);
        args.putLong("eventId", eventId);
        args.putInt("eventType", eventType);
        args.putBoolean("bundle", bundle);
        EventMembersFragment fragment = new EventMembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_members, container, false);
        ((TextView) view.findViewById(R.id.members_event_name)).setText(getArguments().getString("eventName"));
        ImageView photo = view.findViewById(R.id.members_event_photo);
        // An empty or missing photo shows the placeholder directly instead of handing Picasso an
        // empty path.
        if (AppUtils.nullIfEmpty(getArguments().getString("eventPhoto")) != null) {
            Picasso.get().load(getArguments().getString("eventPhoto")).placeholder(R.drawable.event_placeholder).into(photo);
        } else {
            photo.setImageResource(R.drawable.event_placeholder);
        }
        RecyclerView list = view.findViewById(R.id.members_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row is the inflated item view itself, which onBindViewHolder treats as a
                // TextView; the anonymous ViewHolder adds nothing to it.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_member, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Shows "first last"; by string concatenation a null part would appear as the text
                // "null".
                EventMember member = members.get(position);
                ((TextView) holder.itemView).setText(member.getFirstName() + " " + member.getLastName());
            }

            @Override
            public int getItemCount() {
                return members.size();
            }
        };
        list.setAdapter(adapter);
        loadMembers();
        return view;
    }

    private void loadMembers() {
        Bundle args = getArguments();
        // Example: academyId 12, eventId 345, eventType 1 and a bundle give
        // ...&academyId=12&eventId=345&eventType=1&isBundle=1&type= followed by the type argument
        // as given; the boolean is sent as 1 or 0.
        String url = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=getEventMembers&page=dashboard&academyId="
                + args.getInt("academyId") + "&eventId=" + args.getLong("eventId") + "&eventType=" + args.getInt("eventType")
                + "&isBundle=" + (args.getBoolean("bundle") ? 1 : 0) + "&type=" + args.getString("type");
        new HttpHelper.JsonCallbackTask(new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                EventMembersResponse result = EventMembersResponse.fromJson(response);
                // A null parse means the answer could not be read: the current names stay and only
                // an error message is shown.
                if (result == null) {
                    AppUtils.showErrorMessage(getActivity());
                    return;
                }
                // Clearing before adding makes a repeated load replace the names rather than
                // duplicate them.
                members.clear();
                members.addAll(result.getMembers());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String response) {
                AppUtils.showErrorMessage(getActivity());
            }

            @Override
            public void onFinish() {
            }
        }) {
            @Override
            protected String runInBackground(Void... params) {
                // The request itself runs here with the URL built above; its outcome then reaches
                // onSuccess or onError.
                return HttpHelper.INSTANCE.doGetRequest(url, true);
            }
        }.execute();
    }
}
