package com.torneno.suiteapi.content;

/** Stand-in for the host suite's content constants. */
public final class ContentConstants {
  private ContentConstants() {
  }

  /** Asks for no name uniqueness among the documents of a folder. */
  public static final int UNIQUE_NONE = 0;
}
