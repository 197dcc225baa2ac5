package com.torneno.suiteapi.content;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the host suite's upload stream: writes the document's bytes through to its file,
 * which is complete once the stream is closed.
 */
public class ContentUploadOutputStream extends FilterOutputStream {
  private final Long contentId;

  public ContentUploadOutputStream(OutputStream out, Long contentId) {
    super(out);
    this.contentId = contentId;
  }

  public Long getContentId() { return contentId; }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }
}
