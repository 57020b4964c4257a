/*
 * Downloads an APK with the system DownloadManager into the app's external Downloads folder. When
 * that particular download completes, it opens the file with an ACTION_VIEW intent typed as an
 * Android package. start() builds and enqueues the request and registers the inner receiver on the
 * same context. The receiver shares downloadManager and downloadId with start() and removes itself
 * after the first matching broadcast.
 */
package com.midarel.appupdate;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads a new APK in the background through DownloadManager, whose notification shows the
 * given title and description, and opens the package installer once the download completes.
 */
public class ApkUpdater {

    private final Context context;
    private final String url;
    private final String apkFileName;
    private final String title;
    private final String description;
    private DownloadManager downloadManager;
    /**
     * Stays -1 until start() enqueues the request; every completion broadcast is compared against
     * it.
     */
    private long downloadId = -1;

    public ApkUpdater(Context context, String url, String apkFileName, String title, String description) {
        this.context = context;
        this.url = url;
        this.apkFileName = apkFileName;
        this.title = title;
        this.description = description;
    }

    public void start() {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkFileName);
        // The receiver is registered before the request is enqueued, so a download that finishes
        // quickly cannot complete before anything listens.
        context.registerReceiver(new DownloadCompleteReceiver(),
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadId = downloadManager.enqueue(request);
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // DownloadManager broadcasts completion for every download, so broadcasts for other
            // ids are ignored and the receiver stays registered.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            // Unregistered on the outer context it was registered on, so it acts at most once for
            // this download.
            context.unregisterReceiver(this);
            // Null when the download produced no file, and then no installer is opened.
            Uri apk = downloadManager.getUriForDownloadedFile(downloadId);
            if (apk != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apk, "application/vnd.android.package-archive");
                // NEW_TASK lets a non-activity context start the installer, and the read grant
                // lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        }
    }
}
