package core.schoox.settings;

/**
 * One row of the settings list. viewType picks the row in SettingsAdapter: 1 header, 2 image,
 * 3 text, 4 switch, 5 icon; title is the row's label.
 */
public class SettingsItem {
    public final int viewType;
    public final String title;

    protected SettingsItem(int viewType, String title) {
        this.viewType = viewType;
        this.title = title;
    }
}
