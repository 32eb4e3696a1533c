// Stand-in for SyncDisplay's DisplayPermissionDelegate (tv.sync.syncdisplay, not served on Maven Central): the app's say on when a synced ad may show (the project calls none of its methods).
package tv.sync.syncdisplay.display;

public interface DisplayPermissionDelegate {
}
