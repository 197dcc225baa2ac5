/*
 * Buffers everything written to a temporary file so it can be scanned for viruses before any of it
 * reaches the delegate. If the total would exceed 25 MiB, the buffered bytes are copied to the
 * delegate at once, and all further writes go straight to it unscanned. Otherwise, close scans the
 * file, copies it to the delegate only when no virus is reported, deletes the file, and always
 * closes the delegate. The shouldScan flag decides which stream the inherited write methods use.
 */
package com.torneno.documentwriting.streams;

import com.torneno.documentwriting.DocumentWriterConfig;
import com.torneno.documentwriting.exceptions.VirusFoundIOException;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.file.validator.FileValidator;
import com.torneno.security.file.validator.antivirus.exceptions.VirusFoundException;
import com.torneno.security.file.validator.exceptions.FileValidationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ThresholdingOutputStream;
import org.apache.log4j.Logger;

/**
 * Stream that scans for viruses; content beyond the size threshold is passed through unscanned
 */
public class VirusScanningStream extends ThresholdingOutputStream {
    private static final Logger LOG = Logger.getLogger(VirusScanningStream.class);
    /**
     * 25 × 1024 × 1024 = 26,214,400 bytes.
     */
    private static final int SIZE_THRESHOLD = 25 * 1024 * 1024;

    private final OutputStream tempFileOutputStream;
    private FileValidator fileValidator;
    private SecurityContextProvider securityContextProvider;
    private OutputStream delegate;
    private DocumentWriterConfig writerConfig;
    private File tempFile;
    private boolean shouldScan;

    public VirusScanningStream(
        FileValidator fileValidator,
        SecurityContextProvider securityContextProvider,
        OutputStream delegate,
        DocumentWriterConfig writerConfig
    ) {
        super(SIZE_THRESHOLD);
        this.fileValidator = fileValidator;
        this.securityContextProvider = securityContextProvider;
        this.delegate = delegate;
        this.writerConfig = writerConfig;
        // Needs writerConfig for its name prefix, so it must follow the assignment above. The file
        // is opened for writing at once, so it exists on disk from construction.
        this.tempFile = getTempFile();
        try {
            tempFileOutputStream = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        this.shouldScan = true;
    }

    @Override
    protected OutputStream getStream() {
        if (!shouldScan) {
            return delegate;
        }
        return tempFileOutputStream;
    }

    @Override
    public void close() throws IOException {
        try {
            if (shouldScan) {
                tempFileOutputStream.close();
                try {
                    try {
                        fileValidator.validate(securityContextProvider.get().getName(), tempFile.getName(),
                            tempFile, false, true);
                    } catch (VirusFoundException e) {
                        // A detected virus skips the copy, so the delegate receives none of the
                        // content, though it is still closed below.
                        throw new VirusFoundIOException();
                    } catch (FileValidationException e) {
                        // Other validation failures are only logged, and the content is still
                        // copied to the delegate.
                        LOG.error("FileValidationException thrown when attempting to validate the file", e);
                    }
                    copyToDelegate();
                } finally {
                    if (!tempFile.delete()) {
                        LOG.warn(String.format("The file could not be deleted when closing the virus scanning stream: %s",
                            tempFile.getAbsolutePath()));
                    }
                }
            }
        } finally {
            delegate.close();
        }
    }

    @Override
    protected void thresholdReached() throws IOException {
        tempFileOutputStream.close();
        try {
            copyToDelegate();
        } finally {
            if (!tempFile.delete()) {
                LOG.warn(String.format("The file could not be deleted when threshold reached: %s",
                    tempFile.getAbsolutePath()));
            }
        }
        shouldScan = false;
    }

    private void copyToDelegate() throws IOException {
        try (InputStream fileInputStream = new FileInputStream(tempFile)) {
            IOUtils.copy(fileInputStream, delegate);
        }
    }

    /**
     * @return A {@link File} to be used as a temporary file used to store the contents of the stream during the
     * course of the document generation
     */
    private File getTempFile() {
        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        String tempFileName = String.format("%s_%s.tmp", writerConfig.getTempFilePrefix(), UUID.randomUUID());
        return new File(tempDir, tempFileName);
    }
}
