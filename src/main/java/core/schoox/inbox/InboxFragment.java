/*
 * Shows one inbox folder, named by the folder argument, as a list fed by PagedMessagesTask in
 * descending order for the current academy. The first page loads when the view is created. A
 * scroll that shows the last row asks for the next page, at an offset equal to the number of
 * messages already held, and hasMore guards that request. A row tap opens Activity_SingleThread
 * with the message's details. A row action runs MarkReadTask and, on success, reloads the folder
 * from offset 0.
 */
package core.schoox.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.inbox.MessageListAdapter;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.ArrayList;

import org.json.JSONObject;

import miraro.pelviria.R;

import pelviria.autoresponse.InboxMessage;

/**
 * One inbox folder (its action, e.g. "get_inbox" or "get_sent_messages"), newest first, a page at
 * a time as the list reaches its end. A row opens its thread; a row's button sends its action and
 * the folder loads again.
 */
public class InboxFragment extends Fragment implements MessageListAdapter.MessageListener {

    private String folder;
    /**
     * Passed to the adapter's constructor; pages are appended here, and onMessageAction's
     * positions index into it.
     */
    private final ArrayList messages = new ArrayList();
    private MessageListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    /**
     * True only after a non-empty page has arrived; while it is false, scrolling requests no more
     * pages.
     */
    private boolean hasMore;

    public static InboxFragment newInstance(String folder) {
        InboxFragment fragment = new InboxFragment();
        Bundle bundle = new Bundle();
        bundle.putString("folder", folder);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        folder = requireArguments().getString("folder");
        progressBar = view.findViewById(R.id.progress_bar);
        RecyclerView list = view.findViewById(R.id.messages_list);
        layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        adapter = new MessageListAdapter(getActivity(), folder, messages, this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Cleared before the request; only a non-empty page sets it again.
                if (hasMore && layoutManager.findLastVisibleItemPosition() == messages.size() - 1) {
                    hasMore = false;
                    // With 20 messages held, a last visible position of 19 requests the page at
                    // offset 20.
                    loadPage(messages.size());
                }
            }
        });
        // Offset 0 also runs again whenever a row action succeeds.
        loadPage(0);
        return view;
    }

    /** Offset 0 replaces the list; any other offset appends the page. */
    private void loadPage(int offset) {
        long academyId = Application_Pelviria.getInstance().getAcademy().getId();
        new PagedMessagesTask(folder, offset, academyId, "DESC", new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message) {
                AppUtils.showErrorMessage(getActivity());
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A null page leaves the list's rows and hasMore unchanged, so scrolling loads
                // nothing more until a reload.
                ArrayList page = InboxMessage.parseList(jsonObject);
                if (offset == 0) {
                    adapter.clearMessages();
                }
                if (page != null) {
                    messages.addAll(page);
                    // An empty page marks the end of the folder.
                    hasMore = !page.isEmpty();
                }
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }

    @Override
    public void onMessageClick(InboxMessage message) {
        // The message counts as read when its read timestamp is not 0.
        Intent intent = new Intent(getActivity(), Activity_SingleThread.class)
                .putExtra("messageId", message.getId())
                .putExtra("read", message.getReadTimestamp() != 0)
                .putExtra("subject", message.getSubject())
                .putExtra("action", folder)
                .putExtra("senderName", message.getSenderName());
        // canReply is put only when the message has a value, so otherwise the thread screen finds
        // no such extra; the cast unboxes it.
        if (message.getCanReply() != null) {
            intent.putExtra("canReply", (boolean) message.getCanReply());
        }
        startActivity(intent);
    }

    @Override
    public void onMessageAction(int position, String action) {
        // Sends the row's action string with the message id; position must still index a message
        // in messages.
        new MarkReadTask(action, ((InboxMessage) messages.get(position)).getId(), new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String message) {
                AppUtils.showErrorMessage(getActivity());
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Reloads from the start so the list shows the result of the action.
                loadPage(0);
            }
        }).execute();
    }
}
