package filters;

/**
 * Receives the filters that ElementsTask loaded: the server's answer as text, or null when it failed.
 */
public interface SearchCallback {

    void onFiltersLoaded(String result);
}
