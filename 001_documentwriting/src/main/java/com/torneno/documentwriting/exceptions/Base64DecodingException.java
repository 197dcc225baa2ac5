/*
 * Wraps only a cause, so its message becomes cause.toString().
 */
package com.torneno.documentwriting.exceptions;

public class Base64DecodingException extends DocumentStreamException {
    public Base64DecodingException(Throwable cause) {
        super(cause);
    }
}
