package com.torneno.core.configuration;

/** Stand-in for the host suite's feature toggles; only the virus scanning toggle is called. */
public interface FeatureToggles {
  boolean isVirusScanningEnabled();
}
