package com.torneno.security;

import com.torneno.security.auth.SecurityContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** Stand-in for the host suite's security configuration. */
@Configuration
public class SecuritySpringConfig {
  @Bean
  public SecurityContextProvider securityContextProvider() {
    return new SecurityContextProvider();
  }
}
