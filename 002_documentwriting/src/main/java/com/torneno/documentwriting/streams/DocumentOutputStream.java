package com.torneno.documentwriting.streams;

import java.io.IOException;

import org.apache.commons.io.output.ThresholdingOutputStream;

/**
 * An output stream wrapping a document in the Appian Document Repository
 * that exposes the id of the created document.
 */
public abstract class DocumentOutputStream extends ThresholdingOutputStream {
    public DocumentOutputStream(int threshold) {
        super(threshold);
    }

    /**
     * @return the id of the document this stream has written to.
     * @throws IOException if the backing document cannot be created
     */
    public abstract Long getDocId() throws IOException;
}
