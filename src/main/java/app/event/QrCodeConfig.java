/*
 * Holds QR code settings parsed from JSON: a flag for the employee case, a flag for the instructor
 * case and nested QrCodeInfo details. It is Serializable so it can be placed in bundles or
 * intents. fromJson returns null only for a null input, and missing flags become false.
 */
package app.event;

import java.io.Serializable;

import org.json.JSONObject;

public class QrCodeConfig implements Serializable {

    private QrCodeInfo qrCodeInfo;
    private boolean qrCodeEnabledAsEmployee;
    private boolean qrCodeEnabledAsInstructor;

    public static QrCodeConfig fromJson(JSONObject json){
        if(json == null)
            return null;
        QrCodeConfig qrCodeConfig = new QrCodeConfig();
        qrCodeConfig.setQrCodeEnabledAsEmployee(json.optBoolean("qrCodeEnabledAsEmployee", false));
        qrCodeConfig.setQrCodeEnabledAsInstructor(json.optBoolean("qrCodeEnabledAsInstructor", false));
        // QrCodeInfo.fromJson never returns null. A missing "qrCodeInfo" key therefore still
        // yields an info object whose fields are all 0.
        qrCodeConfig.setQrCodeInfo(QrCodeInfo.fromJson(json.optJSONObject("qrCodeInfo")));
        return qrCodeConfig;
    }

    public QrCodeInfo getQrCodeInfo() {
        return qrCodeInfo;
    }

    public boolean getQrCodeEnabledAsEmployee() {
        return qrCodeEnabledAsEmployee;
    }

    public void setQrCodeEnabledAsEmployee(boolean qrCodeEnabledAsEmployee) {
        this.qrCodeEnabledAsEmployee = qrCodeEnabledAsEmployee;
    }

    public void setQrCodeEnabledAsInstructor(boolean qrCodeEnabledAsInstructor) {
        this.qrCodeEnabledAsInstructor = qrCodeEnabledAsInstructor;
    }

    public void setQrCodeInfo(QrCodeInfo qrCodeInfo) {
        this.qrCodeInfo = qrCodeInfo;
    }
}
