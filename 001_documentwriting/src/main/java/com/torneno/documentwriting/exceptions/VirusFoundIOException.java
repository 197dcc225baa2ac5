package com.torneno.documentwriting.exceptions;

/**
 * Thrown when a virus is found in the content being written.
 */
public class VirusFoundIOException extends DocumentStreamException {
}
