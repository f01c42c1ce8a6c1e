// Stand-in for the ThinDownloadManager library (com.thin.downloadmanager), which no registry serves.
package com.thin.downloadmanager;

/**
 * Told on the main thread how a request added to a {@link ThinDownloadManager} goes.
 */
public interface DownloadStatusListener {
    void onDownloadComplete(int id);

    /**
     * errorCode is the HTTP status when the server refused, or -1 when the transfer itself failed.
     */
    void onDownloadFailed(int id, int errorCode, String errorMessage);

    /**
     * progress is the percentage done, or -1 while the total size is unknown.
     */
    void onProgress(int id, long bytesDownloaded, long totalBytes, int progress);
}
