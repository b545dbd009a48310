/*
 * Every subclass reports a fixed code length of 9.
 */
package app.barcode.oned;

public abstract class DigitCodeReader extends RowReader {

    @Override
    public int getCodeLength() {
        return 9;
    }

}
