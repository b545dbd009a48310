/*
 * Holds six request triggers, each a MutableLiveData of JSON parameters paired with a public
 * LiveData made by switchMap. A load method wraps its values under a param key and posts them; the
 * switchMap then calls the matching ExamApi method and follows the LiveData it returns, dropping
 * the previous one. Each result passes through an identity map, so observers receive exactly what
 * ExamApi produced. attemptId is plain state set by loadAttempt or setAttemptId.
 */
package app.exam;

import examresults.ExamAttempts;
import examresults.ExamHistory;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.FileEntry;

import org.json.JSONException;
import org.json.JSONObject;

import examgrant.ExamGrant;

public class ExamViewModel extends AndroidViewModel {

  /**
   * Posted by loadEventMembers; eventMembersLive feeds it to ExamApi.getUserExams.
   */
  private final MutableLiveData<JSONObject> eventMembers = new MutableLiveData<>();

  /**
   * switchMap runs only while eventMembersLive has an active observer, and a new trigger value
   * makes it drop the previous request's LiveData.
   */
  public final LiveData<ExamSummary> eventMembersLive =
      Transformations.switchMap(
          eventMembers, param -> examLiveData(param));


  /**
   * Posted by loadExam; results come from ExamApi.grantAttempts.
   */
  private final MutableLiveData<JSONObject> exam = new MutableLiveData<>();

  public final LiveData<ExamGrant> examLive =
      Transformations.switchMap(
          exam, param -> agendaLiveData(param));

  /**
   * Posted by loadMembers; results come from ExamApi.getExamHistory.
   */
  private final MutableLiveData<JSONObject> members = new MutableLiveData<>();

  public final LiveData<ExamHistory> membersLive =
      Transformations.switchMap(
          members, param -> membersLiveData(param));

  /**
   * Posted by loadAttempts; attemptsLive is backed by ExamApi.deleteExamAttempt.
   */
  private final MutableLiveData<JSONObject> attempt = new MutableLiveData<>();

  public final LiveData<FileEntry> attemptsLive =
      Transformations.switchMap(
          attempt, param -> attemptRecordLiveData(param));

  /**
   * Posted by loadAttempt; attemptLive is backed by ExamApi.restoreExamAttempt.
   */
  private final MutableLiveData<JSONObject> exams = new MutableLiveData<>();

  public final LiveData<FileEntry> attemptLive =
      Transformations.switchMap(
          exams, param -> examRecordLiveData(param));

  /**
   * None of the load methods read it; it records the last attempt passed to loadAttempt or
   * setAttemptId.
   */
  private long attemptId;

  public ExamViewModel(Application application) {
    super(application);
  }


  private static LiveData<FileEntry> examRecordLiveData(JSONObject param) {
    LiveData<FileEntry> data = ExamApi.restoreExamAttempt(param);
    // The identity map changes nothing, so the value from ExamApi passes through as is.
    return Transformations.map(data, data1 -> keepAttemptRecord(data1));
  }

  private static FileEntry keepAttemptRecord(FileEntry data) {
    return data;
  }

  private static LiveData<FileEntry> attemptRecordLiveData(JSONObject param) {
    LiveData<FileEntry> data = ExamApi.deleteExamAttempt(param);
    return Transformations.map(data, data1 -> keepMemberRecord(data1));
  }

  private static FileEntry keepMemberRecord(FileEntry data) {
    return data;
  }

  private static LiveData<ExamSummary> examLiveData(JSONObject param) {
    LiveData<ExamSummary> data = ExamApi.getUserExams(param);
    return Transformations.map(data, data1 -> keepExam(data1));
  }

  private static ExamSummary keepExam(ExamSummary data) {
    return data;
  }

  /**
   * Posted by loadExamAnswers; examAnswersLive reads ExamApi.getExamAttempt.
   */
  private final MutableLiveData<JSONObject> examAttempts = new MutableLiveData<>();

  public final LiveData<ExamAttempts> examAnswersLive =
      Transformations.switchMap(
          examAttempts, param -> examAnswersLiveData(param));

  private static LiveData<ExamAttempts> examAnswersLiveData(JSONObject param) {

    LiveData<ExamAttempts> data = ExamApi.getExamAttempt(param);
    return Transformations.map(data, data1 -> keepAnswers(data1));
  }

  private static ExamAttempts keepAnswers(ExamAttempts data) {
    return data;
  }

  private static LiveData<ExamGrant> agendaLiveData(JSONObject param) {
    LiveData<ExamGrant> data = ExamApi.grantAttempts(param);
    return Transformations.map(data, data1 -> keepAgenda(data1));
  }

  private static ExamGrant keepAgenda(ExamGrant data) {
    return data;
  }

  private static LiveData<ExamHistory> membersLiveData(JSONObject param) {
    LiveData<ExamHistory> data = ExamApi.getExamHistory(param);
    return Transformations.map(data, data1 -> keepMembers(data1));
  }

  private static ExamHistory keepMembers(ExamHistory data) {
    return data;
  }

  /**
   * Posts to attempt, which makes attemptsLive call ExamApi.deleteExamAttempt with these values.
   */
  public void loadAttempts(long examId,
      long attemptId, long user, boolean membertype) {

    JSONObject param = new JSONObject();
    JSONObject param2 = new JSONObject();

    try {

      // The academy id comes from the application singleton, so the current academy must be set
      // before this runs or the call throws.
      param.put("academyId", Application_Pelviria.getInstance().getAcademy().getId());
      param.put("attemptId", attemptId);
      param.put("examId", examId);
      param.put("holisticDashboard", false);
      param.put("myDashboard", membertype);
      param.put("userId", user);

      // Every request nests its values under the single key param.
      param2.put("param", param);

    } catch (JSONException e) {
      // On failure the exception is only logged and param2 is still posted, possibly without its
      // param entry.
      AppUtils.logException(e);
    }

    // postValue may be called from any thread; if several values are posted before the main thread
    // handles them, only the last is delivered.
    attempt.postValue(param2);
  }


  public void setAttemptId(long attemptId) {
    this.attemptId = attemptId;
  }

  public void loadExam(long examId, long userId) {
    JSONObject param = new JSONObject();
    JSONObject param2 = new JSONObject();

    try {
      param.put("academyId", Application_Pelviria.getInstance().getAcademy().getId());
      param.put("examId", examId);
      param.put("userId", userId);
      // number is sent as the string 1, not an integer.
      param.put("number", "1");
      param2.put("param", param);
    } catch (JSONException e) {
      AppUtils.logException(e);
    }
    exam.postValue(param2);
  }

  /**
   * Builds the same parameters as loadAttempts, but posts to exams so the restore call runs, and
   * also stores attemptId.
   */
  public void loadAttempt(long examId,
      long attemptId, long user, boolean membertype) {
    JSONObject param = new JSONObject();
    JSONObject param2 = new JSONObject();
    try {
      param.put("academyId", Application_Pelviria.getInstance().getAcademy().getId());
      param.put("attemptId", attemptId);
      param.put("examId", examId);
      param.put("holisticDashboard", false);
      param.put("myDashboard", membertype);
      param.put("userId", user);
      param2.put("param", param);
    } catch (JSONException e) {
      AppUtils.logException(e);
    }
    // attemptId is recorded before posting, so getAttemptId already returns it while the request
    // is pending.
    setAttemptId(attemptId);
    exams.postValue(param2);
  }

  public long getAttemptId() {
    return attemptId;
  }

  public void loadMembers(long examId, long userId, boolean membertype) {

    JSONObject param = new JSONObject();
    JSONObject param2 = new JSONObject();
    try {
      param.put("academyId", Application_Pelviria.getInstance().getAcademy().getId());
      param.put("examId", examId);
      param.put("holisticDashboard", false);
      param.put("membersType", 3);
      param.put("myDashboard", membertype);
      // userId is sent only when membertype is false; with myDashboard true it is left out.
      if (!membertype) {
        param.put("userId", userId);
      }
      param2.put("param", param);
    } catch (JSONException e) {
      AppUtils.logException(e);
    }
    members.postValue(param2);
  }

  public void loadExamAnswers(long examId, long attemptId, long userId) {
    JSONObject param = new JSONObject();
    JSONObject param2 = new JSONObject();
    try {
      // These keys are snake_case except attemptId.
      param.put("exam_id", examId);
      param.put("user_id", userId);
      param.put("attemptId", attemptId);
      param2.put("param", param);
    } catch (JSONException e) {
      AppUtils.logException(e);
    }
    examAttempts.postValue(param2);
  }

  public void loadEventMembers(long examId, long userId) {

    JSONObject param = new JSONObject();
    JSONObject param2 = new JSONObject();
    try {
      // A fixed set of listing filters; only examId, the academy id and userId vary per call.
      param.put("required", 1);
      param.put("dueDate", "");
      param.put("membersType", 3);
      param.put("key", "");
      param.put("sortBy", "name");
      param.put("sort", "ASC");
      param.put("examId", examId);
      param.put("academyId", Application_Pelviria.getInstance().getAcademy().getId());
      param.put("past", false);
      param.put("myDashboard", false);
      param.put("holisticDashboard", false);
      param.put("onlyUserRegisteredEvents", 1);
      param.put("status", 0);
      param.put("offset", 0);
      param.put("category_id", 0);
      param.put("userId", userId);
      param2.put("param", param);
    } catch (JSONException e) {
      AppUtils.logException(e);
    }
    eventMembers.postValue(param2);
  }
}
