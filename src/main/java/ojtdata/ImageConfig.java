package ojtdata;

import core.pelviria.utils.FileEntry;

/**
 * A job training's task list for the card's panel; nothing in this code reads its content.
 */
public class ImageConfig extends FileEntry {
}
