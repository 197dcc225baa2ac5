/*
 * Writes byte data into stored documents. createDocument takes a resolved base name and extension
 * and opens the wrapped stream from the base writer, write copies an input stream into it, and
 * close ends the document. Copy failures roll back every tracked document when the config asks for
 * it.
 */
package com.torneno.documentwriting;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.configuration.FeatureToggles;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.file.validator.FileValidator;
import com.torneno.suite.cfg.FileUploadConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * A DocumentWriter capable of writing byte data to documents.
 */
public class StreamDocumentWriterImpl extends AbstractDocumentWriter implements StreamDocumentWriter {

  private OutputStream outputStream;

  public StreamDocumentWriterImpl(
      LegacyServiceProvider legacyServiceProvider,
      DocumentWriterConfig config,
      FileValidator fileValidator,
      FileUploadConfiguration fileUploadConfiguration,
      SecurityContextProvider securityContextProvider,
      FeatureToggles featureToggleConfiguration){
    super(legacyServiceProvider, config, fileValidator, fileUploadConfiguration, securityContextProvider, featureToggleConfiguration);
  }
  
  @Override
  public void createDocument(FileResolution resolution) throws IOException {

    // A null or empty extension from the resolution opens a detecting stream that infers the type
    // from the first bytes written.
    this.outputStream = createDocument(resolution.getBasename(), resolution.getExtension());
  }

  @Override
public void write(InputStream inputStream) throws IOException {
    try {
      // Copies until the input reaches end of stream and leaves the input open for the caller to
      // close.
      IOUtils.copy(inputStream, outputStream);
    } catch (IOException e) {
      if (config.rollbackOnIOException()) {
        rollback();
        signalErrorToDetectingOutputStream();
      }
      throw e;
    }
  }

  @Override
  public void closeInternal() throws IOException {
    outputStream.close();
  }

  @Override
  protected void flush() throws IOException {
    outputStream.flush();
  }
}
