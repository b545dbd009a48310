/*
 * Lets the user pick target categories for one library element and sends a move or copy request to
 * the server. onCreate reads the element id, action, category lists and original category id from
 * the launching Intent, or after recreation from the saved Bundle. It drops unselectable
 * categories and hands the lists to a SelectableContentAdapter, which reports picks back through
 * the SelectionListener callbacks. Those callbacks maintain pickedCategories and the save button's
 * enabled state. The save click builds a GET URL from them and runs SaveCategoriesTask, which
 * either broadcasts a content-move-to-category event and finishes, or shows an error.
 */
package core.pelviria.content_library;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.PelviriaActivity;

import categories.Category;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import miraro.pelviria.R;

public class Activity_ElementEditCategories extends PelviriaActivity implements SelectableContentAdapter.SelectionListener {

    private RecyclerView categoryList;
    private Button saveButton;
    private ArrayList<Category> allCategories;
    private ArrayList<Category> selectedCategories;
    /**
     * Categories picked in this session. The list starts empty on each onCreate and is not written
     * to the saved state.
     */
    private ArrayList<Category> pickedCategories;
    private int elementId;
    /**
     * This instance, used as the context for error messages shown from the inner task.
     */
    private Activity_ElementEditCategories activity;
    private String action;
    /**
     * Sent as original_category_id, and only for the move and copy actions.
     */
    private int originalCategoryId;
    private boolean changed;

    /**
     * Runs the save request off the main thread. The save button stays disabled from onPreExecute
     * until onSaveResult enables it again, so a second tap cannot start another request while one
     * is in flight.
     */
    private class SaveCategoriesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            saveButton.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            return sendSaveRequest(params);
        }

        @Override
        protected void onPostExecute(String response) {
            onSaveResult(response);
        }

        /**
         * Takes the full request URL in params[0] and returns the raw response body. It returns
         * null when the helper returns null or throws NullPointerException, and logs the body only
         * when one is present.
         */
        protected String sendSaveRequest(String... params) {
            String response = null;
            try {
                response = HttpHelper.INSTANCE.doGetRequest(params[0], true);

                if (response != null) {
                    AppUtils.log(response);
                } else {
                    return null;
                }


            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }

            return response;

        }

        /**
         * Runs on the main thread after the request. A response for which AppUtils.parseJson
         * returns null shows the generic error before the body is read. Only a body that trims to
         * exactly 1 counts as success, so " 1\n" succeeds while "0" or "true" shows the error.
         */
        protected void onSaveResult(String response) {

            saveButton.setEnabled(true);

            if (AppUtils.parseJson(response) == null) {
                AppUtils.showErrorMessage(activity);
                return;
            }


            // a response of "1" signals success
            if (response.trim().equals("1")) {

                saveButton.setEnabled(true);

                // Notifies local receivers registered for content-move-to-category, carrying
                // element_id, and then closes the screen.
                Intent intent = new Intent();
                intent.setAction("content-move-to-category");
                intent.putExtra("element_id", elementId);
                LocalBroadcastManager.getInstance(Activity_ElementEditCategories.this).sendBroadcast(intent);

                finish();


            } else {
                AppUtils.showErrorMessage(activity);
            }
        }


    }

    /**
     * When the adapter has no rows, shows the empty-state view and hides the save button. It is
     * called once, at the end of onCreate, after the adapter is set.
     */
    private void showEmptyState() {
        if (categoryList.getAdapter() != null && categoryList.getAdapter().getItemCount() == 0) {
            findViewById(R.id.emptyStateView).setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEmptyStateChanged(boolean isEmpty) {

    }

    /**
     * Appends without checking for an existing entry, and enables saving.
     */
    @Override
    public void onItemSelected(Category category) {
        pickedCategories.add(category);
        changed = true;

        saveButton.setEnabled(true);
    }

    /**
     * ArrayList.remove drops the first entry equal to the category. Saving stays enabled only
     * while at least one pick remains. For example, pick A, pick B, deselect A leaves [B] with the
     * button enabled.
     */
    @Override
    public void onItemDeselected(Category category) {
        pickedCategories.remove(category);
        saveButton.setEnabled(!pickedCategories.isEmpty());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityElementEditCategories);

        activity = this;
        categoryList = (RecyclerView) findViewById(R.id.categoriesRecycler);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setText(AppUtils.translate("Save"));
        saveButton.setTypeface(AppUtils.typeface);

        // A null Bundle means a fresh launch, so the values come from the Intent extras. Otherwise
        // they come from the same key names written in onSaveInstanceState.
        if (savedInstanceState == null) {
            elementId = getIntent().getExtras().getInt("element_id");
            action = getIntent().getExtras().getString("action");
            allCategories = (ArrayList<Category>) getIntent().getExtras().getSerializable("all_categories");
            selectedCategories = (ArrayList<Category>) getIntent().getExtras().getSerializable("selected_categories");
            originalCategoryId = getIntent().getExtras().getInt("original_category_id");
        } else {
            elementId = savedInstanceState.getInt("element_id");
            action = savedInstanceState.getString("action");
            allCategories = (ArrayList<Category>) savedInstanceState.getSerializable("all_categories");
            selectedCategories = (ArrayList<Category>) savedInstanceState.getSerializable("selected_categories");
            originalCategoryId = savedInstanceState.getInt("original_category_id");
        }

        // keep only selectable categories
        for (int i = 0; i < allCategories.size(); i++) {
            if (!allCategories.get(i).isSelectable()) {
                allCategories.remove(i);
                i--;
            }
        }

        for (Category c : allCategories) {
            AppUtils.log(c.getId() + ":" + c.getName());
        }

        for (Category c : selectedCategories) {
            AppUtils.log(c.getId() + ":" + c.getName());
        }

        //actionbar title
        if (action.equals("move")) {
            setToolbarTitle(AppUtils.translate("Move to category"));
        } else if (action.equals("copy")) {
            setToolbarTitle(AppUtils.translate("Copy to category"));
        }

        setupToolbarNavigation();


        // pickedCategories changes only through onItemSelected and onItemDeselected, so only
        // categories reported through those callbacks are sent in the request.
        pickedCategories = new ArrayList<>();

        SelectableContentAdapter adapter = new SelectableContentAdapter(this,
                allCategories, selectedCategories, this, false);
        categoryList.setAdapter(adapter);
        // Stays disabled until the first pick.
        saveButton.setEnabled(false);


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds one indexed parameter per pick, with the brackets URL-encoded in the
                // name. Picks with ids 7 and 9 give
                // &target_category_ids%5B0%5D=7&target_category_ids%5B1%5D=9.
                int i = 0;
                String putValues = "";
                for (Category category : pickedCategories) {
                    String name = "target_category_ids[" + (i++) + "]";
                    // UTF-8 is a charset every Java platform must support, so the catch is not
                    // expected to run. If it did, the unencoded name would be kept.
                    try {
                        name = URLEncoder.encode(name, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                    }
                    putValues += "&" + name + "=" + category.getId();
                }

                String extra = "";
                // Only move and copy add original_category_id; any other action leaves the
                // parameter out.
                if (getAction(Activity_ElementEditCategories.this).equals("move")
                        || getAction(Activity_ElementEditCategories.this).equals("copy")) {
                    extra = "&original_category_id=" + getOriginalCategoryId(Activity_ElementEditCategories.this);
                }

                String elementIdsText = "element_ids[]";
                try {
                    elementIdsText = URLEncoder.encode(elementIdsText, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }

                // A single-element array, because execute takes varargs and sendSaveRequest reads
                // params[0]. For example, action move, element 12, pick 7 and original 3 give
                // put_elements.php?action=move&element_ids%5B%5D=12&target_category_ids%5B0%5D=7&original_category_id=3.
                String[] requestUrl = {
                        AppUtils.baseUrl + "library/ajax/v2/put_elements.php?action="
                                + getAction(Activity_ElementEditCategories.this)
                                + "&" + elementIdsText + "=" + getElementId(Activity_ElementEditCategories.this)
                                + putValues + extra
                };
                new SaveCategoriesTask().execute(requestUrl);

            }
        });


        showEmptyState();

    }

    /**
     * Static accessors that read private state from a given instance; getAction and getElementId
     * feed the save URL.
     */
    static String getAction(Activity_ElementEditCategories activity) {
        return activity.action;
    }

    static int getElementId(Activity_ElementEditCategories activity) {
        return activity.elementId;
    }

    static ArrayList<Category> getPickedCategories(Activity_ElementEditCategories activity) {
        return activity.pickedCategories;
    }

    static int getOriginalCategoryId(Activity_ElementEditCategories activity) {
        return activity.originalCategoryId;
    }

    static Button getSaveButton(Activity_ElementEditCategories activity) {
        return activity.saveButton;
    }

    static Activity_ElementEditCategories getActivity(Activity_ElementEditCategories activity) {
        return activity.activity;
    }

    /**
     * The toolbar home button closes the screen without saving; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves everything onCreate reads back except pickedCategories. A recreation therefore keeps
     * the filtered category list, but resets the picks and disables saving.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("element_id", elementId);
        outState.putSerializable("all_categories", allCategories);
        outState.putSerializable("selected_categories", selectedCategories);
        outState.putString("action", action);
        outState.putInt("original_category_id", originalCategoryId);
    }


}
