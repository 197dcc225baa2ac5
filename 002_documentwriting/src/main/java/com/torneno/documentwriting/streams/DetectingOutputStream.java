package com.torneno.documentwriting.streams;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.documentwriting.DocumentWriterConfig;
import com.torneno.suiteapi.knowledge.Document;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.tika.Tika;
import org.apache.tika.mime.MimeType;
import org.apache.tika.mime.MimeTypeException;
import org.apache.tika.mime.MimeTypes;

/**
 * This output stream prefers to act as a pass-through, reading the first {@link DetectingOutputStream#PREFIX_SIZE}
 * bytes into a byte array which it passes to a {@link BoundedDocumentOutputStream} in order to
 * create the backing document in the Appian Document Repository.
 *
 * Because this implementation wraps a {@link DocumentOutputStream}, this implementation delegates to it accordingly.
 * Because threshold behavior can be defined in the delegate, this output stream is a (special case of) an
 * {@link org.apache.commons.io.output.ThresholdingOutputStream}, and therefore this implementation must override
 * ThresholdingOutputStream's {@link #thresholdReached} method. Here, the thresholdReached method does nothing,
 * since this implementation of the {@link DocumentOutputStream} determines the underlying document type
 * through file analysis and once it has that determined, creates the actual
 * {@link DocumentOutputStream} to use.
 *
 * The extension is predicted by analyzing the prefix bytes. If the stream is flushed, closed or asked for its
 * document id before the {@link #PREFIX_SIZE} threshold is met, the prefix bytes accumulated so far are analyzed.
 */
public class DetectingOutputStream extends DocumentOutputStream {

    public static final int PREFIX_SIZE = 4096;
    public static final String DEFAULT_EXTENSION = "txt";

    private static final Tika INFERRER = new Tika();

    private final ByteArrayOutputStream temporaryPrefix;
    private final LegacyServiceProvider legacyServiceProvider;
    private final String baseFilename;
    private final DocumentWriterConfig config;

    private boolean documentStreamInitialized;
    private DocumentOutputStream documentStream;

    private boolean writeError = false;

    /**
     * Create a new instance of a DetectingOutputStream. The backing {@link DocumentOutputStream} is created
     * lazily.
     * @param config - the configuration for the writer
     * @param legacyServiceProvider - Appian's container service provider; requested lazily
     * @param baseFilename - the name of the document to create
     */
    public DetectingOutputStream(DocumentWriterConfig config,
                                 LegacyServiceProvider legacyServiceProvider,
                                 String baseFilename) {
        super(0);
        this.config = config;
        this.temporaryPrefix = new ByteArrayOutputStream(2 * PREFIX_SIZE);
        this.legacyServiceProvider = legacyServiceProvider;
        this.baseFilename = baseFilename;

        documentStreamInitialized = false;
    }

    @Override
    public void write(int b) throws IOException {
        try {
            getStream().write(b);
        } catch (IOException e) {
            writeError = true;
            throw e;
        }
        checkSize();
    }

    @Override
    public void write(byte[] b) throws IOException {
        try {
            getStream().write(b);
        } catch (IOException e) {
            writeError = true;
            throw e;
        }
        checkSize();
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            getStream().write(b, off, len);
        } catch (IOException e) {
            writeError = true;
            throw e;
        }
        checkSize();
    }

    @Override
    public void flush() throws IOException {
        if (!documentStreamInitialized) {
            initializeDelegate();
        }

        // No document is created after a write error that was rolled back.
        if (documentStreamInitialized) {
            documentStream.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (!documentStreamInitialized) {
            initializeDelegate();
        }

        if (documentStreamInitialized) {
            documentStream.close();
        }
    }

    @Override
    public long getByteCount() {
        if (!documentStreamInitialized) {
            return 0;
        }

        return documentStream.getByteCount();
    }

    @Override
    public Long getDocId() throws IOException {
        if (!documentStreamInitialized) {
            initializeDelegate();
        }

        if (!documentStreamInitialized) {
            throw new IOException("No document was created after the write error");
        }
        return documentStream.getDocId();
    }

    protected OutputStream getStream() {
        if (documentStreamInitialized) {
            return documentStream;
        }

        return temporaryPrefix;
    }

    protected void thresholdReached() { }

    private void checkSize() throws IOException {
        if (temporaryPrefix.size() >= PREFIX_SIZE && !documentStreamInitialized) {
            initializeDelegate();
        }
    }

    public void setWriteError(boolean writeError) {
        this.writeError = writeError;
    }

    private void initializeDelegate() throws IOException {
        if (documentStreamInitialized || (config.rollbackOnIOException() && writeError)) {
            return;
        }

        byte[] prefix = temporaryPrefix.toByteArray();
        String extension = getExtensionInternal(prefix);

        Document doc = new Document(config.getDocFolder(),
                baseFilename,
                extension);

        try {
            documentStream = BoundedDocumentOutputStream.openStream(config, doc, legacyServiceProvider);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        documentStreamInitialized = true;
        documentStream.write(prefix);
    }

    private String getExtensionInternal(byte[] prefix) {
        String contentType = INFERRER.detect(prefix);
        if (contentType == null) {
            config.getLogNoExtensionFunction().log();
            return DEFAULT_EXTENSION;
        }

        if (contentType.indexOf(';') != -1) {
            contentType = contentType.substring(0, contentType.indexOf(';'));
        }

        if ("application/octet-stream".equals(contentType)) {
            config.getLogNoExtensionFunction().log();
            return DEFAULT_EXTENSION;
        }

        try {
            MimeType mimeType = MimeTypes.getDefaultMimeTypes().forName(contentType);
            String extension = mimeType.getExtension();
            config.getLogExtensionFromTikaFunction().log();
            return extension.startsWith(".") ? extension.substring(1) : extension;
        } catch (MimeTypeException e) {
            config.getLogNoExtensionFunction().log();
            return DEFAULT_EXTENSION;
        }
    }

    /**
     * This method leverages much of {@link DetectingOutputStream} but does not create a
     * {@link DocumentOutputStream} or a {@link Document}.
     *
     * It simply calls {@link Tika#detect} on the byte array argument, and on error, null or an unknown type
     * returns {@link #DEFAULT_EXTENSION}.
     *
     * @param prefix the file contents to analyze
     * @return the extension of the file contents analyzed
     */
    public static String getExtension(byte[] prefix) {
        return new DetectingOutputStream(DocumentWriterConfig.builder().build(), null, null).getExtensionInternal(prefix);
    }

}
