package com.torneno.security.file.validator.antivirus.exceptions;

import com.torneno.security.file.validator.exceptions.FileValidationException;

/** Stand-in for the host suite's exception for a file in which the antivirus engine found a virus. */
public class VirusFoundException extends FileValidationException {
  public VirusFoundException(String message) {
    super(message);
  }
}
