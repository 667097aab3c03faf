/*
 * Holds the selections for a download and has an empty Builder.
 */
package com.ralronia.aegis.offline;

public final class DownloadRequest {
    public final DownloadSelections selections;

    public DownloadRequest(DownloadSelections selections) {
        this.selections = selections;
    }

    public static class Builder {
    }
}
