package core.schoox.settings;

/** A settings row with an image before its label. */
public class SettingsImageItem extends SettingsItem {

    public SettingsImageItem(String title) {
        super(2, title);
    }
}
