/*
 * Carries every setting needed to start playback of one video as a Parcelable value with final
 * fields. Callers fill a Builder, optionally seeded from earlier params through its copy
 * constructor, and supply credentials with setOtpAndPlaybackInfo. That method also derives the
 * license token and encrypted otp from an MD5 hex digest of the otp. Calling build then hands the
 * fields to the validating constructor. The parcel constructor and writeToParcel must stay in
 * lockstep field by field, and equals and hashCode compare params by value.
 */
package com.ralronia.aegis.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;

import com.ralronia.aegis.core.usage.ApiUsageLogger;
import com.ralronia.aegis.core.util.PlaybackUtils;

/**
 * Required to initialize the player.
 */
public final class VdoInitParams implements Parcelable {

    /**
     * Builder for {@link VdoInitParams}
     */
    public static class Builder {

        public String videoId;
        public String encryptedOtp;
        public String otpDigest;
        public boolean allowDownload;
        public String licenseToken;
        /**
         * The default clip window runs from 0 to Integer.MAX_VALUE ms, which passes the
         * constructor's range check when no clip is set.
         */
        public long clipStartMs = 0;
        public long clipEndMs = 2147483647;
        public int minResolution, maxResolution;
        public boolean autoplayEnabled = true;
        public boolean captionsEnabled = true;
        public boolean hasWatermark, fullscreenAllowed;
        public int maxBitrate = Integer.MAX_VALUE;
        /**
         * Defaults to an empty array rather than null, since the copy constructor reads its length
         * and equals and hashCode compare it by content.
         */
        public String[] allowedDomains = {};
        public boolean prefetchEnabled;
        public boolean seekEnabled;
        public boolean skipIntro;
        public String referrer;
        public HashMap extraParams;
        public String serverUrl;
        public String otp;
        public String playbackInfo;
        public VdoMediaMetadata mediaMetadata;
        public boolean backgroundPlay;
        /**
         * Obtained once per builder; setOtpAndPlaybackInfo and build each record a usage through
         * it whenever it is non-null.
         */
        public final ApiUsageLogger usageLogger;

        public Builder() {
            // The resolution bounds start at Integer.MIN_VALUE and -1, and unlike most defaults
            // they are set here rather than at declaration.
            minResolution = Integer.MIN_VALUE;
            maxResolution = -1;
            seekEnabled = true;
            skipIntro = false;
            captionsEnabled = true;
            prefetchEnabled = false;
            extraParams = new HashMap();
            usageLogger = ApiUsageLogger.getInstance(null);
            backgroundPlay = false;
        }

        /**
         * Copy constructor for quick and easy modification of immutable {@link VdoInitParams} objects.
         * Copies all fields from the passed object.
         * Use case: To create an object derived from a previous one but with certain fields updated.
         *
         * @param previous the object to be copied
         */
        public Builder(VdoInitParams previous) {
            // Runs the default constructor first so usageLogger and the other defaults exist before
            // fields are overwritten.
            this();
            videoId = previous.videoId;
            encryptedOtp = previous.encryptedOtp;
            otpDigest = previous.otpDigest;
            allowDownload = previous.allowDownload;
            licenseToken = previous.licenseToken;
            clipStartMs = previous.clipStartMs;
            clipEndMs = previous.clipEndMs;
            autoplayEnabled = previous.autoplayEnabled;
            maxResolution = previous.maxResolution;
            minResolution = previous.minResolution;
            captionsEnabled = previous.captionsEnabled;
            hasWatermark = previous.hasWatermark;
            fullscreenAllowed = previous.fullscreenAllowed;
            maxBitrate = previous.maxBitrate;
            // Only allowedDomains gets its own array. extraParams and mediaMetadata below are
            // assigned by reference, so changing that map or metadata object through the new
            // builder also changes what the previous params hold.
            allowedDomains = Arrays.copyOf(previous.allowedDomains, previous.allowedDomains.length);
            prefetchEnabled = previous.prefetchEnabled;
            seekEnabled = previous.seekEnabled;
            skipIntro = previous.skipIntro;
            extraParams = previous.extraParams;
            referrer = previous.referrer;
            mediaMetadata = previous.mediaMetadata;
            backgroundPlay = previous.backgroundPlay;
            serverUrl = previous.serverUrl;
            otp = previous.otp;
            playbackInfo = previous.playbackInfo;
        }

        /**
         * Set required playback credentials.
         *
         * @param otp playback token for requested video
         * @param playbackInfo playback info for requested video
         */
        public final void setOtpAndPlaybackInfo(String otp, String playbackInfo) {
            if (this.usageLogger != null) {
                this.usageLogger.recordUsage();
            }
            // The otp field keeps the raw value. The parameter is then reassigned to the digest,
            // so licenseToken and encryptedOtp below are derived from the hex string, not the raw
            // otp.
            this.otp = otp;
            this.playbackInfo = playbackInfo;
            // Derive the otp-dependent fields from the MD5 hex digest of the otp
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // Hashes the otp's bytes in the platform default charset; MD5 yields 16 bytes,
                // hence 32 hex characters.
                byte[] digest = md.digest(otp.getBytes());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 gives ff.
                    // One-digit results get a leading zero, so 10 gives a and then 0a, keeping two
                    // characters per byte.
                    String part = Integer.toHexString(b & 0xff);
                    if (part.length() == 1) {
                        hex.append('0');
                    }
                    hex.append(part);
                }
                otp = hex.toString();
            } catch (NoSuchAlgorithmException e) {
                // fall back to the raw otp
            }
            // If MD5 is unavailable, the catch leaves the parameter untouched, so licenseToken
            // becomes the raw otp.
            this.licenseToken = otp;
            try {
                this.encryptedOtp = PlaybackUtils.encryptOtp(otp);
            } catch (UnsupportedEncodingException | JSONException e) {
                // leave the previous value in place
            }
        }

        public final VdoInitParams build() {
            if (this.usageLogger != null) {
                this.usageLogger.recordUsage();
            }
            // Arguments follow the constructor's order, where minResolution comes before
            // autoplayEnabled. The constructor throws IllegalArgumentException for an invalid clip
            // window, so build can fail.
            return new VdoInitParams(videoId, encryptedOtp, otpDigest, allowDownload, licenseToken, clipStartMs, clipEndMs, minResolution, autoplayEnabled, maxResolution, captionsEnabled, hasWatermark, fullscreenAllowed, maxBitrate, allowedDomains, prefetchEnabled, seekEnabled, skipIntro, referrer, extraParams, mediaMetadata, backgroundPlay, serverUrl, otp, playbackInfo);
        }
    }

    public final String videoId;
    /**
     * The main constructor always sets this to videoId; only a parcel can carry a different value.
     */
    public final String mediaId;
    public final String encryptedOtp;
    public final String otpDigest;
    public final boolean allowDownload;
    public final String licenseToken;
    public final long clipStartMs;
    public final long clipEndMs;
    public final boolean autoplayEnabled;
    public final int maxResolution;
    public final int minResolution;
    public final boolean captionsEnabled;
    public final boolean hasWatermark;
    public final boolean fullscreenAllowed;
    public final int maxBitrate;
    public final String[] allowedDomains;
    public final boolean prefetchEnabled;
    public final boolean seekEnabled;
    public final boolean skipIntro;
    public final String referrer;
    public final HashMap extraParams;
    public final VdoMediaMetadata mediaMetadata;
    public final boolean backgroundPlay;
    public final String serverUrl;
    public final String otp;
    public final String playbackInfo;

    public VdoInitParams(String videoId, String encryptedOtp, String otpDigest, boolean allowDownload, String licenseToken, long clipStartMs, long clipEndMs, int minResolution, boolean autoplayEnabled, int maxResolution, boolean captionsEnabled, boolean hasWatermark, boolean fullscreenAllowed, int maxBitrate, String[] allowedDomains, boolean prefetchEnabled, boolean seekEnabled, boolean skipIntro, String referrer, HashMap extraParams, VdoMediaMetadata mediaMetadata, boolean backgroundPlay, String serverUrl, String otp, String playbackInfo) {
        // Rejects a negative start, an end at or below 0, and an empty or reversed window: start
        // 5000 with end 5000 throws, while start 0 with end 1 passes.
        if (clipStartMs < 0 || clipEndMs <= 0 || clipStartMs >= clipEndMs)
            throw new IllegalArgumentException("Invalid clipping data");
        this.videoId = videoId;
        this.mediaId = videoId;
        this.encryptedOtp = encryptedOtp;
        this.otpDigest = otpDigest;
        this.allowDownload = allowDownload;
        this.licenseToken = licenseToken;
        this.clipStartMs = clipStartMs;
        this.clipEndMs = clipEndMs;
        this.autoplayEnabled = autoplayEnabled;
        this.maxResolution = maxResolution;
        this.minResolution = minResolution;
        this.captionsEnabled = captionsEnabled;
        this.hasWatermark = hasWatermark;
        this.fullscreenAllowed = fullscreenAllowed;
        this.maxBitrate = maxBitrate;
        this.allowedDomains = allowedDomains;
        this.prefetchEnabled = prefetchEnabled;
        this.seekEnabled = seekEnabled;
        this.skipIntro = skipIntro;
        this.referrer = referrer;
        this.extraParams = extraParams;
        this.mediaMetadata = mediaMetadata;
        this.backgroundPlay = backgroundPlay;
        this.serverUrl = serverUrl;
        this.otp = otp;
        this.playbackInfo = playbackInfo;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;

        if (other == null || getClass() != other.getClass())
            return false;

        VdoInitParams params = (VdoInitParams) other;
        // Compares every field by value: allowedDomains element by element through Arrays.equals,
        // and nullable references through Objects.equals so two nulls match.
        return (allowDownload == params.allowDownload)
                && Objects.equals(videoId, params.videoId)
                && Objects.equals(mediaId, params.mediaId)
                && Objects.equals(encryptedOtp, params.encryptedOtp)
                && Objects.equals(otpDigest, params.otpDigest)
                && Objects.equals(licenseToken, params.licenseToken)
                && clipStartMs == params.clipStartMs
                && clipEndMs == params.clipEndMs
                && autoplayEnabled == params.autoplayEnabled
                && maxResolution == params.maxResolution
                && minResolution == params.minResolution
                && captionsEnabled == params.captionsEnabled
                && hasWatermark == params.hasWatermark
                && fullscreenAllowed == params.fullscreenAllowed
                && maxBitrate == params.maxBitrate
                && Arrays.equals(allowedDomains, params.allowedDomains)
                && prefetchEnabled == params.prefetchEnabled
                && seekEnabled == params.seekEnabled
                && skipIntro == params.skipIntro
                && extraParams.equals(params.extraParams)
                && Objects.equals(referrer, params.referrer)
                && Objects.equals(mediaMetadata, params.mediaMetadata)
                && backgroundPlay == params.backgroundPlay
                && Objects.equals(serverUrl, params.serverUrl)
                && Objects.equals(otp, params.otp)
                && Objects.equals(playbackInfo, params.playbackInfo);
    }

    @Override
    public final int hashCode() {
        // mediaMetadata is not hashed, which still keeps equal objects at equal hashes.
        // allowedDomains is hashed by content and folded in as hash times 31 plus the array hash.
        return Objects.hash(videoId, mediaId, encryptedOtp, otpDigest, allowDownload, licenseToken, clipStartMs, clipEndMs, minResolution, autoplayEnabled, maxResolution, captionsEnabled, hasWatermark, fullscreenAllowed, maxBitrate, prefetchEnabled, seekEnabled, skipIntro, extraParams, referrer, backgroundPlay, serverUrl, otp, playbackInfo) * 31 + Arrays.hashCode(allowedDomains);
    }

    public static final Creator<VdoInitParams> CREATOR = new Creator<VdoInitParams>() {
        @Override
        public VdoInitParams createFromParcel(Parcel in) {
            // Rebuilds params through the parcel constructor, which reads fields back in the order
            // writeToParcel wrote them.
            return new VdoInitParams(in);
        }

        @Override
        public VdoInitParams[] newArray(int size) {
            return new VdoInitParams[size];
        }
    };

    @Override
    public int describeContents() {
        // No flag is set here, as no file descriptors are written.
        return 0;
    }

    /**
     * Reads fields strictly in writeToParcel's order. A field added to one method must go at the
     * same position in the other, or every later value is read from the wrong slot.
     */
    public VdoInitParams(Parcel in) {
        videoId = in.readString();
        mediaId = in.readString();
        encryptedOtp = in.readString();
        otpDigest = in.readString();
        // Booleans travel as ints, 1 for true, and any non-zero int reads back as true.
        allowDownload = in.readInt() != 0;
        licenseToken = in.readString();
        clipStartMs = in.readLong();
        clipEndMs = in.readLong();
        autoplayEnabled = in.readInt() != 0;
        maxResolution = in.readInt();
        minResolution = in.readInt();
        captionsEnabled = in.readInt() != 0;
        hasWatermark = in.readInt() != 0;
        fullscreenAllowed = in.readInt() != 0;
        maxBitrate = in.readInt();
        String[] readDomains = in.createStringArray();
        // A null array written to the parcel comes back as null, so it is replaced with an empty
        // array to keep later length and content checks working.
        allowedDomains = (readDomains != null) ? readDomains : new String[0];
        prefetchEnabled = in.readInt() != 0;
        seekEnabled = in.readInt() != 0;
        skipIntro = in.readInt() != 0;
        referrer = in.readString();
        // extraParams goes through Java serialization and is cast back to HashMap.
        extraParams = (HashMap) in.readSerializable();
        // The metadata class's own loader is passed so its CREATOR can be found when unparcelling.
        mediaMetadata = in.readParcelable(VdoMediaMetadata.class.getClassLoader());
        backgroundPlay = in.readInt() != 0;
        serverUrl = in.readString();
        otp = in.readString();
        playbackInfo = in.readString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(mediaId);
        dest.writeString(encryptedOtp);
        dest.writeString(otpDigest);
        dest.writeInt(allowDownload ? 1 : 0);
        dest.writeString(licenseToken);
        dest.writeLong(clipStartMs);
        dest.writeLong(clipEndMs);
        dest.writeInt(autoplayEnabled ? 1 : 0);
        dest.writeInt(maxResolution);
        dest.writeInt(minResolution);
        dest.writeInt(captionsEnabled ? 1 : 0);
        dest.writeInt(hasWatermark ? 1 : 0);
        dest.writeInt(fullscreenAllowed ? 1 : 0);
        dest.writeInt(maxBitrate);
        dest.writeStringArray(allowedDomains);
        dest.writeInt(prefetchEnabled ? 1 : 0);
        dest.writeInt(seekEnabled ? 1 : 0);
        dest.writeInt(skipIntro ? 1 : 0);
        dest.writeString(referrer);
        dest.writeSerializable(extraParams);
        dest.writeParcelable(mediaMetadata, flags);
        dest.writeInt(backgroundPlay ? 1 : 0);
        dest.writeString(serverUrl);
        dest.writeString(otp);
        dest.writeString(playbackInfo);
    }
}
