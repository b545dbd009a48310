package categories;

import java.util.List;

/**
 * A child the library screen shows under its "fragmentTag": it gets the upload counts and the
 * category blocks.
 */
public interface ContainerFragmentListener {

    void setUploadStatus(int completed, int pending, int total);

    void onBlocksLoaded(List blocks);
}
