/*
 * Receives a permission result: a granted signal, or the names of denied permissions.
 */
package cc.oasis.minor1.callback;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
