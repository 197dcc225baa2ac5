package com.torneno.security.file.validator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** Stand-in for the host suite's file validator configuration. */
@Configuration
public class FileValidatorSpringConfig {
  @Bean
  public FileValidator fileValidator() {
    return new FileValidator();
  }
}
