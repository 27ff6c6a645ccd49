/*
 * Static one-call wrappers that mark a job important while in the foreground, set its required
 * network, read a job's network, and set a notification action's semantic action to none.
 */
package app.selrelin;

import android.app.Notification;
import android.app.job.JobInfo;

public abstract class JobCompat {
    public static void setImportantInForeground(JobInfo.Builder b) { b.setImportantWhileForeground(true); }
    public static void requireNetwork(JobInfo.Builder b, android.net.NetworkRequest r) { b.setRequiredNetwork(r); }
    public static void readNetwork(android.app.job.JobParameters p) { p.getNetwork(); }
    public static void clearSemanticAction(Notification.Action.Builder b) {
        b.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
    }
}
