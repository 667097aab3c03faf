/*
 * Plain holder of a named item's path, MIME type, URL and cached flag.
 */
package com.ralronia.aegis.core.model;

public class SessionRecord {
    public String name;
    public String path;
    public String mimeType;
    public String url;
    public boolean cached;
}
