/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package br.com.draderex.love.app;

public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with the application ID, which differs from this Java package.
     */
    public static final String C2D_MESSAGE = "br.com.draderex.intothedeepweb.permission.C2D_MESSAGE";
  }
}
