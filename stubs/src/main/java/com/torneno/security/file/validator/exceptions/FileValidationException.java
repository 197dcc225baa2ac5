package com.torneno.security.file.validator.exceptions;

/** Stand-in for the host suite's exception for a file that fails validation. */
public class FileValidationException extends Exception {
  public FileValidationException(String message) {
    super(message);
  }

  public FileValidationException(String message, Throwable cause) {
    super(message, cause);
  }
}
