package media;

import java.io.Serializable;

/**
 * An image to show in the image viewer, by its url.
 */
public class ImageItem implements Serializable {
    private final String url;

    public ImageItem(String url) {
        this.url = url;
    }
}
