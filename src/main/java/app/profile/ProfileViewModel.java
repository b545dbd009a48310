/*
 * Loads the profile screen's data from the server. Each load method builds its request map, starts
 * a task and gives it a callback that writes one public LiveData field, which observers watch
 * directly. The loads share no state besides these fields, so they can run in any order. Calling a
 * load again overwrites its field with whichever answer arrives last.
 */
package app.profile;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.schoox.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The profile's loads from mobile/profile.php. init posts a loading marker, then the parsed
 * profile (or a failed one) to profile; the other loads post their answer (null when the request
 * failed): contacts and credits as lists of their "data" entries.
 */
public class ProfileViewModel extends ViewModel {
    public final MutableLiveData<ProfileData> profile = new MutableLiveData<>();
    public final MutableLiveData<JSONObject> accomplishments = new MutableLiveData<>();
    public final MutableLiveData<JSONObject> certifications = new MutableLiveData<>();
    public final MutableLiveData<ArrayList<UserSummary>> contacts = new MutableLiveData<>();
    public final MutableLiveData<ArrayList<Credit>> credits = new MutableLiveData<>();
    public final MutableLiveData<JSONObject> editPermissions = new MutableLiveData<>();

    public void init(long acadId, long userId) {
        // The loading marker is posted before the task starts, so observers can show progress
        // until the parsed or failed profile replaces it.
        profile.setValue(ProfileData.loading());
        new InitProfileTask(params(acadId, userId), new Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                profile.setValue(ProfileData.parse(json));
            }

            @Override
            public void onError(String response) {
                profile.setValue(ProfileData.failed());
            }
        }).execute();
    }

    public void loadAccomplishments(long acadId, long userId) {
        new AccomplishmentsTask(params(acadId, userId), new JsonCallback(accomplishments)).execute();
    }

    public void loadCertifications(long acadId, long userId) {
        new CertificationsTask(params(acadId, userId), new JsonCallback(certifications)).execute();
    }

    public void loadContacts(long acadId, long userId) {
        new ContactsTask(params(acadId, userId), new Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                ArrayList<UserSummary> users = new ArrayList<>();
                JSONArray data = json.optJSONArray("data");
                // The null check in the loop condition turns a missing "data" array into an empty
                // list rather than null. Observers can then tell an empty answer from a failed
                // one, which posts null.
                for (int i = 0; data != null && i < data.length(); i++) {
                    users.add(UserSummary.fromJson(data.optJSONObject(i)));
                }
                contacts.setValue(users);
            }

            @Override
            public void onError(String response) {
                contacts.setValue(null);
            }
        }).execute();
    }

    public void loadCredits(long acadId, long userId, int offset, String cycle) {
        // loadCredits adds offset and cycle to the shared acadId and userId pair, so this request
        // sends four keys.
        HashMap<String, Object> params = params(acadId, userId);
        params.put("offset", offset);
        params.put("cycle", cycle);
        new CreditsTask(params, new Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                ArrayList<Credit> list = new ArrayList<>();
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    list.add(Credit.fromJson(data.optJSONObject(i)));
                }
                credits.setValue(list);
            }

            @Override
            public void onError(String response) {
                credits.setValue(null);
            }
        }).execute();
    }

    /**
     * Unlike the other loads, this one passes only userId, handing it straight to the task rather
     * than building a map with params.
     */
    public void loadEditPermissions(long userId) {
        new EditPermissionsTask(userId, new JsonCallback(editPermissions)).execute();
    }

    /**
     * Each call gets a fresh map, since loadCredits adds its own keys and must not leak them into
     * other requests.
     */
    private static HashMap<String, Object> params(long acadId, long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("acadId", acadId);
        params.put("userId", userId);
        return params;
    }

    /**
     * onStart is left empty once here, so each callback only has to implement onSuccess and
     * onError.
     */
    private abstract static class Callback implements HttpHelper.ResponseCallback {
        @Override
        public void onStart() {
        }
    }

    /** Posts the answer, or null when the request failed. */
    private static class JsonCallback extends Callback {
        /**
         * The LiveData this callback writes to; each JsonCallback serves exactly one field.
         */
        private final MutableLiveData<JSONObject> target;

        JsonCallback(MutableLiveData<JSONObject> target) {
            this.target = target;
        }

        @Override
        public void onSuccess(JSONObject json) {
            target.setValue(json);
        }

        @Override
        public void onError(String response) {
            target.setValue(null);
        }
    }
}
