/*
 * Holds the permission name string for cloud-to-device messages.
 */
package mobi.lanbeno.worldmafiaslots_la;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE= "mobi.lanbeno.worldmafiaslots_la.permission.C2D_MESSAGE";
    }
}
