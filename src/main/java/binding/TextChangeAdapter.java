package binding;

/**
 * Holds the callback that passes on each change of a text field.
 */
public class TextChangeAdapter {

    public interface TextChangeListener {
        void onTextChanged(CharSequence text, int start, int before, int count);
    }
}
