// Stand-in for PermissionsDispatcher's runtime (not served): a pending permission request.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
