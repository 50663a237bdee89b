/*
 * Holds one static, non-final int that other code can read or reassign.
 */
package work;

public final class ResourceIds {
    public static int notificationIcon = 2131034124;
}
