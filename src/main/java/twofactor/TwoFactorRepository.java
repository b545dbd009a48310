/*
 * Starts each two-factor request and exposes its progress as LiveData. Every method creates a
 * MutableLiveData, runs one HttpHelper task with a callback, and returns the LiveData at once. The
 * callback posts a placeholder with enabled true when the request starts, then either an error
 * entry with id -1000 and enabled false, or the parsed result. The enabled flag and the id tell
 * these values apart, and null can also arrive because the parse methods return null for null
 * JSON. The LiveData is raw, so its values are FileEntry objects of the type each method names.
 */
package twofactor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.pelviria.utils.FileEntry;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class TwoFactorRepository {

    public static LiveData getOptions() {
        MutableLiveData result = new MutableLiveData();

        // The callback captures result, so the returned LiveData receives values only once
        // execute() starts the task.
        new FetchOptionsTask(new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) {
                // Every error entry has the id -1000 and the same fixed English message, whatever
                // error text is passed in.
                FileEntry fileEntry = new TwoFactorSettings();
                fileEntry.setEnabled(false);
                fileEntry.setId(-1000);
                fileEntry.setName("Communication with server failed");
                result.setValue(fileEntry);
            }

            @Override
            public void onStart() {
                // Posted first so an observer can show progress; enabled true marks it as
                // unfinished, since the parsed results set enabled false.
                FileEntry fileEntry = new TwoFactorSettings();
                fileEntry.setEnabled(true);
                result.setValue(fileEntry);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                // A reply without an _embedded object still yields settings with only the message
                // set; a failure inside parsing yields null.
                TwoFactorSettings settings = TwoFactorSettings.parse(json);
                result.setValue(settings);
            }
        }).execute();

        return result;
    }

    public static LiveData getMethodStatus(HashMap params) {
        MutableLiveData result = new MutableLiveData();

        // The task copies params, so the caller may reuse the map.
        new FetchMethodStatusTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) {
                FileEntry fileEntry = new MethodStatus();
                fileEntry.setEnabled(false);
                fileEntry.setId(-1000);
                fileEntry.setName("Communication with server failed");
                result.setValue(fileEntry);
            }

            @Override
            public void onStart() {
                FileEntry fileEntry = new MethodStatus();
                fileEntry.setEnabled(true);
                result.setValue(fileEntry);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                // Missing status fields arrive as false in the MethodStatus.
                MethodStatus methodStatus = MethodStatus.parse(json);
                result.setValue(methodStatus);
            }
        }).execute();

        return result;
    }

    public static LiveData sendCode(JSONObject params) {
        MutableLiveData result = new MutableLiveData();

        new SendCodeTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) {
                FileEntry fileEntry = new SendCodeResult();
                fileEntry.setEnabled(false);
                fileEntry.setId(-1000);
                fileEntry.setName("Communication with server failed");
                result.setValue(fileEntry);
            }

            @Override
            public void onStart() {
                FileEntry fileEntry = new SendCodeResult();
                fileEntry.setEnabled(true);
                result.setValue(fileEntry);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                // The server message becomes the entry name, and blocked defaults to true.
                SendCodeResult response = SendCodeResult.parse(json);
                result.setValue(response);
            }
        }).execute();

        return result;
    }

    public static LiveData removeTrustedDevice(JSONObject params) {
        MutableLiveData result = new MutableLiveData();

        new RemoveTrustedDeviceTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) {
                FileEntry fileEntry = new FileEntry();
                fileEntry.setEnabled(false);
                fileEntry.setId(-1000);
                fileEntry.setName("Communication with server failed");
                result.setValue(fileEntry);
            }

            @Override
            public void onStart() {
                FileEntry fileEntry = new FileEntry();
                fileEntry.setEnabled(true);
                result.setValue(fileEntry);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                // The reply body is ignored; success is signalled by a plain FileEntry whose
                // enabled flag and id are left unset.
                FileEntry fileEntry = new FileEntry();
                result.setValue(fileEntry);
            }
        }).execute();

        return result;
    }

    public static LiveData validateCode(JSONObject params) {
        MutableLiveData result = new MutableLiveData();

        // The same params object carries both the "serviceURL" path and the "param" body, as it
        // does for sendCode and removeTrustedDevice.
        new ValidateCodeTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) {
                FileEntry fileEntry = new ValidationResult();
                fileEntry.setEnabled(false);
                fileEntry.setId(-1000);
                fileEntry.setName("Communication with server failed");
                result.setValue(fileEntry);
            }

            @Override
            public void onStart() {
                FileEntry fileEntry = new ValidationResult();
                fileEntry.setEnabled(true);
                result.setValue(fileEntry);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                // valid defaults to false and blocked to true when the reply omits them.
                ValidationResult response = ValidationResult.parse(json);
                result.setValue(response);
            }
        }).execute();

        return result;
    }
}
