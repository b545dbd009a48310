/*
 * Lets the user fill in and submit an external credits certificate: a file, a credit type, an
 * issuer number and an expiry date. All of these are kept in a Serializable CreditState carried in
 * the launching Intent and saved across recreation. Form fields flow through the view model:
 * refreshFields pushes state in, and observers copy non-empty values back. The file goes camera or
 * picker → startUpload → DownloadManager, whose callbacks update status and register the file; the
 * view model then reports the file URL. Saving validates the form, disables the button and sends
 * everything to the view model; a returned request count is broadcast locally and returned as the
 * activity result before the screen closes.
 */
package core.pelviria.credits.add;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import core.pelviria.profile.CreditsData;
import core.pelviria.profile.DatePickerFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.BottomSheetHelper;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.DownloadManager;
import core.pelviria.utils.DropdownItem;
import core.pelviria.utils.FileNameUtils;
import core.pelviria.utils.FilePickerUtils;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.PelviriaActivity;

import databinding.ActivityAddExternalCreditsCertificatesBinding;

import files.PathUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miraro.pelviria.R;

import categories.AssignmentItem;

import viewmodel.AddExternalCreditsViewModel;

/**
 * Entry point for adding an external credits certificate. Assembles the UI using data binding views
 * and funnels all remote work through {@link AddExternalCreditsViewModel}.
 */
public class Activity_AddExternalCreditsCertificates extends PelviriaActivity implements DownloadManager.UploadCallback, BottomSheetHelper.BottomSheetListener {

    /** Serializable payload describing the in-progress certificate submission. */
    public static class CreditState implements Serializable {

        /**
         * Passed as the first argument of addExternalCredit when saving.
         */
        private long id;

        private String fileName;
        /**
         * Set from the id of the chosen credit type in onItemSelected; validateForm treats an
         * empty value as "no type chosen".
         */
        private String fileKey;

        /**
         * Placeholder text shown until a credit type is picked; applyType never replaces it with
         * an empty value.
         */
        private String type = AppUtils.translate("Choose Type");
        private String issuer;

        private String expiryDate;
        /**
         * Has no setter; onExpiryClick writes it directly and derives expiryDate from it, so the
         * two stay in step only through that path.
         */
        private long expiryMillis;

        /**
         * Holds the uploaded file's size from onTransferCompleted, reset to 0 on cancel, and sent
         * as the last argument of addExternalCredit.
         */
        private double amount;
        private String fileUrl;

        /**
         * Non-empty while a file is chosen; combined with an empty fileUrl it tells validateForm
         * an upload has not finished.
         */
        private String uploadTag;

        /**
         * Holds the id of the running upload item, which onCancelUploadClick converts to a string
         * to cancel that upload.
         */
        private int credits;

        /**
         * Raw list that the credit-type picker and onItemSelected cast to
         * List<CreditsData.CreditType>.
         */
        private List creditTypes;

        private long requestCount;

        public void setId(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileKey(String fileKey) {
            this.fileKey = fileKey;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setIssuer(String issuer) {
            this.issuer = issuer;
        }

        public void setUploadTag(String uploadTag) {
            this.uploadTag = uploadTag;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public void setCredits(int credits) {
            this.credits = credits;
        }

        public void setCreditTypes(List creditTypes) {
            this.creditTypes = creditTypes;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileKey() {
            return fileKey;
        }

        public String getType() {
            return type;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public long getExpiryMillis() {
            return expiryMillis;
        }

        public void setRequestCount(long count) {
            this.requestCount = count;
        }

        public long getRequestCount() {
            return requestCount;
        }

        public double getAmount() {
            return amount;
        }

        public String getIssuer() {
            return issuer;
        }

        public String getUploadTag() {
            return uploadTag;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public int getCredits() {
            return credits;
        }
    }

    private ActivityAddExternalCreditsCertificatesBinding binding;
    private AddExternalCreditsViewModel viewModel;
    private CreditState state;
    private Uri pictureUri;

    private static final String CREDIT_UPLOAD_TAG = "CreditUploadFileTag";
    private static final String CREDIT_TAKE_PICTURE_TAG = "CreditTakePictureTag";

    /**
     * Launchers are registered as field initializers so registration happens before the activity
     * starts. The camera and picker launchers are package-visible; the three permission launchers
     * are private.
     */
    private ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onCameraPermissionResult);
    private ActivityResultLauncher filePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onFilePermissionResult);
    /**
     * Despite its name, this launcher's result goes to onCameraResult, which opens the camera,
     * while permissionLauncher leads to the source chooser.
     */
    private ActivityResultLauncher cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onCameraResult);
    ActivityResultLauncher takePictureLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPictureTaken);
    ActivityResultLauncher pickFileLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First launch reads state from the Intent extra "state"; after recreation the copy saved
        // by onSaveInstanceState is used, so edits survive rotation.
        if (savedInstanceState == null) {
            state = (Activity_AddExternalCreditsCertificates.CreditState) getIntent().getSerializableExtra("state");
        }
        else {
            state = (Activity_AddExternalCreditsCertificates.CreditState) savedInstanceState.getSerializable("state");
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_external_credits_certificates);
        // Created after binding and after state is read, because observeViewModel's refreshFields
        // reads state and writes into this view model.
        viewModel = new ViewModelProvider(this).get(AddExternalCreditsViewModel.class);
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);

        setToolbarTitle("Add External Credits and Certificates");
        setupToolbarNavigation();

        setClickListeners();

        observeViewModel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole CreditState, including expiryMillis, which has no setter and lives only
        // here.
        outState.putSerializable("state", state);
    }

    /** Registers click handlers for static UI actions. */
    private void setClickListeners() {
        binding.expiryField.setOnClickListener(this::onExpiryClick);
        binding.saveButton.setOnClickListener(this::onSaveClick);
        binding.uploadButton.setOnClickListener(this::onUploadClick);
        binding.removeFileButton.setOnClickListener(this::onRemoveFileClick);
        binding.cancelUploadButton.setOnClickListener(this::onCancelUploadClick);
        binding.creditTypeField.setOnClickListener(this::onCreditTypesClick);
    }

    /** Observes view model live data and forwards to focused handlers. */
    private void observeViewModel() {
        // Each apply handler ignores empty strings, so an empty value from the view model never
        // erases a field already held in state.
        viewModel.getFileName().observe(this, this::applyFileName);
        viewModel.getIssuer().observe(this, this::applyIssuer);
        viewModel.getType().observe(this, this::applyType);
        viewModel.getExpiryDate().observe(this, this::applyExpiryDate);
        viewModel.getUploadedFileUrl().observe(this, this::onFileUploaded);
        viewModel.getRequestCount().observe(this, this::onSaveResult);

        // Pushes the restored or initial state into the view model once the observers are in
        // place.
        refreshFields();
    }

    /** Starts the upload flow when the upload button is tapped. */
    private void onUploadClick(View v) {
        onUploadFileRequested();
    }

    /** User wants to choose file */
    private void onUploadFileRequested() {
        // When checkPermission returns true the chooser opens at once; otherwise
        // permissionLauncher's result reaches onCameraPermissionResult, which opens it on grant.
        if (PermissionUtils.checkPermission(this, permissionLauncher, 4)) {
            showSourceChooser();
        }
    }

    /** Clears uploaded file and returns UI to its initial state. */
    private void onRemoveFileClick(View v) {
        // Clearing both fileUrl and uploadTag makes validateForm stop reporting an upload in
        // progress.
        state.setFileUrl(null);
        state.setUploadTag(null);
        binding.removeFileButton.setVisibility(View.GONE);
        binding.uploadButton.setVisibility(View.VISIBLE);
        binding.fileStatusText.setText(AppUtils.translate("No file uploaded"));
    }

    /** Cancels an in-flight upload initiated from this screen. */
    private void onCancelUploadClick(View v) {
        // The key is the upload item id stored in state.credits by uploadSelectedFile.
        DownloadManager.getInstance().cancelByKey(String.valueOf(state.getCredits()));
        binding.cancelUploadButton.setVisibility(View.GONE);
        binding.removeFileButton.setVisibility(View.GONE);
        binding.uploadButton.setVisibility(View.VISIBLE);
        binding.fileStatusText.setText(AppUtils.translate("No file uploaded"));
        state.setFileUrl(null);
    }

    /** Displays the credit type picker when tapping the type field. */
    private void onCreditTypesClick(View v) {
        ArrayList items = new ArrayList<>();
        // Entries with an empty id are skipped, because onItemSelected identifies the chosen type
        // by its id.
        for (CreditsData.CreditType ct : (List<CreditsData.CreditType>) state.creditTypes) {
            // skip entries without an id
            if (!TextUtils.isEmpty(ct.getId())) {
                items.add(new DropdownItem(ct.getName(), ct.getId(), null));
            }
        }

        // The pick comes back through onItemSelected, where any id other than the two
        // source-chooser tags counts as a credit type.
        BottomSheetHelper bottomSheet = BottomSheetHelper.newInstance(items, null);
        showDialogFragment(bottomSheet);
    }

    /** Shows the expiry date picker. */
    private void onExpiryClick(View v) {
        long minMillis = -1L;
        // The picker works in seconds: a stored expiryMillis of 86400000 is passed as 86400. A
        // date text that does not parse gives -1.
        long selectedMillis = AppUtils.parseDate(state.expiryDate) != null ? state.expiryMillis / 1000L : -1L;

        DatePickerFragment datePicker = DatePickerFragment.newInstance(new DatePickerFragment.CustomFieldListener() {
            @Override
            public void onDatePicked(long selectedDate, long date) {
                // Converts the picker's seconds back to milliseconds, e.g. 86400 becomes 86400000,
                // then formats the display text from that value.
                state.expiryMillis = selectedDate * 1000L;
                state.expiryDate = DateUtils.formatDate(state.expiryMillis);
                refreshFields();
            }
        }, selectedMillis, minMillis, System.currentTimeMillis(), 1);
        showDialogFragment(datePicker);

    }

    /** Triggers the save flow and restricts double submissions. */
    private void onSaveClick(View v) {
        // On failure validateForm has already shown a message or tinted the fields, and the save
        // button stays enabled.
        if (!validateForm()) {
            return;
        }
        // Stays disabled until onSaveResult re-enables it, so repeated taps cannot send a second
        // request meanwhile.
        binding.saveButton.setEnabled(false);
        // validateForm has already confirmed the issuer parses as an integer; the expiry is sent
        // as "yyyy-MM-dd" text built from expiryMillis, not from the display string.
        viewModel.addExternalCredit(state.getId(), state.getRequestCount(), state.getFileKey(), state.getFileName(), Integer.parseInt(state.getIssuer()),
                DateUtils.formatWithPattern(state.getExpiryMillis(), "yyyy-MM-dd"), state.getFileUrl(), state.getUploadTag(), state.getAmount());
    }

    @Override
    public void onStateChanged2(AssignmentItem assignmentItem, TransferState transferState) {

    }

    @Override
    public void onTransferCanceled(AssignmentItem assignmentItem) {
        // Puts the upload controls back as they were before a file was chosen and clears every
        // upload value held in state.
        binding.fileStatusText.setText(AppUtils.translate("No file uploaded"));
        binding.uploadButton.setVisibility(View.VISIBLE);
        binding.removeFileButton.setVisibility(View.GONE);
        binding.cancelUploadButton.setVisibility(View.GONE);
        state.setFileUrl(null);
        state.setUploadTag(null);
        state.setAmount(0.00);
    }

    @Override
    public void onTransferCompleted(AssignmentItem assignmentItem) {
        // Overwrites the earlier uploadTag with the item's file name and records its size in
        // amount before the file is registered with the view model.
        state.setUploadTag(assignmentItem.getFileName());
        state.setAmount(assignmentItem.getSize());
        viewModel.registerUploadedFile(assignmentItem.getFileName(), assignmentItem.getKey(), assignmentItem.getMimeType());
        binding.fileStatusText.setText(assignmentItem.getFileName());
        binding.cancelUploadButton.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(AssignmentItem assignmentItem) {
        binding.fileStatusText.setText("Uploading... " + assignmentItem.getProgress() + "%");
    }

    /** Applies updated file name from the view model. */
    private void applyFileName(String value) {
        if (!TextUtils.isEmpty(value)) {
            state.setFileName(value);
        }
    }

    /** Applies updated issuer value. */
    private void applyIssuer(String value) {
        if (!TextUtils.isEmpty(value)) {
            state.setIssuer(value);
        }
    }

    /** Applies updated certificate type text. */
    private void applyType(String value) {
        if (!TextUtils.isEmpty(value)) {
            state.setType(value);
        }
    }

    /** Applies updated expiry date text. */
    private void applyExpiryDate(String value) {
        if (!TextUtils.isEmpty(value)) {
            state.setExpiryDate(value);
        }
    }

    /** Handles upload completion status. */
    private void onFileUploaded(String urlOrTag) {
        // A null URL is shown as an error and leaves state and the remove button unchanged.
        if (urlOrTag == null) {
            AppUtils.showErrorMessage(this);
            return;
        }
        // Setting fileUrl is what lets validateForm accept the form once an upload tag is present.
        state.setFileUrl(urlOrTag);
        binding.removeFileButton.setVisibility(View.VISIBLE);
    }

    /** Re-enables saving and, once a request count arrives, broadcasts it and closes the screen. */
    private void onSaveResult(Integer requestCount) {
        // Re-enabled on every emission, including null, so the user can retry after a failed save.
        binding.saveButton.setEnabled(true);
        if (requestCount != null) {
            // The broadcast action is the decimal text "27"; local receivers and the caller's
            // result both get the same "requestCount" extra.
            String action = String.valueOf(27);
            Intent broadcast = new Intent(action);
            broadcast.putExtra("requestCount", requestCount.intValue());
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
            Intent data = new Intent();
            data.putExtra("requestCount", requestCount.intValue());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /** Shows the source chooser once the permission is granted. */
    private void onCameraPermissionResult(Boolean isGranted) {
        if (isGranted) {
            showSourceChooser();
        }
    }

    /** Opens the file picker once file access is granted. */
    private void onFilePermissionResult(Boolean isGranted) {
        if (isGranted) {
            launchFilePicker();
        }
    }

    private void onCameraResult(Boolean isGranted) {
        if (isGranted) {
            launchCamera();
        }
    }

    /** Handles picture capture flow. */
    private void onPictureTaken(ActivityResult result) {
        // Any result code other than RESULT_CANCELED is accepted. pictureUri is the one
        // launchCamera stored before opening the camera.
        if (result.getResultCode() != RESULT_CANCELED && pictureUri != null && !TextUtils.isEmpty(pictureUri.toString())) {
            startUpload(pictureUri, CREDIT_TAKE_PICTURE_TAG);
        }
    }

    /** Handles file picker result from SAF. */
    private void onFilePicked(ActivityResult result) {
        // As with the camera, only RESULT_CANCELED counts as cancelled.
        if (result.getResultCode() != RESULT_CANCELED && result.getData() != null) {
            startUpload(result.getData().getData(), CREDIT_UPLOAD_TAG);
        }
    }

    /** Refreshes form fields based on the current state. */
    private void refreshFields() {
        // Pushes state into the view model; the observers in observeViewModel copy any non-empty
        // values back into state.
        viewModel.setFields(state.getFileName(), state.getIssuer(), state.getType(), state.getExpiryDate());
    }

    /** Launches the SAF file picker. */
    private void launchFilePicker() {
        FilePickerUtils.launchPicker(pickFileLauncher);
    }

    /** Prepares a temp uri and opens the camera. */
    private void launchCamera() {
        // Keeps the Uri returned for the capture so onPictureTaken can upload the image written
        // there.
        pictureUri = FilePickerUtils.openCamera(this, takePictureLauncher);
    }

    /** Displays the source chooser sheet for camera vs file upload. */
    private void showSourceChooser() {
        // Item ids are the two tag constants, which onItemSelected checks first to route the pick
        // to the camera or the file picker.
        ArrayList items = new ArrayList<>(
                Arrays.asList(new DropdownItem(AppUtils.translate("Take Picture"), CREDIT_TAKE_PICTURE_TAG, null),
                        new DropdownItem(AppUtils.translate("Choose File"), CREDIT_UPLOAD_TAG, null)));
        BottomSheetHelper bottomSheet = BottomSheetHelper.newInstance(items, null);
        showDialogFragment(bottomSheet);
    }

    /** Verifies required inputs before attempting to save. */
    private boolean validateForm() {
        // Checked first and on its own: a pending upload returns false without tinting any field.
        if (!TextUtils.isEmpty(state.getUploadTag()) && TextUtils.isEmpty(state.getFileUrl())) {
            AppUtils.showMessage(this, AppUtils.translate("Upload still in progress"));
            return false;
        }
        boolean hasFileName = !TextUtils.isEmpty(state.getFileName());
        // Every field is checked and tinted, not just the first bad one, so all missing inputs are
        // marked at once.
        int fileNameColor = ContextCompat.getColor(this, hasFileName ? R.color.field_border : R.color.error_border);
        binding.fileNameField.setBackground(AppUtils.tintedDrawable(this, R.drawable.rounded_field_background, fileNameColor));

        // The issuer must parse as an integer, because onSaveClick passes it to Integer.parseInt.
        boolean hasIssuer = isInteger(state.getIssuer());
        int issuerColor = ContextCompat.getColor(this, hasIssuer ? R.color.field_border : R.color.error_border);
        binding.issuerField.setBackground(AppUtils.tintedDrawable(this, R.drawable.rounded_field_background, issuerColor));

        // The credit type counts as chosen only when fileKey is set; the visible type text is not
        // checked.
        boolean hasType = !TextUtils.isEmpty(state.getFileKey());
        int typeColor = ContextCompat.getColor(this, hasType ? R.color.field_border : R.color.error_border);
        binding.creditTypeField.setBackground(AppUtils.tintedDrawable(this, R.drawable.rounded_field_background, typeColor));

        boolean hasExpiry = !TextUtils.isEmpty(state.getExpiryDate());
        int expiryColor = ContextCompat.getColor(this, hasExpiry ? R.color.field_border : R.color.error_border);
        binding.expiryField.setBackground(AppUtils.tintedDrawable(this, R.drawable.rounded_field_background, expiryColor));

        return hasFileName && hasIssuer && hasType && hasExpiry;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null too, so "12" gives true while null,
     * "" and "12a" give false.
     */
    private static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void startUpload(Uri fileUri, String tag) {
        // The task turns the Uri into a File, and its callback goes through postUpload, so
        // uploadSelectedFile runs on the main thread.
        new FilePickerUtils.FileUriTask(this, fileUri, file -> postUpload(fileUri, tag, file))
                .execute();
    }

    /** Checks the file type, then starts the upload. */
    private void uploadSelectedFile(File file, Uri uri, String tag) {
        // The sanitized file name serves both as the upload tag and as input to the MIME type
        // lookup checked below.
        String extension = FileNameUtils.sanitizeFileName(file.getName());
        String mimeType = FilePickerUtils.getMimeType(this, uri);
        if (FilePickerUtils.isMimeAllowed(mimeType, PathUtils.getMimeType(extension))
                && FilePickerUtils.isValidFile(file)) {

            // Set before the upload starts, so validateForm blocks saving until onFileUploaded
            // sets fileUrl.
            state.setUploadTag(extension);
            // This activity is passed as the callback that gets onProgress, onTransferCompleted
            // and onTransferCanceled for this item.
            AssignmentItem item = DownloadManager.getInstance().uploadWithData(file, 
                    extension,
                    8, false, 
                    false, 
                    this, 
                    null, 
                    tag);
            // Stores the upload item id so onCancelUploadClick can cancel it by key.
            state.setCredits(item.getId());
            binding.cancelUploadButton.setVisibility(View.VISIBLE);
            binding.uploadButton.setVisibility(View.GONE);

        } else {
            AppUtils.showMessage(this, AppUtils.translate("File type not supported"));
        }
    }

    private void postUpload(Uri fileUri, String tag, File file) {
        // Whatever thread FileUriTask calls back on, this posts uploadSelectedFile to the main
        // looper, since it changes views.
        new Handler(getMainLooper()).post(() -> uploadSelectedFile(file, fileUri, tag));
    }

    @Override
    public void onItemSelected(String id, String name, Serializable s) {

        // If the same bottom sheet dialog was clicked for camera/file upload
        if (id.equalsIgnoreCase(CREDIT_TAKE_PICTURE_TAG) || id.equalsIgnoreCase(CREDIT_UPLOAD_TAG)) {
            // The outer test ignores case, but the switch matches exact strings, so only ids
            // exactly equal to a tag take either branch.
            switch (id) {
                case CREDIT_UPLOAD_TAG:
                    if (PermissionUtils.checkPermission(this, filePermissionLauncher, 4)) {
                        launchFilePicker();
                    }
                    break;
                case CREDIT_TAKE_PICTURE_TAG:
                    if (PermissionUtils.checkPermission(this, cameraPermissionLauncher, 8)) {
                        launchCamera();
                    }
                    break;
            }
        }
        // If the same bottom sheet dialog was clicked for the type of credit
        else {

            // fileKey is set to the id even if no listed type matches; the type text changes only
            // when a match is found.
            state.setFileKey(id);

            for (CreditsData.CreditType ct : (List<CreditsData.CreditType>) state.creditTypes) {
                if (id.equalsIgnoreCase(ct.getId())) {
                    state.setFileKey(id);
                    state.setType(ct.getName());
                    break;
                }
            }
            // Pushes the new type text into the view model so the type field shows it.
            refreshFields();
        }
    }
}
