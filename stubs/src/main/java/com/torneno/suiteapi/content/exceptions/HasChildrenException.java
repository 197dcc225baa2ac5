package com.torneno.suiteapi.content.exceptions;

/** Stand-in for the host suite's exception for deleting content that holds other content; the stand-in never throws it. */
public class HasChildrenException extends Exception {
}
