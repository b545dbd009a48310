/*
 * Drives the element list for one category and hands every data request to the parent fragment.
 * The parent is cast to ElementsListener. In onViewCreated the fragment registers itself with the
 * parent, and from then on the parent pushes state back through showLoading, showRestriction,
 * setItems, addItems and updateItem. The loading flag gates paging. Asking for a page,
 * showLoading, and setItems with loading true all set it. setItems with loading false,
 * showRestriction, and a non-empty addItems clear it. An empty page leaves it set, so scrolling to
 * the end stops asking for more.
 */
package categories;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.content_library.content_card.Activity_ContentCard;
import core.pelviria.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

/**
 * The library's list of elements in one category: loading, restriction or empty message, the
 * upload status line, paging at the end of the list, and a delete button on the user's own
 * elements. The parent fragment (an ElementsListener) loads the pages.
 */
public class ElementsFragment extends Fragment implements ContainerFragmentListener {

    public interface ElementsListener {
        void onElementsFragmentAttached(ElementsFragment fragment);

        void loadMore(int skip);

        void fetchElements();

        void loadItemAt(int position);

        void deleteElement(ContentItem item, int position, boolean deleteCourseFiles);

        ArrayList getSelectedItems();

        void onSearchSubmitted(CategoryBlock block, Category category, String query);

        void openFilesInProcess();

        void setCreateButtonVisible(boolean visible);
    }

    /**
     * Owned by this fragment and read directly by the adapter: setItems replaces the contents,
     * addItems appends, and updateItem replaces one row.
     */
    private final ArrayList<ContentItem> items = new ArrayList<>();
    private final ElementAdapter adapter = new ElementAdapter();
    private CategoryBlock block;
    private Category category;
    private String searchQuery;
    private int groupId;
    /**
     * Blocks the scroll listener from asking for another page while a request is outstanding or
     * the paging has ended.
     */
    private boolean loading;
    private ProgressBar progressBar;
    private TextView messageView;
    private TextView uploadStatusView;
    private RecyclerView list;

    public static ElementsFragment newInstance(Category category) {
        ElementsFragment fragment = new ElementsFragment();
        Bundle args = new Bundle();
        // Category is Serializable, which is what lets it travel in the arguments bundle.
        args.putSerializable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSelection(CategoryBlock block, Category category) {
        this.block = block;
        this.category = category;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    private ElementsListener listener() {
        // Works only when this fragment sits inside a parent that implements ElementsListener;
        // otherwise the cast throws, and a fragment with no parent gets null here, which fails
        // when called.
        return (ElementsListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_elements, container, false);
        progressBar = root.findViewById(R.id.elementsProgress);
        messageView = root.findViewById(R.id.elementsMessage);
        uploadStatusView = root.findViewById(R.id.uploadStatus);
        // A tap on the status line opens the files-in-process screen through the parent.
        uploadStatusView.setOnClickListener(v -> listener().openFilesInProcess());
        list = root.findViewById(R.id.elementsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once the last row shows.
                if (!loading && !items.isEmpty() && layoutManager.findLastVisibleItemPosition() >= items.size() - 1) {
                    // Set before the request, so further scroll events during the load do not ask
                    // again; the skip is the current row count, e.g. 20 rows ask for loadMore(20).
                    loading = true;
                    listener().loadMore(items.size());
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers only after onCreateView has found every view, so the parent's calls to
        // showLoading or setItems find them ready.
        listener().onElementsFragmentAttached(this);
    }

    public void showLoading() {
        // Blocks paging as well as swapping the list for the spinner.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
    }

    /** Shows the server's restriction message instead of the list; a tap opens its link. */
    public void showRestriction(boolean restricted, String message, String link) {
        loading = false;
        progressBar.setVisibility(View.GONE);
        list.setVisibility(restricted ? View.GONE : View.VISIBLE);
        messageView.setVisibility(restricted ? View.VISIBLE : View.GONE);
        // The text is set even when not restricted; it just stays hidden then.
        messageView.setText(message);
        // A link that nullIfEmpty turns into null leaves the message with no click listener, so
        // the tap does nothing.
        messageView.setOnClickListener(AppUtils.nullIfEmpty(link) == null ? null
                : v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
    }

    /** Replaces the rows; loading keeps the progress showing. */
    public void setItems(List<ContentItem> newItems, boolean loading) {
        // A true value also keeps the scroll listener from asking for a page.
        this.loading = loading;
        items.clear();
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        list.setVisibility(View.VISIBLE);
        // Clears any link listener left by showRestriction, since the message now says "No
        // results".
        messageView.setOnClickListener(null);
        messageView.setText(AppUtils.translate("No results"));
        // The empty message appears only once loading is over, so an empty list that is still
        // loading shows just the progress bar.
        messageView.setVisibility(items.isEmpty() && !loading ? View.VISIBLE : View.GONE);
    }

    public void addItems(List<ContentItem> newItems) {
        // An empty page ends the paging.
        loading = newItems.isEmpty();
        // A non-empty page has already cleared loading, so the next scroll to the end asks for the
        // page after it.
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
    }

    public void updateItem(int position, ContentItem item) {
        // The position must already exist in items; otherwise set throws
        // IndexOutOfBoundsException.
        items.set(position, item);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void setUploadStatus(int completed, int pending, int total) {
        // All three counts are added, so 2, 1 and 3 show "Files in process (6)", and the line is
        // hidden when the sum is 0.
        int count = completed + pending + total;
        uploadStatusView.setText(AppUtils.translate("Files in process") + " (" + count + ")");
        uploadStatusView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBlocksLoaded(List blocks) {
        // The list shows no blocks.
    }

    private class ElementAdapter extends RecyclerView.Adapter<ElementHolder> {

        @Override
        public ElementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ElementHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_element, parent, false));
        }

        @Override
        public void onBindViewHolder(ElementHolder holder, int position) {
            ContentItem item = items.get(position);
            holder.name.setText(item.getName());
            holder.type.setText(item.getFileTypeName());
            holder.delete.setVisibility(item.isOwnedByUser() ? View.VISIBLE : View.GONE);
            // The position is read when the button is tapped, so it matches the row even after
            // rows have moved; course files are never included from here.
            holder.delete.setOnClickListener(v -> listener().deleteElement(item, holder.getAdapterPosition(), false));
            holder.itemView.setOnClickListener(v -> {
                Context context = v.getContext();
                // The whole item goes along as an extra, which needs ContentItem to be
                // Serializable.
                context.startActivity(new Intent(context, Activity_ContentCard.class).putExtra("content", item));
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Caches the row's three views so binding does not search the layout each time.
     */
    private static class ElementHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView type;
        final ImageView delete;

        ElementHolder(View view) {
            super(view);
            name = view.findViewById(R.id.elementName);
            type = view.findViewById(R.id.elementType);
            delete = view.findViewById(R.id.elementDelete);
        }
    }
}
