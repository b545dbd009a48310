package sa;

import java.io.Serializable;

/**
 * An announcement that an email link opens, passed whole to its screen.
 */
public class Announcement implements Serializable {
}
