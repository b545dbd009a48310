package core.pelviria.utils;

/**
 * Settings of an ImageLoader.
 */
public class ImageConfig {
}
