package app.barcode.oned;

/**
 * A reader of codes of a fixed number of characters.
 */
public abstract class RowReader {

    public abstract int getCodeLength();
}
