/*
 * Parses the details response of a single event. fromJson descends into the required event object,
 * copies its scalar values, hands the buttons and qrCode objects to their own fromJson methods,
 * and builds the custom field and instructor lists. The result extends FileEntry and has its
 * enabled flag set to false before parsing starts. Null input gives null, and any exception during
 * parsing is logged and also gives null. Nested parsers that return null on their own leave just
 * their field null.
 */
package app.event;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDetails extends FileEntry {

    private long eventId;
    private String description;
    private String ownerName;
    private boolean showAvailableSeats;
    private int seatsAvailable;
    private int pollsNum;
    private String venueTitle;
    private String venueRoom;
    private String venueInfo;
    /**
     * Boxed, yet fromJson fills it from optDouble, so an absent coordinate arrives as NaN rather
     * than null.
     */
    private Double latitude;
    private Double longitude;
    private boolean showMaps;
    private String eventAddress;
    private int attendees;

    //Components
    private ArrayList customFields;
    /**
     * One SimpleText per entry of the instructors array, in array order.
     */
    private ArrayList instructors;
    private EventButtons buttons;
    private QrCodeConfig qrCode;

    public EventDetails() {
    }


    public static EventDetails fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            EventDetails config = new EventDetails();
            // Set before any parsing, so the returned object carries enabled false.
            config.setEnabled(false);

            try {
                // The event object is mandatory: getJSONObject throws when it is missing, and the
                // catch then returns null for the whole response.
                JSONObject eventDetails = jsonObject.getJSONObject("event");


                // Absent keys fall back to 0, false or an empty string, so a missing id reads as
                // 0.
                config.setEventId(eventDetails.optLong("id"));
                config.setDescription(eventDetails.optString("description"));
                config.setOwnerName(eventDetails.optString("ownerName"));
                config.setShowAvailableSeats(eventDetails.optBoolean("showAvailableSeats"));
                config.setSeatsAvailable(eventDetails.optInt("seatsAvailable"));
                config.setAttendees(eventDetails.optInt("attendees"));
                config.setPollsNum(eventDetails.optInt("pollsNum"));
                config.setVenueTitle(eventDetails.optString("venueTitle"));
                config.setVenueRoom(eventDetails.optString("venueRoom"));
                config.setVenueInfo(eventDetails.optString("venueInfo"));
                config.setLatitude(eventDetails.optDouble("latitude"));
                config.setLongitude(eventDetails.optDouble("longitude"));
                config.setShowMaps(eventDetails.optBoolean("showMaps"));
                config.setEventAddress(eventDetails.optString("eventAddress"));
                // buttons and qrCode are also mandatory keys; a missing one aborts the whole
                // parse. EventButtons.fromJson logs and returns null on its own failures, so a
                // malformed buttons object leaves just buttons null while parsing continues.
                config.setButtons(EventButtons.fromJson(eventDetails.getJSONObject("buttons")));
                config.setQrCode(QrCodeConfig.fromJson(eventDetails.getJSONObject("qrCode")));

                // Starts empty so customFields is never null after a successful parse. Each
                // element must be an object, since getJSONObject(i) throws otherwise and fails the
                // whole response. The server key valueUTC is stored as valueUtc. Example:
                // [{"name":"Room","value":"B2"}] yields one CustomField with name Room, value B2,
                // and an empty type and valueUtc.
                ArrayList customFields = new ArrayList();
                if (eventDetails.has("customFields")) {
                    // optJSONArray yields null when the value is not an array, which leaves the
                    // list empty rather than failing.
                    JSONArray customFieldsArr = eventDetails.optJSONArray("customFields");
                    if (customFieldsArr != null) {
                        for (int i = 0; i < customFieldsArr.length(); i++) {
                            CustomField customField = new CustomField();
                            JSONObject customFieldObj = customFieldsArr.getJSONObject(i);
                            customField.setName(customFieldObj.optString("name"));
                            customField.setValue(customFieldObj.optString("value"));
                            customField.setValueUtc(customFieldObj.optString("valueUTC"));
                            customField.setType(customFieldObj.optString("type"));
                            customFields.add(customField);
                        }
                    }
                }
                config.setCustomFields(customFields);

                // Each entry is read with optString, so non-string entries become their text form.
                // The list holds SimpleText wrappers, the type TextListAdapter casts its items to.
                ArrayList instructors = new ArrayList();
                if (eventDetails.has("instructors")) {
                    JSONArray instructorsArr = eventDetails.optJSONArray("instructors");
                    if (instructorsArr != null) {
                        for (int i = 0; i < instructorsArr.length(); i++) {
                            SimpleText instructor = new SimpleText();
                            instructor.setText(instructorsArr.optString(i));
                            instructors.add(instructor);
                        }
                    }
                }
                config.setInstructors(instructors);
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
            return config;
        }
    }

    public int getAttendees() {
        return attendees;
    }

    public ArrayList getCustomFields() {
        return customFields;
    }

    public String getDescription() {
        return description;
    }

    public String getEventAddress() {
        return eventAddress;
    }

    public EventButtons getButtons() {
        return buttons;
    }

    public long getEventId() {
        return eventId;
    }

    public ArrayList getInstructors() {
        return instructors;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getPollsNum() {
        return pollsNum;
    }

    public QrCodeConfig getQrCode() {
        return qrCode;
    }

    public int getSeatsAvailable() {
        return seatsAvailable;
    }

    public String getVenueInfo() {
        return venueInfo;
    }

    public String getVenueRoom() {
        return venueRoom;
    }

    public String getVenueTitle() {
        return venueTitle;
    }

    public boolean isShowAvailableSeats() {
        return showAvailableSeats;
    }

    public boolean isShowMaps() {
        return showMaps;
    }

    public void setAttendees(int attendees) {
        this.attendees = attendees;
    }

    public void setCustomFields(ArrayList customFields) {
        this.customFields = customFields;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventAddress(String eventAddress) {
        this.eventAddress = eventAddress;
    }

    public void setButtons(EventButtons buttons) {
        this.buttons = buttons;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setInstructors(ArrayList instructors) {
        this.instructors = instructors;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setPollsNum(int pollsNum) {
        this.pollsNum = pollsNum;
    }

    public void setQrCode(QrCodeConfig qrCode) {
        this.qrCode = qrCode;
    }

    public void setSeatsAvailable(int seatsAvailable) {
        this.seatsAvailable = seatsAvailable;
    }

    public void setShowAvailableSeats(boolean showAvailableSeats) {
        this.showAvailableSeats = showAvailableSeats;
    }

    public void setShowMaps(boolean showMaps) {
        this.showMaps = showMaps;
    }

    public void setVenueInfo(String venueInfo) {
        this.venueInfo = venueInfo;
    }

    public void setVenueRoom(String venueRoom) {
        this.venueRoom = venueRoom;
    }

    public void setVenueTitle(String venueTitle) {
        this.venueTitle = venueTitle;
    }
}
