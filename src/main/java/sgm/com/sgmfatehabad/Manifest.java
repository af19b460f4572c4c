/*
 * Holds the custom C2D_MESSAGE permission name, scoped to the app's package.
 */
package sgm.com.sgmfatehabad;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "sgm.com.sgmfatehabad.permission.C2D_MESSAGE";
    }
}
