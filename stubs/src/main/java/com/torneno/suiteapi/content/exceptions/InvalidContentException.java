package com.torneno.suiteapi.content.exceptions;

/** Stand-in for the host suite's exception for an id that names no content. */
public class InvalidContentException extends Exception {
  public InvalidContentException(String message) {
    super(message);
  }
}
