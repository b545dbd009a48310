/*
 * Builds a task and its parts from one JSON object using the lenient opt getters, so an absent or
 * mistyped key gives a default (false, 0 or "") instead of an exception. Each nested part has its
 * own static fromJson. Every part except Signature passes its object through orEmpty first, so a
 * missing part still yields an object with all fields at their defaults. The whole object graph is
 * Serializable. SignOff, TaskFile and OpenQuestion have setters so screens can record local
 * changes.
 */
package ojt;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One task of a job training for one trainee, as getJobTrainingUserTasks lists it: what it asks
 * (description, instructions, open question, home assignment, signature), its sign-offs, the
 * trainer's evaluation (score, performance, evaluation document, comment) and training times.
 * Each part reads the JSON object under the name of its getter.
 */
public class Task implements Serializable {

    /**
     * 0 when the key is missing, which is what CoursesAdapter.updateCourse compares against a
     * result's task id.
     */
    private int id;
    private String name;
    private String description;
    private String estimatedTime;
    private boolean checkable;
    private boolean passFail;
    private boolean evaluation;
    private boolean performance;
    private boolean performanceScore;
    private int performanceId;
    private String performanceName;
    private int score;
    private int homeAssignmentId;
    private TaskFile homeAssignment;
    private TaskFile revisedAssignment;
    private TaskFile evaluationDocument;
    private TaskFile instructions;
    /**
     * Never null after fromJson, because SignOff.fromJson replaces a missing object with an empty
     * one.
     */
    private SignOff signOff;
    private OpenQuestion openQuestion;
    private Comment comment;
    private ActualTime actualTime;
    private Signature signature;

    public static Task fromJson(JSONObject json) {
        Task task = new Task();
        task.id = json.optInt("id");
        task.name = json.optString("name");
        task.description = json.optString("description");
        // isNull is true both for a missing key and for a JSON null, so both give null rather than
        // a string; optString is reached only when a value is present.
        task.estimatedTime = json.isNull("estimatedTime") ? null : json.optString("estimatedTime");
        // optBoolean also accepts the strings "true" and "false" in any case; any other value
        // reads as false.
        task.checkable = json.optBoolean("checkable");
        task.passFail = json.optBoolean("passFail");
        // The JSON keys carry a "has" prefix that the field names drop: hasEvaluation,
        // hasPerformance, hasPerformanceScore.
        task.evaluation = json.optBoolean("hasEvaluation");
        task.performance = json.optBoolean("hasPerformance");
        task.performanceScore = json.optBoolean("hasPerformanceScore");
        task.performanceId = json.optInt("performanceId");
        task.performanceName = json.optString("performanceName");
        // The -1 default marks "no score", which plain optInt could not do because its 0 default
        // cannot be told apart from a real score of 0. A numeric string such as "75" is read as
        // 75.
        task.score = json.optInt("score", -1);
        task.homeAssignmentId = json.optInt("homeAssignmentId");
        // optJSONObject returns null when the key is absent or not an object, and
        // TaskFile.fromJson then builds an empty, disabled file.
        task.homeAssignment = TaskFile.fromJson(json.optJSONObject("homeAssignment"));
        task.revisedAssignment = TaskFile.fromJson(json.optJSONObject("revisedAssignment"));
        task.evaluationDocument = TaskFile.fromJson(json.optJSONObject("evaluationDocument"));
        task.instructions = TaskFile.fromJson(json.optJSONObject("instructions"));
        task.signOff = SignOff.fromJson(json.optJSONObject("signOff"));
        task.openQuestion = OpenQuestion.fromJson(json.optJSONObject("openQuestion"));
        task.comment = Comment.fromJson(json.optJSONObject("comment"));
        task.actualTime = ActualTime.fromJson(json.optJSONObject("actualTime"));
        JSONObject signature = json.optJSONObject("signature");
        // The null check is made here because Signature.fromJson does not use orEmpty, so
        // getSignature can tell "no signature part" (null) apart from one with required set to
        // false.
        task.signature = signature == null ? null : Signature.fromJson(signature);
        return task;
    }

    /**
     * Returns a fresh empty object for null so the nested fromJson methods can read every key with
     * defaults; a non-null object is returned unchanged.
     */
    private static JSONObject orEmpty(JSONObject json) {
        return json == null ? new JSONObject() : json;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** "hh:mm", or null when none. */
    public String getEstimatedTime() {
        return estimatedTime;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isPassFail() {
        return passFail;
    }

    public boolean hasEvaluation() {
        return evaluation;
    }

    public boolean hasPerformance() {
        return performance;
    }

    public boolean hasPerformanceScore() {
        return performanceScore;
    }

    /** 0 when no performance is set. */
    public int getPerformanceId() {
        return performanceId;
    }

    public String getPerformanceName() {
        return performanceName;
    }

    /** A percentage, -1 when no score is set. */
    public int getScore() {
        return score;
    }

    public int getHomeAssignmentId() {
        return homeAssignmentId;
    }

    public TaskFile getHomeAssignment() {
        return homeAssignment;
    }

    public TaskFile getRevisedAssignment() {
        return revisedAssignment;
    }

    public TaskFile getEvaluationDocument() {
        return evaluationDocument;
    }

    public TaskFile getInstructions() {
        return instructions;
    }

    public SignOff getSignOff() {
        return signOff;
    }

    public OpenQuestion getOpenQuestion() {
        return openQuestion;
    }

    public Comment getComment() {
        return comment;
    }

    public ActualTime getActualTime() {
        return actualTime;
    }

    /** Null when the task takes no signature. */
    public Signature getSignature() {
        return signature;
    }

    /** A file of the task: whether the task has it, its url and name ("" when none), upload time. */
    public static class TaskFile implements Serializable {
        private boolean enabled;
        private String url;
        private String fileName;
        private long uploadedAt;

        static TaskFile fromJson(JSONObject json) {
            // Reassigning the parameter lets the reads below run the same way whether or not the
            // object was sent.
            json = orEmpty(json);
            TaskFile file = new TaskFile();
            file.enabled = json.optBoolean("enabled");
            // A missing or null url gives null, while a missing fileName gives "", so callers test
            // the two differently.
            file.url = json.isNull("url") ? null : json.optString("url");
            file.fileName = json.optString("fileName");
            // 0 when the key is absent.
            file.uploadedAt = json.optLong("uploadedAt");
            return file;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getUploadedAt() {
            return uploadedAt;
        }

        /**
         * Setters change only this in-memory copy; nothing in this class sends the change
         * anywhere.
         */
        public void setUploadedAt(long uploadedAt) {
            this.uploadedAt = uploadedAt;
        }
    }

    /** Who signed the task off and when (0 when not), trainer and learner, and whether an admin did. */
    public static class SignOff implements Serializable {
        private boolean trainerSignedOff;
        private long trainerSignOffDate;
        private boolean trainerSignedOffByAdmin;
        private String trainerName;
        private boolean learnerSignedOff;
        private long learnerSignOffDate;
        private boolean learnerSignedOffByAdmin;
        private String learnerName;
        private String signedOffBy;

        static SignOff fromJson(JSONObject json) {
            json = orEmpty(json);
            SignOff signOff = new SignOff();
            signOff.trainerSignedOff = json.optBoolean("trainerSignedOff");
            // 0 when no date was sent. The flag and the date are read separately and never checked
            // against each other, so a signed-off flag can come with a date of 0.
            signOff.trainerSignOffDate = json.optLong("trainerSignOffDate");
            signOff.trainerSignedOffByAdmin = json.optBoolean("trainerSignedOffByAdmin");
            signOff.trainerName = json.optString("trainerName");
            signOff.learnerSignedOff = json.optBoolean("learnerSignedOff");
            signOff.learnerSignOffDate = json.optLong("learnerSignOffDate");
            signOff.learnerSignedOffByAdmin = json.optBoolean("learnerSignedOffByAdmin");
            signOff.learnerName = json.optString("learnerName");
            // "" when the key is absent.
            signOff.signedOffBy = json.optString("signedOffBy");
            return signOff;
        }

        public boolean isTrainerSignedOff() {
            return trainerSignedOff;
        }

        /**
         * CoursesAdapter.updateCourse sets this flag and the learner flag from a TaskResult, so
         * the row redraws with the server's answer without the task being fetched again.
         */
        public void setTrainerSignedOff(boolean trainerSignedOff) {
            this.trainerSignedOff = trainerSignedOff;
        }

        public long getTrainerSignOffDate() {
            return trainerSignOffDate;
        }

        public void setTrainerSignOffDate(long trainerSignOffDate) {
            this.trainerSignOffDate = trainerSignOffDate;
        }

        public boolean isTrainerSignedOffByAdmin() {
            return trainerSignedOffByAdmin;
        }

        public String getTrainerName() {
            return trainerName;
        }

        public boolean isLearnerSignedOff() {
            return learnerSignedOff;
        }

        public void setLearnerSignedOff(boolean learnerSignedOff) {
            this.learnerSignedOff = learnerSignedOff;
        }

        public long getLearnerSignOffDate() {
            return learnerSignOffDate;
        }

        public void setLearnerSignOffDate(long learnerSignOffDate) {
            this.learnerSignOffDate = learnerSignOffDate;
        }

        public boolean isLearnerSignedOffByAdmin() {
            return learnerSignedOffByAdmin;
        }

        public void setLearnerSignedOffByAdmin(boolean learnerSignedOffByAdmin) {
            this.learnerSignedOffByAdmin = learnerSignedOffByAdmin;
        }

        public String getLearnerName() {
            return learnerName;
        }

        /** The trainer who signs the task off, "" when not named. */
        public String getSignedOffBy() {
            return signedOffBy;
        }
    }

    /** A question the learner answers in text. */
    public static class OpenQuestion implements Serializable {
        private boolean enabled;
        private String answer;

        static OpenQuestion fromJson(JSONObject json) {
            // A missing question reads as disabled with an empty answer.
            json = orEmpty(json);
            OpenQuestion question = new OpenQuestion();
            question.enabled = json.optBoolean("enabled");
            // An unanswered question reads as "", never null, so an empty answer and a missing one
            // look alike.
            question.answer = json.optString("answer");
            return question;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }

    /** The trainer's comment. */
    public static class Comment implements Serializable {
        private boolean enabled;
        private String text;

        static Comment fromJson(JSONObject json) {
            json = orEmpty(json);
            Comment comment = new Comment();
            comment.enabled = json.optBoolean("enabled");
            // Comment has no setter, so its text is always what the JSON held.
            comment.text = json.optString("text");
            return comment;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getText() {
            return text;
        }
    }

    /** The time actually spent, "hh:mm" or null. */
    public static class ActualTime implements Serializable {
        private boolean enabled;
        private String value;

        static ActualTime fromJson(JSONObject json) {
            json = orEmpty(json);
            ActualTime time = new ActualTime();
            time.enabled = json.optBoolean("enabled");
            // As with estimatedTime, isNull turns both a missing value and a JSON null into null.
            time.value = json.isNull("value") ? null : json.optString("value");
            return time;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getValue() {
            return value;
        }
    }

    /** Whether the task takes a signature, the signed image ("" until signed) and where to send one. */
    public static class Signature implements Serializable {
        private boolean required;
        private String imageUrl;
        private String uploadUrl;

        /**
         * Reads json directly, without orEmpty, so a null argument would fail; Task.fromJson calls
         * it only with a non-null object.
         */
        static Signature fromJson(JSONObject json) {
            Signature signature = new Signature();
            signature.required = json.optBoolean("required");
            // "" when absent, as with uploadUrl.
            signature.imageUrl = json.optString("imageUrl");
            signature.uploadUrl = json.optString("uploadUrl");
            return signature;
        }

        public boolean isRequired() {
            return required;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }
    }
}
