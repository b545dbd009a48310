package core.pelviria.utils;

/**
 * Holder of the listener that LoadMoreAdapter calls when a list is scrolled near its end.
 */
public class LoadMoreListView {

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
