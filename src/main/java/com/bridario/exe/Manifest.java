package com.bridario.exe;

public final class Manifest {
  private Manifest() {}
  public static final class permission {
    /**
     * A permission name scoped to the app package "com.bridario.ps".
     */
    public static final String JPUSH_MESSAGE = "com.bridario.ps.permission.JPUSH_MESSAGE";
    private permission() {}
  }
}
