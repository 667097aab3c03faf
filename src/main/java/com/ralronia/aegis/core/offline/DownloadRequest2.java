/*
 * Immutable value object holding everything one offline download needs: content id and type, the
 * manifest, license and poster URLs with the file names derived from them, the download location,
 * raw metadata, selected track ids, language, media info and attestation settings. The constructor
 * sets every field once, and all fields are public finals. equals and hashCode cover every stored
 * field, so two requests built from the same spec match as map keys. The track id array is kept by
 * reference and compared by content.
 */
package com.ralronia.aegis.core.offline;

import com.ralronia.aegis.media.MediaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

 /**
 * Holds the information needed for an offline download.
 */
public final class DownloadRequest2 {
    /**
     * Unique identifier for the offline content/download.
     */
    public final String id;
    public final String type;
    /** Last path segment of the manifest URL */
    public final String manifestFileName;
    /** Manifest file name with the ".ori" suffix */
    public final String originalFileName;
    public final String manifestUrl;
    /**
     * Base license server URL; when licenseTokenParams is set, LicenseDownloader cuts it at the
     * first "/wv" before use.
     */
    public final String licenseUrl;

    /**
     * JSON text with a token field plus either videoId or playbackInfo; null makes
     * LicenseDownloader skip token handling entirely.
     */
    public final String licenseTokenParams;
    /**
     * Holds the poster URL with the highest numbered key, as chosen by DownloadRequestBuilder, or
     * null when the spec has none.
     */
    public final String positionUrl;
    /**
     * Download location.
     */
    public final String location;
    /**
     * Last path segment of positionUrl; null whenever positionUrl is null.
     */
    public final String positionFileName;
    /**
     * Raw metadata text; LicenseDownloader derives the MediaDrm provider choice from it through
     * PlaybackUtils.isEnforceAl3.
     */
    public final String metadata;
    /**
     * Track ids taken from the "tids" array of the download options, in JSON order.
     */
    public final int[] trackIds;
    public final String language;

    /**
     * Empty when SafetyDetect is not allowed for the content, null otherwise.
     */
    public final String safetyDetectFlag;

    public final MediaInfo mediaInfo;

    public final String integrityCloudId;
    /**
     * Read from the DASH section of the parsed metadata.
     */
    public final boolean enforceHardwareAttestation;

    /**
     * Assigns arguments to fields without validation or copying; id and type must be non-null
     * because equals and hashCode call methods on them directly.
     */
    public DownloadRequest2(String id,
                           String type,
                           String metadata,
                           String manifestUrl,
                           String licenseUrl,
                           ArrayList<String> fallbackLicenseUrls2,
                           String licenseTokenParams,
                           String positionUrl,
                           String location,
                           String positionFileName,
                           String manifestFileName,
                           String originalFileName,
                           MediaInfo mediaInfo,
                           int[] trackIds,
                           String integrityCloudId,
                           String safetyDetectFlag,
                           String language,
                           boolean enforceHardwareAttestation
    ) {
        this.id = id;
        this.type = type;
        this.metadata = metadata;
        this.manifestUrl = manifestUrl;
        this.licenseUrl = licenseUrl;
        this.licenseTokenParams = licenseTokenParams;
        this.positionUrl = positionUrl;
        this.location = location;
        this.positionFileName = positionFileName;
        this.manifestFileName = manifestFileName;
        this.originalFileName = originalFileName;

        this.mediaInfo = mediaInfo;
        this.trackIds = trackIds;

        this.integrityCloudId = integrityCloudId;
        this.safetyDetectFlag = safetyDetectFlag;
        this.language = language;
        this.enforceHardwareAttestation = enforceHardwareAttestation;
    }

    /**
     * Compares id and type with String.equals, so a null id or type on this side throws
     * NullPointerException. Other references use Objects.equals, so two nulls match, and trackIds
     * is compared element by element.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        DownloadRequest2 that = (DownloadRequest2) other;
        if (!id.equals(that.id)) {
            return false;
        }
        if (!type.equals(that.type)) {
            return false;
        }
        if (!Objects.equals(metadata, that.metadata)) {
            return false;
        }
        if (!Objects.equals(manifestUrl, that.manifestUrl)) {
            return false;
        }
        if (!Objects.equals(licenseUrl, that.licenseUrl)) {
            return false;
        }
        if (!Objects.equals(integrityCloudId, that.integrityCloudId)) {
            return false;
        }
        if (!Objects.equals(licenseTokenParams, that.licenseTokenParams)) {
            return false;
        }
        if (!Objects.equals(positionUrl, that.positionUrl)) {
            return false;
        }
        if (!Objects.equals(location, that.location)) {
            return false;
        }
        if (!Objects.equals(positionFileName, that.positionFileName)) {
            return false;
        }
        if (!Objects.equals(manifestFileName, that.manifestFileName)) {
            return false;
        }
        if (!Objects.equals(originalFileName, that.originalFileName)) {
            return false;
        }

        if (!Objects.equals(mediaInfo, that.mediaInfo)) {
            return false;
        }
        if (!Objects.equals(safetyDetectFlag, that.safetyDetectFlag)) {
            return false;
        }

        if (!Objects.equals(language, that.language)) {
            return false;
        }

        // Boxes this value so Boolean.equals compares it with the auto-boxed other flag; the
        // result is the same as ==.
        if (!Boolean.valueOf(enforceHardwareAttestation).equals(that.enforceHardwareAttestation)) {
            return false;
        }

        // Content comparison: two distinct arrays {1, 2} are equal, and two null arrays are equal
        // too.
        return Arrays.equals(trackIds, that.trackIds);
    }

    /**
     * Folds the same fields equals uses into a running value, adding each hash (0 for null) and
     * then multiplying by 31, so equal requests hash equal; int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        // Example: an id hash of 1 and a type hash of 2 give (1 * 31 + 2) * 31 = 1023 before
        // metadata is added.
        int result = (id.hashCode() * 31 + type.hashCode()) * 31;
        result = (result + (metadata != null ? metadata.hashCode() : 0)) * 31;
        result = (result + (manifestUrl != null ? manifestUrl.hashCode() : 0)) * 31;
        result = (result + (licenseUrl != null ? licenseUrl.hashCode() : 0)) * 31;
        result = (result + (licenseTokenParams != null ? licenseTokenParams.hashCode() : 0)) * 31;
        result = (result + (positionUrl != null ? positionUrl.hashCode() : 0)) * 31;
        result = (result + (location != null ? location.hashCode() : 0)) * 31;
        result = (result + (positionFileName != null ? positionFileName.hashCode() : 0)) * 31;
        result = (result + (manifestFileName != null ? manifestFileName.hashCode() : 0)) * 31;
        result = (result + (originalFileName != null ? originalFileName.hashCode() : 0)) * 31;
        result = (result + (mediaInfo != null ? mediaInfo.hashCode() : 0)) * 31;
        result = (result + (integrityCloudId != null ? integrityCloudId.hashCode() : 0)) * 31;
        result = (result + (safetyDetectFlag != null ? safetyDetectFlag.hashCode() : 0)) * 31;
        result = (result + (language != null ? language.hashCode() : 0)) * 31;
        result = (result + (enforceHardwareAttestation ? 1 : 0)) * 31;
        // Arrays.hashCode returns 0 for null and is content based otherwise, which matches
        // Arrays.equals above.
        return Arrays.hashCode(trackIds) + result;
    }
}
