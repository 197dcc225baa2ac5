/*
 * Builds document writers that share one set of injected services, while each writer gets the
 * config it is given. Every call returns a new writer with its own open flag and current stream,
 * so separate callers never share a document in progress.
 */
package com.torneno.documentwriting;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.configuration.FeatureToggles;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.file.validator.FileValidator;
import com.torneno.suite.cfg.FileUploadConfiguration;

public class DocumentWriterSupplierImpl implements DocumentWriterSupplier {

  private final LegacyServiceProvider legacyServiceProvider;
  private FileValidator fileValidator;
  private final FileUploadConfiguration fileUploadConfiguration;
  private SecurityContextProvider securityContextProvider;
  private final FeatureToggles featureToggleConfiguration;

  public DocumentWriterSupplierImpl(
      LegacyServiceProvider legacyServiceProvider,
      FileValidator fileValidator,
      FileUploadConfiguration fileUploadConfiguration,
      SecurityContextProvider securityContextProvider,
      FeatureToggles featureToggleConfiguration) {

    this.legacyServiceProvider = legacyServiceProvider;
    this.fileValidator = fileValidator;
    this.fileUploadConfiguration = fileUploadConfiguration;
    this.securityContextProvider = securityContextProvider;
    this.featureToggleConfiguration = featureToggleConfiguration;
  }

  /**
   * A character writer encodes text as UTF-8 before it reaches the document stream.
   */
  @Override
  public CharacterDocumentWriter getCharacterDocWriter(DocumentWriterConfig config) {
    return new CharacterDocumentWriterImpl(
        legacyServiceProvider,
        config,
        fileValidator,
        fileUploadConfiguration,
        securityContextProvider, 
        featureToggleConfiguration
        );
  }

  /**
   * A stream writer copies raw bytes from an input stream; both kinds make the same virus-scan and
   * base64 choices from the given config.
   */
  @Override
  public StreamDocumentWriter getStreamDocWriter(DocumentWriterConfig config) {
    return new StreamDocumentWriterImpl(
        legacyServiceProvider,
        config,
        fileValidator,
        fileUploadConfiguration,
        securityContextProvider, 
        featureToggleConfiguration
        );
  }
}
