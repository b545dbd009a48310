/*
 * Reads the two-factor options reply into a set of service URLs: the settings link and the
 * send-email, send-mobile, validate-code and trusted-devices action URLs, each found at a fixed
 * path under _embedded. The reply's message is kept as the entry name. Every level of nesting is
 * optional, and a missing branch leaves its URL null.
 */
package twofactor;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

public class TwoFactorSettings extends FileEntry {

    private String settingsUrl; // _embedded.settings._links.show.href
    private String sendEmailUrl; // _embedded.notifications._actions.['send-email'].url
    private String sendMobileUrl; // _embedded.notifications._actions.['send-mobile'].url
    private String validateCodeUrl; // _embedded.code._actions.['validate-code'].url
    private String trustedDevicesUrl;  // _embedded.['trusted-devices']._actions.store.url

    /**
     * Returns null for null input or when reading an action that is present fails. Otherwise it
     * returns the settings with enabled false, which marks a finished result.
     */
    public static TwoFactorSettings parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        TwoFactorSettings settings = new TwoFactorSettings();
        settings.setEnabled(false);
        try {
            // An absent message becomes an empty string.
            settings.setName(object.optString("message", ""));

            // Each branch below is checked level by level with optJSONObject, so one absent object
            // skips only its own URL.
            JSONObject _embedded = object.optJSONObject("_embedded");
            if (_embedded != null) {
                JSONObject notifications = _embedded.optJSONObject("notifications");
                if (notifications != null) {
                    JSONObject _actions = notifications.optJSONObject("_actions");
                    if (_actions != null) {
                        JSONObject sendEmail = _actions.optJSONObject("send-email");
                        if (sendEmail != null) {
                            // getString throws when the send-email object has no url; the
                            // exception leaves the whole parse, which logs it and returns null
                            // instead of partial settings.
                            settings.setSendEmailUrl(sendEmail.getString("url"));
                        }
                        JSONObject sendMobile = _actions.optJSONObject("send-mobile");
                        if (sendMobile != null) {
                            // The same rule holds for send-mobile: an action that is present but
                            // has no url fails the entire parse.
                            settings.setSendMobileUrl(sendMobile.getString("url"));
                        }
                    }
                }
                JSONObject settings2 = _embedded.optJSONObject("settings");
                if (settings2 != null) {
                    JSONObject _links = settings2.optJSONObject("_links");
                    if (_links != null) {
                        JSONObject show = _links.optJSONObject("show");
                        if (show != null) {
                            // Unlike the action URLs, href is read with optString, so a show link
                            // without href gives an empty string instead of failing.
                            settings.setSettingsUrl(show.optString("href"));
                        }
                    }
                }
                JSONObject code = _embedded.optJSONObject("code");
                if (code != null) {
                    JSONObject _actions = code.optJSONObject("_actions");
                    if (_actions != null) {
                        JSONObject validateCode = _actions.optJSONObject("validate-code");
                        if (validateCode != null) {
                            // A validate-code object without url fails the parse in the same way.
                            settings.setValidateCodeUrl(validateCode.getString("url"));
                        }
                    }
                }
                JSONObject trustedDevices = _embedded.optJSONObject("trusted-devices");
                if (trustedDevices != null) {
                    JSONObject _actions = trustedDevices.optJSONObject("_actions");
                    if (_actions != null) {
                        JSONObject store = _actions.optJSONObject("store");
                        if (store != null) {
                            // The trusted-devices store action follows the same rule, so a missing
                            // url returns null for the whole settings.
                            settings.setTrustedDevicesUrl(store.getString("url"));
                        }
                    }
                }
            }

            return settings;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }

    public String getSendEmailUrl() {
        return sendEmailUrl;
    }

    public String getSettingsUrl() {
        return settingsUrl;
    }

    public String getTrustedDevicesUrl() {
        return trustedDevicesUrl;
    }

    public String getValidateCodeUrl() {
        return validateCodeUrl;
    }

    public void setSendEmailUrl(String sendEmailUrl) {
        this.sendEmailUrl = sendEmailUrl;
    }

    public void setSendMobileUrl(String sendMobileUrl) {
        this.sendMobileUrl = sendMobileUrl;
    }

    public void setSettingsUrl(String settingsUrl) {
        this.settingsUrl = settingsUrl;
    }

    public void setTrustedDevicesUrl(String trustedDevicesUrl) {
        this.trustedDevicesUrl = trustedDevicesUrl;
    }

    public void setValidateCodeUrl(String validateCodeUrl) {
        this.validateCodeUrl = validateCodeUrl;
    }
}
