package core.pelviria.groups;

/**
 * The group card, told by the logo tasks how the group's logo changed.
 */
public interface RefreshListener {

    void onLogoUploaded(String logoUrl);

    /** The server refused the image; code names why ("min_resolution", "max_resolution"), or is empty. */
    void onImageError(String code);

    void onLogoRemoved();
}
