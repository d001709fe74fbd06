/*
 * Adds nothing of its own, giving a second receiver class name with the same push handling.
 */
package cordova.plugin.bakaan.pushman.hms;

public class TmsfHuaweiPushReceiver2 extends TmsfHuaweiPushReceiver {
}
