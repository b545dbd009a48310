package core.schoox.settings;

/** A settings row with an arrow after its label. */
public class SettingsIconItem extends SettingsItem {

    public SettingsIconItem(String title) {
        super(5, title);
    }
}
