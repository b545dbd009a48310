package shared;

/**
 * Results of posting an announcement and of saving one of its attachments: the server's
 * response, or null when the request failed.
 */
public interface AnnouncementListener {

    void onAnnouncementPosted(String result);

    void onAttachmentSaved(String result);
}
