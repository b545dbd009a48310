/*
 * Holds the flags and values behind an event's response and action buttons: replies, registration
 * and seat reservation, joining or starting the event, a drop-down choice, and the course or
 * curriculum connected to the event. fromJson copies each field from the JSON key of the same name
 * using opt lookups only, so absent keys become false, 0 or an empty string rather than an error.
 * EventButtons.fromJson calls it with its buttons object and stores the result as rsvpButtons.
 * Null input yields null, and any exception is logged and yields null as well.
 */
package app.event;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class RsvpOptions implements Serializable {

    /**
     * Reply flags read from the yes, maybe and no keys. fromJson sets each one on its own, so more
     * than one can be true.
     */
    private boolean yes;
    private boolean maybe;
    private boolean no;
    /**
     * Flags from the register, reserveSeat and cancel keys, each false when absent.
     */
    private boolean register;
    private boolean reserveSeat;
    private boolean cancel;
    /**
     * Flags from the joinEvent, cannotJoin and startEvent keys, stored as given with no checks
     * between them.
     */
    private boolean joinEvent;
    private boolean cannotJoin;
    private boolean startEvent;
    /**
     * dropDown and dropDownValue come as a pair; the value is an empty string when absent.
     */
    private boolean dropDown;
    private String dropDownValue;
    /**
     * Each show flag has its own URL field, and the two are filled separately, so a show flag can
     * be true while its URL is empty.
     */
    private boolean showStartEvent;
    private String startEventUrl;
    private boolean showJoinEvent;
    private String joinEventUrl;
    /**
     * Values about a connected course or curriculum, copied key by key. Ids default to 0 and text
     * values to an empty string.
     */
    private boolean connectedCourse;
    private long connectedCourseId;
    private String connectedTitle;
    private String connectedLink;
    /**
     * Read from the courseId key, separate from connectedCourseId; both can be present with
     * different values.
     */
    private long courseId;
    private boolean connectedCurriculum;
    private long connectedCurriculumId;
    private String connectedImage;
    /**
     * Whole number from connectedProgress, 0 when absent; fromJson applies no range check.
     */
    private int connectedProgress;
    private boolean connectedUserEnrolled;
    /**
     * Read from the tpId key as a long, 0 when absent.
     */
    private long tpId;
    private boolean shouldShowConnectedProgress;

    public RsvpOptions() {
    }

    /**
     * Example: {"yes":true,"joinEventUrl":"u","connectedProgress":40} gives yes true, joinEventUrl
     * u and connectedProgress 40. Every other flag is false, every other id 0 and every other
     * string empty.
     */
    public static RsvpOptions fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            RsvpOptions buttons = new RsvpOptions();
            try {
                //primary buttons
                buttons.setYes(jsonObject.optBoolean("yes"));
                buttons.setMaybe(jsonObject.optBoolean("maybe"));
                buttons.setNo(jsonObject.optBoolean("no"));
                buttons.setRegister(jsonObject.optBoolean("register"));
                buttons.setReserveSeat(jsonObject.optBoolean("reserveSeat"));
                buttons.setCancel(jsonObject.optBoolean("cancel"));
                buttons.setJoinEvent(jsonObject.optBoolean("joinEvent"));
                buttons.setCannotJoin(jsonObject.optBoolean("cannotJoin"));
                buttons.setStartEvent(jsonObject.optBoolean("startEvent"));

                //additional info
                buttons.setDropDown(jsonObject.optBoolean("dropDown"));
                buttons.setDropDownValue(jsonObject.optString("dropDownValue"));

                buttons.setShowStartEvent(jsonObject.optBoolean("showStartEvent"));
                buttons.setStartEventUrl(jsonObject.optString("startEventUrl"));
                buttons.setShowJoinEvent(jsonObject.optBoolean("showJoinEvent"));
                buttons.setJoinEventUrl(jsonObject.optString("joinEventUrl"));

                // The connected values are copied even when connectedCourse or connectedCurriculum
                // is false; fromJson does not make one depend on the other.
                buttons.setConnectedCourse(jsonObject.optBoolean("connectedCourse"));
                buttons.setConnectedCourseId(jsonObject.optLong("connectedCourseId"));
                buttons.setConnectedTitle(jsonObject.optString("connectedTitle"));
                buttons.setConnectedLink(jsonObject.optString("connectedLink"));
                buttons.setCourseId(jsonObject.optLong("courseId"));
                buttons.setConnectedCurriculum(jsonObject.optBoolean("connectedCurriculum"));
                buttons.setConnectedCurriculumId(jsonObject.optLong("connectedCurriculumId"));
                buttons.setConnectedImage(jsonObject.optString("connectedImage"));
                buttons.setConnectedProgress(jsonObject.optInt("connectedProgress"));
                buttons.setConnectedUserEnrolled(jsonObject.optBoolean("connectedUserEnrolled"));
                buttons.setTpId(jsonObject.optLong("tpId"));
                buttons.setShouldShowConnectedProgress(jsonObject.optBoolean("shouldShowConnectedProgress"));
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
            return buttons;
        }
    }

    public void setCannotJoin(boolean cannotJoin) {
        this.cannotJoin = cannotJoin;
    }

    public void setConnectedCourse(boolean connectedCourse) {
        this.connectedCourse = connectedCourse;
    }

    public void setConnectedCourseId(long connectedCourseId) {
        this.connectedCourseId = connectedCourseId;
    }

    public void setConnectedCurriculum(boolean connectedCurriculum) {
        this.connectedCurriculum = connectedCurriculum;
    }

    public void setConnectedCurriculumId(long connectedCurriculumId) {
        this.connectedCurriculumId = connectedCurriculumId;
    }

    public void setConnectedImage(String connectedImage) {
        this.connectedImage = connectedImage;
    }

    public void setConnectedLink(String connectedLink) {
        this.connectedLink = connectedLink;
    }

    public void setConnectedProgress(int connectedProgress) {
        this.connectedProgress = connectedProgress;
    }

    public void setConnectedTitle(String connectedTitle) {
        this.connectedTitle = connectedTitle;
    }

    public void setConnectedUserEnrolled(boolean connectedUserEnrolled) {
        this.connectedUserEnrolled = connectedUserEnrolled;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setDropDown(boolean dropDown) {
        this.dropDown = dropDown;
    }

    public void setDropDownValue(String dropDownValue) {
        this.dropDownValue = dropDownValue;
    }

    public void setJoinEvent(boolean joinEvent) {
        this.joinEvent = joinEvent;
    }

    public void setJoinEventUrl(String joinEventUrl) {
        this.joinEventUrl = joinEventUrl;
    }

    public void setMaybe(boolean maybe) {
        this.maybe = maybe;
    }

    public void setNo(boolean no) {
        this.no = no;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setReserveSeat(boolean reserveSeat) {
        this.reserveSeat = reserveSeat;
    }

    public void setShouldShowConnectedProgress(boolean shouldShowConnectedProgress) {
        this.shouldShowConnectedProgress = shouldShowConnectedProgress;
    }

    public void setShowJoinEvent(boolean showJoinEvent) {
        this.showJoinEvent = showJoinEvent;
    }

    public void setShowStartEvent(boolean showStartEvent) {
        this.showStartEvent = showStartEvent;
    }

    public void setStartEvent(boolean startEvent) {
        this.startEvent = startEvent;
    }

    public void setStartEventUrl(String startEventUrl) {
        this.startEventUrl = startEventUrl;
    }

    public void setTpId(long tpId) {
        this.tpId = tpId;
    }

    public long getConnectedCourseId() {
        return connectedCourseId;
    }

    public void setYes(boolean yes) {
        this.yes = yes;
    }

    public long getConnectedCurriculumId() {
        return connectedCurriculumId;
    }

    public String getConnectedImage() {
        return connectedImage;
    }

    public int getConnectedProgress() {
        return connectedProgress;
    }

    public String getConnectedTitle() {
        return connectedTitle;
    }

    public String getDropDownValue() {
        return dropDownValue;
    }

    public String getJoinEventUrl() {
        return joinEventUrl;
    }

    public String getStartEventUrl() {
        return startEventUrl;
    }

    public boolean isCancel() {
        return cancel;
    }

    public boolean isConnectedCourse() {
        return connectedCourse;
    }

    public boolean isConnectedCurriculum() {
        return connectedCurriculum;
    }

    public boolean isConnectedUserEnrolled() {
        return connectedUserEnrolled;
    }

    public boolean isMaybe() {
        return maybe;
    }

    public boolean isNo() {
        return no;
    }

    public boolean isRegister() {
        return register;
    }

    public boolean isReserveSeat() {
        return reserveSeat;
    }

    public boolean isShouldShowConnectedProgress() {
        return shouldShowConnectedProgress;
    }

    public boolean isShowJoinEvent() {
        return showJoinEvent;
    }

    public boolean isShowStartEvent() {
        return showStartEvent;
    }

    public boolean isYes() {
        return yes;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
