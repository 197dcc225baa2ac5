package com.torneno.suite.cfg;

import com.torneno.core.configuration.FeatureToggles;

/** Stand-in for the host suite's feature toggle settings, answering from the value it is built with. */
public class FeatureToggleConfiguration implements FeatureToggles {
  private final boolean virusScanningEnabled;

  public FeatureToggleConfiguration(boolean virusScanningEnabled) {
    this.virusScanningEnabled = virusScanningEnabled;
  }

  @Override
  public boolean isVirusScanningEnabled() { return virusScanningEnabled; }
}
