/*
 * Tests the shared UPC/EAN row decoding by plugging in a minimal EAN-8 middle decoder. The writer
 * draws an image, and one row of it is decoded. The test then checks the digits and the symbology
 * identifier that decodeRow attaches.
 */
package app.barcode.oned;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN8Writer;

import org.junit.Test;

public class UpcEanReaderTest {

    /** An EAN-8 reader: four L-coded digits, the middle guard, four more. */
    static class Ean8Reader extends UpcEanReader {
        @Override
        protected int decodeMiddle(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException {
            // Holds the four bar and space widths of one digit; decodeDigit fills it for each
            // digit.
            int[] counters = new int[4];
            int offset = startRange[1];
            for (int x = 0; x < 8; x++) {
                // The middle guard sits between the fourth and fifth digits, so the scan moves to
                // its end before digit five.
                if (x == 4) {
                    offset = findGuardPattern(row, offset, true, middleGuard)[1];
                }
                result.append((char) ('0' + decodeDigit(row, counters, offset, lPatterns)));
                // Moving past the digit adds up its four widths, which puts the offset at the next
                // digit's start.
                for (int counter : counters) {
                    offset += counter;
                }
            }
            // The end offset is where decodeRow looks for the end guard.
            return offset;
        }

        @Override
        BarcodeFormat getBarcodeFormat() {
            return BarcodeFormat.EAN_8;
        }
    }

    @Test
    public void readsTheDigitsOfARow() throws Exception {
        // An image 200 by 40 pixels, so row 20 crosses the bars at mid-height.
        BitMatrix image = new EAN8Writer().encode("96385074", BarcodeFormat.EAN_8, 200, 40);
        Result result = new Ean8Reader().decodeRow(20, image.getRow(20, null), null);

        assertEquals("96385074", result.getText());
        // ]E4 is the identifier recorded for the EAN-8 format that getBarcodeFormat reports.
        assertEquals("]E4", result.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));
    }
}
