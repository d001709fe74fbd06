/*
 * Binding-variable id constants; only the catch-all id 0 is declared.
 */
package com.evrozo.zjweb;

public class BR {
  public static final int _all = 0;
}
