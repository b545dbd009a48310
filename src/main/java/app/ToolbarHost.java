package app;

/**
 * A screen whose toolbar has a back button (id back_button) that category lists may show.
 */
public interface ToolbarHost {
}
