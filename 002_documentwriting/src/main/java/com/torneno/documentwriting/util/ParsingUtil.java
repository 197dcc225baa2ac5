package com.torneno.documentwriting.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.io.input.BoundedInputStream;

public final class ParsingUtil {

  private ParsingUtil() {
  }

  /**
   * Extracts a string with an input stream that is size limited in bytes.
   *
   * @param responseBodyStream the response body input stream.
   * @param charset the charset used to decode the bytes.
   * @return the string.
   * @throws IOException if the response body cannot be extracted.
   */
  public static String extractStringWithSizeLimit(InputStream responseBodyStream, Charset charset) throws IOException {
    // Reading stops at 5,242,881 bytes (5 MiB plus one) without error. The bound applies before
    // BOM removal, so a BOM counts toward it.
    InputStream limitedResponseBodyStream =
        new BoundedInputStream(responseBodyStream, ParsingConstants.BODY_SIZE_EXCEEDED_THRESHOLD_BYTES);

    // By default, BOMInputStream excludes BOM from what it returns.
    limitedResponseBodyStream = new BOMInputStream(limitedResponseBodyStream,
        ByteOrderMark.UTF_8,
        ByteOrderMark.UTF_16BE,
        ByteOrderMark.UTF_16LE,
        ByteOrderMark.UTF_32BE,
        ByteOrderMark.UTF_32LE);

    // Decoding always uses the given charset; a detected BOM is stripped, not used to choose the
    // encoding.
    return IOUtils.toString(limitedResponseBodyStream, charset);
  }
}
