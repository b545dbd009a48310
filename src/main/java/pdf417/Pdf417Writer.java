/*
 * Renders text as a PDF417 symbol in a ZXing BitMatrix, and accepts only BarcodeFormat.PDF_417.
 * encode reads optional hints into the encoder and into local settings, which default to a margin
 * of 30, error-correction level 2 and auto ECI off. bitMatrixFromEncoder then generates the symbol
 * and turns it to match the requested orientation. It scales the symbol by the largest whole
 * factor that fits the requested size and copies it into a matrix with a margin on every side.
 */
package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * This object renders a PDF417 code as a BitMatrix.
 *
 */
public final class Pdf417Writer implements Writer {

  @Override
  public BitMatrix encode(String contents, 
                                  BarcodeFormat format,
                                  int width, int height,
                                  Map hints) throws WriterException {
    // Any other format throws IllegalArgumentException before the encoder is created.
    if (format != BarcodeFormat.PDF_417) {
		throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
	}

    PDF417 encoder = new PDF417();
    int margin = 30;
    int errorCorrectionLevel = 2;
    boolean autoECI = false;

    // Most hint values are read through toString and then parsed, so they may be strings or typed
    // values. A value that does not parse throws, from parseInt or from Compaction.valueOf.
    // Without hints, the defaults above apply.
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        encoder.setCompact(Boolean.parseBoolean(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        // Column and row bounds come from a Dimensions hint.
        Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }      
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // An unknown charset name makes Charset.forName throw, which stops encoding.
        Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
        encoder.setEncoding(encoding);
      }
      if (hints.containsKey(EncodeHintType.PDF417_AUTO_ECI)) {
        autoECI = Boolean.parseBoolean(hints.get(EncodeHintType.PDF417_AUTO_ECI).toString());
      }
    }    
    return bitMatrixFromEncoder(encoder, contents, errorCorrectionLevel, width, height, margin, autoECI);

  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    // Passes null hints, so every setting keeps its default.
    return encode(contents, format, width, height, null);
  }

  private static BitMatrix bitMatrixFromEncoder(PDF417 encoder,
                                                  String contents,
                                                  int errorCorrectionLevel,
                                                  int width,
                                                  int height,
                                                  int margin,
                                                  boolean autoECI) throws WriterException {
    // The symbol must be generated here before getBarcodeMatrix can return anything to scale.
    encoder.generateBarcodeLogic(contents, errorCorrectionLevel, autoECI);
    // Base pixel matrix: one pixel per module across and four per module down.
    byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
    boolean rotated = false;
    // Rotates when the request and the symbol differ in orientation; a square request counts as
    // landscape. For example, a 100-wide by 40-tall symbol requested at 200 by 400 is portrait
    // against landscape, so it is turned to 40 by 100.
    if ((height > width) != (originalScale[0].length < originalScale.length)) {
      originalScale = rotateArray(originalScale);
      rotated = true;
    }

    // Integer division gives a whole scale factor. For the 40 by 100 case at 200 by 400, scaleX is
    // 5 and scaleY is 4, so the scale is 4. A scale of 0 or 1 returns the base matrix, even when
    // it is larger than requested.
    int scaleX = width / originalScale[0].length;
    int scaleY = height / originalScale.length;
    int scale = Math.min(scaleX, scaleY);

    if (scale > 1) {
      // The matrix is regenerated at the chosen scale, keeping the 1:4 module ratio, instead of
      // enlarging the base array. It is rotated again when the base matrix was rotated.
      byte[][] scaledBytes = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
      if (rotated) {
        scaledBytes = rotateArray(scaledBytes);
      }
      return buildBarcodeMatrix(scaledBytes, margin);
    }
    
    return buildBarcodeMatrix(originalScale, margin);
  }

  private static BitMatrix buildBarcodeMatrix(byte[][] scaledBytes, int margin) {
	// The width and height are the array size plus the margin on each side, so a 40 by 100 array
	// with margin 30 gives 100 by 160.
	BitMatrix matrix = new BitMatrix((scaledBytes[0].length + margin * 2), (scaledBytes.length + margin * 2));
    matrix.clear();
    
    // rows are written from the bottom of the matrix upwards
    for(int row = 0, y = matrix.getHeight() - margin - 1; row < scaledBytes.length; row++, y--) {    	
      // Row 0 lands on the last line above the bottom margin. With height 160 and margin 30, row 0
      // goes to y 129 and row 99 to y 30.
      byte[] bytes = scaledBytes[row];
      
      for (int x = 0; x < scaledBytes[0].length; x++) {
    	  // Only cells equal to 1 are set. All others stay clear from the earlier clear call,
    	  // which leaves the margins blank.
    	  if (bytes[x] == 1) {
	    		matrix.set(x + margin, y);
	    	  }
      }
    }
    return matrix;
  }

  /**
   * Turns the array a clockwise quarter turn, moving cell (ii, jj) to (jj, rows - 1 - ii). The
   * first row becomes the last column, and the row and column counts swap.
   */
  private static byte[][] rotateArray(byte[][] bitarray) {
    byte[][] temp = new byte[bitarray[0].length][bitarray.length];
    for (int ii = 0; ii < bitarray.length; ii++) {
      int inverseii = bitarray.length - ii - 1;
      for (int jj = 0; jj < bitarray[0].length; jj++) {
        temp[jj][inverseii] = bitarray[ii][jj];
      }
    }
    return temp;
  }

}
