package com.torneno.documentwriting;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.configuration.FeatureToggles;
import com.google.common.base.Strings;
import com.torneno.documentwriting.exceptions.DocumentStorageException;
import com.torneno.documentwriting.streams.Base64DecodingOutputStream;
import com.torneno.documentwriting.streams.BoundedDocumentOutputStream;
import com.torneno.documentwriting.streams.DetectingOutputStream;
import com.torneno.documentwriting.streams.DocumentOutputStream;
import com.torneno.documentwriting.streams.VirusScanningStream;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.file.validator.FileValidator;
import com.torneno.suite.cfg.FileUploadConfiguration;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for writers that store one document at a time. docStream is the innermost stream, and
 * isOpen marks a document that has been created and not yet closed.
 */
public abstract class AbstractDocumentWriter implements DocumentWriter {

  protected final LegacyServiceProvider legacyServiceProvider;
  protected final DocumentWriterConfig config;

  protected FileValidator fileValidator;
  private FileUploadConfiguration fileUploadConfiguration;
  private SecurityContextProvider securityContextProvider;
  private final FeatureToggles featureToggleConfiguration;
  

  protected DocumentOutputStream docStream;
  /**
   * Set by createDocument and cleared by the first close, so close, getByteCount and getCurrentId
   * act on an open document only once.
   */
  protected boolean isOpen = false;

  public AbstractDocumentWriter(
      LegacyServiceProvider legacyServiceProvider,
      DocumentWriterConfig config,
      FileValidator fileValidator,
      FileUploadConfiguration fileUploadConfiguration,
      SecurityContextProvider securityContextProvider,
      FeatureToggles featureToggleConfiguration){
    
    this.legacyServiceProvider = legacyServiceProvider;
    this.config = config;
    this.fileValidator = fileValidator;
    this.fileUploadConfiguration = fileUploadConfiguration;
    this.securityContextProvider = securityContextProvider;
    this.featureToggleConfiguration = featureToggleConfiguration;
  }

  /**
   * Creates a new document for writing.
   *
   * @param basename base name of the document
   * @param extension extension of the document; can be null/empty. If not provided, the document
   *        name and extension will be inferred when the first document is written via write().
   */
  protected OutputStream createDocument(String basename, String extension) throws IOException {
    // Kept apart from the wrappers added below, so byte counts and the document id come from the
    // stored bytes, not from what callers wrote.
    docStream = createDocumentStream(basename, extension, config, legacyServiceProvider);

    // virus scan checks for supported configs
    OutputStream outputStream = shouldVirusScan() ?
        new VirusScanningStream(fileValidator, securityContextProvider, docStream, config) : docStream;

    // Applied last, so it is outermost: callers write base64 text, and the scanner and storage
    // receive the decoded bytes.
    outputStream = config.decodeBase64() ?
        new Base64DecodingOutputStream(outputStream) :
        outputStream;

    isOpen = true;

    return outputStream;
  }

  /**
   * Flushes and closes the current document, rolling back on an IOException if the config asks for it.
   */
  @Override
  public void close() throws IOException {
    if (isOpen) {
      // Cleared before closing, so a close that throws is not tried again by a later close,
      // getByteCount or rollbackCurrent.
      isOpen = false;

      try {
        closeInternal();
      } catch (IOException e) {
        if (config.rollbackOnIOException()) {
          // Deletes every document id held in the config, not only the current one.
          rollback();
        }
        throw e;
      }

      // docStream byte count will differ from accumulated byte count in base64 documents
      config.decrementBytes((int) docStream.getByteCount());
    }
  }

  protected abstract void closeInternal() throws IOException;

  @Override
  public long getByteCount() throws IOException {
    if (isOpen) {
      // Closes the document first so the count is final. Another createDocument is needed before
      // writing again.
      close();
    }
    return docStream.getByteCount();
  }

  @Override
  public long getCurrentId() throws IOException {
    if (isOpen) {
      // Pushes buffered data down to docStream before its id is read.
      flush();
    }

    return docStream.getDocId();
  }

  protected abstract void flush() throws IOException;

  @Override
  public void rollback() {
    DeleteDocumentsRollbackHandler rollbackHandler = new DeleteDocumentsRollbackHandler(legacyServiceProvider);
    rollbackHandler.rollback(config.getDocumentIds());
  }

  @Override
  public void rollbackCurrent() {
    Long docId = null;

    // A close failure is ignored and the document is still deleted. An id failure leaves docId null,
    // and nothing is deleted.
    try {
      // can throw an exception if closing an invalid document. Closed without close(), which would roll
      // back the earlier documents too when the config asks for a rollback on an IOException.
      if (isOpen) {
        isOpen = false;
        closeInternal();
        config.decrementBytes((int) docStream.getByteCount());
      }
    } catch (IOException e) {
    }
    try {
      docId = getCurrentId();
    } catch (IOException e) {
    }

    if (docId != null) {
      DeleteDocumentsRollbackHandler rollbackHandler = new DeleteDocumentsRollbackHandler(legacyServiceProvider);
      // Passes a new set, so the handler's removal of the deleted id does not change the config's
      // id collection.
      rollbackHandler.rollback(Sets.newHashSet(docId));
    }
  }

  /**
   * @param config object containing a set of configurations for a target Document
   * @param extension - if given an extension, creates new DocumentOutputStream with that extension,
   *        else creates DetectingOutputStream, which will attempt to detect the file extension when
   *        it gets the first write call
   */
  protected DocumentOutputStream createDocumentStream(
      String basename,
      String extension,
      DocumentWriterConfig config,
      LegacyServiceProvider legacyServiceProvider) throws DocumentStorageException {

    // A null or empty extension, such as from "report", selects the detecting stream.
    if (Strings.isNullOrEmpty(extension)) {
      return new DetectingOutputStream(config, legacyServiceProvider, basename);
    } else {
      return BoundedDocumentOutputStream.openStream(config, basename, extension, legacyServiceProvider);
    }
  }

  protected void signalErrorToDetectingOutputStream() {
    // Only a detecting stream takes the error flag. Other streams are left alone.
    if (docStream instanceof DetectingOutputStream) {
      ((DetectingOutputStream) docStream).setWriteError(true);
    }
  }

  /**
   * Virus scanning must be enabled in the writer config, in the FileUploadConfiguration
   * and by feature toggle.
   * @return true if it should perform virus scans, false if it should not
   */
  private boolean shouldVirusScan() {
    // All three switches must be on. If any one is off, no scanning stream is added.
    return config.attemptVirusScan() && fileUploadConfiguration.isVirusScanningEnabled() && featureToggleConfiguration.isVirusScanningEnabled();
  }

}
