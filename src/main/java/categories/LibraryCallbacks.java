package categories;

/**
 * What the library's server tasks report back to the library screen.
 */
public interface LibraryCallbacks {

    void onElementsLoading(String tag);

    /** The get_elements answer (null when it failed) and the tag the load was started with. */
    void onElementsLoaded(String response, String tag);

    void onItemLoaded(String result);

    void onDeleteResponse(String result, int position, ContentItem item);

    void onUploadStatusLoaded(String result);
}
