package com.torneno.suite.cfg;

/** Stand-in for the host suite's upload settings, answering from the value it is built with. */
public class FileUploadConfiguration {
  private final boolean virusScanningEnabled;

  public FileUploadConfiguration(boolean virusScanningEnabled) {
    this.virusScanningEnabled = virusScanningEnabled;
  }

  public boolean isVirusScanningEnabled() { return virusScanningEnabled; }
}
