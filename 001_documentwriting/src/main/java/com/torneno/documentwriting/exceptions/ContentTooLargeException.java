package com.torneno.documentwriting.exceptions;

/** Thrown when the {@link com.torneno.documentwriting.DocumentWriter} attempts to write more bytes than the allocated amount */
public class ContentTooLargeException extends DocumentStreamException { }
