/*
 * Shows a browser of category blocks (named groups of selectable categories) fetched from the
 * server, and reports the user's choices to the host through CategoryCallback. The host starts it
 * with openSection or openLibrary, which build a request with buildCategoriesUrl and run
 * CategoryLoadTask; the coaching_topics source instead goes through loadTopics and TopicsLoadTask,
 * which turn topic pages into synthetic blocks kept in loadedBlocks. Full block lists reach the
 * screen through publishBlocks, which notifies the callback, stores the list and calls
 * populateViews; search results go through refreshBlocks, which only swaps the categories of the
 * block being viewed. Adapter callbacks, search debouncing, paging tasks and the OK and Clear
 * buttons all read and change the shared selection fields, so the callback must be set before any
 * load finishes.
 */
package categories;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coaching2.PagedResult;
import coaching2.Topic;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import miraro.pelviria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to both adapters: CategoryAdapter reports single picks through onCategorySelected and
 * multi-select changes through onCategoryToggled, and BlockAdapter reports switches between blocks
 * through onBlockSelected.
 */
public class CategoryBrowserFragment extends Fragment implements CategoryAdapter.CategorySelectListener, BlockAdapter.BlockSelectListener {

    public static final String TAG = "l";

    /**
     * When null, OK and single picks skip closing the drawer and change nothing else.
     */
    private DrawerLayout drawerLayout; //needed for closing from Ok button

    /**
     * Blocks on screen. onSaveInstanceState stores the list and onCreateView reads it back.
     * publishBlocks either refills this list in place or adopts the list it is given.
     */
    private ArrayList blocks;

    /**
     * Topic blocks built by loadTopics in arrival order. openSection creates a new list for
     * coaching_topics before the first loadTopics call, and the success handler reads and changes
     * it without a null check, so that reset must come first.
     */
    private ArrayList loadedBlocks;

    //must be serializable so that we can save them
    private Category selectedCategory; //the selected category (last selected, not a list)
    private CategoryBlock selectedBlock; //the selected block (e.g. Skills, Groups). Last selected, not a list.
    private CategoryBlock currentBlock; //not saved in state. The block the user is currently looking at; not necessarily the selected block.
    /**
     * Working multi-selection. It changes with each toggle, and only OK copies it into
     * preselectedCategories.
     */
    private ArrayList selectedCategories = new ArrayList<>(); //for multi-select blocks
    /**
     * Committed multi-selection. OK copies it from selectedCategories, and onBlockSelected copies
     * it back when returning to a block of the selected type. While it is non-empty, OK stays
     * enabled even if the working list is emptied, so an empty selection can be committed.
     */
    private ArrayList preselectedCategories = new ArrayList<>(); //keep track of those separately so that the option to clear blocks is available

    private RelativeLayout blockHeader;
    private TextView titleText;

    private TextView categoriesTitle;
    private View titleDivider;

    private LinearLayout footer;

    private ImageView toggleArrow;
    private RecyclerView categoryList;
    private RecyclerView blockListView;
    private ProgressBar progressBar;
    private CategoryAdapter categoryAdapter;
    private BlockAdapter blockAdapter;
    private EditText searchField;
    private Handler handler;
    /**
     * Time of the latest non-topic edit. afterTextChanged's delayed runnable compares against it,
     * so only the runnable from the newest edit finds 2000 ms elapsed.
     */
    private long lastSearchTextTime;
    private TextView okButton;
    private TextView clearButton;

    private String searchText = "";
    /**
     * Copy of the hasMore flag of the block on screen. The scroll listener only asks for another
     * page while it is true.
     */
    private boolean hasMore = false;
    /**
     * Debounce deadline for coaching_topics searches. Each qualifying keystroke pushes it 1000 ms
     * past that keystroke.
     */
    private long nextSearchTime;
    private LinearLayoutManager layoutManager;

    /**
     * Set by openSection. It adds mine=1 to built URLs and a mine form field to MoreCategoriesTask
     * requests.
     */
    private boolean mineOnly;

    /**
     * Set by openSection and openLibrary. It receives onBlocksChanged from publishBlocks and
     * selection changes from OK and onCategorySelected.
     */
    private CategoryCallback callback;
    /**
     * Set through setExternalListener. It gets the same onSelectionChanged call as callback, and
     * is called whenever callback is non-null.
     */
    private CategoryCallback externalListener;

    /**
     * Section being browsed, such as "courses", a goal type or "coaching_topics".
     * buildCategoriesUrl overwrites it when given a type and reads it otherwise, and many branches
     * below switch on its value.
     */
    private String source;

    /**
     * onSelectionChanged fires after a single pick or an OK commit. onBlocksChanged fires from
     * publishBlocks with the block list that is about to be shown.
     */
    public interface CategoryCallback {
        void onSelectionChanged(CategoryBlock block, Category category, int academyId);
        void onBlocksChanged(List<CategoryBlock> blocks);

    }

    /**
     * Expands or collapses the block list under the header. Either way the arrow turns 180 degrees
     * with fillAfter, so it keeps its end orientation. The visibility change right after starting
     * the animation decides the branch on the next tap. populateViews attaches this listener only
     * when there are two or more blocks.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ( blockListView.getVisibility() == View.VISIBLE ) {
                // Collapsing turns the arrow from 180 back to 360 degrees, which undoes the
                // earlier 0 to 180 turn from expanding.
                Animation rotate = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(200);
                rotate.setFillAfter(true);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.collapse);
                toggleArrow.startAnimation(rotate);
                blockListView.startAnimation(anim);
                blockListView.setVisibility(View.GONE);
            } else {
                Animation rotate = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(200);
                rotate.setFillAfter(true);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.expand);
                toggleArrow.startAnimation(rotate);
                blockListView.startAnimation(anim);
                blockListView.setVisibility(View.VISIBLE);
            }
        }};


    /**
     * The framework re-creates fragments through a no-argument constructor, so state has to come
     * from the saved Bundle rather than from constructor arguments.
     */
    public CategoryBrowserFragment() {
        //required empty public constructor
    }

    public static CategoryBrowserFragment newInstance() {
        return new CategoryBrowserFragment();
    }


    /**
     * An enabled OK is tinted with the academy's main color and a disabled one with the disabled
     * color. Clickability follows, so a disabled OK ignores taps.
     */
    private void setOkEnabled(boolean enabled ){
        if ( enabled )
            okButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Application_Pelviria.getInstance().getAcademy().getMainColor())));
        else
            okButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.disabledButton)));

        // Visual state and clickability are always changed together, so the look of the button
        // matches whether it responds.
        okButton.setClickable(enabled);
    }


    /**
     * Binds views and leaves the lists, search field and footer hidden with the spinner showing
     * until populateViews has blocks to show. It also restores the selection fields saved by
     * onSaveInstanceState. currentBlock is not restored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.categoryBrowser, null);

        categoriesTitle = (TextView)view.findViewById(R.id.categoriesTitle);
        categoriesTitle.setTypeface(AppUtils.defaultTypeface);
        categoriesTitle.setText(AppUtils.translate("Categories"));

        titleDivider = view.findViewById(R.id.titleDivider);

        titleText = (TextView) view.findViewById(R.id.blockTitle);
        titleText.setTypeface(AppUtils.defaultTypeface);

        toggleArrow = (ImageView) view.findViewById(R.id.blockToggleArrow);

        blockHeader = (RelativeLayout)view.findViewById(R.id.blockHeader);
        blockHeader.setBackgroundColor(Color.parseColor(Application_Pelviria.getInstance().getAcademy().getMainColor()));
        // The header starts inert. populateViews decides later whether it toggles the block list.
        blockHeader.setOnClickListener(null);

        categoryList = (RecyclerView) view.findViewById(R.id.categoryList);

        blockListView = (RecyclerView) view.findViewById(R.id.blockList);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Both lists stay hidden behind the spinner until data arrives, so the old content is
        // never shown while loading.
        categoryList.setVisibility(View.GONE);
        blockListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Created on the main thread in onCreateView, so it uses that thread's looper and the
        // debounced searches below run on the UI thread.
        handler = new Handler();

        searchField = (EditText) view.findViewById(R.id.searchField);
        // For coaching topics, searching depends on focus. onTextChanged only searches while the
        // field is focused, and onBlockSelected clears focus before calling setText, so restoring
        // a block's saved query does not start a new request.
        if ("coaching_topics".equalsIgnoreCase(source)){
            searchField.setFocusable(false);
            searchField.setFocusableInTouchMode(true);
        }
        searchField.setVisibility(View.GONE);

        searchField.setHint(AppUtils.translate("Search"));
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only coaching_topics searches from here, and only for empty text or 3 or more
                // characters. Typing "ab" schedules nothing, while "abc" or clearing the field
                // does.
                if ("coaching_topics".equalsIgnoreCase(source)) {
                    if (searchField.isFocused() && (s.length() > 2 || s.length()==0) ){
                        // Every posted runnable runs, but each new keystroke moves the deadline
                        // forward, so only a runnable that runs after the latest deadline acts.
                        // For keystrokes at 0 and 400 ms the deadline becomes 1400, so the
                        // runnable due at 1000 does nothing.
                        nextSearchTime = System.currentTimeMillis() + 1000;
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (System.currentTimeMillis() > nextSearchTime) {
                                    searchText = s.toString();
                                    // An emptied field resets only the topic blocks: it clears
                                    // their stored search and reloads their first page without a
                                    // query, which publishes the full list again.
                                    if (s.length()==0) {
                                        //clear topic search.
                                        if (currentBlock!=null && (currentBlock.getType().equalsIgnoreCase("academy_topics") || currentBlock.getType().equalsIgnoreCase("my_topics"))){
                                            currentBlock.setSearch("");
                                            loadTopics("", "", 0, currentBlock.getId(), false);
                                        }
                                    } else {
                                        searchCategories(searchText);
                                    }
                                }
                            }
                        }, 1000);

                    }
                } else {
                    return;
                }

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Coaching topics are handled in onTextChanged, so this path covers all other
                // sources.
                if ("coaching_topics".equalsIgnoreCase(source)){
                    return;
                }

                // A single character is ignored. Emptying the field reloads the unfiltered source
                // through CategoryLoadTask(false), which republishes every block. Two or more
                // characters are debounced by 2000 ms, but buildCategoriesUrl only adds the key
                // for 3 or more, so a two-character query loads unfiltered data through
                // refreshBlocks.
                if (s.length() == 1) {
                    return;
                } else if (s.length() == 0 ){
                    // A null type makes buildCategoriesUrl use the current source.
                    new CategoryLoadTask(false).execute(new String[]{buildCategoriesUrl(source,null)});
                    // Stamping the time here also cancels any pending debounced search, because
                    // that runnable now finds less than 2000 ms since this later time.
                    lastSearchTextTime = System.currentTimeMillis();
                    return;
                }

                lastSearchTextTime = System.currentTimeMillis();

                // Capturing the text now means the runnable searches exactly what was typed at
                // this edit, not what the field holds when it fires.
                final String query = s.toString();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        // For edits at 0 and 1500 ms, the first runnable runs near 2000 but needs
                        // 3500, so it does nothing; only the runnable posted at 1500, near 3500,
                        // searches.
                        if (System.currentTimeMillis() >= (lastSearchTextTime + 2000)) {
                            searchCategories(query);
                        }
                    }
                }, 2000);

            }
        });

        // Restores the selection state saved in onSaveInstanceState. populateViews, run from
        // onResume, later swaps the restored selectedBlock for the matching object in blocks.
        if ( savedInstanceState!=null ){
            blocks = (ArrayList) savedInstanceState.getSerializable("blocks");
            selectedBlock = (CategoryBlock)savedInstanceState.getSerializable("selectedBlock");
            selectedCategory = (Category)savedInstanceState.getSerializable("selectedCategory");
            selectedCategories = (ArrayList)savedInstanceState.getSerializable("selectedCategories");
            preselectedCategories = (ArrayList)savedInstanceState.getSerializable("preselectedCategories");
        }

        footer = (LinearLayout) view.findViewById(R.id.footer);
        footer.setVisibility(View.GONE);



        okButton = (TextView) view.findViewById(R.id.okButton);
        okButton.setText(AppUtils.translate("OK"));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK commits the block being viewed as the selected block, even if the user
                // reached it without picking a category.
                selectedBlock = currentBlock;

                // Keep track of currently selected categories, so that we can reset on cancel
                preselectedCategories.clear();
                preselectedCategories.addAll(selectedCategories);

                //closing drawer if necessary.
                if (drawerLayout!=null)
                    drawerLayout.closeDrawer(GravityCompat.END);

                // Builds the selection key from "blockId-categoryId" pairs joined by "_". Block 7
                // with categories 3 and 9 gives "7-3_7-9", and an empty selection gives "".
                String str = "";

                for ( Category c:(ArrayList<Category>)selectedCategories ) {
                    if ( str.equalsIgnoreCase("") )
                        str = selectedBlock.getId() + "-" + c.getId();
                    else
                        str += "_" + selectedBlock.getId()+ "-" + c.getId();
                }

                selectedBlock.setSelectionKey(str);


                // The listeners receive either the one chosen category or a placeholder with id
                // -100 whose name depends on the block type: skills, grouped skills, or the
                // generic "Multiple Categories".
                if (callback!=null){
                    //make artificial "selected Category" that contains all the others
                    String name = AppUtils.translate("Multiple Categories");

                    if ( selectedBlock.getType().equalsIgnoreCase("skills") ) {
                        name = AppUtils.translate("Multiple Skills");
                    } else if ( selectedBlock.getType().equalsIgnoreCase("grouped_skills") ) {
                        name = AppUtils.translate("Multiple Group Skills");
                    }


                    Category c = new Category();
                    c.setId(-100);
                    c.setName(name);
                    // Exactly one selection reports that category itself. Zero, or two or more,
                    // report the placeholder.
                    selectedCategory = selectedCategories.size() == 1 ? (Category) selectedCategories.get(0) : c;
                    callback.onSelectionChanged(selectedBlock,selectedCategory, Application_Pelviria.getInstance().getAcademy().getId() );
                    externalListener.onSelectionChanged(selectedBlock,selectedCategory, Application_Pelviria.getInstance().getAcademy().getId() );
                    // After a commit, OK stays enabled only while something is still selected.
                    setOkEnabled(!selectedCategories.isEmpty() );
                }

            }
        });
        // OK starts disabled until a toggle or a block switch produces a selection.
        setOkEnabled(false);

        clearButton = (TextView)view.findViewById(R.id.clearButton);

        clearButton.setText(AppUtils.translate("Clear"));

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear empties only the working selection and rebuilds the adapter so the check
                // marks disappear. It passes selectedBlock's id, so a block must already be
                // selected.
                selectedCategories.clear();
                categoryAdapter = new CategoryAdapter(getContext(), currentBlock, CategoryBrowserFragment.this, selectedCategory, selectedBlock.getId(), selectedCategories);
                categoryList.setAdapter(categoryAdapter);
                // OK stays enabled if a committed selection exists, so the user can commit the
                // cleared state.
                setOkEnabled(!preselectedCategories.isEmpty() );

            }
        });

        return view;
    }


    /**
     * Rebuilds the views from blocks each time the fragment resumes. Before the first load
     * completes, populateViews returns without doing anything.
     */
    @Override
    public void onResume() {
        super.onResume();

        populateViews();
    }

    /**
     * Saves the selection fields and blocks under the keys that onCreateView reads. currentBlock,
     * loadedBlocks and source are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putSerializable("blocks", blocks);
        outState.putSerializable("selectedBlock", selectedBlock);
        outState.putSerializable("selectedCategory", selectedCategory);
        outState.putSerializable("selectedCategories", selectedCategories);
        outState.putSerializable("preselectedCategories", preselectedCategories);

        super.onSaveInstanceState(outState);

    }


    /**
     * For coaching topics, it filters only topic blocks by reloading their first page with the
     * query. For other sources, it fetches the query for the current block, falling back to
     * selectedBlock, and CategoryLoadTask(true) hands the result to refreshBlocks.
     */
    private void searchCategories(String searchKey) {
        if ("coaching_topics".equalsIgnoreCase(source) ){
            if (currentBlock!=null && (currentBlock.getType().equalsIgnoreCase("academy_topics") || currentBlock.getType().equalsIgnoreCase("my_topics"))) {
                currentBlock.setSearch(searchKey);
                loadTopics("", searchKey, 0, currentBlock.getId(), false);
            }
        } else {
            if (currentBlock == null)
                currentBlock = selectedBlock;
            currentBlock.setSearch(searchKey);
            // currentBlock has been set just above, which buildCategoriesUrl needs because it adds
            // block_id from it when the key is long enough.
            new CategoryLoadTask(true).execute(new String[]{buildCategoriesUrl(null, searchKey)});
        }
    }

    /**
     * Runs a GET off the main thread and returns the parsed block list, or null. On the main
     * thread the result either replaces every block through publishBlocks or only the current
     * block's categories through refreshBlocks, depending on replaceBlocks.
     */
    private class CategoryLoadTask extends AsyncTask {

        private final boolean replaceBlocks;

        CategoryLoadTask(boolean replaceBlocks){
            this.replaceBlocks = replaceBlocks;
        }

        protected ArrayList fetchCategories(String... urls) {
            try {
                // Only urls[0] is requested. Every caller passes a single URL.
                String result = HttpHelper.INSTANCE.doGetRequest(urls[0], true);

                // A null or empty response becomes null, which onCategoriesLoaded shows as an
                // error message.
                if ( result == null || AppUtils.nullIfEmpty(result) == null )
                    return null;

                return CategoryParser.parseList(result);

            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }


        protected void onCategoriesLoaded(ArrayList blocks) {
            try {

                // A failed fetch shows an error and leaves the current views as they are.
                if ( blocks == null )
                    AppUtils.showErrorMessage(getActivity());
                else {
                    if ( replaceBlocks ){
                        refreshBlocks(blocks);
                    }else {
                        publishBlocks(blocks);
                    }
                }

            } catch (Exception e) {
                // Exceptions while updating the views are logged and shown as an error message
                // instead of ending the app.
                AppUtils.logException(e);
                AppUtils.showErrorMessage(getActivity());
            }
        }

        @Override
        protected Object doInBackground(Object[] urls) {
            return fetchCategories((String[])urls);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCategoriesLoaded((ArrayList)result);
        }
    }


    /**
     * Fetches one more page of skill categories with a form POST and appends it to currentBlock.
     * offset is the number of items already shown: 0 means the first page, which builds the
     * adapter, and any other value only refreshes the adapter.
     */
    private class MoreCategoriesTask  extends AsyncTask {

        private int offset;
        /**
         * The constructor takes offset, page, type and key in that order. Callers pass source as
         * page and "skillsMore" as type.
         */
        private String key,type,page;

        MoreCategoriesTask (int offset, String page, String type, String key){
            this.offset = offset;
            this.type = type;
            this.key = key;
            this.page = page;
        }

        protected String fetchMore(String... statusUpdate) {
            try {
                String url = AppUtils.baseUrl + "categorization/ajax/get_categories.php";
                int acadId = Application_Pelviria.getInstance().getAcademy().getId();
                HashMap<String,Object> params = new HashMap<>();

                // An academy id above 1 scopes the request by academy. Otherwise it is scoped by
                // the stored user id, which defaults to "0".
                if (acadId > 1)
                    params.put("acad_id", String.valueOf(acadId));
                else
                    params.put("user_id", AppUtils.getPreferences(getActivity()).getString("userid", "0"));

                // The key is sent only when longer than 2 characters, the same rule
                // buildCategoriesUrl uses.
                if (key != null && key.length() > 2)
                    params.put("key", key);

                params.put("block_id", String.valueOf(currentBlock.getId()));
                // mine is always sent, either as "1" or as an empty string.
                params.put("mine", mineOnly ? "1" : "");
                params.put("type", type);
                params.put("page", page);
                params.put("offset", String.valueOf(offset));

                String result = HttpHelper.INSTANCE.doPostRequest(url,  HttpHelper.TYPE_FORM, params, null, true);

                if ( result == null || AppUtils.nullIfEmpty(result) == null )
                    return null;

                return result;

            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }


        /**
         * Parses data.categories.data into a flat list in which each top-level category is
         * followed by its subCategories. Each subcategory carries its parent's key and id, so the
         * adapter can show the hierarchy.
         */
        protected void onMoreLoaded(String result) {
            try {

                if ( result == null || AppUtils.nullIfEmpty(result) == null )
                    AppUtils.showErrorMessage(getActivity());
                else {


                    ArrayList models = new ArrayList();

                    JSONObject o = new JSONObject(result);


                    JSONObject dataObj = o.getJSONObject("data");

                    JSONObject categoriesObj = dataObj.getJSONObject("categories");

                    // The more flag may appear on the categories object, on data, or on both. data
                    // is read second, so it wins: categories.more=true with data.more=false leaves
                    // hasMore false.
                    if ( categoriesObj.has("more") ) {
                        hasMore = categoriesObj.optBoolean("more",false);
                    }
                    if ( dataObj.has("more") ){
                        hasMore = dataObj.optBoolean("more",false);
                    }

                    currentBlock.setHasMore(hasMore);

                    JSONArray modelArray = categoriesObj.getJSONArray("data");
                    for ( int i=0; i<modelArray.length(); i++ ) {
                        JSONObject item = modelArray.getJSONObject(i);
                        String parentKey = "";
                        // Top-level categories get an empty parent key and parent id -1.
                        int parentId = -1;
                        Category cat = CategoryParser.parseCategory(item,parentKey,parentId);

                        models.add(cat);

                        if ( item.has("subCategories") ) {
                            JSONArray subCatOArray = modelArray.getJSONObject(i).getJSONArray("subCategories");
                            for ( int j=0; j<subCatOArray.length(); j++ ) {
                                Category item2 = CategoryParser.parseCategory(subCatOArray.getJSONObject(j),cat.getKey(),cat.getId());
                                models.add(item2);
                            }
                        }

                    }

                    // Pages add up in the block's own list. After two pages of 20, the block holds
                    // 40, and the next scroll request uses offset 40.
                    currentBlock.getCategories().addAll(models);

                    // Only the first page, started from onBlockSelected, hides the spinner and
                    // creates the adapter, marked with preselectedCategories. Later pages reuse
                    // the adapter that already exists.
                    if (offset==0) {
                        progressBar.setVisibility(View.GONE);
                        categoryAdapter = new CategoryAdapter(getContext(), currentBlock, CategoryBrowserFragment.this, selectedCategory, currentBlock.getId(), preselectedCategories);
                        categoryList.setAdapter(categoryAdapter);
                    } else {
                        categoryAdapter.setBlock(currentBlock);
                    }

                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showErrorMessage(getActivity());
            }
            // Runs after both success and failure, so the loading row clears and scrolling can ask
            // again.
            categoryAdapter.setLoading(false);
            categoryAdapter.notifyDataSetChanged();
        }

        @Override
        protected Object doInBackground(Object[] urls) {
            return fetchMore((String[])urls);
        }

        @Override
        protected void onPostExecute(Object result) {
            onMoreLoaded((String)result);
        }
    }

    /**
     * A non-null type overwrites source and a null type falls back to it. Goal types use the
     * pillars endpoint. Any other type uses get_categories with a scope, an optional key and
     * block_id, mine, and both type and page set to the type. For example, academy 12, type
     * "courses" and key "java" give get_categories.php?acad_id=12&key=java&block_id=<current block
     * id>&type=courses&page=courses.
     */
    private String buildCategoriesUrl( String type, String key) {


        int acadId = Application_Pelviria.getInstance().getAcademy().getId();


        // This assignment also changes how the text watchers, populateViews and onBlockSelected
        // behave, since all of them branch on source.
        if ( type!=null )
            source = type;
        else
            type = source;

        if (isGoalsType(type)){
            return AppUtils.baseUrl + "mobile/goals.php?action=getPillars&acadId=" + acadId;
        }

        String url = AppUtils.baseUrl + "categorization/ajax/get_categories.php";


        // The academy-or-user scoping matches MoreCategoriesTask, so search and paging requests
        // cover the same data.
        if (acadId > 1)
            url += "?acad_id="+acadId;
        else
            url += "?user_id="+ AppUtils.getPreferences(getActivity()).getString("userid", "0");

        // The key is URI-encoded and always comes with block_id from currentBlock.
        // searchCategories sets currentBlock before building the URL.
        if (key!= null && key.length() > 2) {
            url+= "&key=" + Uri.encode(key);
            url += "&block_id=" + currentBlock.getId();
        }

        if ( mineOnly )
            url+="&mine=1";

        // page repeats the type value.
        url += "&type="+ type;
        url += "&page="+ type;

        return url;

    }

    /**
     * Rebuilds the category list and the block list from blocks. It points selectedBlock at the
     * object in the new list, defaults the selected category to that block's first entry, then
     * sets the title, filter icon, toggle arrow, footer and search field for that block.
     */
    private void populateViews() {

        if ( blocks == null || blocks.size() == 0 )
            return;


        // With no earlier selection, the first block is shown.
        if ( selectedBlock == null ) {
            selectedBlock = (CategoryBlock) blocks.get(0);
        } else {
            // Replaces a restored or older object with the one in the new list whose id and type
            // match, so later changes affect the displayed data. If nothing matches, the old
            // object is kept.
            for ( CategoryBlock block:(ArrayList<CategoryBlock>)blocks) {
                if (selectedBlock.getId() == block.getId() && block.getType().equalsIgnoreCase(selectedBlock.getType()))
                    selectedBlock = block;
            }
        }

        // The default pick needs the selected block to contain at least one category.
        if ( selectedCategory == null ){
            selectedCategory = selectedBlock.getCategories().get(0);
        }

        titleText.setText(selectedBlock.getTitle());

        // The scroll listener below reads this field, so it always measures the manager attached
        // here.
        layoutManager = new LinearLayoutManager(getContext());
        categoryList.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryAdapter(getContext(), selectedBlock,
                CategoryBrowserFragment.this, selectedCategory, selectedBlock.getId(),
                preselectedCategories);
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();


        // load the next page when the list is scrolled close to its end
        categoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int total = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                if (hasMore) {
                    // A page is requested once the last visible row is within 5 rows of the end.
                    // With 40 items and row 35 visible, 35 + 5 = 40 and 40 ≤ 40 triggers a
                    // request. The isLoading check stops duplicate requests while one is running.
                    lastVisible += 5;
                    if (total <= lastVisible && !categoryAdapter.isLoading()) {


                        if (currentBlock!=null && ("skills".equalsIgnoreCase(currentBlock.getType()) || "grouped_skills".equalsIgnoreCase(currentBlock.getType()) ) ) {

                            categoryAdapter.setLoading(true);
                            categoryAdapter.notifyDataSetChanged();

                            // Skill blocks page through a POST whose offset is the number of items
                            // already in the list.
                            MoreCategoriesTask catTask = new MoreCategoriesTask(total,source,"skillsMore",  currentBlock.getSearch()  );
                            catTask.execute(new String[0]);

                        }else if (currentBlock!=null && (currentBlock.getType().equalsIgnoreCase("academy_topics") || currentBlock.getType().equalsIgnoreCase("my_topics"))) {


                            categoryAdapter.setLoading(true);
                            categoryAdapter.notifyDataSetChanged();

                            // Topic blocks follow the next link from the server. A non-zero offset
                            // makes loadTopics append to the block instead of replacing it.
                            loadTopics( currentBlock.getNextHref(), "", total, currentBlock.getId(), false);

                        }

                    }

                }
            }
        });


        // The block adapter is rebuilt each time, highlighting selectedBlock, and the block list
        // starts collapsed.
        blockListView.setLayoutManager(new LinearLayoutManager(getContext()));
        blockAdapter = new BlockAdapter(getContext(), blocks, selectedBlock, CategoryBrowserFragment.this);
        blockListView.setAdapter(blockAdapter);
        blockAdapter.notifyDataSetChanged();

        categoryList.setVisibility(View.VISIBLE);
        blockListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // The settings button belongs to the host activity's layout, not the fragment's, and its
        // icon shows whether a filter is active.
        ImageButton imageButtonSettings = (ImageButton)getActivity().findViewById(R.id.settingsButton);


        // Goal sources hide the section title. Their filter icon is plain only when the selected
        // category id is -2.
        if ( source!=null && isGoalsType(source) ){

            categoriesTitle.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
            imageButtonSettings.setImageDrawable( selectedCategory.getId() == -2 ? AppUtils.getFilterIcon() : AppUtils.getActiveFilterIcon() );

        } else if (  "coaching_topics".equalsIgnoreCase(source) ) {

            categoriesTitle.setVisibility(View.VISIBLE);
            categoriesTitle.setText(AppUtils.translate("Topics"));

        } else {

            categoriesTitle.setText(AppUtils.translate("Categories"));
            categoriesTitle.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);

            // For other non-topic sources, the icon is plain only when category id 0 is selected
            // and the block's selection key is empty, so a committed multi-selection shows as
            // active.
            imageButtonSettings.setImageDrawable( selectedCategory.getId() == 0 &&  selectedBlock.getSelectionKey().equalsIgnoreCase("")  ? AppUtils.getFilterIcon() : AppUtils.getActiveFilterIcon() );



        }

        //if only one block hide toggle arrow
        if ( blocks.size() == 1 ) {
            blockHeader.setOnClickListener(null);
            // Alpha 0 hides the arrow but keeps its space, so the header layout does not shift.
            toggleArrow.setImageAlpha(0);
        } else {
            toggleArrow.setImageAlpha(255);
            blockHeader.setOnClickListener(toggleListener);
        }


        // The paging flag and the footer follow selectedBlock, the block that has just been shown.
        hasMore = selectedBlock.isHasMore();
        footer.setVisibility( selectedBlock.isFooterVisible() ? View.VISIBLE : View.GONE );



        if ( selectedBlock.isSearchable() )
            searchField.setVisibility(View.VISIBLE);
        else
            searchField.setVisibility(View.GONE);

    }

    /**
     * Matches the three goal section types, ignoring case. These use the pillars endpoint and a
     * different header in populateViews.
     */
    private boolean isGoalsType( String type ){
        if ( type.equalsIgnoreCase("my-goals") || type.equalsIgnoreCase("teams-goals") || type.equalsIgnoreCase("organizational-goals")  ){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Returns null until blocks has been loaded or restored.
     */
    public ArrayList getFirstBlockCategories() {
        if (blocks!=null){
            return (ArrayList)((CategoryBlock) blocks.get(0)).getCategories();
        }


        return null;
    }

    /**
     * A single pick makes this category and block the selection, clears both the working and
     * committed multi-selections, notifies the listeners and closes the drawer.
     */
    @Override
    public void onCategorySelected(Category category, int academyId,  CategoryBlock block) {

        selectedCategory = category;
        selectedBlock = block;
        selectedCategories.clear();
        // Clearing preselectedCategories means a later return to a multi-select block starts with
        // nothing checked.
        preselectedCategories.clear();


        if (callback!=null){
            callback.onSelectionChanged(selectedBlock,selectedCategory,academyId);
            externalListener.onSelectionChanged(selectedBlock,selectedCategory,academyId);

        }

        //closing drawer if necessary.
        if (drawerLayout!=null)
            drawerLayout.closeDrawer(GravityCompat.END);

    }

    /**
     * Shows another block without committing it: selectedBlock changes only on OK or a single
     * pick. It rebuilds the list, collapses the block list, updates the search field and footer,
     * and loads the first page of an empty block when the server reported more.
     */
    @Override
    public void onBlockSelected(CategoryBlock block) {

        if ("coaching_topics".equalsIgnoreCase(source)){
            searchField.clearFocus();
        }

        currentBlock = block;

        titleText.setText(block.getTitle());

        hasMore = block.isHasMore();
        // The committed multi-selection is restored only for a block of the same type as the
        // selected block. Any other type starts empty.
        if ( currentBlock.getType().equalsIgnoreCase(selectedBlock.getType()) ) {
            // A copy, so toggles change only the working list until OK copies it back.
            selectedCategories = new ArrayList(preselectedCategories);
        } else {
            selectedCategories = new ArrayList();

        }
        setOkEnabled(!selectedCategories.isEmpty());
        categoryAdapter = new CategoryAdapter(getContext(), block, this, selectedCategory, selectedBlock.getId(), selectedCategories);
        categoryList.setAdapter(categoryAdapter);

        // Simulates a header tap so toggleListener collapses the block list that the user just
        // picked from. With a single block, the header has no listener and nothing happens.
        blockHeader.performClick();

        if ( block.isSearchable() ) {
            searchField.setVisibility(View.VISIBLE);
            // setText fires the text watchers. For topics, focus was cleared above, so no search
            // runs; for other sources, afterTextChanged treats the restored text as an edit.
            searchField.setText( block.getSearch() );
        }
        else
            searchField.setVisibility(View.GONE);

        footer.setVisibility( currentBlock.isFooterVisible() ? View.VISIBLE : View.GONE );

        // A first page is loaded lazily, only when the block is still empty and the server said
        // more exists.
        if (hasMore && block.getCategories().isEmpty()) {

            if (currentBlock.getType().equalsIgnoreCase("skills") || currentBlock.getType().equalsIgnoreCase("grouped_skills")) {
                progressBar.setVisibility(View.VISIBLE);
                MoreCategoriesTask catTask = new MoreCategoriesTask(0,source,"skillsMore", currentBlock.getSearch());
                catTask.execute(new String[0]);
            }else if (currentBlock.getType().equalsIgnoreCase("my_topics")) {
                loadTopics("", currentBlock.getSearch() ,0, block.getId(),false);
            }else if (currentBlock.getType().equalsIgnoreCase("academy_topics")) {
                loadTopics("", currentBlock.getSearch() ,0, block.getId(),false);
            }
        }

    }

    /**
     * Builds the topics request off the main thread and hands the raw response to the
     * JsonCallbackTask base, which reports to the given ResponseCallback. An empty endpoint means
     * a first page from the academy topics API, with an optional encoded search. Any other
     * endpoint is a server-supplied path appended to baseUrl.
     */
    public static class TopicsLoadTask extends HttpHelper.JsonCallbackTask {

        private String endpoint;
        private String searchQuery;
        private int topicType;

        public TopicsLoadTask(String endpoint, String searchQuery, int topicType,  HttpHelper.ResponseCallback callback) {
            super(callback);
            this.endpoint = endpoint;
            this.searchQuery = searchQuery;
            this.topicType = topicType;

        }

        @Override
        public String runInBackground(Void... voids) {
            // For academy 12, type 2 and search "lead", the URL is baseUrl +
            // "api/v2/coaching/academies/12/topics?fields=id,title&type=2&search=lead".
            String url = AppUtils.nullIfEmpty(endpoint) == null ? AppUtils.baseUrl + "api/v2/coaching/academies/" + Application_Pelviria.getInstance().getAcademy().getId() +"/" + "topics?fields=id,title&type=" + String.valueOf(topicType) + (AppUtils.nullIfEmpty(searchQuery) == null ? "" : "&search=" + Uri.encode(searchQuery)) : AppUtils.baseUrl + endpoint;
            return HttpHelper.INSTANCE.doGetRequest(url, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * topicType doubles as the block id: 1 is academy topics and 2 is my topics. An offset of 0
     * loads a first page that replaces or adds a block in loadedBlocks. Any other offset appends a
     * page to the block being viewed. selectFirst makes the first block in loadedBlocks current
     * after a first-page load.
     */
    public void loadTopics( final String endpoint, final String searchQuery, final int offset, final int topicType,  final boolean selectFirst) {

        new TopicsLoadTask(endpoint, searchQuery, topicType, new HttpHelper.ResponseCallback() {

            @Override
            public void onError(String s) {
                // A failed first page hides the spinner. A failed later page clears the loading
                // row so scrolling can retry.
                if (offset == 0) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    categoryAdapter.setLoading(false);
                    categoryAdapter.notifyDataSetChanged();
                }
                AppUtils.showErrorMessage(getActivity());
            }

            @Override
            public void onStart() {
                if (offset == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                if (offset == 0) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The spinner is hidden for every page, not only the first.
                progressBar.setVisibility(View.GONE);
                if (categoryAdapter != null) {
                    categoryAdapter.setLoading(false);
                }
                // PagedResult supplies the more flag and the next link, and items come from
                // _embedded.topics. When _embedded is missing, nothing on screen changes.
                PagedResult res = PagedResult.fromJson(result);

                JSONObject _embedded = result.optJSONObject("_embedded");
                if (_embedded != null) {
                    try {
                        res.setItems(Topic.listFromJson(_embedded.getString("topics")));
                    } catch (JSONException ex) {
                        AppUtils.logException(ex);
                    }

                    res.setOffset(offset);


                    if (res.getItems() != null && !res.getItems().isEmpty()) {

                        //for the callback, and in order to store it internally we will convert it to a category block
                        CategoryBlock block = new CategoryBlock();
                        block.setId(topicType);
                        block.setTopicBlock(true);
                        block.setType( (topicType==1 ? "academy_topics" : "my_topics") );
                        block.setTitle((topicType==1 ? AppUtils.translate("Academy Topics") : AppUtils.translate("My Topics") ));
                        block.setHasMore(res.isMore());
                        block.setNextHref(res.getNextHref());
                        ArrayList<Category> cats = new ArrayList<>();

                        if (res.getItems() != null && !res.getItems().isEmpty())
                        for (Topic t : (ArrayList<Topic>) res.getItems()) {
                            Category cat = new Category();
                            // Topic ids are narrowed to int to fit Category.
                            cat.setId((int) t.getId());
                            cat.setName(t.getTitle());
                            cat.setParentId(-1);
                            cats.add(cat);
                        }
                        // An unfiltered first page of academy topics gets two synthetic entries at
                        // the top: "All Topics" (key all_topics) and "Without Topic" (id -1001).
                        // Three topics therefore give a list of five, with these two at positions
                        // 0 and 1.
                        if (offset == 0 && AppUtils.nullIfEmpty(searchQuery) == null){
                            if (topicType==1) {
                                //Add All topics
                                Category cat = new Category();
                                cat.setKey("all_topics");
                                cat.setName(AppUtils.translate("All Topics"));
                                cat.setParentId(-1);
                                cats.add(0, cat);

                                //Add no topics
                                cat = new Category();
                                cat.setKey("without_topic");
                                cat.setName(AppUtils.translate("Without Topic"));
                                cat.setParentId(-1);
                                cat.setId(-1001);
                                cats.add(1, cat);
                            }
                        }
                        block.setCategories(cats);

                        // A first page replaces the block with the same id at its existing
                        // position, keeping the order of the list, and that replacement also
                        // becomes selectedBlock. With no match, the block is appended.
                        if ( offset == 0 ){


                            //add or replace the block in the loaded blocks
                            if ( loadedBlocks.size()>0 ){


                                boolean found = false;
                                for (int i = 0; i < loadedBlocks.size(); i++) {
                                    if ( ((CategoryBlock)loadedBlocks.get(i)).getId() == block.getId() ) {
                                        loadedBlocks.remove(i);
                                        loadedBlocks.add(i, block);
                                        selectedBlock = block;
                                        found = true;
                                        break;
                                    }
                                }

                                if ( !found )
                                    loadedBlocks.add(block);


                            }else{
                                loadedBlocks.add(block);
                            }

                            // An unfiltered load republishes the whole list through populateViews.
                            // A search load only swaps the current block's categories through
                            // refreshBlocks.
                            if ( AppUtils.nullIfEmpty(searchQuery) == null ) {
                                if ( selectFirst ){
                                    // openSection starts both topic loads with selectFirst, so the
                                    // block that becomes current depends on which response arrived
                                    // first and was added first.
                                    currentBlock = (CategoryBlock)loadedBlocks.get(0);
                                }else {
                                    currentBlock = block;
                                }
                                publishBlocks(new ArrayList<>(loadedBlocks));
                            }else{
                                if ( selectFirst ){
                                    currentBlock = (CategoryBlock)loadedBlocks.get(0);
                                }else {
                                    currentBlock = block;
                                }

                                refreshBlocks(loadedBlocks);
                            }

                        } else {

                            // A later page is appended only when the block being viewed, or else
                            // the selected block, has the same topic type. Otherwise the page is
                            // discarded.
                            CategoryBlock targetBlock =  (currentBlock != null ? currentBlock : selectedBlock);
                            if (targetBlock.getId() == block.getId()) {
                                targetBlock.getCategories().addAll(block.getCategories());
                                targetBlock.setNextHref(block.getNextHref());
                                targetBlock.setHasMore(block.isHasMore());
                                hasMore = block.isHasMore();
                                categoryAdapter.setBlock(targetBlock);
                                categoryAdapter.setLoading(false);
                                categoryAdapter.notifyDataSetChanged();

                            }

                        }  //more


                    } else {
                        // An empty search result empties the matching block and shows it empty
                        // through refreshBlocks.
                        if ( AppUtils.nullIfEmpty(searchQuery) != null && !loadedBlocks.isEmpty()  && offset==0 ) {
                            for (Object b: loadedBlocks) {
                                CategoryBlock categoryBlock = (CategoryBlock)b;
                                if (categoryBlock.getId() == topicType){
                                    categoryBlock.setCategories(new ArrayList<>());
                                    currentBlock = categoryBlock;
                                    refreshBlocks(loadedBlocks);

                                    break;
                                }

                            }
                        } else if (offset == 0 && AppUtils.nullIfEmpty(searchQuery) == null) {
                            // An empty unfiltered academy first page still creates a block holding
                            // only the two synthetic entries, so "All Topics" and "Without Topic"
                            // stay available.
                            if (topicType==1) {
                                CategoryBlock block = new CategoryBlock();
                                block.setId(topicType);
                                block.setTopicBlock(true);
                                block.setType(  "academy_topics" );
                                block.setTitle( AppUtils.translate("Academy Topics") );
                                block.setHasMore(res.isMore());
                                block.setNextHref(res.getNextHref());
                                ArrayList<Category> cats = new ArrayList<>();
                                if (offset == 0 && AppUtils.nullIfEmpty(searchQuery) == null) {
                                    //Add All topics
                                    Category cat = new Category();
                                    cat.setKey("all_topics");
                                    cat.setName(AppUtils.translate("All Topics"));
                                    cat.setParentId(-1);
                                    cats.add(0, cat);
                                    //Add no topics
                                    cat = new Category();
                                    cat.setKey("without_topic");
                                    cat.setName(AppUtils.translate("Without Topic"));
                                    cat.setParentId(-1);
                                    cat.setId(-1001);
                                    cats.add(1, cat);
                                }
                                block.setCategories(cats);

                                boolean found = false;
                                for (int i = 0; i < loadedBlocks.size(); i++) {
                                    if (((CategoryBlock) loadedBlocks.get(i)).getId() == block.getId()) {
                                        loadedBlocks.remove(i);
                                        loadedBlocks.add(i, block);
                                        selectedBlock = block;
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found)
                                    loadedBlocks.add(block);

                                if (AppUtils.nullIfEmpty(searchQuery) == null) {
                                    if (selectFirst)
                                        currentBlock = (CategoryBlock) loadedBlocks.get(0);
                                    else
                                        currentBlock = block;

                                    publishBlocks(new ArrayList<>(loadedBlocks));
                                } else {
                                    if (selectFirst)
                                        currentBlock = (CategoryBlock) loadedBlocks.get(0);
                                    else
                                        currentBlock = block;

                                    refreshBlocks(loadedBlocks);

                                }
                            }
                        }
                    } //Empty items.

                }


            }
        }).execute(new Void[0]);


    }

    /**
     * Notifies the callback with the incoming list before storing it. The existing list is
     * refilled in place, so objects that still hold it see the new content; otherwise the incoming
     * list is adopted. The views are then rebuilt. loadTopics passes a new ArrayList, so clearing
     * this.blocks never empties loadedBlocks.
     */
    public void publishBlocks(ArrayList blocks) {

        callback.onBlocksChanged(blocks);

        // Refilling in place keeps the same list object that BlockAdapter and
        // getFirstBlockCategories may already hold.
        if (this.blocks != null) {
            this.blocks.clear();
            this.blocks.addAll(blocks);
        } else {
            this.blocks = blocks;
        }

        populateViews();

   }

    /**
     * Finds the incoming block whose id matches currentBlock (the last match wins) and copies its
     * categories into the matching block on screen, then rebuilds the adapter with the working
     * selection. Other block fields stay the same. It returns without changes when no incoming
     * block matches, and it needs both currentBlock and this.blocks to be set.
     */
    private void refreshBlocks(ArrayList blocks) {
        int currentId = currentBlock.getId();

        CategoryBlock updatedBlock = null;
        for ( int i=0; i<blocks.size(); i++ ) {
            if (((CategoryBlock)blocks.get(i)).getId() == currentId  ) {

                updatedBlock = (CategoryBlock)blocks.get(i);

            }
        }

        if ( updatedBlock == null )
            return;

        // The paging flag follows the incoming block, so scrolling through search results asks for
        // pages only when the server reported more.
        hasMore = updatedBlock.isHasMore();

        for ( int i=0; i<this.blocks.size(); i++ ) {
            if ( ((CategoryBlock)this.blocks.get(i)).getId() == currentId  ) {

                // If currentBlock has a null category list, the displayed block gets a new empty
                // list instead of the incoming categories.
                if ( currentBlock.getCategories()!=null ) {
                    ((CategoryBlock) this.blocks.get(i)).setCategories(updatedBlock.getCategories());
                    categoryAdapter = new CategoryAdapter(getActivity(), ((CategoryBlock) this.blocks.get(i)), this, selectedCategory, selectedBlock.getId(), selectedCategories);
                    categoryList.setAdapter(categoryAdapter);
                }else {
                    ((CategoryBlock) this.blocks.get(i)).setCategories(new ArrayList<Category>());
                    categoryAdapter = new CategoryAdapter(getActivity(), ((CategoryBlock) this.blocks.get(i)), this, selectedCategory, selectedBlock.getId(), selectedCategories);
                    categoryList.setAdapter(categoryAdapter);
                }
            }
        }


    }

    /**
     * Opens the library section. It appends the language after buildCategoriesUrl, which has also
     * set source to "library", then stores the callback and publishes the loaded blocks.
     */
    public void openLibrary(String lang, CategoryCallback callback) {

        String libUrl = buildCategoriesUrl("library",null);

        // The language is appended without URI encoding.
        libUrl += "&lang=" + lang;

        this.callback = callback;

        new CategoryLoadTask(false).execute(new String[]{libUrl});

    }

    /**
     * Records the mine flag and the callback, then loads the requested section. Each non-topic
     * case passes its type unchanged to buildCategoriesUrl and publishes the result. An unlisted
     * type starts no load.
     */
    public void openSection(String type, boolean onlyMine, CategoryCallback callback) {

        mineOnly = onlyMine;

        this.callback = callback;


        switch(type) {
            case "groups":
                new CategoryLoadTask(false).execute(new String[]{buildCategoriesUrl("groupsList",null)});
                break;
            case "curricula":
                new CategoryLoadTask(false).execute(new String[]{buildCategoriesUrl("curricula",null)});
                break;
            case "courses":
                new CategoryLoadTask(false).execute(new String[]{buildCategoriesUrl("courses",null)});
                break;
            case "external_courses":
                new CategoryLoadTask(false).execute(new String[]{buildCategoriesUrl("external_courses",null)});
                break;
            case "ojt":
                new CategoryLoadTask(false).execute(new String[]{buildCategoriesUrl("ojt",null)});
                break;
            case "library":
                new CategoryLoadTask(false).execute(new String[]{buildCategoriesUrl("library",null)});
                break;
            case "events":
                new CategoryLoadTask(false).execute(new String[]{buildCategoriesUrl("events",null)});
                break;
            case "my-goals":
                new CategoryLoadTask(false).execute(new String[]{buildCategoriesUrl("my-goals",null)});
                break;
            case "teams-goals":
                new CategoryLoadTask(false).execute(new String[]{buildCategoriesUrl("teams-goals",null)});
                break;
            case "organizational-goals":
                new CategoryLoadTask(false).execute(new String[]{buildCategoriesUrl("organizational-goals",null)});
                break;
            // Resets the topic state, then loads academy topics (type 1) and, when the academy
            // enables them, my topics (type 2). The two loads run in parallel.
            case "coaching_topics":
                //clear current blocks and restart
                loadedBlocks = new ArrayList<>();
                selectedBlock = null;
                currentBlock = null;
                source = "coaching_topics";
                loadTopics("", "", 0, 1, true);
                if (Application_Pelviria.getInstance().getAcademy().isMyTopicsEnabled()) {
                    loadTopics("", "", 0, 2, true);

                }

                break;
        }

    }


    /**
     * A multi-select change updates the working list and makes the toggled block current. remove
     * relies on Category equality. OK stays enabled while either the working or the committed
     * selection has entries, so clearing every check can still be committed.
     */
    @Override
    public void onCategoryToggled(Category category, int academyId, CategoryBlock block,  boolean selected) {
        currentBlock = block;

        if (selectedCategories == null)
            selectedCategories = new ArrayList();

        if ( selected ) {
            selectedCategories.add(category);
        } else {
            selectedCategories.remove(category);
        }


        // With both lists empty there is nothing to commit or undo, so OK is disabled.
        if ( selectedCategories.isEmpty() && preselectedCategories.isEmpty() ) {
            setOkEnabled(false);
        } else {
            setOkEnabled(true);
        }
    }



    /**
     * Lets the host preset the selection before blocks load. populateViews later replaces
     * selectedBlock with the object in the loaded list that has the same id and type.
     */
    public void setSelectedBlock(CategoryBlock block) {
        selectedBlock = block;
    }
    public void setSelectedCategory(Category category ) {
        selectedCategory = category;
    }

    /**
     * Without a drawer set, OK and single picks leave the screen open.
     */
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }


    /**
     * Must be set before a selection is reported, because it is called whenever callback is set.
     */
    public void setExternalListener(CategoryCallback externalListener) {
        this.externalListener = externalListener;
    }
}
