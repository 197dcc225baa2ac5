package com.torneno.documentwriting.util;

public final class ParsingConstants {

  private ParsingConstants() {
  }

  /** One byte over 5 MiB, so that reading up to it shows the body size was exceeded. */
  public static final int BODY_SIZE_EXCEEDED_THRESHOLD_BYTES = 5 * 1024 * 1024 + 1;

  /**
   * 75 decimal megabytes (75,000,000 bytes), unlike the binary MiB threshold above.
   */
  public static final int BYTES_LIMIT = 75 * 1000000;
}
