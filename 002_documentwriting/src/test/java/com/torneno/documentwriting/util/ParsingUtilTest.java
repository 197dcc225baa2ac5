/*
 * Checks that extractStringWithSizeLimit drops a UTF-8 byte order mark, decodes the rest with the
 * given charset and stops reading at the size threshold.
 */
package com.torneno.documentwriting.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ParsingUtilTest {
  private static final byte[] UTF_8_BOM = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};

  @Test
  void dropsByteOrderMarkAndDecodesWithGivenCharset() throws IOException {
    byte[] latin1 = {'c', 'a', 'f', (byte) 0xe9};
    // In ISO-8859-1 the last byte is the single character é, so four bytes give four characters.
    assertEquals("café", ParsingUtil.extractStringWithSizeLimit(new ByteArrayInputStream(latin1), StandardCharsets.ISO_8859_1));

    byte[] withBom = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf, 'h', 'i'};
    assertEquals("hi", ParsingUtil.extractStringWithSizeLimit(new ByteArrayInputStream(withBom), StandardCharsets.UTF_8));
  }

  @Test
  void readsAtMostOneByteOverFiveMebibytesBomIncluded() throws IOException {
    byte[] input = Arrays.copyOf(UTF_8_BOM, 6 * 1024 * 1024);
    Arrays.fill(input, UTF_8_BOM.length, input.length, (byte) 'a');
    String text = ParsingUtil.extractStringWithSizeLimit(new ByteArrayInputStream(input), StandardCharsets.UTF_8);
    // Six MiB are offered, but the text holds the threshold minus 3 characters. The cap counts the
    // BOM bytes as they are read, and the BOM is dropped afterwards.
    assertEquals(ParsingConstants.BODY_SIZE_EXCEEDED_THRESHOLD_BYTES - UTF_8_BOM.length, text.length());
  }
}
