package core.schoox.settings;

/** A settings row with a switch, shown on when checked. */
public class SettingsSwitchItem extends SettingsItem {
    public final boolean checked;

    public SettingsSwitchItem(String title, boolean checked) {
        super(4, title);
        this.checked = checked;
    }
}
