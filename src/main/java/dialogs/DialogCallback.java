package dialogs;

import java.io.Serializable;

/**
 * Data of an alert that only informs: the click carries nothing.
 */
public class DialogCallback implements Serializable {
}
