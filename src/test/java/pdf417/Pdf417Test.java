/*
 * Round trip for PDF417: Pdf417Writer encodes a string into a BitMatrix, the matrix is drawn as
 * pixels and turned back into bits, and Pdf417Reader has to return the same text. A second test
 * expects the writer to reject any format other than PDF_417.
 */
package pdf417;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

public class Pdf417Test {

    @Test
    public void encodedTextDecodesBack() throws Exception {
        BitMatrix matrix = new Pdf417Writer().encode("Ticket 42 for Ann", BarcodeFormat.PDF_417, 400, 200);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set bits become opaque black and clear bits opaque white, stored row by row at
                // index y × width + x.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // HybridBinarizer turns the luminance back into black and white bits for the reader.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)));

        assertEquals("Ticket 42 for Ann", new Pdf417Reader().decode(image).getText());
    }

    @Test
    public void otherFormatsAreRefused() {
        // Asking the writer for QR_CODE must throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new Pdf417Writer().encode("42", BarcodeFormat.QR_CODE, 100, 100));
    }
}
