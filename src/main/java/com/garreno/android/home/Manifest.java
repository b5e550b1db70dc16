/*
 * Holds the app's messaging permission name as a constant.
 */
package com.garreno.android.home;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.garreno.android.home.permission.C2D_MESSAGE";
  }
}
