package app.barcode.oned;

/**
 * Finds the country of the GS1 prefix (the first three digits) of an EAN-13 or UPC-A code.
 */
final class CountryDecoder {

  /** Prefix ranges and their country codes. */
  private static final String RANGES = "000-019 US/CA,030-039 US,060-139 US/CA,300-379 FR,380 BG,383 SI,385 HR,"
      + "387 BA,400-440 DE,450-459 JP,460-469 RU,471 TW,474 EE,475 LV,476 AZ,477 LT,478 UZ,479 LK,480 PH,"
      + "481 BY,482 UA,484 MD,485 AM,486 GE,487 KZ,489 HK,490-499 JP,500-509 GB,520 GR,528 LB,529 CY,531 MK,"
      + "535 MT,539 IE,540-549 BE/LU,560 PT,569 IS,570-579 DK,590 PL,594 RO,599 HU,600-601 ZA,603 GH,608 BH,"
      + "609 MU,611 MA,613 DZ,616 KE,618 CI,619 TN,621 SY,622 EG,624 LY,625 JO,626 IR,627 KW,628 SA,629 AE,"
      + "640-649 FI,690-695 CN,700-709 NO,729 IL,730-739 SE,740 GT,741 SV,742 HN,743 NI,744 CR,745 PA,746 DO,"
      + "750 MX,754-755 CA,759 VE,760-769 CH,770 CO,773 UY,775 PE,777 BO,779 AR,780 CL,784 PY,785 PE,786 EC,"
      + "789-790 BR,800-839 IT,840-849 ES,850 CU,858 SK,859 CZ,860 YU,865 MN,867 KP,868-869 TR,870-879 NL,"
      + "880 KR,885 TH,888 SG,890 IN,893 VN,896 PK,899 ID,900-919 AT,930-939 AU,940-949 NZ,955 MY,958 MO";

  /** The country code, or null when the prefix is not a country's. */
  String lookupCountryIdentifier(String productCode) {
    int prefix = Integer.parseInt(productCode.substring(0, 3));
    for (String range : RANGES.split(",")) {
      String[] parts = range.split("[- ]");
      int first = Integer.parseInt(parts[0]);
      int last = parts.length == 3 ? Integer.parseInt(parts[1]) : first;
      if (prefix >= first && prefix <= last) {
        return parts[parts.length - 1];
      }
    }
    return null;
  }
}
