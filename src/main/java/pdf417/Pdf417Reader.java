/*
 * Finds and decodes PDF417 barcodes in a binary image using ZXing's detector and scanning decoder.
 * The private decode runs the detector once, then decodes each set of points it returns and wraps
 * the result in a Result. Each Result carries the error-correction level, optional extra metadata,
 * the orientation and a symbology identifier. The public decode methods return only the first
 * result. Each symbol's width bounds come from x-distances between its points. The class holds no
 * state, so reset does nothing.
 */
package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.DecoderResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 *
 */
public final class Pdf417Reader implements Reader {

  /**
   * A shared zero-length array passed to toArray, so the untyped list converts to a Result array
   * without allocating a new empty array each call.
   */
  private static final Result[] EMPTY_RESULTS = new Result[0];

  /**
   * Locates and decodes a PDF417 code in an image.
   *
   * @return the result decoded from the PDF417 code
   * @throws NotFoundException if a PDF417 code cannot be found,
   * @throws FormatException if a PDF417 cannot be decoded
   * @throws ChecksumException if error correction fails
   */
  @Override
  public Result decode(BinaryBitmap image)
      throws NotFoundException, FormatException, ChecksumException {
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map hints)
      throws NotFoundException, FormatException, ChecksumException {
    // Passes multiple=false. An empty result array, or a null first entry, becomes
    // NotFoundException rather than a null return.
    Result[] results = decode(image, hints, false);
    if (results.length == 0 || results[0] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    
    return results[0];
  }

  @Override
  public void reset() {
    // nothing needs to be reset
  }

  private static Result[] decode(BinaryBitmap image, Map hints, boolean multiple)
      throws NotFoundException, FormatException, ChecksumException {
    List results = new ArrayList();
    PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
    // Each entry is one symbol's point set. Points 4 to 7 are the decoder's four corner arguments,
    // and all eight points feed the width bounds. A decoding failure on any symbol throws out of
    // this method.
    for (ResultPoint[] points: detectorResult.getPoints()) {
		DecoderResult decoderResult =
          PDF417ScanningDecoder.decode(detectorResult.getBits(), points[4], points[5], points[6],
              points[7], getMinWidth(points), getMaxWidth(points));
		Result result = new Result(decoderResult
          .getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
		result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
		// getOther is cast to ZXing's PDF417ResultMetadata and attached only when the decoder
		// supplied one.
		com.google.zxing.pdf417.PDF417ResultMetadata pdf417ResultMetadata = (com.google.zxing.pdf417.PDF417ResultMetadata) decoderResult.getOther();
		if (pdf417ResultMetadata != null) {
			result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
		}
		result.putMetadata(ResultMetadataType.ORIENTATION, detectorResult.getRotation());
		// The identifier is "]L" followed by the decoder's modifier, so a modifier of 2 gives
		// "]L2".
		result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]L" + decoderResult.getSymbologyModifier());
		results.add(result);
    }
    return (Result[]) results.toArray(EMPTY_RESULTS);
  }

  /**
   * Largest of four x-distances. The pairs (6,2) and (7,3) are scaled by 17/18, multiplying
   * first to keep precision, e.g. 36 * 17 / 18 = 34.
   */
  private static int getMaxWidth(ResultPoint[] p) {
    int width1 = getDistance(p[0], p[4]);
    int width2 = getDistance(p[6], p[2]) * 17 / 18;
    int width3 = getDistance(p[7], p[3]) * 17 / 18;
    // A pair with a null point counts as 0, so it cannot raise the maximum. The result is 0 only
    // when all four pairs are missing or zero wide.
    return Math.max(Math.max(width1, width2), Math.max(getDistance(p[1], p[5]), width3));
  }

  /**
   * Only x-coordinates are compared, and the absolute difference is truncated to int, so 12.9
   * becomes 12.
   */
  private static int getDistance(ResultPoint a, ResultPoint b) {
    if (a != null) {
		if (b != null) {
			return (int) Math.abs(a.getX() - b.getX());
		}
	}
    return 0;
  }

  /**
   * Takes the smallest of the same four point pairs, with the same 17/18 scaling on the (6,2) and
   * (7,3) pairs as the maximum.
   */
  private static int getMinWidth(ResultPoint[] p) {
    return Math.min(Math.min(getMinDistance(p[0], p[4]),
                             getMinDistance(p[6], p[2]) * 17 / 18),
        Math.min(getMinDistance(p[1], p[5]),
            getMinDistance(p[7], p[3]) * 17 / 18));
  }

  private static int getMinDistance(ResultPoint a, ResultPoint b) {
    if (a != null) {
		if (b != null) {
			return (int) Math.abs(a.getX() - b.getX());
		}
	}
    // A null point yields Integer.MAX_VALUE instead of 0, so a missing pair does not pull the
    // minimum down to zero.
    return Integer.MAX_VALUE;
  }

}
