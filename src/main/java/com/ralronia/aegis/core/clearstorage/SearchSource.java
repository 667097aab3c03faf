package com.ralronia.aegis.core.clearstorage;

/** The step the control view's caption search is at. */
public enum SearchSource {
    SEARCH
}
