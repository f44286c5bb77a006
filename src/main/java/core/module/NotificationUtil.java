/*
 * Lazily created singleton that cancels a posted notification by id through the system
 * NotificationManager.
 */
package core.module;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class NotificationUtil {

    private static Context mContext;

    private static NotificationUtil notifi = null;

    @SuppressWarnings("static-access")
    public static NotificationUtil getInstance(Context context) {
        // Every call overwrites the shared context, but the manager is looked up only once, from
        // whichever context is current at the first cancel.
        mContext = context;
        if (notifi == null) {
            notifi = new NotificationUtil();
        }
        return notifi;
    }

    NotificationCompat.Builder mBuilder;
    private NotificationManager nm;

    public void cancelNotifaction(int nfID) {
        try {
            if (nm == null) {
                nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (nm != null) {
                nm.cancel(nfID);
            }
        } catch (Exception e) {
            // Failures go to StringManager.reportError instead of being thrown to the caller.
            StringManager.reportError("取消通知", e);
        }
    }

}
