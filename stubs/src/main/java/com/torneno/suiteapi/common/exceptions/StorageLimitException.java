package com.torneno.suiteapi.common.exceptions;

/** Stand-in for the host suite's exception for a full storage; the stand-in never throws it. */
public class StorageLimitException extends Exception {
}
