package core.pelviria.utils;

/**
 * Holds the callback by which a list asks for its next page.
 */
public class LoadMoreListView {

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
