package com.torneno.common.config;

import com.torneno.suiteapi.content.ContentService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the host suite's configuration of its services: the content service stores under
 * the folder named by the system property {@code documents.dir}, or a new temporary folder.
 */
@Configuration
public class AppianLegacyServicesSpringConfig {
  @Bean
  public LegacyServiceProvider legacyServiceProvider() throws IOException {
    String folder = System.getProperty("documents.dir");
    Path documents = folder == null ? Files.createTempDirectory("documents") : Path.of(folder);
    return new LegacyServiceProvider(new ContentService(documents.toFile()));
  }
}
