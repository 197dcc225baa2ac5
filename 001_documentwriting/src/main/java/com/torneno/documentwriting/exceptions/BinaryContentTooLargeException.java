package com.torneno.documentwriting.exceptions;

/**
 * Thrown when the {@link com.torneno.documentwriting.StreamDocumentWriter} attempts to write more bytes than the allocated amount
 */
public class BinaryContentTooLargeException extends ContentTooLargeException {
    /**
     * Kept in bytes; getMegabytesLimit divides by 1,000,000 and truncates, e.g. 2,500,000 gives 2.
     */
    private final int bytesLimit;

    public BinaryContentTooLargeException (int bytesLimit){
        this.bytesLimit = bytesLimit;
    }

    /**
     * Returns the limit, in MEGAbytes
     */
    public int getMegabytesLimit() { return bytesLimit / 1000000; }
}
