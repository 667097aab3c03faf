/*
 * Result of a license download: the key set id identifying the stored offline license.
 */
package com.ralronia.aegis.core.offline;

public final class OfflineLicense {
    public byte[] keySetId;
}
