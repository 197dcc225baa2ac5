package com.torneno.suiteapi.content.exceptions;

/** Stand-in for the host suite's exception for a name already taken; the stand-in never throws it. */
public class InsufficientNameUniquenessException extends Exception {
}
