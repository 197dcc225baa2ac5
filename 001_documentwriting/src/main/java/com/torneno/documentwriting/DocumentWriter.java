package com.torneno.documentwriting;

import java.io.Closeable;
import java.io.IOException;

/** A DocumentWriter is a utility for creating new Appian documents from some input. */
public interface DocumentWriter extends Closeable {
    /** Rollback the current transaction, typically in the event of an Exception during execution. */
    void rollback();

    /** Rollback any document written within the current open/close context, but not earlier documents written by 
     * this DocumentWriter in other open/close blocks.
     * 
     * @see com.torneno.documentwriting.DocumentWriter#rollback()
     */
    void rollbackCurrent();
    
    /** Get the current document id; the current document is the document that is created but hasn't been closed. */
    long getCurrentId() throws IOException;
    
    /** Get the number of bytes written by the current DocumentWriter instance. */
    long getByteCount() throws IOException;
}
