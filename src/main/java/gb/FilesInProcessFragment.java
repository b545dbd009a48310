/*
 * Shows an upload status line and one tappable row per category of the loaded blocks, and passes
 * taps to the parent fragment. The parent pushes data in through setUploadStatus and
 * onBlocksLoaded. The status tap casts the parent to ElementsFragment.ElementsListener and a
 * category tap casts it to CategoryFragment, so the parent must implement both or the cast throws.
 */
package gb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import categories.Category;
import categories.CategoryBlock;
import categories.ContainerFragmentListener;
import categories.ElementsFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.CategoryFragment;

import java.io.Serializable;
import java.util.List;

import miraro.pelviria.R;

/**
 * The library's starting page: the upload status line (a tap opens the files in process) and the
 * categories of the loaded blocks (a tap selects one in the library).
 */
public class FilesInProcessFragment extends Fragment implements ContainerFragmentListener {

    /**
     * Serializable so that newInstance can put it in the fragment's Bundle under "args".
     * onBlocksLoaded reads it back from there.
     */
    public static class FilesInProcessArgs implements Serializable {
        private int academyId;
        private int groupId;
        private CategoryBlock block;

        public void setAcademyId(int academyId) {
            this.academyId = academyId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public void setBlock(CategoryBlock block) {
            this.block = block;
        }
    }

    private TextView uploadStatusView;
    private LinearLayout categoryRows;

    /**
     * The fragment must be built here: onBlocksLoaded calls requireArguments, which throws when no
     * arguments were set.
     */
    public static FilesInProcessFragment newInstance(FilesInProcessArgs args) {
        FilesInProcessFragment fragment = new FilesInProcessFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_files_in_process, container, false);
        uploadStatusView = root.findViewById(R.id.uploadStatus);
        uploadStatusView.setOnClickListener(v -> ((ElementsFragment.ElementsListener) getParentFragment()).openFilesInProcess());
        categoryRows = root.findViewById(R.id.categoryRows);
        return root;
    }

    @Override
    public void setUploadStatus(int completed, int pending, int total) {
        // The number shown is the sum of all three arguments; for example, 2, 1 and 3 show 6. At 0
        // the line is hidden with GONE.
        int count = completed + pending + total;
        uploadStatusView.setText(AppUtils.translate("Files in process") + " (" + count + ")");
        uploadStatusView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBlocksLoaded(List blocks) {
        // Blocks can arrive before onCreateView has found the rows container. In that case they
        // are dropped.
        if (categoryRows == null) return;
        // Removes earlier rows so that a second load replaces the list instead of adding to it.
        categoryRows.removeAllViews();
        FilesInProcessArgs args = (FilesInProcessArgs) requireArguments().getSerializable("args");
        for (Object item : blocks) {
            CategoryBlock block = (CategoryBlock) item;
            for (Category category : block.getCategories()) {
                TextView row = new TextView(requireContext());
                row.setText(category.getName());
                // Padding values are in pixels, 16 above and 16 below.
                row.setPadding(0, 16, 0, 16);
                // Each row passes its own block and category, together with the academy id from
                // the arguments.
                row.setOnClickListener(v -> ((CategoryFragment) getParentFragment()).onSelectionChanged(block, category, args.academyId));
                categoryRows.addView(row);
            }
        }
    }
}
