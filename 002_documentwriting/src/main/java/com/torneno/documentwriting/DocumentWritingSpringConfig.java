/*
 * Registers a single document writer supplier bean, whose constructor arguments Spring resolves
 * from the imported configurations.
 */
package com.torneno.documentwriting;

import com.torneno.common.config.AppianLegacyServicesSpringConfig;
import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.file.validator.FileValidator;
import com.torneno.security.file.validator.FileValidatorSpringConfig;
import com.torneno.suite.SuiteSpringConfig;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suite.cfg.FileUploadConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The factory method's parameters are resolved from these imports and the rest of the context; if
 * no bean of a parameter's type is available, context startup fails.
 */
@Configuration
@Import({
    FileValidatorSpringConfig.class,
    SecuritySpringConfig.class, 
    AppianLegacyServicesSpringConfig.class, 
    SuiteSpringConfig.class, 
    AppianSharedSpringConfig.class, 
}
)
public class DocumentWritingSpringConfig {

  // Singleton under Spring's default scope, so every injection point shares this one supplier,
  // while writers are still created anew on each call.
  @Bean
  public DocumentWriterSupplier documentWriterSupplier(LegacyServiceProvider legacyServiceProvider, FileValidator fileValidator, FileUploadConfiguration fileUploadConfiguration, SecurityContextProvider securityContextProvider, FeatureToggleConfiguration featureToggleConfiguration) {
    return new DocumentWriterSupplierImpl(legacyServiceProvider, fileValidator, fileUploadConfiguration, securityContextProvider, featureToggleConfiguration);
  }
}
