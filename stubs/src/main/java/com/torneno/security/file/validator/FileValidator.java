package com.torneno.security.file.validator;

import com.torneno.security.file.validator.antivirus.exceptions.VirusFoundException;
import com.torneno.security.file.validator.exceptions.FileValidationException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the host suite's file validator and its antivirus engine: a file holding the EICAR
 * antivirus test string is a virus, anything else passes. It checks no extensions.
 */
public class FileValidator {
  private static final String EICAR_TEST_STRING =
      "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

  public void validate(String userName, String fileName, File file, boolean validateExtension, boolean scanForViruses)
      throws FileValidationException {
    if (!scanForViruses) {
      return;
    }
    String content;
    try {
      content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    } catch (IOException e) {
      throw new FileValidationException("Cannot read " + fileName + " for " + userName, e);
    }
    if (content.contains(EICAR_TEST_STRING)) {
      throw new VirusFoundException("Virus found in " + fileName + " written by " + userName);
    }
  }
}
