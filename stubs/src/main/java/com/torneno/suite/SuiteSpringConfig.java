package com.torneno.suite;

import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suite.cfg.FileUploadConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** Stand-in for the host suite's settings configuration: virus scanning is switched on in both. */
@Configuration
public class SuiteSpringConfig {
  @Bean
  public FileUploadConfiguration fileUploadConfiguration() {
    return new FileUploadConfiguration(true);
  }

  @Bean
  public FeatureToggleConfiguration featureToggleConfiguration() {
    return new FeatureToggleConfiguration(true);
  }
}
