/*
 * Writes character data into stored documents by encoding text as UTF-8 onto the byte stream that
 * the base writer builds. A caller creates a document from a file name, writes chars, then closes
 * it before creating the next one; a failed write or close can roll back every document the config
 * tracks.
 */
package com.torneno.documentwriting;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.configuration.FeatureToggles;
import com.google.common.base.Strings;
import com.torneno.documentwriting.exceptions.Base64DecodingException;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.file.validator.FileValidator;
import com.torneno.suite.cfg.FileUploadConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FilenameUtils;

/**
 * A DocumentWriter capable of writing character data to documents.
 */
public class CharacterDocumentWriterImpl extends AbstractDocumentWriter implements CharacterDocumentWriter {

  private Writer writer;

  public CharacterDocumentWriterImpl(
	  LegacyServiceProvider legacyServiceProvider,
	  DocumentWriterConfig config,
	  FileValidator fileValidator,
	  FileUploadConfiguration fileUploadConfiguration,
	  SecurityContextProvider securityContextProvider,
	  FeatureToggles featureToggleConfiguration){
    super(legacyServiceProvider, config, fileValidator, fileUploadConfiguration, securityContextProvider, featureToggleConfiguration);
  }

  /**
   * Refuses to start a new document while one is open, since docStream and writer would be
   * replaced before the open one was closed and counted.
   */
  public void createDocument(String filename) throws IOException {
    if (isOpen) {
      throw new IOException("Attempting to write new document without closing previous document");
    }

    String basename = getBaseFilename(filename);
    // "report.csv" gives extension "csv", while "notes" gives an empty one, which makes the base
    // writer open a stream that detects the type on the first write.
    String extension = FilenameUtils.getExtension(filename);

    OutputStream outputStream = createDocument(basename, extension);

    writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
  }

  public void write(char[] chars, int offset, int len) throws IOException {
    try {
      writer.write(chars, offset, len);
    } catch (IOException e) {
      // Deletes every document id the config holds, not just the current one, then flags the
      // detecting stream; the exception is always rethrown.
      if (config.rollbackOnIOException()) {
        rollback();
        signalErrorToDetectingOutputStream();
      }
      throw e;
    }
  }

  @Override
  protected void flush() throws IOException {
    writer.flush();
  }

  @Override
  public void closeInternal() throws IOException {
    writer.close();
  }

  @Override
  public void close() throws IOException {
    if (isOpen) {
      isOpen = false;

      // A base64 decoding failure is rethrown before the general handler sees it, so it never
      // triggers a rollback.
      try {
        closeInternal();
      } catch (Base64DecodingException e) {
        // will occur when writing base64 encoded bytes as a string for base64 config
        throw e;
      } catch (IOException e) {
        if (config.rollbackOnIOException()) {
          rollback();
        }
        throw e;
      }
      config.decrementBytes((int) docStream.getByteCount());
    }
  }

  /**
   * Helper method to get the base name of a document, stripped of its extension.
   * Falls back to the config's default name if there is none.
   *
   * @param filename
   * @return parsed name of a document
   */
  private String getBaseFilename(String filename) {
    // For ".csv" the base name is empty, so the config's default document name is used.
    String name = FilenameUtils.getBaseName(filename);
    return Strings.isNullOrEmpty(name) ? config.getDefaultDocName() : name;
  }
}
