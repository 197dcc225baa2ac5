/*
 * Opens an upload of a new document into the configured folder and exposes it as a byte-counting
 * stream. Its limit is the number of bytes the configuration still allows. Instances come only
 * from openStream, which records the new content id in the configuration before returning. Writes
 * then pass through the inherited threshold check to the upload stream, and crossing the limit
 * aborts with ContentTooLargeException.
 */
package com.torneno.documentwriting.streams;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.documentwriting.DocumentWriterConfig;
import com.torneno.documentwriting.exceptions.ContentTooLargeException;
import com.torneno.documentwriting.exceptions.DocumentStorageException;
import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.IOException;
import java.io.OutputStream;

public final class BoundedDocumentOutputStream extends DocumentOutputStream {
    private final ContentUploadOutputStream contentStream;

    public static BoundedDocumentOutputStream openStream(DocumentWriterConfig config, Document document, LegacyServiceProvider legacyServiceProvider) throws DocumentStorageException {
        // Only the name and extension of the given document are used; the folder always comes from
        // the configuration.
        return openStream(config, document.getName(), document.getExtension(), legacyServiceProvider);
    }

    public static BoundedDocumentOutputStream openStream(DocumentWriterConfig config, String name, String extension, LegacyServiceProvider legacyServiceProvider) throws DocumentStorageException {
        Document document = new Document(config.getDocFolder(), name, extension);
        try {
            ContentUploadOutputStream upload = legacyServiceProvider.getContentService()
                    .uploadDocument(document, ContentConstants.UNIQUE_NONE);
            // The id is recorded as soon as the upload is opened, so it is registered even if
            // later writes fail.
            config.addDocumentId(upload.getContentId());
            return new BoundedDocumentOutputStream(upload, config.getBytesRemaining());
        } catch (InvalidContentException e) {
            // An invalid-content failure is reported as a storage error whose cause is a new
            // PrivilegeException rather than the original exception.
            throw new DocumentStorageException(e.getMessage(), new PrivilegeException());
        } catch (StorageLimitException | PrivilegeException | InsufficientNameUniquenessException | DuplicateUuidException | AppianStorageException e) {
            throw new DocumentStorageException(e.getMessage(), e);
        }
    }

    private BoundedDocumentOutputStream(ContentUploadOutputStream delegate, int threshold) {
        super(threshold);
        this.contentStream = delegate;
    }

    @Override
    public Long getDocId() {
        return contentStream.getContentId();
    }

    @Override
    protected OutputStream getStream() {
        return this.contentStream;
    }

    @Override
    protected void thresholdReached() throws IOException {
        // The inherited threshold check calls this before any write that would take the total past
        // the limit, so that write never reaches the upload.
        throw new ContentTooLargeException();
    }
}
