/*
 * Shows one inbox conversation thread. When the view is created it fetches the inbox permissions,
 * loads the latest messages, and marks the thread read if it was unread. Scrolling to the top
 * loads older messages, and the reply box posts new ones. Values from the arguments or the saved
 * state (message id, read flag, subject, action, sender name, optional canReply) drive the
 * requests and decide whether the reply panel or the disabled panel is shown. Every fetched page
 * is inserted at the front of the messages list that ThreadAdapter renders. Attachments open at
 * once when the permission check passes, or later from the permission launcher's callback.
 */
package core.schoox.inbox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pelviria.autoresponse.InboxMessage;
import pelviria.autoresponse.InboxMessageTask;
import pelviria.autoresponse.Permissions;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.inbox.ThreadAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

import miraro.pelviria.R;

import sa.AttachmentItem;
import sa.RecipientPickerFragment;

public class ConversationFragment extends CategoryFragment implements ThreadAdapter.AttachmentListener, RecipientPickerFragment.SelectionListener {
    private int messageId;
    private RelativeLayout contentLayout;
    private Button sendButton;
    private boolean wasRead;
    private EditText replyInput;
    private String subject;
    private String senderName;
    /**
     * Boxed so that null means no value was supplied. In that case showMessages derives reply
     * rights from the messages themselves. It is written to the saved state only when it is
     * non-null.
     */
    private Boolean canReply = null;
    private long academyId;
    private Button noMessagesButton;
    private RelativeLayout replyLayout;
    private RelativeLayout disabledLayout;
    private TextView subjectText;
    private TextView infoText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Gates the scroll listener's paging. It is cleared before an older page is requested, so one
     * scroll gesture issues at most one request. It is set true again only when a non-empty page
     * arrives.
     */
    private boolean hasMore;
    private ProgressBar progressBar;
    /**
     * Holds InboxMessage objects with the oldest loaded message at index 0, because each page is
     * inserted at the front. The same list instance is handed to ThreadAdapter.
     */
    private ArrayList messages;
    private Permissions permissions;
    /**
     * Stays false until a permissions response sets it. If that request fails or parses to null,
     * showMessages shows the disabled panel.
     */
    private boolean permissionAllowed;
    private View view;
    private ThreadAdapter adapter = null;
    /**
     * Keeps the chosen attachment across the asynchronous permission request so that
     * onPermissionResult can open it.
     */
    private AttachmentItem pendingAttachment;
    /**
     * Registered during field initialization, because registerForActivityResult must be called
     * before the fragment reaches the started state.
     */
    private final ActivityResultLauncher requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            (Boolean isGranted) -> onPermissionResult(isGranted));
    private String action;


    private void openAttachment(AttachmentItem attachment) {
        AppUtils.openFile(
                getContext(),
                attachment.getUrl(),
                attachment.getName(),
                null,
                true);
    }

    @Override
    public void onAttachmentChosen(AttachmentItem attachment) {
        pendingAttachment = attachment;
        // When the check returns true, the file opens at once. Otherwise opening is left to
        // onPermissionResult, which the launcher calls.
        if (PermissionUtils.checkPermission(
                this,
                requestPermissionLauncher,
                1)) {
            openAttachment(pendingAttachment);
        }
    }

    private void onPermissionResult(Boolean isGranted) {
        // On denial nothing opens, and pendingAttachment keeps the last choice.
        if (!isGranted) {
            return;
        }
        openAttachment(pendingAttachment);
    }

    @Override
    public void onAttachmentsClick(ArrayList attachments) {
        // A set of attachments is shown in a picker dialog instead of being opened directly.
        showDialog(RecipientPickerFragment.newInstance(attachments));
    }

    /**
     * Fetches one page of this thread. In "first" mode showMessages replaces the list; in
     * "load_more" mode it prepends an older page. The time argument is the page boundary sent to
     * the server: the current Unix time in seconds for the first load, or the oldest loaded
     * message's timestamp when paging.
     */
    private void loadMessages(String mode, long time) {
        new InboxMessageTask("get_messages", academyId, messageId, time, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                // While paging, the spinner stays hidden so it does not cover the list the user is
                // scrolling.
                if (!mode.equalsIgnoreCase("load_more")) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
                AppUtils.showErrorMessage(getActivity());
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                progressBar.setVisibility(View.GONE);
                showMessages(jsonObject, mode);
            }
        }).execute();
    }

    private void initViews() {
        contentLayout = view.findViewById(R.id.content_container);
        replyLayout = view.findViewById(R.id.reply_container);
        disabledLayout = view.findViewById(R.id.disabled_container);
        recyclerView = view.findViewById(R.id.messages_list);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fires when the first row is visible and paging is still allowed. Index 0 is the
                // oldest loaded message, so its timestamp becomes the boundary for the next older
                // page. hasMore is cleared first because onScrolled fires many times during one
                // gesture.
                if (layoutManager.findFirstVisibleItemPosition() == 0 && hasMore) {
                    hasMore = false;
                    loadMessages("load_more", ((InboxMessage) messages.get(0)).getTimestamp());
                }
            }
        });
        noMessagesButton = view.findViewById(R.id.no_messages_button);
        sendButton = view.findViewById(R.id.send_button);
        replyInput = view.findViewById(R.id.reply_input);
        progressBar = view.findViewById(R.id.progress_bar);
        subjectText = view.findViewById(R.id.subject_text);
        infoText = view.findViewById(R.id.info_text);

        // Content, list and send button stay hidden or disabled until the first successful page.
        // showMessages reveals them and attaches the send listener.
        noMessagesButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        sendButton.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.conversation_fragment, container, false);
        messages = new ArrayList();
        hasMore = false;

        // On first creation the values come from the arguments; after recreation they come from
        // the keys written in onSaveInstanceState. canReply is read only when the key is present,
        // because getBoolean would default to false and deny replies instead of leaving the
        // decision to the message data.
        if (savedInstanceState == null) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                messageId = bundle.getInt("messageId");
                wasRead = bundle.getBoolean("read");
                subject = bundle.getString("subject");
                action = bundle.getString("action");
                senderName = bundle.getString("senderName");
                if (bundle.containsKey("canReply")) {
                    canReply = bundle.getBoolean("canReply");
                }
            }
        } else {
            messageId = savedInstanceState.getInt("messageId");
            wasRead = savedInstanceState.getBoolean("read");
            subject = savedInstanceState.getString("subject");
            action = savedInstanceState.getString("action");
            senderName = savedInstanceState.getString("senderName");
            if (savedInstanceState.containsKey("canReply")) {
                canReply = savedInstanceState.getBoolean("canReply");
            }
        }
        academyId = Application_Pelviria.getInstance().getAcademy().getId();
        initViews();
        // Must run after initViews, since it sets text on the views found there.
        applyLabels();

        if(AppUtils.emptyToNull(subject) != null) {
            AppUtils.setText(subjectText, subject);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("messageId", messageId);
        outState.putBoolean("read", wasRead);
        outState.putString("subject", subject);
        outState.putString("senderName", senderName);
        outState.putString("action", action);

        // Stored only when known, so that a restore keeps the null "undecided" state.
        if (canReply != null) {
            outState.putBoolean("canReply", canReply);
        }
    }

    /**
     * Merges a page into the list and refreshes the screen. A null response shows an error and
     * changes nothing. A null parse result shows the empty-state button. An empty page stops
     * paging, and shows the empty state only on a first load, so an empty older page leaves the
     * existing thread in place. The subject text and content layout are revealed at the end in
     * every case except the null response.
     */
    private void showMessages(JSONObject jsonObject, String mode) {
        if (jsonObject == null) {
            AppUtils.showErrorMessage(getActivity());
            return;
        }

        ArrayList arrayList = InboxMessage.parseList(jsonObject);

        if (arrayList != null) {
            if (arrayList.size() > 0) {

                int index = 0;

                if (mode.equalsIgnoreCase("first")) {
                    messages.clear();
                } else if (mode.equalsIgnoreCase("load_more")) {
                    // Keeps the view on the same messages after prepending. For example, with the
                    // last visible row at 4 and a page of 10, the view scrolls to 14, where the
                    // old row 4 now sits.
                    index = layoutManager.findLastVisibleItemPosition() + arrayList.size();
                }

                // Each item is inserted at index 0, so the page's order is reversed and it lands
                // before every loaded message. For example, a page [A, B, C] added to [D] becomes
                // [C, B, A, D].
                for (int i = 0; i < arrayList.size(); i++) {
                    messages.add(0, (InboxMessage) arrayList.get(i));
                }

                long userId = Application_Pelviria.getInstance().getCurrentUserId();

                // When no subject was passed in, the subject of the oldest loaded message is used.
                if(AppUtils.emptyToNull(subject) == null) {
                    subject = ((InboxMessage)messages.get(0)).getSubject();
                }

                // The other participant's name is the first message not sent by the current user.
                // If every message is the user's own, the oldest message's sender is used. The
                // result is pushed to the host activity, which the cast requires to be
                // Activity_SingleThread.
                if(AppUtils.emptyToNull(senderName) == null) {
                    for (int i = 0; i < messages.size(); i++) {
                        if(((InboxMessage)messages.get(i)).getSenderId() != userId) {
                            senderName = ((InboxMessage)messages.get(i)).getSenderName();
                            break;
                        }
                    }

                    if(AppUtils.emptyToNull(senderName) == null) {
                        senderName = ((InboxMessage)messages.get(0)).getSenderName();
                    }

                    if(getActivity() != null) {
                        ((Activity_SingleThread) getActivity()).setSenderName(senderName);
                    }
                }


                // Without the new-message permission, the admin-disabled panel is shown. With it,
                // an explicit canReply wins. Otherwise the first message from another user that
                // carries a non-null canReply decides; such messages with a null value are
                // skipped. If none qualifies, replying is denied.
                if (!permissionAllowed) {
                    updateReplyVisibility(false, false);
                } else {
                    // true = permite responder
                    if (canReply == null) {
                        boolean done = false;

                        // Buscar el primer mensaje que NO sea de este usuario
                        for (int i = 0; i < messages.size(); i++) {
                            if (((InboxMessage) messages.get(i)).getSenderId() != userId) {

                                if(((InboxMessage) messages.get(i)).getCanReply() != null) {
                                    updateReplyVisibility(true, ((InboxMessage) messages.get(i)).getCanReply());
                                    done = true;
                                    break;
                                }
                            }
                        }

                        if (!done) {
                            updateReplyVisibility(true, false);
                        }
                    } else {
                        updateReplyVisibility(true, canReply);
                    }
                }

                // A first load builds a new adapter bound to messages. Later pages only notify the
                // adapter created by an earlier first load.
                if (mode.equalsIgnoreCase("first")) {
                    adapter = new ThreadAdapter(getActivity(), messages, this);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // The send listener is attached only after a successful non-empty page, so replies
                // cannot be sent before the thread has loaded.
                sendButton.setEnabled(true);
                sendButton.setOnClickListener(sendClickListener);

                if (mode.equalsIgnoreCase("load_more")) {
                    recyclerView.scrollToPosition(index);
                } else {
                    // First loads jump to the end of the list.
                    recyclerView.scrollToPosition(messages.size() - 1);
                }

                recyclerView.setVisibility(View.VISIBLE);
                noMessagesButton.setVisibility(View.GONE);

                // Re-enables paging after any non-empty page; paging stops only when a page comes
                // back empty.
                hasMore = true;
            } else {
                hasMore = false;
                if (mode.equalsIgnoreCase("first")) {
                    noMessagesButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        } else {
            noMessagesButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        AppUtils.setText(subjectText, subject);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When chat is not allowed, the disabled panel shows the admin message whatever the action.
     * When replying is allowed, the reply panel appears only if the action is empty, "get_inbox"
     * or "get_sent_messages"; otherwise both panels are hidden. When replying is denied with any
     * other action, only the reply panel is hidden and the disabled panel keeps its current
     * visibility.
     */
    void updateReplyVisibility(boolean chatAllowed, boolean canReply) {

        if (!chatAllowed) {
            infoText.setText(AppUtils.translate("Academy Admin has disabled the chat feature"));
            replyLayout.setVisibility(View.GONE);
            disabledLayout.setVisibility(View.VISIBLE);
            return;
        }

        if (canReply) {
            // puede responder
            if (AppUtils.emptyToNull(action) == null || action.equalsIgnoreCase("get_inbox") || action.equalsIgnoreCase("get_sent_messages")) {
                replyLayout.setVisibility(View.VISIBLE);
            } else {
                replyLayout.setVisibility(View.GONE);
            }
            disabledLayout.setVisibility(View.GONE);

        } else {
            // no puede responder
            replyLayout.setVisibility(View.GONE);
            if(AppUtils.emptyToNull(action) == null || action.equalsIgnoreCase("get_inbox") || action.equalsIgnoreCase("get_sent_messages")) {
                disabledLayout.setVisibility(View.VISIBLE);
                infoText.setText(AppUtils.translate("You can't reply to this conversation"));
            }
        }
    }


    void applyLabels() {
        noMessagesButton.setText(AppUtils.translate("No message to show"));
        replyInput.setHint(AppUtils.translate("Write your message"));
        sendButton.setText(AppUtils.translate("Send"));
    }

    private final View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty input is ignored. The button is disabled until the request's error or success
            // callback re-enables it, which blocks double sends.
            String replyMessage = replyInput.getText().toString();

            if (replyMessage.isEmpty())
                return;

            ((Button) v).setEnabled(false);

            AppUtils.trackEvent(Application_Pelviria.getInstance(), "social", "inbox", "reply message");
            try {
                // ReplyMessageTask appends the text to the query string as given, so it is encoded
                // here. For example, "a b&c" becomes "a+b%26c".
                replyMessage = URLEncoder.encode(replyMessage, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppUtils.logException(e);
            }

            new ReplyMessageTask("reply", messageId, academyId, replyMessage, new HttpHelper.ResponseCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onError(String message) {
                    sendButton.setEnabled(true);
                    AppUtils.showErrorMessage(getActivity());
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    AppUtils.log(jsonObject.toString());

                    // The response must contain a "success" key. The input is then cleared, and if
                    // "data" holds the new message, the thread reloads in first mode, replacing
                    // the list. The boundary is set one past that message's timestamp; for
                    // example, a timestamp of 1000 gives a time of 1001.
                    if (jsonObject.has("success")) {
                        replyInput.setText("");
                        InboxMessage message;
                        if (jsonObject.has("data")) {
                            message = InboxMessage.parse(Objects.requireNonNull(jsonObject.optJSONObject("data")));
                            loadMessages("first", message.getTimestamp() + 1);
                        }
                    } else {
                        AppUtils.showErrorMessage(getActivity());
                    }

                    sendButton.setEnabled(true);
                }
            }).execute();

            // The keyboard is hidden as soon as the request starts, without waiting for the
            // response.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The message load starts only inside onSuccess, so permissionAllowed is set before
        // showMessages reads it. If this request fails, no messages are loaded.
        new InboxPermissionsTask("get_inbox_permissions", academyId, new HttpHelper.ResponseCallback() {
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
                permissions = Permissions.parse(jsonObject.toString());
                // A null parse leaves permissionAllowed at its current value, which is false on
                // the first load.
                if (permissions != null)
                    permissionAllowed = permissions.getNewMessage();
                loadMessages("first", System.currentTimeMillis() / 1000);
            }
        }).execute();

        // Marking the thread read runs alongside the permission request. Its success response is
        // ignored; only errors are reported.
        if (!wasRead) {
            new MarkReadTask("mark_read", messageId, new HttpHelper.ResponseCallback() {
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
                }
            }).execute();
        }
    }
}
