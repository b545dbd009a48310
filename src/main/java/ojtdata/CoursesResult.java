package ojtdata;

import core.pelviria.utils.FileEntry;

/**
 * A job training's course list for the card's panel; nothing in this code reads its content.
 */
public class CoursesResult extends FileEntry {
}
