package com.torneno.suiteapi.common.exceptions;

/** Stand-in for the host suite's exception for a user who lacks the rights to an object. */
public class PrivilegeException extends Exception {
}
