package com.torneno.security.auth;

import java.security.Principal;

/** Stand-in for the host suite's sign-in: the user is always the one running the JVM. */
public class SecurityContextProvider {
  public Principal get() {
    String user = System.getProperty("user.name");
    return () -> user;
  }
}
