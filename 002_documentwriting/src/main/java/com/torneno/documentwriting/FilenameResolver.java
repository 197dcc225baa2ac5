package com.torneno.documentwriting;

/** Strategy to resolve filenames. */
public interface FilenameResolver {
  /**
   * Its result is read for the basename and extension when a stream document is created.
   */
  FileResolution resolve();
}
