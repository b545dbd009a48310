/*
 * Holds the curriculum screen's request state and turns request parameters into observable
 * results. Each public request method fills a trigger LiveData, and a switchMap on that trigger
 * calls the matching CurriculumRepository method, so a new trigger value starts a new request and
 * the older result stops being followed. requestDetail sets three triggers at once, and a
 * MediatorLiveData merges the detail, polls and events results into one CurriculumDashboard
 * exposed through getCombined. Repository calls only happen while the matching output is observed,
 * so a screen must observe that output for the request to be sent.
 */
package app.curriculum.tasks;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.FileEntry;

import hc.ProgressUpdateResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pc.UnassignResult;

import xc.CurriculumDashboard;
import xc.CurriculumDetail;
import xc.DashboardSection;
import xc.RecordStore;
import xc.TransferRecord;

public class CurriculumViewModel extends AndroidViewModel {
    /**
     * Each new map, even one with equal contents, runs loadOverview again, because every call
     * returns a new LiveData for switchMap to follow.
     */
    private final MutableLiveData<HashMap> overviewRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> enrollmentRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> saveSettingsRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> progressUpdateRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> unassignRequest = new MutableLiveData<>();

    /**
     * Each public output emits the start placeholder, then the failure or parsed result of the
     * latest request. A request replaced by a newer trigger value is no longer followed, but
     * nothing here stops its task.
     */
    public final LiveData<CurriculumOverview> overview =
            Transformations.switchMap(overviewRequest, CurriculumViewModel::loadOverview);
    public final LiveData<Enrollment> enrollment =
            Transformations.switchMap(enrollmentRequest, CurriculumViewModel::loadEnrollment);
    public final LiveData<FileEntry> saveSettingsResult =
            Transformations.switchMap(saveSettingsRequest, CurriculumViewModel::loadSettingsResult);

    public final LiveData<ProgressUpdateResult> progressUpdateResult =
            Transformations.switchMap(progressUpdateRequest, CurriculumViewModel::loadProgressUpdate);

    public final LiveData<UnassignResult> unassignResult =
            Transformations.switchMap(unassignRequest, CurriculumViewModel::loadUnassignResult);

    /**
     * The load methods all follow one pattern: call the repository, then map each value through an
     * as-method that returns its argument unchanged. The output therefore carries the repository's
     * objects as they are.
     */
    private static LiveData<UnassignResult> loadUnassignResult(JSONObject filter) {
        return Transformations.map(
                CurriculumRepository.postForceUnassign(filter),
                CurriculumViewModel::asUnassignResult
        );

    }

    private static UnassignResult asUnassignResult(UnassignResult unassignResult) {
        return unassignResult;
    }

    private static LiveData<ProgressUpdateResult> loadProgressUpdate(JSONObject filter) {
        return Transformations.map(
                CurriculumRepository.postProgressUpdate(filter),
                CurriculumViewModel::asProgressUpdate
        );
    }

    private static ProgressUpdateResult asProgressUpdate(ProgressUpdateResult progressUpdateResult) {
        return progressUpdateResult;
    }

    private static LiveData<FileEntry> loadSettingsResult(JSONObject filter) {
        return Transformations.map(
                CurriculumRepository.postSettings(filter),
                CurriculumViewModel::asSettingsResult
        );
    }

    private static FileEntry asSettingsResult(FileEntry settingsResult) {
        return settingsResult;
    }

    private static LiveData<Enrollment> loadEnrollment(JSONObject filter) {
        return Transformations.map(
                CurriculumRepository.fetchEnrollment(filter),
                CurriculumViewModel::asEnrollment
        );
    }

    private static Enrollment asEnrollment(Enrollment enrollment) {
        return enrollment;
    }

    /**
     * Receives a rebuilt dashboard whenever detail, polls or events emits; its value is null until
     * detail has a value.
     */
    private final MediatorLiveData<CurriculumDashboard> combined = new MediatorLiveData<>();

    /**
     * Set only by requestDetail together with pollsKey and eventsKey, so the three keys always
     * carry the same user and curriculum.
     */
    private final MutableLiveData<CurriculumDetailKey> detailKey = new MutableLiveData<>();
    private static LiveData<CurriculumOverview> loadOverview(HashMap values) {
        return Transformations.map(
                CurriculumRepository.fetchOverview(values),
                CurriculumViewModel::asOverview
        );
    }

    private static CurriculumOverview asOverview(CurriculumOverview overview) {
        return overview;
    }

    private final MutableLiveData<EventsKey> eventsKey = new MutableLiveData<>();
    private final MutableLiveData<PollsKey> pollsKey = new MutableLiveData<>();

    /**
     * These private intermediate results are only fetched because combined adds them as sources,
     * so nothing is requested until combined is observed.
     */
    private final LiveData<CurriculumDetail> detail =
            Transformations.switchMap(detailKey, CurriculumViewModel::loadDetail);

    private final LiveData<RecordStore> polls =
            Transformations.switchMap(pollsKey, CurriculumViewModel::loadPolls);

    private final LiveData<TransferRecord> events =
            Transformations.switchMap(eventsKey, CurriculumViewModel::loadEvents);

    /**
     * Unpacks the key through the static getters and passes user first, then curriculum, matching
     * fetchEvents' parameter order.
     */
    private static LiveData<TransferRecord> loadEvents(EventsKey k) {
        return Transformations.map(
                CurriculumRepository.fetchEvents(
                        EventsKey.getUserId(k), EventsKey.getCurriculumId(k)),
                CurriculumViewModel::asEvents
        );
    }

    private static TransferRecord asEvents(TransferRecord transferRecord) {
        return transferRecord;
    }

    private static LiveData<RecordStore> loadPolls(PollsKey k) {
        return Transformations.map(
                CurriculumRepository.fetchPolls(
                        PollsKey.getUserId(k), PollsKey.getCurriculumId(k)),
                CurriculumViewModel::asPolls
        );
    }

    private static RecordStore asPolls(RecordStore recordStore) {
        return recordStore;
    }

    private static LiveData<CurriculumDetail> loadDetail(CurriculumDetailKey k) {
        return Transformations.map(
                CurriculumRepository.fetchDetail(
                        CurriculumDetailKey.getUserId(k), CurriculumDetailKey.getCurriculumId(k)),
                CurriculumViewModel::asDetail
        );
    }

    private static CurriculumDetail asDetail(CurriculumDetail detail) {
        return detail;
    }

    /**
     * Sources are added once here. MediatorLiveData observes them only while combined has an
     * active observer, and each emission rebuilds the whole dashboard.
     */
    public CurriculumViewModel(Application application) {
        super(application);

        combined.addSource(detail, detail -> refreshDetail(detail));
        combined.addSource(polls, polls -> refreshPolls(polls));
        combined.addSource(events, events -> refreshEvents(events));
    }

    private void refreshDetail(CurriculumDetail detail) {
        // The emitted value is not used directly: buildDashboard reads the current value of all
        // three sources, which already holds this emission, so each rebuild reflects whatever has
        // arrived so far.
        CurriculumDashboard combinedData = buildDashboard(this.detail, this.polls, this.events);

        // Mediator callbacks arrive on the main thread, where setValue is allowed.
        combined.setValue(combinedData);
    }

    private void refreshPolls(RecordStore data) {
        CurriculumDashboard combinedData = buildDashboard(this.detail,
                this.polls, this.events);
        // notify abserver
        combined.setValue(combinedData);
    }

    private void refreshEvents(TransferRecord data) {
        CurriculumDashboard combinedData = buildDashboard(this.detail, this.polls,
                this.events);
        // notify abserver
        combined.setValue(combinedData);
    }

    /**
     * The dashboard stays null until detail has a value, even when polls or events already
     * arrived. For example, if polls arrives first, combined gets null, and the later detail
     * emission builds the full dashboard including those polls.
     */
    private CurriculumDashboard buildDashboard(LiveData<CurriculumDetail> detail, LiveData<RecordStore> polls, LiveData<TransferRecord> events) {
        if (detail.getValue() == null)
            return null;

        // The header fields come only from detail. The first detail value is the onStart
        // placeholder, which also passes the null check.
        CurriculumDashboard combinedData = new CurriculumDashboard(
                detail.getValue().getTitle(),
                detail.getValue().getImage(),
                detail.getValue().getEstimatedDuration(),
                detail.getValue().getNumOfCourses()
        );
        // Events come before polls in section order, and each section is added only when its
        // source has a value with a non-empty item list.
        if(events != null && events.getValue() != null && !events.getValue().getItems().isEmpty()) {
            DashboardSection section = new DashboardSection();
            section.setCollapsible(false);
            section.setType(DashboardSection.TYPE_EVENTS);
            section.setTitle(AppUtils.translate("Events"));
            section.setEvents(events.getValue().getItems());
            combinedData.addSection(section);
        }

        if (polls != null && polls.getValue() != null && !polls.getValue().getItems().isEmpty()) {
            DashboardSection section = new DashboardSection();
            section.setCollapsible(false);
            // Only the polls section sets showHeader; the events section leaves it at the
            // DashboardSection default.
            section.setShowHeader(true);
            section.setType(DashboardSection.TYPE_POLLS);
            section.setTitle(AppUtils.translate("Polls"));
            section.setPolls(polls.getValue().getItems());
            combinedData.addSection(section);
        }


        return combinedData;
    }

    /**
     * Builds the body for SaveSettingsTask, whose endpoint is chosen from the type stored here.
     * Type 1 or 2 marks completion by admin, with completeCourses true only for 2. Type 3 or 8
     * sets a retake due date, with force_retake true only for 3. Type 5 sends a completion date
     * and comment. Any other type sends an empty settings object.
     */
    public void requestSettingsSave(Enrollment s, long tpId, long uId, int type) {
        JSONObject requestParam = new JSONObject();
        JSONObject settings = new JSONObject();

        JSONObject param = new JSONObject();
        try {
            long aId = Application_Pelviria.getInstance().getAcademy().getId();
            param.put("academyId", aId);
            param.put("membersType", 3);
            param.put("userId", uId);
            param.put("curriculumId", tpId);
            param.put("myDashboard", false);
            param.put("holisticDashboard", false);
            if (type == 1 || type == 2) {
                settings.put("complete_by_admin", true);
                settings.put("progress", 0);
                settings.put("tpId", s.getTpId());
                param.put("completeCourses", type == 2);
            }
            if (type == 3 || type == 8) {
                // The due date is sent as given only when AppUtils.parseDate accepts it; otherwise
                // an empty string is sent.
                settings.put("oblige_to_retake_dueDate", AppUtils.parseDate(s.getDueDate()) == null ? "" : s.getDueDate());
                settings.put("force_retake", type == 3);
            }
            if (type == 5) {
                // Only the date part is sent, in year-month-day form.
                settings.put("completed_date", DateUtils.format(s.getCompletedDate(), "yyyy-MM-dd"));
                settings.put("comment", s.getComment());
            }
            param.put("settings", settings);
            param.put("type", type);
            requestParam.put("param", param);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        // setValue requires the main thread, so this method and the other JSON-based request
        // methods must be called from it; requestDetail uses postValue instead.
        this.saveSettingsRequest.setValue(requestParam);
    }
    /**
     * The type argument is only checked for 7, which adds force_unassign_exclude. The type field
     * sent is always the string curriculum, and the curriculum id goes under sourceId.
     */
    public void requestUnassign(long tpId, long uId, int type) {
        JSONObject requestParam = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            long aId = Application_Pelviria.getInstance().getAcademy().getId();
            param.put("academyId", aId);

            if (type == 7)
                param.put("force_unassign_exclude", true);

            param.put("holisticDashboard", false);
            param.put("myDashboard", false);
            param.put("sourceId", tpId);
            param.put("type", "curriculum");
            param.put("userId", uId);
            requestParam.put("param", param);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        this.unassignRequest.setValue(requestParam);
    }

    public void requestProgressUpdate(Enrollment model, long tpId, long uId) {
        JSONObject requestParam = new JSONObject();
        JSONObject settings = new JSONObject();
        JSONObject comment = new JSONObject();

        JSONObject param = new JSONObject();

        try {
            long aId = Application_Pelviria.getInstance().getAcademy().getId();
            param.put("academyId", aId);
            param.put("tpId", tpId);
            // settings is placed in param before it is filled; org.json keeps the object itself,
            // so the later puts still appear in the request.
            param.put("settings", settings);

            settings.put("comment", comment);

            comment.put("canEdit", model.canEdit());
            // org.json removes a key put with null, so an empty comment leaves text out of the
            // comment object entirely.
            comment.put("text", model.getComment().isEmpty() ? null: model.getComment());

            settings.put("complete_by_admin", model.isCompleteByAdmin());
            settings.put("completed_date", DateUtils.format(model.getCompletedDate(), "yyyy-MM-dd"));
            settings.put("isArchived", model.isArchived());
            settings.put("isCompleted", model.isCompleted());
            settings.put("isSelf", model.isSelf());
            settings.put("progress", model.getProgress());
            settings.put("saving", true);

            settings.put("tpId", model.getTpId());
            settings.put("tpStatus", model.getTpStatus());

            param.put("userId", uId);
            requestParam.put("param", param);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }

        this.progressUpdateRequest.setValue(requestParam);
    }

    public MediatorLiveData<CurriculumDashboard> getCombined() {
        return combined;
    }

    /**
     * Builds the body that fetchEnrollment passes unchanged to UserTpSettingsTask, with the user
     * and curriculum ids inside param.
     */
    public void requestEnrollment(long tpId, long uId) {
        JSONObject requestParam = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("userId", uId);
            long aId = Application_Pelviria.getInstance().getAcademy().getId();
            param.put("academyId", aId);
            param.put("membersType", 3);
            param.put("curriculumId", tpId);
            param.put("myDashboard", false);
            param.put("holisticDashboard", false);
            requestParam.put("param", param);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        this.enrollmentRequest.setValue(requestParam);
    }

    /**
     * postValue allows calls from any thread. combined rebuilds on every emission of the three
     * results, start placeholders included.
     */
    public void requestDetail(long uId, long tpId) {
        this.detailKey.postValue(new CurriculumDetailKey(uId, tpId));
        this.pollsKey.postValue(new PollsKey(uId, tpId));
        this.eventsKey.postValue(new EventsKey(uId, tpId));

    }

    /**
     * The argument order here is curriculum first, user second, unlike requestDetail.
     */
    public void requestOverview(long tpId, long uId) {
        HashMap filter = new HashMap<String, String>();
        filter.put("curriculumId", String.valueOf(tpId));
        filter.put("userId", String.valueOf(uId));
        this.overviewRequest.setValue(filter);
    }

    /**
     * Immutable pair of user and curriculum ids. The three key classes differ only in name, and
     * each one types the trigger of a single switchMap.
     */
    private static class CurriculumDetailKey {
        private final long userId;
        private final long curriculumId;

        public CurriculumDetailKey(long uId, long tpId) {
            this.userId = uId;
            this.curriculumId = tpId;
        }

        static long getCurriculumId(CurriculumDetailKey k) {
            return k.curriculumId;

        }

        static long getUserId(CurriculumDetailKey k) {
            return k.userId;
        }
    }

    private static class EventsKey {
        private final long userId;
        private final long curriculumId;

        public EventsKey(long uId, long tpId) {
            this.userId = uId;
            this.curriculumId = tpId;
        }
        static long getCurriculumId(EventsKey k) {
            return k.curriculumId;

        }

        static long getUserId(EventsKey k) {
            return k.userId;
        }
    }

    private static class PollsKey {
        private final long userId;
        private final long curriculumId;

        public PollsKey(long uId, long curriculumId) {
            this.userId = uId;
            this.curriculumId = curriculumId;
        }
        static long getCurriculumId(PollsKey k) {
            return k.curriculumId;

        }

        static long getUserId(PollsKey k) {
            return k.userId;
        }
    }
}
