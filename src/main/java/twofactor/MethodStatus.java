/*
 * Holds which two-factor methods, the authenticator app and email, are enabled, as parse reads
 * them from the status JSON. It is a FileEntry so it can travel through the same LiveData as the
 * repository's loading and error entries.
 */
package twofactor;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

public class MethodStatus extends FileEntry {

    private boolean authenticatorAppEnabled;
    private boolean emailEnabled;

    /**
     * Returns null only for null input; absent fields read as false.
     */
    public static MethodStatus parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        MethodStatus methodStatus = new MethodStatus();
        // Enabled false marks a finished result, as opposed to the enabled placeholder that
        // TwoFactorRepository posts when the request starts.
        methodStatus.setEnabled(false);
        try {
            methodStatus.setAuthenticatorAppEnabled(object.optBoolean("authenticatorAppMethodStatus", false));
            methodStatus.setEmailEnabled(object.optBoolean("emailMethodStatus", false));
            return methodStatus;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }

    public boolean isAuthenticatorAppEnabled() {
        return authenticatorAppEnabled;
    }

    public boolean isEmailEnabled() {
        return emailEnabled;
    }

    public void setAuthenticatorAppEnabled(boolean authenticatorAppEnabled) {
        this.authenticatorAppEnabled = authenticatorAppEnabled;
    }

    public void setEmailEnabled(boolean emailEnabled) {
        this.emailEnabled = emailEnabled;
    }
}
