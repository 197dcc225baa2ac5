/*
 * Carries a message and a cause up as a DocumentStreamException.
 */
package com.torneno.documentwriting.exceptions;

public class DocumentStorageException extends DocumentStreamException {
    public DocumentStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
