/*
 * Base decoder for UPC/EAN barcodes read along one image row. decodeRow finds a start guard that
 * has a white quiet zone before it. A subclass's decodeMiddle then appends the digits to a reused
 * StringBuilder. Next the end guard and a trailing quiet zone are checked, the length and check
 * digit are validated, and an optional extension plus country and symbology metadata are attached
 * to the Result. The static helpers for guard search, digit matching and checksum are shared with
 * subclasses.
 */
package app.barcode.oned;

import com.google.zxing.common.BitArray;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.oned.OneDReader;

import java.util.Arrays;
import java.util.Map;

public abstract class UpcEanReader extends OneDReader {

  /**
   * Guard widths in modules: three runs for start, five for middle and six for end. Matching
   * compares proportions, so only the relative widths matter.
   */
  static final int[] startGuard = {1, 1, 1};
  static final int[] middleGuard = {1, 1, 1, 1, 1};
  static final int[] endGuard = {1, 1, 1, 1, 1, 1};

  /**
   * Each entry is four alternating run widths for one digit, and each set sums to seven modules.
   */
  static final int[][] lPatterns = {
      {3, 2, 1, 1}, // 0
      {2, 2, 2, 1}, // 1
      {2, 1, 2, 2}, // 2
      {1, 4, 1, 1}, // 3
      {1, 1, 3, 2}, // 4
      {1, 2, 3, 1}, // 5
      {1, 1, 1, 4}, // 6
      {1, 3, 1, 2}, // 7
      {1, 2, 1, 3}, // 8
      {3, 1, 1, 2}  // 9
  };
  /**
   * Indices run 0 to 19. Entry d is digit d and entry d+10 is its reversed form, so decodeDigit
   * results of 10 or more map to digit result minus 10. For example, 4's {1,1,3,2} becomes entry
   * 14, {2,3,1,1}.
   */
  static final int[][] lgPatterns;

  // lgPatterns holds the ten lPatterns followed by their reversed forms
  static {
    lgPatterns = new int[20][];
    System.arraycopy(lPatterns, 0, lgPatterns, 0, 10);
    for (int i = 10; i < 20; i++) {
      int[] widths = lPatterns[i - 10];
      int[] reversedWidths = new int[widths.length];
      for (int j = 0; j < widths.length; j++) {
        reversedWidths[j] = widths[widths.length - j - 1];
      }
      lgPatterns[i] = reversedWidths;
    }
  }

  /**
   * Reused for every decode and cleared at the start of decodeRowCore, so each reader instance
   * carries per-call state.
   */
  private final StringBuilder resultBuilder;
  private final ExtensionReader extensionReader;
  private final CountryDecoder countryDecoder;


  protected UpcEanReader() {
    resultBuilder = new StringBuilder(20);
    extensionReader = new ExtensionReader();
    countryDecoder = new CountryDecoder();
  }

  /**
   * @param s  code
   * @return true is valid code.
   * @throws FormatException exception from check checksum
   */
  static boolean checkChecksum(CharSequence s) throws FormatException {
    // The last character is the check digit. Character.digit returns -1 for a non-digit, which
    // never equals a computed 0..9 value, so such input gives false. A non-digit in the body
    // throws FormatException instead.
    int length = s.length();
    if (length == 0) {
      return false;
    }
    int check = Character.digit(s.charAt(length - 1), 10);
    return calculateChecksumDigit(s.subSequence(0, length - 1)) == check;
  }

  /**
   * @param s  string of digits to check - before checkDigit
   * @return the check digit
   * @throws FormatException exception parse int
   */
  static int calculateChecksumDigit(CharSequence s) throws FormatException {
    // Worked example for UPC 036000291452 with body 03600029145. Digits at odd positions from the
    // right sum to 5+1+2+0+6+0=14, tripled to 42. The rest sum to 4+9+0+0+3=16, giving 58 in
    // total. (1000-58)%10 = 2, which matches the final digit.
    int length = s.length();
    int sum = 0;
    for (int i = length - 1; i >= 0; i -= 2) {
      int digit = s.charAt(i) - '0';
      if (digit < 0 || digit > 9) {
        throw FormatException.getFormatInstance();
      }
      sum += digit;
    }
    // Tripling here weights the rightmost digit and every second digit leftward by 3.
    sum *= 3;
    for (int i = length - 2; i >= 0; i -= 2) {
      int digit = s.charAt(i) - '0';
      if (digit < 0 || digit > 9) {
        throw FormatException.getFormatInstance();
      }
      sum += digit;
    }
    // The result stays within 0..9 only while the sum is at most 1000. That holds for bodies of up
    // to 55 digits.
    return (1000 - sum) % 10;
  }

  /**
   * recordPattern fills counters with the run widths starting at rowOffset. Each pattern is
   * scored, and the lowest variance under the threshold wins.
   */
  static int decodeDigit(BitArray row, int[] counters, int rowOffset, int[][] patterns) throws NotFoundException {
    recordPattern(row, rowOffset, counters);
    // A pattern scoring 0.48 or more is rejected. 0.7 is the per-run cap passed to
    // patternMatchVariance.
    float bestVariance = 0.48f; // worst variance we'll accept
    int bestMatch = -1;
    int max = patterns.length;
    for (int i = 0; i < max; i++) {
      int[] pattern = patterns[i];
      float variance = patternMatchVariance(counters, pattern, 0.7f);
      if (variance < bestVariance) {
        bestVariance = variance;
        bestMatch = i;
      }
    }
    // The returned value is the index into patterns, so with lgPatterns an index of 10 to 19 means
    // a reversed digit.
    if (bestMatch >= 0) {
      return bestMatch;
    } else {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * Allocates fresh counters sized to the pattern for each call.
   */
  static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst,
                                int[] pattern) throws NotFoundException {
    return findGuardPatternInternal(row, rowOffset, whiteFirst, pattern, new int[pattern.length]);
  }

  private static int[] findGuardPatternInternal(BitArray row,
                                        int rowOffset,
                                        boolean whiteFirst,
                                        int[] pattern,
                                        int[] counters) throws NotFoundException {
    int patternLength = pattern.length;
    int width = row.getSize();
    boolean isWhite = whiteFirst;
    // Skips ahead to the first run of the required colour: a space if whiteFirst, otherwise a bar.
    rowOffset = whiteFirst ? row.getNextUnset(rowOffset) : row.getNextSet(rowOffset);
    int counterPosition = 0;
    int patternStart = rowOffset;
    for (int x = rowOffset; x < width; x++) {
      // row.get is true for set (dark) pixels. The current run grows while the pixel colour
      // matches it.
      if (row.get(x) != isWhite) {
        counters[counterPosition]++;
      } else {
        // A colour change after the last counter means a full window of runs is ready to be
        // tested.
        if (counterPosition == patternLength - 1) {
          if (patternMatchVariance(counters, pattern, 0.7f) < 0.48f) {
            // Returns [start, end), where x is the first pixel past the matched runs.
            return new int[]{patternStart,x};
          }
          // On a miss, the window drops its first two runs. This keeps the starting colour and
          // moves patternStart past those pixels before searching on.
          patternStart += counters[0] + counters[1];
          System.arraycopy(counters, 2, counters, 0, patternLength - 2);
          counters[patternLength - 2] = 0;
          counters[patternLength - 1] = 0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        // The pixel that ended the previous run starts the new run.
        counters[counterPosition] = 1;
        isWhite = !isWhite;
      }
    }
    // Reached the end of the row without any match.
    throw NotFoundException.getNotFoundInstance();
  }

  /**
   * Loops until a start guard is found with white pixels before it equal to the guard's own width.
   * If none exists, findGuardPatternInternal throws NotFoundException.
   */
  static int[] findStartGuard(BitArray row) throws NotFoundException {
    boolean more = true;
    int[] res = null;
    int[] counters = new int[startGuard.length];
    for (int nextStart = 0; more;) {
      Arrays.fill(counters, 0, startGuard.length, 0);
      int[] startRange = findGuardPatternInternal(row, nextStart, false, startGuard, counters);
      int start = startRange[0];
      nextStart = startRange[1];

      // Make sure there is a quiet zone at least as big as the start pattern before the barcode.
      // If this check would run off the left edge of the image, do not accept this barcode.
      int quietStart = start - (nextStart - start);
      // Example: a guard at 10..13 needs pixels 7..10 to be white. When quietStart is negative,
      // more stays true and the search resumes from nextStart, so guards too near the left edge
      // are skipped.
      if (quietStart >= 0) {
        more = !row.isRange(quietStart, start, false);
      }
      // The loop exits only after accepting a guard, so res then holds that guard's range.
      res=startRange;
    }
    return res;

  }

  /**
   * Row entry point for OneDReader. It locates the start guard and delegates the rest to
   * decodeRowCore.
   */
  @Override
  public Result decodeRow(int rowNumber, BitArray row, Map hints)
      throws FormatException, ChecksumException, NotFoundException {
    return decodeRowCore(rowNumber, row, findStartGuard(row), hints);
  }

  /**
   * Subclasses can override this hook to validate codes that need more than the plain check digit.
   */
  boolean isValid(String code) throws FormatException {
    return checkChecksum(code);
  }

  /**
   * Searches for a {1,1,1} run shape starting with a bar, the same shape as the start guard.
   * decodeRowCore uses the result as the end guard.
   */
  int[] findMiddlePattern(BitArray row, int rowOffset) throws NotFoundException {
    return findGuardPattern(row, rowOffset, false, startGuard);
  }

  /**
   * Implementations append decoded digits to resultString and return the pixel offset where the
   * digits end.
   */
  protected abstract int decodeMiddle(BitArray row,
                                      int[] startRange,
                                      StringBuilder resultString) throws NotFoundException;

  public Result decodeRowCore(int rowNumber, BitArray row, int[] startGuardRange, Map hints)
  throws NotFoundException, FormatException, ChecksumException{

    // The hints map may be null. The callback, when present, receives the guard centres and the
    // end of the digits as they are found.
    ResultPointCallback resultPointCallback = hints == null ? null :
        (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);

    if (resultPointCallback != null) {
      resultPointCallback.foundPossibleResultPoint(
          new ResultPoint((float) (startGuardRange[0] + startGuardRange[1]) / 2.0f,
             (float) rowNumber));
    }

    // The shared builder is emptied before decodeMiddle appends to it.
    StringBuilder result = resultBuilder;
    result.setLength(0);
    int endStart = decodeMiddle(row, startGuardRange, result);

    if (resultPointCallback != null) {
      resultPointCallback.foundPossibleResultPoint(new ResultPoint((float) endStart, (float) rowNumber));
    }

    // The end guard is searched only from where decodeMiddle stopped.
    int[] endRange = findMiddlePattern(row, endStart);

    if (resultPointCallback != null) {
      resultPointCallback.foundPossibleResultPoint(
          new ResultPoint((float) (endRange[0] + endRange[1]) / 2.0f,  (float)rowNumber));
    }

    // Make sure there is a quiet zone at least as big as the end pattern after the barcode.
    int end = endRange[1];
    // Example: an end guard at 95..98 gives quietEnd 101. Pixels 98 to 101 must be white and 101
    // must lie inside the row.
    int quietEnd = end + (end - endRange[0]);
    if (quietEnd >= row.getSize() || !row.isRange(end, quietEnd, false)) {
      throw NotFoundException.getNotFoundInstance();
    }

    String resultString = result.toString();
    // UPC/EAN should never be less than 8 chars anyway
    if (resultString.length() < 8) {
      throw FormatException.getFormatInstance();
    }

    // A code with a wrong check digit is reported as ChecksumException, not NotFoundException.
    if (!isValid(resultString)) {
      throw ChecksumException.getChecksumInstance();
    }

    // The result points are the horizontal centres of the start and end guards, both on this row.
    float left = (float) (startGuardRange[1] + startGuardRange[0]) / 2.0f;
    float right = (float) (endRange[1] + endRange[0]) / 2.0f;
    BarcodeFormat format = getBarcodeFormat();
    Result decodeResult = new Result(resultString,
        null,
        new ResultPoint[]{
            new ResultPoint(left, (float) rowNumber),
            new ResultPoint(right, (float) rowNumber)},
        format);

    int extensionLength = 0;

    // An extension is optional. Any ReaderException leaves extensionLength at 0 and the main
    // result unchanged.
    try {
      Result extensionResult = extensionReader.decodeRow(rowNumber, row, endRange[1]);
      decodeResult.putMetadata(ResultMetadataType.UPC_EAN_EXTENSION, extensionResult.getText());
      decodeResult.addResultPoints(extensionResult.getResultPoints());
      decodeResult.putAllMetadata(extensionResult.getResultMetadata());
      extensionLength = extensionResult.getText().length();
    } catch (ReaderException re) {
      // continue
    }

    // When allowed lengths are given, the extension length must be one of them. A code with no
    // extension passes only if 0 is listed.
    int[] allowedExtensions =
        hints == null ? null : (int[]) hints.get(DecodeHintType.ALLOWED_EAN_EXTENSIONS);
    if (allowedExtensions != null) {
      boolean valid = false;
      for (int allowedExtension : allowedExtensions) {
        if (extensionLength == allowedExtension) {
          valid = true;
          break;
        }
      }
      if (!valid) {
        throw NotFoundException.getNotFoundInstance();
      }
    }

    // Country prefixes are looked up only for EAN-13 and UPC-A.
    if (format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A) {
      String countryID = countryDecoder.lookupCountryIdentifier(resultString);
      if (countryID != null) {
        decodeResult.putMetadata(ResultMetadataType.POSSIBLE_COUNTRY, countryID);
      }
    }

    // The symbology modifier is 4 for EAN-8 and 0 for every other format.
    int requestedSymbologyModifier = format == BarcodeFormat.EAN_8 ? 4 : 0;
    decodeResult.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]E" + requestedSymbologyModifier);
    return decodeResult;
  }

  /**
   * Subclasses report their format here, and decodeRowCore uses it for the Result and its
   * metadata.
   */
  abstract BarcodeFormat getBarcodeFormat();

}
