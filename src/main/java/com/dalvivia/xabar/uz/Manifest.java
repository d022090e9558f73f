/*
 * Permission name constants, nested so code can refer to them as Manifest.permission.NAME.
 */
package com.dalvivia.xabar.uz;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dalvivia.xabar.uz.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.javapapers.currentlocationinmap.permission.MAPS_RECEIVE";
  }
}
