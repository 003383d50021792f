/*
 * Fixed integer ids for the names of bindable variables; DataBinderMapperImpl maps the same
 * numbers back to these names.
 */
package com.valnotro.playfully;

public class BR {
  public static final int _all = 0;

  public static final int activity = 2;

  public static final int child = 8;

  public static final int clickHandler = 3;

  public static final int detailsRow = 1;

  public static final int milestone = 4;

  public static final int tip = 5;

  public static final int user = 6;

  public static final int videoClass = 7;
}
