package core.schoox.settings;

/** A settings row of plain text. */
public class SettingsTextItem extends SettingsItem {

    public SettingsTextItem(String title) {
        super(3, title);
    }
}
