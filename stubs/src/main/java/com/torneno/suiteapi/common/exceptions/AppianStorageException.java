package com.torneno.suiteapi.common.exceptions;

/** Stand-in for the host suite's exception for content that cannot be written to storage. */
public class AppianStorageException extends Exception {
  public AppianStorageException(String message, Throwable cause) {
    super(message, cause);
  }
}
