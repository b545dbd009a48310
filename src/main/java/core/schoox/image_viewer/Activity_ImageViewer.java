package core.schoox.image_viewer;

import core.pelviria.utils.PelviriaActivity;

/**
 * The image viewer that screens open with an image (extra "image"); its screen is not in this
 * code.
 */
public class Activity_ImageViewer extends PelviriaActivity {
}
