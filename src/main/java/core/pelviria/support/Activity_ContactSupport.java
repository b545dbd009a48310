/*
 * Shows a support contact screen built from a ContactForm taken from the launching intent. The
 * screen is either read-only information with dialable phone numbers, or a name, email, subject
 * and message form that creates a support ticket. onCreate restores the form from intent extras or
 * saved state, binds the views, then picks which containers to show, and calls bindListeners only
 * after bindViews has filled the input fields. An optional single attachment goes through a
 * permission check, the file picker, background URI resolution and a DownloadManager upload, whose
 * callbacks keep the attachments list, the upload button and the send button in step.
 */
package core.pelviria.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.BottomSheetHelper;
import core.pelviria.utils.DropdownItem;
import core.pelviria.utils.FileNameUtils;
import core.pelviria.utils.FilePickerUtils;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.PelviriaActivity;
import core.pelviria.utils.DownloadManager;

import categories.AssignmentItem;

import files.PathUtils;

import tickets.AttachmentUploadResult;
import tickets.ContactForm;
import tickets.CreateTicketTask;
import tickets.LoadTicketTask;
import tickets.ResponseParser;
import tickets.SubjectOption;

import miraro.pelviria.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as the listener for four collaborators: the subject bottom sheet, the attachment row
 * adapter, the DownloadManager upload callbacks and the phone row adapter. Every callback lands
 * back on this one activity's state.
 */
public class Activity_ContactSupport extends PelviriaActivity implements BottomSheetHelper.BottomSheetListener, UploadAdapter.UploadListener, DownloadManager.UploadCallback, PhoneAdapter.OnPhoneClickListener{

    /**
     * Sent with the ticket and kept across recreation through onSaveInstanceState. It is read from
     * extras under the key "academy_id".
     */
    private long academyId;
    /**
     * Decides the login variant of the form: when it equals "Mobile Login Support Form", a "login"
     * subject is appended and preselected. It is also sent with the ticket.
     */
    private String origin;
    private String formTitle;
    /**
     * Null when no form was passed or the cast in onCreate threw; the login-only layout is shown
     * in that case.
     */
    private ContactForm contactForm;
    private LinearLayout headerLayout;
    private TextView titleText;
    private TextView descriptionText;
    private LinearLayout nameContainer;
    private TextView nameLabel;
    private EditText nameInput;
    private LinearLayout emailContainer;
    private TextView emailLabel;
    private EditText emailInput;
    private LinearLayout subjectContainer;
    private TextView subjectLabel;
    private TextView subjectValue;
    private LinearLayout messageContainer;
    private TextView messageLabel;
    private EditText messageInput;
    private LinearLayout attachmentContainer;
    private TextView attachmentLabel;
    private TextView optionalLabel;
    private TextView attachmentHint;
    private Button uploadButton;
    private Button sendButton;
    /**
     * Holds SubjectOption items. It is the same list object returned by contactForm.getSubjects()
     * except when no form exists, so appending the login subject also changes the form's list.
     */
    private List subjects;
    /**
     * Holds a subject key, not a label; getSubjectLabel turns it into the text shown in
     * subjectValue.
     */
    private String selectedSubject;

    //edit text strings
    private String name;
    private String email;
    private String message;

    //attachments
    private ArrayList attachments;
    private RecyclerView attachmentList;
    private UploadAdapter attachmentAdapter;
    /**
     * Remembers the item whose transfer last completed, so the error paths in onTransferCompleted
     * can remove it from the list.
     */
    private AssignmentItem ticket;
    /**
     * Stays null unless readFormFields runs while attachments exists. It then holds the first
     * attachment's key, or "" when the list is empty.
     */
    private String attachmentRef;
    private LinearLayout phoneContainer;
    private TextView phoneLabel;
    private RecyclerView phoneList;
    /**
     * Trimmed, de-duplicated strings cut out of the description by extractPhoneNumbers, in the
     * order they appear.
     */
    private ArrayList phoneNumbers = new ArrayList();
    private PhoneAdapter phoneAdapter;

    /**
     * Only repaints fields; it does not block sending. Each failing input gets the warning
     * background, and the text watchers set in bindListeners switch it back to grey on the next
     * edit.
     */
    private void validateRequiredFields() {

        if (nameInput.getText().toString().equals(""))
            markFieldInvalid(nameInput);
        if (emailInput.getText().toString().equals("") || !isEmailValid())
            markFieldInvalid(emailInput);
        if (messageInput.getText().toString().equals(""))
            markFieldInvalid(messageInput);

    }

    /**
     * Entry point of the attachment flow. When permission is not yet granted, PermissionUtils is
     * handed permissionLauncher, and the picker then opens from onPermissionResult instead of from
     * here.
     */
    private void startUpload() {
        AppUtils.logDebug("upload file called");

        if (PermissionUtils.checkPermission(this, permissionLauncher, 4)) {

            openFilePicker();

        }
    }

    /**
     * Linear search of subjects by key. An unknown key yields "", which leaves the subject field
     * blank rather than throwing.
     */
    private String getSubjectLabel(String key) {
        for (int i = 0; i < subjects.size(); i++) {
            if (((SubjectOption)subjects.get(i)).getKey().equals(key))
                return ((SubjectOption)subjects.get(i)).getLabel();
        }
        return "";
    }

    /**
     * Must run after bindViews and after subjects is set, since the dropdown handler reads
     * subjects on every click.
     */
    private void bindListeners(){

        nameInput.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.input_text_color));
        // Any edit, including clearing the field, resets the background to grey. The warning
        // colour only comes back on the next failed send.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                markFieldValid(nameInput);
            }
        });
        emailInput.setTextColor(androidx.core.content.ContextCompat.getColor(this,R.color.input_text_color));
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                markFieldValid(emailInput);
            }
        });

        // Rebuilds the dropdown from subjects on each tap, so a subject appended in onCreate shows
        // up. The tag "subjectsDropdown" is what onItemSelected matches to route the choice back.
        subjectValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List data = new ArrayList();

                //fill with available subjects to select from
                for (int i = 0; i < subjects.size(); i++) {
                    data.add(new DropdownItem(((SubjectOption)subjects.get(i)).getLabel(), String.valueOf(((SubjectOption)subjects.get(i)).getKey()),String.valueOf(((SubjectOption) subjects.get(i)).getKey())));
                }

                //create dialog
                showDialogFragment(BottomSheetHelper.newInstance(new ArrayList(data),"subjectsDropdown"));

            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                markFieldValid(messageInput);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isFormValid decides whether to send; validateRequiredFields only runs on failure
                // to show which fields blocked it. The subject is not part of either check.
                if(isFormValid()){
                    readFormFields();
                    submitMessage();
                }
                else{
                    validateRequiredFields();
                }

            }
        });

    }

    /**
     * Called only from extractPhoneNumbers when at least one number was found, so phoneAdapter
     * stays null when the description has none.
     */
    private void setupPhoneList(){
        phoneList = (RecyclerView)findViewById(R.id.phone_list);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        phoneList.setLayoutManager(llm);
        phoneAdapter = new PhoneAdapter(this);
        phoneList.setAdapter(phoneAdapter);
    }

    /**
     * Depends on setContentView having run. Every later method assumes these fields are non-null,
     * and visible labels go through AppUtils.translate.
     */
    private void bindViews(){
        setToolbarTitle(formTitle);
        headerLayout = (LinearLayout)findViewById(R.id.header_layout);
        titleText = findViewById(R.id.title_text);
        descriptionText = (TextView)findViewById(R.id.description_text);
        nameContainer = (LinearLayout)findViewById(R.id.name_container);
        nameLabel = (TextView)findViewById(R.id.name_label);
        nameLabel.setText(AppUtils.translate("Name"));
        nameInput = (EditText)findViewById(R.id.name_input);
        nameInput.setHint(AppUtils.translate("Full name"));
        emailContainer = (LinearLayout)findViewById(R.id.email_container);
        emailLabel = (TextView)findViewById(R.id.email_label);
        emailLabel.setText(AppUtils.translate("Email"));
        emailInput = (EditText) findViewById(R.id.email_input);
        emailInput.setHint(AppUtils.translate("you@example.com"));
        subjectContainer = (LinearLayout)findViewById(R.id.subject_container);
        subjectLabel = (TextView)findViewById(R.id.subject_label);
        subjectLabel.setText(AppUtils.translate("Subject"));
        subjectValue = (TextView)findViewById(R.id.subject_value);
        messageContainer = (LinearLayout)findViewById(R.id.message_container);
        messageLabel = (TextView)findViewById(R.id.message_label);
        messageLabel.setText(AppUtils.translate("How can we help?"));
        messageInput = (EditText)findViewById(R.id.message_input);
        messageInput.setHint(AppUtils.translate("Type your message here"));
        attachmentContainer = (LinearLayout)findViewById(R.id.attachment_container);
        attachmentLabel = (TextView)findViewById(R.id.attachment_label);
        attachmentLabel.setText(AppUtils.translate("Upload attachment"));
        optionalLabel = (TextView)findViewById(R.id.optional_label);
        optionalLabel.setText(AppUtils.translate("Optional"));
        attachmentHint = (TextView)findViewById(R.id.attachment_hint);
        attachmentHint.setText(AppUtils.translate("Add a photo or file?"));
        uploadButton = (Button)findViewById(R.id.upload_button);
        uploadButton.setText(AppUtils.translate("Upload"));
        sendButton = (Button)findViewById(R.id.send_button);
        sendButton.setText(AppUtils.translate("Send Message"));
        phoneContainer = (LinearLayout)findViewById(R.id.phone_container);
        phoneLabel = (TextView) findViewById(R.id.phone_label);
        phoneLabel.setText(AppUtils.translate("Phone Support"));

    }



    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * the Activity Result API requires. Registering it later, inside a click handler, would throw.
     */
    private ActivityResultLauncher permissionLauncher = this.registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            granted -> onPermissionResult(granted));

    /**
     * A denied permission does nothing further, so the user simply stays on the form.
     */
    private void onPermissionResult(Boolean granted) {
        if (granted) {
            openFilePicker();
        }
    }


//set launcher
    ActivityResultLauncher filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> onFilePicked(result));

    /**
     * Runs on the main thread via postAttachFile. The MIME type comes from the picker result's
     * URI, and the extension from the sanitized name, and both go to isSupportedType. An
     * unsupported type shows a message and returns before any upload begins.
     */
    private void attachFile(File p, ActivityResult result) {

        String name = FileNameUtils.sanitizeFileName(p.getName());
        Context context =  Application_Pelviria.getInstance().getApplicationContext();
        String mime = FilePickerUtils.getMimeType(context, result.getData().getData());
        AppUtils.logDebug("mime:" + mime);

        if (!FilePickerUtils.isSupportedType(mime, PathUtils.getExtension(name))){

            AppUtils.showMessage(this, AppUtils.translate("File type not supported"));
            return;

        }

        // Passes this activity as the upload callback, so onStateChanged2, onProgress,
        // onTransferCompleted and onTransferCanceled here receive the transfer's events.
        DownloadManager.getInstance().uploadWithData(
                p,
                name,
                0,
                false,
                false,
                this,
                null, "");
    }

    /**
     * Posts to the main looper so the view and toast work in attachFile runs on the UI thread,
     * whatever thread FileUriTask calls back on.
     */
    private void postAttachFile(ActivityResult result, File p) {
        new Handler(getMainLooper()).post(() -> attachFile(p, result));
    }

    /**
     * Cancelled picks, and results with no data, are ignored. Otherwise FileUriTask resolves the
     * content URI to a File in the background before attachFile sees it.
     */
    private void onFilePicked(ActivityResult result) {

        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            FilePickerUtils.FileUriTask fileUriTask = new FilePickerUtils.FileUriTask(this, result.getData().getData(), (File p) -> postAttachFile(result, p));
            fileUriTask.execute();

        }

    }

    /**
     * Loads the drawable through the application instance rather than the activity. The grey and
     * warning drawables are the only two states an input has.
     */
    private void markFieldValid(TextView input){
        input.setBackground(androidx.core.content.ContextCompat.getDrawable(Application_Pelviria.getInstance(),R.drawable.input_background_gry));
    }

    private void markFieldInvalid(TextView input) {
        input.setBackground(androidx.core.content.ContextCompat.getDrawable(Application_Pelviria.getInstance(),R.drawable.input_background_warning));
    }

    /**
     * Checks the network before opening the picker, because the picked file is uploaded straight
     * away. Offline, it shows a "noNetDialog" alert and never opens the picker.
     */
    private void openFilePicker() {
        if (!AppUtils.isNetworkAvailable()) {
            AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                    .setTargetId("noNetDialog")
                    .setMessage(AppUtils.translate("An internet connection is required"))
                    .setOkText(AppUtils.translate("OK"))
                    .setData(null)
                    .build();

            dialog.show(getSupportFragmentManager(), "noNetDialog");
        } else {
            FilePickerUtils.launchPicker(filePickerLauncher);
        }
    }

    /**
     * Copies the inputs into fields just before submitMessage, which builds the ticket from these
     * copies and not from the views.
     */
    private void readFormFields(){
        name = nameInput.getText().toString();
        email = emailInput.getText().toString();
        message = messageInput.getText().toString();
        // Only the first attachment's key is sent. The upload button is hidden while the list has
        // an item, so the list normally holds one.
        if(attachments != null)
            attachmentRef = attachments.isEmpty() ? "" : ((AssignmentItem)attachments.get(0)).getKey();
    }

    /**
     * All three fields must be non-empty and the email must match the pattern; one failing
     * condition makes the whole form invalid.
     */
    private boolean isFormValid(){
        return !nameInput.getText().toString().equals("") && !emailInput.getText().toString().equals("") && !messageInput.getText().toString().equals("") && isEmailValid();
    }

    /**
     * Matches by id and removes only the first match. It then re-checks the send button, so
     * removing the last pending upload re-enables sending.
     */
    private void removeAttachment(AssignmentItem item) {

        for (int i = 0; i < attachments.size(); i++) {
            if (((AssignmentItem)attachments.get(i)).getId() == item.getId()) {
                attachments.remove(i);
                break;
        }}

        // The upload button comes back only once the list is empty. It pairs with hiding the
        // button once an upload is added to the list, which keeps it to one attachment at a time.
        if (attachments.isEmpty()) {
            uploadButton.setVisibility(View.VISIBLE);
        }

        updateSendEnabled(attachments);

        // Starts the transition before the adapter update so the row disappearing is animated
        // within root_layout.
        TransitionManager.beginDelayedTransition((ViewGroup)this.findViewById(R.id.root_layout));
        attachmentAdapter.setItems(attachments);
    }

    /**
     * Reads the rendered description text after setHtmlText has run. Characters other than digits,
     * hyphen, parentheses, plus and whitespace turn into dots, newlines turn into dots too, and
     * the text is split on dots. For "Call +1 (555) 123-4567 now", the piece " +1 (555) 123-4567 "
     * is 19 characters, passes the 6 to 19 length check and is stored trimmed.
     */
    private void extractPhoneNumbers(){
        //Extract phone numbers from descriptionText
        String text = descriptionText.getText().toString();
        String cleaned = text.replaceAll("[^\\d-()+\\s]", ".");
        String cleanedWithoutNewLines = cleaned.replaceAll("[\\n]",".");
        String[] parts = cleanedWithoutNewLines.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            // The length test runs on the untrimmed piece, so surrounding spaces count toward the
            // 6 to 19 range.
            if(!parts[i].equals(".") && parts[i].length() > 5 && parts[i].length() < 20){
                    if(!phoneNumbers.contains(parts[i].trim()))
                        phoneNumbers.add(parts[i].trim());
            }

        }

        // The adapter and list are only created when something was found. onCreate then uses
        // phoneNumbers.isEmpty() to decide whether phoneContainer is shown.
        if(!phoneNumbers.isEmpty()){
            setupPhoneList();
            phoneAdapter.setItems(phoneNumbers);
        }
    }

    /**
     * Expects readFormFields to have run just before. The send button is disabled in onStart and
     * re-enabled in onFinish, which blocks repeat taps while the request is in flight.
     */
    private void  submitMessage(){

        CreateTicketTask createTicket = new CreateTicketTask(attachmentRef,email,message,name,origin,academyId,selectedSubject, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String errorMsg) {

                AppUtils.showErrorMessage(Activity_ContactSupport.this);
            }

            @Override
            public void onStart() {

                sendButton.setEnabled(false);
            }

            @Override
            public void onFinish() {

                sendButton.setEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject response) {

                // Success closes the screen only when the response is non-null and
                // ResponseParser.parse returns a non-null value; either null case shows the
                // generic error and keeps the form open.
                if (response != null) {
                    Object ref = ResponseParser.parse(response);
                    if (ref != null) {
                        finish();
                    } else {
                        AppUtils.showErrorMessage(Activity_ContactSupport.this);
                    }
                } else {
                    AppUtils.showErrorMessage(Activity_ContactSupport.this);
                }

            }
        });
        createTicket.execute();

    }

    /**
     * Uses the platform's EMAIL_ADDRESS pattern with matches(), so the whole input must match, not
     * just a substring of it.
     */
    private boolean isEmailValid() {
        Pattern p = Patterns.EMAIL_ADDRESS;
        Matcher m = p.matcher(emailInput.getText().toString());
        if (!m.matches())
            return false;
        return true;
    }

    /**
     * Replaces an item with the same id at its existing index, so progress updates keep their row
     * position; an unknown id is appended. Only a newly appended item hides the upload button and
     * starts a transition.
     */
    private void addOrUpdateAttachment(AssignmentItem attachment) {
        boolean existing = false;

        if (!attachments.isEmpty()) {
            for (int i = 0; i < attachments.size(); i++) {
                if (((AssignmentItem)attachments.get(i)).getId() == attachment.getId()) {
                    existing = true;
                    attachments.remove(i);
                    attachments.add(i, attachment);
                    break;
                }
            }
            if (!existing) {
                attachments.add(attachment);
            }
        } else {
            attachments.add(attachment);
        }

        updateSendEnabled(attachments);

        if (!existing) {
            TransitionManager.beginDelayedTransition((ViewGroup)this.findViewById(R.id.root_layout));
            uploadButton.setVisibility(View.GONE);
        }

        attachmentAdapter.setItems(attachments);
    }

    /**
     * An empty list enables sending. For example, items at progress 100 and 40 disable it as soon
     * as the 40 is reached, and it stays disabled until every item reports at least 100.
     */
    private void updateSendEnabled(ArrayList list) {

        Iterator x = list.iterator();

        while(x.hasNext()) {
            if (((AssignmentItem)x.next()).getProgress() < 100) {
                sendButton.setEnabled(false);
                return;
            }
        }

        sendButton.setEnabled(true);
    }

    /**
     * Compares the state's enum name as a string. Only IN_PROGRESS and FAILED touch the list, so
     * other states change nothing here.
     */
    @Override
    public void onStateChanged2(AssignmentItem attachment, TransferState state) {
        if ("IN_PROGRESS".equalsIgnoreCase(state.name()) || "FAILED".equalsIgnoreCase(state.name())) {
            addOrUpdateAttachment(attachment);
        }
    }

    /**
     * A cancelled transfer is dropped from the list, which can bring back the upload button and
     * re-enable sending.
     */
    @Override
    public void onTransferCanceled(AssignmentItem attachment) {
        removeAttachment(attachment);
    }

    /**
     * Upload completion alone does not finish the attachment. A LoadTicketTask is fetched with the
     * item's key, and its response supplies the final id, file key and URL.
     */
    @Override
    public void onTransferCompleted(AssignmentItem attachment) {
        ticket = attachment;

        // pageSize, the shared constant of 36, is passed through as the task's third argument.
        LoadTicketTask load = new LoadTicketTask(attachment.getKey(),"tickets", pageSize,new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String errorMsg) {
                removeAttachment(ticket);
                AppUtils.showErrorMessage(Activity_ContactSupport.this);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {

                    //get the attachment ref
                    AttachmentUploadResult result = AttachmentUploadResult.parse(response.toString(), attachment.getId());
                    // Builds a fresh item that keeps the name, size and MIME type from the upload
                    // but takes the id, key and URL from the server. Its progress of 100 lets
                    // updateSendEnabled turn the send button back on.
                    AssignmentItem updated = new AssignmentItem();
                    updated.setId((int)result.getId());
                    updated.setStatus(8);
                    updated.setFileName(attachment.getFileName());
                    updated.setSize(Double.parseDouble(attachment.getSize().toString()));
                    updated.setKey(result.getFileKey());
                    updated.setMimeType(attachment.getMimeType());
                    updated.setUrl(result.getUrl());
                    updated.setProgress(100);

                    // Clearing first means the new item, whose id may differ from the uploaded
                    // one, replaces the old row instead of sitting beside it.
                    attachments.clear();
                    addOrUpdateAttachment(updated);

                    //hide the uploadButton
                    uploadButton.setVisibility(View.GONE);

                } else {
                    removeAttachment(ticket);
                    AppUtils.showErrorMessage(Activity_ContactSupport.this);
                }

            }
        });
        load.execute();

    }

    @Override
    public void onProgress(AssignmentItem attachment) {
        addOrUpdateAttachment(attachment);
    }

    @Override
    public void onItemSelected(String text, String tag, Serializable value) {

        // Reselecting the current key returns early. Other tags are ignored, since only the
        // subject dropdown uses this listener.
        if(tag.equals("subjectsDropdown")){
            if(value.equals(selectedSubject))
                return;
            // The cast assumes the dropdown's value is the String key built in bindListeners.
            selectedSubject = (String) value;
            subjectValue.setText(getSubjectLabel(selectedSubject));
        }
    }

    /**
     * Removes the row before cancelling the transfer, so the list updates even if later transfer
     * events still arrive for that id.
     */
    @Override
    public void onCancel(AssignmentItem attachment) {

        removeAttachment(attachment);
        DownloadManager.getInstance().cancel2(attachment.getId());

    }

    /**
     * Handled the same way as onCancel: the row is removed from the list and any running transfer
     * for the id is cancelled.
     */
    @Override
    public void onDelete(AssignmentItem attachment) {

        removeAttachment(attachment);
        DownloadManager.getInstance().cancel2(attachment.getId());


    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it places no call, so no call
     * permission is needed.
     */
    @Override
    public void onPhoneClick(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone.trim()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_support);



        // On a fresh start, values come from intent extras. On recreation, they come from what
        // onSaveInstanceState stored. Attachments, phone numbers and the selected subject are
        // rebuilt from the form rather than restored.
        if (savedInstanceState == null) {

            //get data from bundle
            origin = getIntent().getExtras().getString("origin");
            academyId = getIntent().getExtras().getLong("academy_id");
            formTitle = getIntent().getExtras().getString("contactSupportFormTitle");
            try {
                // A failed cast is logged and leaves contactForm null, which falls through to the
                // login-only layout further down.
                contactForm = (ContactForm) getIntent().getExtras().getSerializable("contactSupportForm");
            }catch (Exception e){
                AppUtils.logException(e);
            }

        } else {

           origin = savedInstanceState.getString("origin");
           academyId = savedInstanceState.getLong("academy_id");
           formTitle = savedInstanceState.getString("contactSupportFormTitle");
           if(savedInstanceState.getSerializable("contactSupportForm") != null)
               contactForm = (ContactForm) savedInstanceState.getSerializable("contactSupportForm");

        }

        bindViews();

         if(contactForm != null) {
             if(AppUtils.nullIfEmpty(contactForm.getTitle()) != null)
                 titleText.setText(contactForm.getTitle());
             else
                 titleText.setVisibility(View.GONE);


             // An "information" form hides every input and the send button, so the screen only
             // shows text and any phone numbers found in it.
             if(contactForm.getType().equals("information")){
                 if(AppUtils.nullIfEmpty(contactForm.getInformationText()) != null){
                     AppUtils.setHtmlText(descriptionText, contactForm.getInformationText());
                     extractPhoneNumbers();
                     descriptionText.setVisibility(View.VISIBLE);
                     phoneContainer.setVisibility(phoneNumbers.isEmpty() ? View.GONE : View.VISIBLE);
                 } else {
                     descriptionText.setVisibility(View.GONE);
                     phoneContainer.setVisibility(View.GONE);
                 }
                 nameContainer.setVisibility(View.GONE);
                 emailContainer.setVisibility(View.GONE);
                 subjectContainer.setVisibility(View.GONE);
                 messageContainer.setVisibility(View.GONE);
                 attachmentContainer.setVisibility(View.GONE);
                 sendButton.setVisibility(View.GONE);
             } else {
                 if(AppUtils.nullIfEmpty(contactForm.getDescription()) != null){
                     AppUtils.setHtmlText(descriptionText, contactForm.getDescription());
                     extractPhoneNumbers();
                     descriptionText.setVisibility(View.VISIBLE);
                     phoneContainer.setVisibility(phoneNumbers.isEmpty() ? View.GONE : View.VISIBLE);
                 } else {
                     descriptionText.setVisibility(View.GONE);
                     phoneContainer.setVisibility(View.GONE);
                 }

                 nameContainer.setVisibility(View.VISIBLE);
                 emailContainer.setVisibility(View.VISIBLE);
                 subjectContainer.setVisibility(View.VISIBLE);
                 messageContainer.setVisibility(View.VISIBLE);
                 // attachmentContainer is shown only when the form allows attachments; attachments
                 // and attachmentAdapter are created under the same condition below.
                 attachmentContainer.setVisibility(contactForm.hasAttachments() ? View.VISIBLE : View.GONE);
                 sendButton.setVisibility(View.VISIBLE);
                 phoneContainer.setVisibility(!phoneNumbers.isEmpty() ? View.VISIBLE : View.GONE);
                 //check if we have a form from login
                 if(origin.equals("Mobile Login Support Form")){
                     subjects = contactForm.getSubjects();
                     SubjectOption loginSubject = new SubjectOption();
                     loginSubject.setKey("login");
                     loginSubject.setLabel("Login");
                     // Appends to the form's own subject list and preselects "login". Name and
                     // email are not prefilled on this path.
                     subjects.add(loginSubject);
                     selectedSubject = loginSubject.getKey();
                     subjectValue.setText(getSubjectLabel(selectedSubject));
                 } else {
                     if(AppUtils.nullIfEmpty(contactForm.getName()) != null)
                         nameInput.setText(contactForm.getName());
                     if(AppUtils.nullIfEmpty(contactForm.getEmail()) != null)
                         emailInput.setText(contactForm.getEmail());
                     subjects = contactForm.getSubjects();
                     selectedSubject = contactForm.getSubject();
                     subjectValue.setText(getSubjectLabel(selectedSubject));
                 }
                 // The upload listener and the attachment list are wired only here. With
                 // attachments disabled the upload views are hidden, and attachments stays null.
                 if(contactForm.hasAttachments()){
                     attachments = new ArrayList();
                     ticket = new AssignmentItem();
                     uploadButton.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                             startUpload();
                         }
                     });

                     attachmentList = (RecyclerView) findViewById(R.id.attachment_list);
                     LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                     attachmentList.setLayoutManager(llm);
                     attachmentAdapter = new UploadAdapter(this);
                     attachmentList.setAdapter(attachmentAdapter);
                 }

                 bindListeners();

             }

         } else {
             // Without a form, the header, attachments and phone section are hidden and subjects
             // is a single "login" entry. The subject text is set directly from a translation
             // instead of via getSubjectLabel.
             headerLayout.setVisibility(View.GONE);
             attachmentContainer.setVisibility(View.GONE);
             phoneContainer.setVisibility(View.GONE);
             //fill with a Login selection
             subjects = new ArrayList();
             SubjectOption loginSubject = new SubjectOption();
             loginSubject.setKey("login");
             loginSubject.setLabel("Login");
             subjects.add(loginSubject);
             selectedSubject = "login";
             subjectValue.setText(AppUtils.translate("Login"));
             bindListeners();
         }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores only the four values onCreate reads back. The form is saved only when present,
     * matching the null check when it is restored.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        //save in bundle
        bundle.putString("origin",origin);
        bundle.putLong("academy_id", academyId);
        bundle.putString("contactSupportFormTitle",formTitle);
        if(contactForm != null)
            bundle.putSerializable("contactSupportForm",contactForm);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Passed to LoadTicketTask in onTransferCompleted; nothing else in this class reads it.
     */
    public final static Integer pageSize = 36;

}
