// Stand-in for the ThinDownloadManager library (com.thin.downloadmanager), which no registry serves.
package com.thin.downloadmanager;

/**
 * How long a connection may wait and how often a failed transfer is tried again: 5 s at first,
 * one retry, each retry waiting twice as long.
 */
public class DefaultRetryPolicy {
    final int initialTimeoutMs = 5000;
    final int maxRetries = 1;
    final float backoffMultiplier = 2f;
}
