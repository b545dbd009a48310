package core.schoox.settings;

/** A section header of the settings list. */
public class SettingsHeaderItem extends SettingsItem {

    public SettingsHeaderItem(String title) {
        super(1, title);
    }
}
