package app.barcode.oned;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;

/**
 * Reads the 2- or 5-digit add-on that may follow a UPC/EAN code on the same row. Its digits carry
 * their check in the L/G parity of their patterns.
 */
final class ExtensionReader {

  private static final int[] EXTENSION_START = {1, 1, 2};
  /** G-pattern bits (first digit highest) of a 5-digit add-on, for check values 0 to 9. */
  private static final int[] CHECK_PARITIES = {0x18, 0x14, 0x12, 0x11, 0x0C, 0x06, 0x03, 0x0A, 0x09, 0x05};

  Result decodeRow(int rowNumber, BitArray row, int rowOffset) throws NotFoundException {
    int[] startRange = UpcEanReader.findGuardPattern(row, rowOffset, false, EXTENSION_START);
    try {
      return decode(rowNumber, row, startRange, 5);
    } catch (ReaderException e) {
      return decode(rowNumber, row, startRange, 2);
    }
  }

  private static Result decode(int rowNumber, BitArray row, int[] startRange, int digits) throws NotFoundException {
    int[] counters = new int[4];
    StringBuilder text = new StringBuilder(digits);
    int offset = startRange[1];
    int parities = 0;
    for (int x = 0; x < digits && offset < row.getSize(); x++) {
      int match = UpcEanReader.decodeDigit(row, counters, offset, UpcEanReader.lgPatterns);
      text.append((char) ('0' + match % 10));
      for (int counter : counters) {
        offset += counter;
      }
      if (match >= 10) {
        parities |= 1 << (digits - 1 - x);
      }
      if (x != digits - 1) {
        // the 1-1 separator between digits
        offset = row.getNextUnset(row.getNextSet(offset));
      }
    }
    if (text.length() != digits) {
      throw NotFoundException.getNotFoundInstance();
    }
    boolean valid = digits == 2 ? Integer.parseInt(text.toString()) % 4 == parities
        : CHECK_PARITIES[checkDigit(text)] == parities;
    if (!valid) {
      throw NotFoundException.getNotFoundInstance();
    }
    return new Result(text.toString(), null, new ResultPoint[]{
        new ResultPoint((startRange[0] + startRange[1]) / 2.0f, rowNumber),
        new ResultPoint(offset, rowNumber)}, BarcodeFormat.UPC_EAN_EXTENSION);
  }

  /** Digits 1, 3 and 5 weigh 3, digits 2 and 4 weigh 9. */
  private static int checkDigit(CharSequence s) {
    int sum = 0;
    for (int i = 0; i < s.length(); i++) {
      sum += (s.charAt(i) - '0') * (i % 2 == 0 ? 3 : 9);
    }
    return sum % 10;
  }
}
