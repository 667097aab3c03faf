/*
 * Links a DownloadTracker.SpecFetchTask to OfflineLicenseRequester, which writes the license or
 * the error into that task.
 */
package com.ralronia.aegis.core.download;

class LicenseCallbackAdapter implements OfflineLicenseRequester.LicenseListener {
    public final DownloadTracker.SpecFetchTask owner;

    public LicenseCallbackAdapter(DownloadTracker.SpecFetchTask specFetchTask) {
        this.owner = specFetchTask;
    }

}
