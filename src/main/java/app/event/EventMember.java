/*
 * Serializable data holder for one member row of an event: ids, registration time, names,
 * thumbnail, event date and title, approve and add-to-event flags with a reason, and a schedule.
 * EventMembersResponse fills it through the setters; getters exist for first and last name,
 * thumbnail, user id and the approve flag.
 */
package app.event;

import schedule.Schedule;

import java.io.Serializable;

public class EventMember implements Serializable {

  /**
   * Longs default to 0 and stay so when the JSON key is absent, because the parser uses optLong.
   */
  private long id, userId, eventId, registeredAt;
  private String firstName, lastName, middleName, thumb, eventDate, eventTitle, cannotAddUserToEventReason;
  /**
   * Built per member from the same JSON object's flat start, end and text keys.
   */
  private Schedule schedule;
  private boolean showApprove, canAddUserToEvent;


  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getThumb() {
    return thumb;
  }

  public long getUserId() {
    return userId;
  }

  public boolean isShowApprove() {
    return showApprove;
  }

  public void setCanAddUserToEvent(boolean canAddUserToEvent) {
    this.canAddUserToEvent = canAddUserToEvent;
  }

  public void setCannotAddUserToEventReason(String cannotAddUserToEventReason) {
    this.cannotAddUserToEventReason = cannotAddUserToEventReason;
  }


  public void setEventDate(String eventDate) {
    this.eventDate = eventDate;
  }

  public void setEventId(long eventId) {
    this.eventId = eventId;
  }

  public void setEventTitle(String eventTitle) {
    this.eventTitle = eventTitle;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setMiddleName(String middleName) {
    this.middleName = middleName;
  }

  public void setRegisteredAt(long registeredAt) {
    this.registeredAt = registeredAt;
  }

  public void setShowApprove(boolean showApprove) {
    this.showApprove = showApprove;
  }

  public void setThumb(String thumb) {
    this.thumb = thumb;
  }

  public void setSchedule(Schedule schedule) {
    this.schedule = schedule;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }
}
