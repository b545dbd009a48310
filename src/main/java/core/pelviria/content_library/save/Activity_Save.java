/*
 * Lets the user save a link or a pending uploaded file to the library or to a group. InfoFragment
 * passes title, description and other edits into fields through Listener callbacks. The button's
 * tag moves it from the add step, which can open CategoryPickerFragment, to the save step, which
 * builds a JSON request for ContentSaveViewModel.requestCourse. courseLiveData then decides
 * between an approval dialog and finishing with a content-add-url broadcast. For files, the menu
 * leads to a delete confirmation, then to requestJson, whose reply arrives in jsonLiveData.
 */
package core.pelviria.content_library.save;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.PelviriaActivity;

import categories.Category;
import categories.LanguageOption;

import contentsave.CourseEntry;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import miraro.pelviria.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the Listener for both fragments and for the alert dialogs, so each fragment edit lands
 * in a field here and is only sent when the save request is built.
 */
public class Activity_Save extends PelviriaActivity implements CategoryPickerFragment.Listener, InfoFragment.Listener, AlertDialogFragment.AlertClickListener {

    /**
     * Set only in onCreateOptionsMenu for files, so it stays null otherwise; every use checks
     * isFile first.
     */
    private MenuItem saveMenuItem;
    private Application_Pelviria app;
    /**
     * True saves the pending upload (module pending_file with pendingId); false saves the url
     * (module url).
     */
    private boolean isFile;
    private String elementId;
    /**
     * pendingId is parsed with Long.valueOf when a file is saved and is passed to requestJson when
     * deleting.
     */
    private String fileElementId, pendingId, filename;

    private Button button;
    /**
     * title and description are the values received at launch and restored on recreation; titleS
     * and descriptionS hold the edits that are sent.
     */
    private String title, description, titleS, descriptionS;
    /**
     * An empty list starts the button in the save step, so the picker is never shown.
     */
    private ArrayList<Category> categories;
    /**
     * Kept in sync by onCategorySelected; its contents fill the selected object when groupId is 0.
     */
    private ArrayList<Category> selectedCategories;
    private ArrayList images;
    private String url;
    private String photo;
    /**
     * A value above 0 saves to that group: the picker step labels the button Save and the request
     * selects the group instead of categories.
     */
    private int groupId;
    private boolean hasPhotoFlag, personalLibrary, expirationRemove;
    private Activity_Save activity;
    private InfoFragment infoFragment;
    private ContentSaveViewModel viewModel;
    private View.OnClickListener onActionClickListener;
    /**
     * While this stays empty, no language_id is sent.
     */
    private String languageId = "";
    /**
     * While this is empty, neither expiration_date nor expiration_remove is sent.
     */
    private String expirationDate = "";
    /**
     * Each element is sent through String.valueOf; an empty list still sends an empty tags array.
     */
    private ArrayList tags = new ArrayList();

    /**
     * Handles back while the picker is showing (tag save) by restoring the add step: the label,
     * the enabled button and, for files, the menu item. It then disables itself before
     * re-dispatching, so the dispatcher falls through to the default behaviour, such as popping
     * the info back stack entry, instead of calling this handler again. A later button tap
     * re-enables it.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true)
    {
        @Override
        public void handleOnBackPressed()
        {
            if (button.getTag().equals("save")) {
                button.setTag("add");
                button.setText(AppUtils.translate("Add to category"));
                button.setEnabled(true);
                if (isFile) {
                    saveMenuItem.setVisible(true);
                }
            }
            setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
        }
    };

    public Activity_Save() {
        selectedCategories = new ArrayList<Category>();
    }

    @Override
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Shows the kebab icon with onActionClickListener only while isFile is true; otherwise the
     * icon is removed from the layout.
     */
    private void setupToolbar() {
        setToolbarTitle(AppUtils.translate("Save"));
        setupToolbarNavigation();
        ImageView kebabIcon = findViewById(R.id.moreAction);
        if (isFile) {
            kebabIcon.setVisibility(View.VISIBLE);
            kebabIcon.setOnClickListener(onActionClickListener);
        } else {
            kebabIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The target id delete_element routes the answer to onAlertClick. setCancelable(false) keeps
     * back presses and outside taps from dismissing it, so only OK or Cancel closes it.
     */
    private void showDeleteConfirmDialog() {

        DialogFragment deleteDialog = new AlertDialogFragment.Builder()
                .setTargetId("delete_element")
                .setTheme(R.style.THEME_DELETE).setTitle(AppUtils.translate("Delete"))
                .setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel")).build();
        deleteDialog.show(getSupportFragmentManager(), "delete_element");
        deleteDialog.setCancelable(false);
    }

    /**
     * Shown when a save needs approval. It has only an OK button, after which onAlertClick
     * broadcasts content-add-url and finishes.
     */
    private void showUploadRequestDialog() {

        DialogFragment uploadRequestDialog = new AlertDialogFragment.Builder()
                .setTargetId("upload_request")
                .setMessage(AppUtils.translate("Your upload request has been received"))
                .setOkText(AppUtils.translate("OK"))
                .build();
        uploadRequestDialog.show(getSupportFragmentManager(), "upload_request");
        uploadRequestDialog.setCancelable(false);

    }

    @Override
    public void setProgressVisible(boolean visible) {
        findViewById(R.id.progressView).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPhotoState(boolean hasPhoto, String photo) {
        this.hasPhotoFlag = hasPhoto;
        this.photo = photo;
    }

    @Override
    public void setExpirationRemove(boolean removeExpiration) {
        this.expirationRemove = removeExpiration;
    }

    @Override
    public void onAlertClick(String targetId, boolean ok, Serializable data) {
        switch (targetId) {
            case "upload_request":

                if (ok) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("content-add-url"));
                    finish();
                }
                break;

            case "delete_element":
                if (ok) {
                    AppUtils.trackEvent(app, "content", "upload", "delete uploaded file");
                    // The delete result comes back through jsonLiveData, which finishes the screen
                    // on a reply of 1.
                    viewModel.requestJson(pendingId);
                }
                break;
        }
    }

    @Override
    public void setTags(ArrayList tags) {
        this.tags = tags;
    }

    @Override
    public void setPersonalLibrary(boolean personalLibrary) {
        this.personalLibrary = personalLibrary;
    }

    @Override
    public void setTitleText(String text) {
        titleS = text;
    }

    @Override
    public void setLanguage(LanguageOption language) {
        // Stores only the id. The save sends it as a Long when nullIfEmpty returns a non-null
        // value.
        languageId = language.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitySave);
        // ViewModelProvider keeps the same ContentSaveViewModel across configuration changes, so a
        // reply to an earlier request reaches the observers registered below.
        viewModel = new ViewModelProvider(this).get(ContentSaveViewModel.class);
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        activity = this;

        setupToolbar();

        app = (Application_Pelviria) getApplicationContext();

        // A first launch reads the intent extras, with empty-string defaults for the ids; a
        // recreation reads the bundle written by onSaveInstanceState. The intent must carry extras
        // and a categories list, because both are dereferenced without checks.
        if (savedInstanceState == null) {
            groupId = getIntent().getExtras().getInt("groupId");
            title = getIntent().getExtras().getString("title");
            description = getIntent().getExtras().getString("description");
            images = (ArrayList) getIntent().getExtras().getSerializable("images");
            categories = (ArrayList<Category>) getIntent().getExtras().getSerializable("categories");
            isFile = getIntent().getExtras().getBoolean("isFile", false);
            elementId = getIntent().getExtras().getString("elementId","");
            fileElementId = getIntent().getExtras().getString("fileElementId","");
            pendingId = getIntent().getExtras().getString("pendingId","");
            filename = getIntent().getExtras().getString("filename","");
            url = getIntent().getExtras().getString("url");
        } else {
            groupId = savedInstanceState.getInt("groupId");
            title = savedInstanceState.getString("title");
            description = savedInstanceState.getString("description");
            images = (ArrayList) savedInstanceState.getSerializable("images");
            categories = (ArrayList<Category>) savedInstanceState.getSerializable("categories");
            isFile = savedInstanceState.getBoolean("isFile", false);
            url = savedInstanceState.getString("url");
            fileElementId = savedInstanceState.getString("fileElementId");
            pendingId = savedInstanceState.getString("pendingId");
            filename = savedInstanceState.getString("filename");
            elementId = savedInstanceState.getString("elementId");
        }

        // The working copies start from the launch values and are then replaced through
        // InfoFragment's setTitleText and setDescriptionText.
        titleS = title;
        descriptionS = description;

        infoFragment = InfoFragment.newInstance(title, description, images, activity, groupId > 0);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, infoFragment, "info");
        fragmentTransaction.commit();

        button = (Button) findViewById(R.id.saveButton);
        // The button tag carries the step: add opens the picker and save submits. With no
        // categories, the first tap submits directly.
        if (categories.size() == 0) {
            button.setText(AppUtils.translate("Save"));
            button.setTag("save");
        } else {
            button.setText(AppUtils.translate("Add to category"));
            button.setTag("add");
        }

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while the info fragment reports that it is busy.
                if (!infoFragment.isBusy()) {

                    if (v.getTag().equals("add")) {
                        // In the picker step, Save stays disabled until a category is picked,
                        // unless the academy makes categories optional.
                        // onCategorySelected keeps this in sync.
                        button.setEnabled(selectedCategories.size() > 0 || app.getAcademy().isCategoryOptional());
                        if (groupId > 0) {
                            button.setText(AppUtils.translate("Save"));
                        } else {
                            button.setText(AppUtils.translate("Save to Library"));
                        }
                        // The delete menu item is hidden during the picker step; backCallback
                        // shows it again.
                        if (isFile)
                            saveMenuItem.setVisible(false);
                        CategoryPickerFragment fragment = CategoryPickerFragment.newInstance(categories, activity);

                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        // Putting the info step on the back stack lets back return from the picker
                        // to the info fragment.
                        fragmentTransaction.addToBackStack("info");
                        fragmentTransaction.replace(R.id.fragmentContainer, fragment, "categories");
                        fragmentTransaction.commit();

                        v.setTag("save");
                    }
                    else {
                        // Blocks the submit only when categories exist, none is selected and the
                        // academy requires one. Example: with three categories, none picked and
                        // categories not optional, the message shows and the method returns before
                        // backCallback is re-enabled.
                        if (categories.size() > 0 && selectedCategories.size() < 1 && !app.getAcademy().isCategoryOptional()) {
                            AppUtils.showMessage(activity, AppUtils.translate("Select a category to continue"));
                            return;
                        } else {

                            JSONObject obj = new JSONObject();
                            // An academy id of 0 marks the personal library: personal_library is
                            // forced to true and categories go under personal_categories.
                            long acadId = Application_Pelviria.getInstance().getAcademy().getId();

                            try {

                                obj.put("acadId", acadId);

                                if (isFile) {
                                    obj.put("module", "pending_file");
                                    // A non-numeric pendingId throws NumberFormatException, which
                                    // the catch below logs, so nothing is sent.
                                    obj.put("id", Long.valueOf(pendingId));
                                } else {
                                    obj.put("module", "url");
                                    obj.put("url", url);
                                }

                                obj.put("description", String.valueOf(descriptionS));

                                if (AppUtils.nullIfEmpty(languageId) != null){
                                    obj.put("language_id", Long.valueOf(languageId));
                                }

                                // expiration_remove travels as the text true or false, and only
                                // together with a date.
                                if (!"".equalsIgnoreCase(expirationDate)){
                                    obj.put("expiration_date", expirationDate);
                                    obj.put("expiration_remove", String.valueOf(expirationRemove));
                                }
                                if (acadId == 0){
                                    obj.put("personal_library", "true");
                                }else {
                                    obj.put("personal_library", String.valueOf(personalLibrary));
                                }

                                obj.put("photo", photo != null ? photo : "");

                                // Both branches send a tags array: tags [5, x] become ["5","x"],
                                // and an empty list gives [].
                                if (!tags.isEmpty()) {
                                    JSONArray jsonArray = new JSONArray();
                                    for (int i = 0; i < tags.size(); i++) {
                                        jsonArray.put(i, String.valueOf(tags.get(i)));
                                    }
                                    obj.put("tags", jsonArray);
                                }else {
                                    JSONArray jsonArray = new JSONArray();
                                    obj.put("tags", jsonArray);
                                }

                                obj.put("title", String.valueOf(titleS));

                                // A group save ignores the category selection and sends a
                                // one-element groups array with the group id and type group.
                                if (groupId > 0) {
                                    JSONObject groupSelected = new JSONObject();

                                    groupSelected.put("id", groupId);
                                    groupSelected.put("type", "group");
                                    groupSelected.put("parentId", null);

                                    JSONArray selectedCategoriesArray = new JSONArray();
                                    selectedCategoriesArray.put(0, groupSelected);

                                    JSONObject selectedObject = new JSONObject();
                                    selectedObject.put("groups", selectedCategoriesArray);

                                    obj.put("selected", selectedObject);
                                } else {
                                    // Each selected category becomes an entry with its id and type
                                    // category. Outside the personal library, a parentId of -1 is
                                    // replaced by the academy id: with acadId 12, category 40
                                    // under -1 gets parentId 12, and category 41 under 40 keeps
                                    // 40. With nothing selected, selected is an empty object.
                                    JSONObject selectedObject = new JSONObject();

                                    JSONArray selectedCategoriesArray = new JSONArray();
                                    JSONObject category;
                                    for (int i = 0; i < selectedCategories.size(); i++) {
                                        category = new JSONObject();
                                        category.put("id", selectedCategories.get(i).getId());
                                        category.put("type", "category");
                                        if (acadId == 0) {
                                            category.put("parentId", null);
                                            selectedCategoriesArray.put(i, category);
                                            // The same array is put again on each pass, so the key
                                            // ends up holding every entry.
                                            selectedObject.put("personal_categories", selectedCategoriesArray);
                                        } else {
                                            if (selectedCategories.get(i).getParentId() == -1) {
                                                category.put("parentId", acadId);
                                            } else {
                                                category.put("parentId", selectedCategories.get(i).getParentId());
                                            }
                                            selectedCategoriesArray.put(i, category);
                                            selectedObject.put("academies", selectedCategoriesArray);
                                        }
                                    }
                                    obj.put("selected", selectedObject);
                                }
                                // Disabled to block a second submit until courseLiveData answers;
                                // an exception above leaves the button enabled.
                                button.setEnabled(false);
                                // Runs asynchronously; the outcome arrives in the courseLiveData
                                // observer.
                                viewModel.requestCourse(obj.toString());

                            } catch (Exception ex) {
                                // JSON and number parsing errors are only logged: no request is
                                // sent and the user sees no message.
                                AppUtils.logException(ex);
                            }
                        }
                    }
                    // Re-arms the back handler after every tap that gets past both the busy check
                    // and the category check.
                    backCallback.setEnabled(true);
                }
            }
        });

        // Handles the save reply: null, code 0 or code -1000 shows a generic error, and anything
        // else counts as success.
        viewModel.courseLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {

                CourseEntry response = (CourseEntry) obj;
                button.setEnabled(true);
                if (response != null) {
                    if (response.getCode() == 0 || response.getCode() == -1000) {
                        AppUtils.showGenericError(activity);
                    } else {
                        if (groupId > 0) {
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("updateGroupCard"));
                        }
                        // The approval dialog appears only for library saves, to an academy that
                        // requires categories, when the reply says approval is needed; its OK then
                        // broadcasts and finishes.
                        if (!app.getAcademy().isCategoryOptional() && response.needsApproval() && groupId == 0) {
                            showUploadRequestDialog();
                        } else {
                            LocalBroadcastManager.getInstance(Activity_Save.this).sendBroadcast(new Intent("content-add-url"));
                            finish();
                        }
                    }
                } else {
                    AppUtils.showGenericError(activity);
                }

            }
        });

        // Receives the reply to the delete request sent from onAlertClick.
        viewModel.jsonLiveData.observe(this, new Observer() {

            @Override
            public void onChanged(Object o2)
            {
                String json = (String) o2;
                String result = "0";

                try {

                    if (json != null) {
                        result = json;
                    } else {
                        result = "0";
                    }

                    // A response of "1" counts as success. A null response is treated as "0" and
                    // shows the error.
                    if (result.trim().equals("1")) {
                        activity.finish();
                    } else {
                        AppUtils.showGenericError(activity);
                    }
                } catch (Exception ex) {
                    // Any exception while reading the reply is logged and reported like a failed
                    // delete.
                    AppUtils.logException(ex);
                    AppUtils.showGenericError(activity);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isFile) {
            getMenuInflater().inflate(R.menu.saveMenu, menu);
            saveMenuItem = menu.findItem(R.id.moreAction);
            saveMenuItem.setIcon(AppUtils.tintedDrawable(Application_Pelviria.getInstance(),
                                                        R.drawable.ICON_MORE, AppUtils.getThemeColor()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.moreAction) {
            showDeleteConfirmDialog();
        } else {
            finish();
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putSerializable("images", images);
        savedInstanceState.putSerializable("categories", categories);
        savedInstanceState.putString("title", title);
        savedInstanceState.putString("description", description);
        savedInstanceState.putString("url", url);
        savedInstanceState.putBoolean("isFile", isFile);
        savedInstanceState.putString("elementId", elementId);
        savedInstanceState.putString("fileElementId", fileElementId);
        savedInstanceState.putString("filename", filename);
        savedInstanceState.putString("pendingId", pendingId);
        savedInstanceState.putInt("groupId", groupId);
    }

    @Override
    public void setDescriptionText(String descriptionS) {
        this.descriptionS = descriptionS;
    }

    @Override
    public void onCategorySelected(boolean isSelected, Category category) {
        if (isSelected) {
            selectedCategories.add(category);
        } else {
            selectedCategories.remove(category);
        }
        button.setEnabled(selectedCategories.size() > 0 || app.getAcademy().isCategoryOptional());
    }
}
