/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package co.nz.lantazo.wxcspeedway;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="co.nz.lantazo.wxcspeedway.permission.C2D_MESSAGE";
    }
}
