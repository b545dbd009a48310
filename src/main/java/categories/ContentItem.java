/*
 * Carries a library element's display, ownership and rating details on top of FileEntry, which
 * supplies the name that getTitle returns. Most members are plain get/set pairs. A few are derived
 * or read-only: hasViews tests the view count, getTitle forwards to getName, and
 * advancedShareEnabled and selected have getters but no setter in this class. Size and upload date
 * are kept as text, exactly as they will be shown, and no parsing happens here.
 */
package categories;

import core.pelviria.utils.FileEntry;

/**
 * One element of the content library. Serializable (through FileEntry) so it travels in intents
 * and bundles; as a reply it keeps its status and message in FileEntry's id and name.
 */
public class ContentItem extends FileEntry {

    /**
     * No method of this class writes it, so it is false unless the object comes back from
     * deserialization holding another value.
     */
    private boolean advancedShareEnabled;
    private String description;
    private String permanentLink;
    private String fileUrl;
    private String fileType;
    private String fileTypeName;
    private String fileExtension;
    /**
     * Text rather than a number, so it cannot be used in arithmetic or for sorting by size.
     */
    private String fileSize;
    /**
     * A whole number of seconds; the field is unrelated to fileSize.
     */
    private int durationSeconds;
    /**
     * Null until a language is set; callers reading it must allow for that.
     */
    private LanguageOption language;
    private String uploadDate;
    /**
     * Together with ownedByUser, this identifies who created the element; this class does not
     * check that the two agree.
     */
    private int creatorId;
    private String firstName;
    private String lastName;
    /**
     * Private and only read through hasViews and getViewCount, so a negative value is reported as
     * having no views.
     */
    private int viewCount;
    private boolean lecture;
    private boolean supplemental;
    private boolean favouriteEnabled;
    private boolean favourite;
    private boolean ratable;
    /**
     * A fractional average, while userRating is the user's own whole-number rating.
     */
    private double averageRating;
    private int userRating;
    /**
     * ElementsFragment shows a row's delete button only when this is true.
     */
    private boolean ownedByUser;
    /**
     * Set independently of permanentLink; a shared element may still have a null link.
     */
    private boolean shared;
    private boolean inCourse;
    private String imageUrl;
    private String type;
    /**
     * Like advancedShareEnabled, it has no setter here, so it reads false unless deserialization
     * restores another value.
     */
    private boolean selected;

    /** Whether sharing goes through the assignments screen rather than the plain share screen. */
    public boolean isAdvancedShareEnabled() {
        return advancedShareEnabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The shareable link that "Copy Link" puts on the clipboard. */
    public String getPermanentLink() {
        return permanentLink;
    }

    public void setPermanentLink(String permanentLink) {
        this.permanentLink = permanentLink;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileTypeName() {
        return fileTypeName;
    }

    public void setFileTypeName(String fileTypeName) {
        this.fileTypeName = fileTypeName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public LanguageOption getLanguage() {
        return language;
    }

    public void setLanguage(LanguageOption language) {
        this.language = language;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean hasViews() {
        // Strictly greater than zero: a count of 0 gives false and 1 gives true.
        return viewCount > 0;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public boolean isLecture() {
        return lecture;
    }

    public void setLecture(boolean lecture) {
        this.lecture = lecture;
    }

    public boolean isSupplemental() {
        return supplemental;
    }

    public void setSupplemental(boolean supplemental) {
        this.supplemental = supplemental;
    }

    public boolean isFavouriteEnabled() {
        return favouriteEnabled;
    }

    public void setFavouriteEnabled(boolean favouriteEnabled) {
        this.favouriteEnabled = favouriteEnabled;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isRatable() {
        return ratable;
    }

    public void setRatable(boolean ratable) {
        this.ratable = ratable;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public int getUserRating() {
        return userRating;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public boolean isOwnedByUser() {
        return ownedByUser;
    }

    public void setOwnedByUser(boolean ownedByUser) {
        this.ownedByUser = ownedByUser;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isInCourse() {
        return inCourse;
    }

    public void setInCourse(boolean inCourse) {
        this.inCourse = inCourse;
    }

    /** The title that cards show is the element's name. */
    public String getTitle() {
        // There is no separate title field, so renaming the entry through FileEntry also changes
        // the title.
        return getName();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The card's type: "course", "curriculum", "group", "In-Class Training" or "Live Session". */
    public String getType() {
        // A free-text tag; nothing in this class checks it against the listed values.
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }
}
