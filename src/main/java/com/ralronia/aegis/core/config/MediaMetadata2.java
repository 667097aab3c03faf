/*
 * Turns a playback metadata payload, given either as JSON text or as Base64-encoded protobuf
 * bytes, into one PlaybackInfo.MetadataTable that every other method then reads. parseJson copies
 * the JSON keys it knows into protobuf builders, maps option names to enum numbers and falls back
 * to defaults for missing keys. The accessors expose single values such as the DASH manifest,
 * license servers and duration. toPlayerOption merges caller overrides onto the stored player
 * configuration and assembles chapters, captions, posters and styles into a PlayerOption.
 * getMpdAsXml separately decodes a packed MPD table and renders it as indented XML.
 */
package com.ralronia.aegis.core.config;

import android.util.Log;

import com.google.common.io.BaseEncoding;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ralronia.Manifest;
import com.ralronia.PlaybackInfo;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.util.ManifestUtils;
import com.ralronia.aegis.media.Caption;
import com.ralronia.aegis.media.Chapter;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.media.Posters;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public final class MediaMetadata2 {
    /**
     * Set once in the constructor and never replaced, so every accessor reads the same parsed
     * table; fields the payload did not carry read as protobuf defaults (empty strings, zero,
     * false, empty lists).
     */
    public final PlaybackInfo.MetadataTable metadataTable;

    /**
     * Parse failures come out as MetaParseException, never as the checked protobuf or JSON
     * exceptions. Text that PlayerUtils.isJson rejects goes through Base64 decoding before the
     * protobuf parse.
     */
    public MediaMetadata2(String metadata2) {
        // The format is chosen by content, not by a flag: JSON-looking text goes to parseJson and
        // anything else is treated as Base64 of a serialized MetadataTable.
        try {
            if (PlayerUtils.isJson(metadata2)) {
                this.metadataTable = parseJson(metadata2);
            } else {
                // Guava's Base64 decode throws IllegalArgumentException on characters or padding
                // it cannot decode, which is why that type sits in the catch below next to the
                // protobuf and JSON errors.
                this.metadataTable = PlaybackInfo.MetadataTable
                        .parseFrom(BaseEncoding.base64().decode(metadata2));
            }
        } catch (InvalidProtocolBufferException | JSONException | IllegalArgumentException e) {
            // The original exception is kept as the cause, so callers handle one unchecked type
            // but can still see whether decoding, protobuf parsing or JSON parsing failed.
            throw new MetaParseException("Invalid meta data", e);
        }
    }

    /**
     * Only the outer JSON parse can throw here; every field is read with opt* getters, so a
     * missing or mistyped key falls back to its default instead of failing. Sub-objects such as
     * dash, h6 and playerConfig are only set on the table when their JSON object exists, so
     * hasDash-style checks stay false for absent sections.
     */
    public static PlaybackInfo.MetadataTable parseJson(String meta) throws JSONException {

        PlaybackInfo.MetadataTable.Builder pt = PlaybackInfo.MetadataTable.newBuilder();
        JSONObject json = new JSONObject(meta);
        pt.setTitle(json.optString("title"));
        pt.setDescription(json.optString("description"));
        // optInt yields 0 when the key is missing, so a payload with no duration reports 0
        // seconds, and getDurationMillis then returns 0.
        pt.setDuration(json.optInt("duration"));
        // optDouble returns NaN for a missing or non-numeric key, so the stored aspect ratio is
        // NaN rather than 0 in that case.
        pt.setAspectRatio((float) json.optDouble("aspectRatio"));
        pt.setDesiredBitrate(json.optInt("desiredBitrate"));
        pt.setIntegrityCloudId(json.optString("integrityCloudId"));
        // Unlike the other booleans, branding defaults to true when absent; toPlayerOption uses it
        // to decide whether "aboutPlayer" ends the settings list.
        pt.setRalroniaBranding(json.optBoolean("ralroniaBranding", true));
        pt.setScrubbingPreviewUrl(json.optString("scrubbingPreviewUrl", ""));
        // The embed URL is stored through the bytes setter as UTF-8, the same way manifest, id,
        // theme and colour strings are stored below.
        pt.setEmbedUrlBytes(ByteString.copyFromUtf8(json.optString("embedUrl")));
        pt.setAudioOnly(json.optBoolean("audioOnly"));
        pt.setVersion(json.optString("version"));

        // Each tech name becomes its enum number; a name with no matching branch is stored as its
        // String.hashCode(), so unknown names survive as numbers but cannot be turned back into
        // names by getTechNames.
        JSONArray tech = json.optJSONArray("tech");
        if (tech != null) {
            for (int i = 0; i < tech.length(); i++) {
                String t = tech.optString(i);
                pt.addTechValue(
                        "dash".equals(t) ? PlaybackInfo.TechOptions.dash.getNumber() :
                                "hlse".equals(t) ? PlaybackInfo.TechOptions.hlse.getNumber() :
                                        "h6".equals(t) ? PlaybackInfo.TechOptions.h6.getNumber() :
                                                "h1".equals(t) ? PlaybackInfo.TechOptions.h1.getNumber() :
                                                        "zen".equals(t) ? PlaybackInfo.TechOptions.zen.getNumber() :
                                                                "cbcsi".equals(t) ? PlaybackInfo.TechOptions.cbcsi.getNumber() : t.hashCode());
            }
        }

        // Hostnames are copied in array order; a non-string element becomes its string form
        // through optString.
        JSONArray hostnames = json.optJSONArray("hostnames");
        if (hostnames != null) {
            for (int i = 0; i < hostnames.length(); i++) {
                pt.addHostnames(hostnames.optString(i));
            }
        }

        // A new DASH builder is made even when the key is missing, but it is only attached to the
        // table inside the if, so an absent "dash" object leaves the table's DASH at its default.
        JSONObject dashJson = json.optJSONObject("dash");
        PlaybackInfo.DASH.Builder dash = PlaybackInfo.DASH.newBuilder();
        if (dashJson != null) {
            dash.setManifest(ByteString.copyFromUtf8(dashJson.optString("manifest")));
            // Error codes come from a JSON array of integers; elements that are not numbers become
            // 0 through optInt.
            JSONArray errorCodesAL3 = dashJson.optJSONArray("errorCodesAL3");
            if (errorCodesAL3 != null) {
                for (int i = 0; i < errorCodesAL3.length(); i++) {
                    dash.addErrorCodesAL3(errorCodesAL3.optInt(i));
                }
            }
            JSONObject licenseServers = dashJson.optJSONObject("licenseServers");
            if (licenseServers != null) {
                Iterator<String> keys = licenseServers.keys();
                while (keys.hasNext()) {
                    dash.setLicenseServers(licenseServers.optString(keys.next()));
                }
            }
            // Fallback license servers keep their array order, which getFallbackLicenseServers
            // later preserves when joining them with commas.
            JSONArray fallbackLics = dashJson.optJSONArray("fallbackLicenseServers");
            if (fallbackLics != null) {
                for (int i = 0; i < fallbackLics.length(); i++) {
                    dash.addFallbackLicenseServersBytes(ByteString.copyFromUtf8(fallbackLics.optString(i)));
                }
            }
            // These four flags default to false when absent, as do all optBoolean reads without a
            // second argument.
            dash.setEnforceAL3(dashJson.optBoolean("enforceAL3"));
            dash.setEnforceL3Config(dashJson.optBoolean("enforceL3Config"));
            dash.setEnforceHardwareAttestation(dashJson.optBoolean("enforceHardwareAttestation"));
            dash.setAllowSafetyDetect(dashJson.optBoolean("allowSafetyDetect"));
            pt.setDash(dash.build());
        }

        // Only the manifest is read from the "h6" object; it is attached only when that object
        // exists.
        JSONObject h6Json = json.optJSONObject("h6");
        PlaybackInfo.H6.Builder h6 = PlaybackInfo.H6.newBuilder();
        if (h6Json != null) {
            h6.setManifest(ByteString.copyFromUtf8(h6Json.optString("manifest")));
            pt.setH6(h6.build());
        }

        // The has check together with the null check means a "chapters" key holding a non-array
        // value is skipped silently. Each element is expected to be an object with "title" and
        // integer "startTime".
        if (json.has("chapters")) {
            JSONArray chapters = json.optJSONArray("chapters");
            if (chapters != null) {
                for (int i = 0; i < chapters.length(); i++) {
                    JSONObject chapterJson = chapters.optJSONObject(i);
                    PlaybackInfo.Chapters.Builder chapter = PlaybackInfo.Chapters.newBuilder();
                    chapter.setTitle(chapterJson.optString("title"));
                    chapter.setStartTime(chapterJson.optInt("startTime"));
                    pt.addChapters(chapter.build());
                }
            }
        }

        // Posters are kept in payload order with their URL and height; toPlayerOption later copies
        // them in the same order and getPosterUrls returns just the URLs.
        if (json.has("posters")) {
            JSONArray postersJson = json.optJSONArray("posters");
            if (postersJson != null) {
                for (int i = 0; i < postersJson.length(); i++) {
                    JSONObject posterJson = postersJson.optJSONObject(i);
                    PlaybackInfo.Posters.Builder poster = PlaybackInfo.Posters.newBuilder();
                    poster.setUrl(posterJson.optString("url"));
                    poster.setHeight(posterJson.optInt("height"));
                    pt.addPosters(poster.build());
                }
            }
        }

        // PlayerConfig and its options are built only if "playerConfig" is an object; the options
        // builder is attached to it even when "options" is missing, in which case all option
        // fields keep protobuf defaults.
        JSONObject playerConfigJson = json.optJSONObject("playerConfig");
        PlaybackInfo.PlayerConfig.Builder playerConfig = PlaybackInfo.PlayerConfig.newBuilder();
        PlaybackInfo.PlayerConfigOptions.Builder playerConfigOptions = PlaybackInfo.PlayerConfigOptions.newBuilder();
        if (playerConfigJson != null) {
            playerConfig.setId(ByteString.copyFromUtf8(playerConfigJson.optString("id")));
            playerConfig.setTheme(ByteString.copyFromUtf8(playerConfigJson.optString("theme")));

            JSONObject optionsJson = playerConfigJson.optJSONObject("options");

            if (optionsJson != null) {
                // Same name-to-number scheme as tech: the six known settings map to
                // CollapseSettings numbers and any other string is stored as its hashCode, which
                // toPlayerOption's mapping back to names does not match.
                JSONArray collapseInSettings = optionsJson.optJSONArray("collapseInSettings");
                if (collapseInSettings != null) {
                    for (int i = 0; i < collapseInSettings.length(); i++) {
                        String setting = collapseInSettings.optString(i);
                        switch (setting) {
                            case "saveOffline":
                                playerConfigOptions.addCollapseInSettingsValue(PlaybackInfo.CollapseSettings.saveOffline.getNumber());
                                break;
                            case "captions":
                                playerConfigOptions.addCollapseInSettingsValue(PlaybackInfo.CollapseSettings.captions.getNumber());
                                break;
                            case "captionSearch":
                                playerConfigOptions.addCollapseInSettingsValue(PlaybackInfo.CollapseSettings.captionSearch.getNumber());
                                break;
                            case "quality":
                                playerConfigOptions.addCollapseInSettingsValue(PlaybackInfo.CollapseSettings.quality.getNumber());
                                break;
                            case "chapters":
                                playerConfigOptions.addCollapseInSettingsValue(PlaybackInfo.CollapseSettings.chapters.getNumber());
                                break;
                            case "speed":
                                playerConfigOptions.addCollapseInSettingsValue(PlaybackInfo.CollapseSettings.speed.getNumber());
                                break;
                            default:
                                playerConfigOptions.addCollapseInSettingsValue(setting.hashCode());
                                break;
                        }
                    }
                }

                if (optionsJson != null) {
                    // Speed options are read as doubles; a non-numeric element becomes NaN through
                    // optDouble.
                    JSONArray playbackSpeedOptions = optionsJson.optJSONArray("playbackSpeedOptions");
                    if (playbackSpeedOptions != null) {
                        for (int i = 0; i < playbackSpeedOptions.length(); i++) {
                            playerConfigOptions.addPlaybackSpeedOptions(playbackSpeedOptions.optDouble(i));
                        }
                    }

                    // primaryColor is stored as UTF-8 bytes; an absent key stores empty bytes,
                    // which toPlayerOption passes on as an empty string.
                    playerConfigOptions.setPrimaryColor(ByteString.copyFromUtf8(optionsJson.optString("primaryColor")));
                    playerConfigOptions.setShowTimeText(optionsJson.optBoolean("showTimeText"));
                    playerConfigOptions.setShowPlayPauseBtn(optionsJson.optBoolean("showPlayPauseBtn"));
                    playerConfigOptions.setShowProgressBar(optionsJson.optBoolean("showProgressBar"));
                    playerConfigOptions.setShowSpeedControl(optionsJson.optBoolean("showSpeedControl"));
                    playerConfigOptions.setShowQualityControl(optionsJson.optBoolean("showQualityControl"));
                    playerConfigOptions.setShowCaptionsControl(optionsJson.optBoolean("showCaptionsControl"));
                    playerConfigOptions.setEnableCaptionSearch(optionsJson.optBoolean("enableCaptionSearch"));
                    playerConfigOptions.setShowFullScreen(optionsJson.optBoolean("showFullScreen"));
                    playerConfigOptions.setShowVolume(optionsJson.optBoolean("showVolume"));
                    playerConfigOptions.setShowForward(optionsJson.optBoolean("showForward"));
                    playerConfigOptions.setShowBackward(optionsJson.optBoolean("showBackward"));
                    playerConfigOptions.setShowReplayAtEnd(optionsJson.optBoolean("showReplayAtEnd"));
                    playerConfigOptions.setHideControlsOnPause(optionsJson.optBoolean("hideControlsOnPause"));
                    playerConfigOptions.setEnableLockControls(optionsJson.optBoolean("enableLockControls"));
                    playerConfigOptions.setEnableDoubleTapSkip(optionsJson.optBoolean("enableDoubleTapSkip"));
                    playerConfigOptions.setEnableAutoResumeLocal(optionsJson.optBoolean("enableAutoResumeLocal"));
                    playerConfigOptions.setConfirmBeforeAutoResume(optionsJson.optBoolean("confirmBeforeAutoResume"));
                    // skipDuration is in seconds with a default of 10; toPlayerOption multiplies
                    // it by 1000, so the default becomes 10000 ms.
                    playerConfigOptions.setSkipDuration(optionsJson.optInt("skipDuration", 10));
                    playerConfigOptions.setShowReplayAtEnd(optionsJson.optBoolean("showReplayAtEnd"));
                    playerConfigOptions.setShowScrubbingPreview(optionsJson.optBoolean("showScrubbingPreview"));
                    playerConfigOptions.setEnableChapters(optionsJson.optBoolean("enableChapters"));
                    playerConfigOptions.setEnablePiP(optionsJson.optBoolean("enablePiP"));
                    playerConfigOptions.setEnableChromecast(optionsJson.optBoolean("enableChromecast"));
                    playerConfigOptions.setShowCastWhenDeviceReady(optionsJson.optBoolean("showCastWhenDeviceReady"));
                    playerConfigOptions.setEnableReportBug(optionsJson.optBoolean("enableReportBug"));
                    playerConfigOptions.setEnableSaveOffline(optionsJson.optBoolean("enableSaveOffline"));
                    // This value is never read from the JSON; only the override map in
                    // toPlayerOption can turn it on.
                    playerConfigOptions.setConserveQualityAcrossSession(false);
                    playerConfigOptions.setConserveSpeedAcrossSession(optionsJson.optBoolean("conserveSpeedAcrossSession"));
                    playerConfigOptions.setConserveSelectedCaptionLanguage(optionsJson.optBoolean("conserveSelectedCaptionLanguage"));
                    playerConfigOptions.setShowClearStorageOption(optionsJson.optBoolean("showClearStorageOption"));

                    // qualityTrackLabels is read through optString, so a nested JSON object
                    // arrives as its text form and is parsed again here. A missing key gives an
                    // empty string, which fails to parse and lands in the default branch.
                    PlaybackInfo.QualityTrackLabels.Builder qualityTrackLabelsBuilder = PlaybackInfo.QualityTrackLabels.newBuilder();
                    PlaybackInfo.QualityTrackLabels qualityTrackLabels;
                    String labels = optionsJson.optString("qualityTrackLabels");
                    try {
                        JSONObject qualityLabelObject = new JSONObject(labels);
                        // The direct casts mean a separator that is not a string, or a label that
                        // is not an array, throws ClassCastException; the broad catch below turns
                        // that into the default labels as well.
                        String separator = (String) qualityLabelObject.get("separator");
                        JSONArray label = (JSONArray) qualityLabelObject.get("label");
                        for (int i = 0; i < label.length(); i++) {
                            // Each label name goes through qualityLabelNumber, so unknown names
                            // are stored as their hashCode like other unknown enum strings here.
                            qualityTrackLabelsBuilder.addLabelValue(qualityLabelNumber(label.getString(i)));
                        }
                        qualityTrackLabels = qualityTrackLabelsBuilder.setSeparator(separator).build();
                    } catch (Exception e) {
                        // Fallback when the labels cannot be read: KBPS then MB with a bullet
                        // separator. The labels builder may already hold entries added before the
                        // failure, and these two are appended after them.
                        qualityTrackLabels = qualityTrackLabelsBuilder.
                                addLabel(PlaybackInfo.QualityLabels.KBPS)
                                .addLabel(PlaybackInfo.QualityLabels.MB)
                                .setSeparator("\u2022")
                                .build();
                    }
                    playerConfigOptions.setQualityTrackLabels(qualityTrackLabels);

                    // A default, empty style message is always set on the options, even with no
                    // "captionGlobalStyles" key, so later reads never see an unset style.
                    PlaybackInfo.CaptionGlobalStyles.Builder captionGlobalStylesBuilder = PlaybackInfo.CaptionGlobalStyles.newBuilder();
                    PlaybackInfo.CaptionGlobalStyles captionGlobalStyles;
                    if (optionsJson.has("captionGlobalStyles")) {
                        try {
                            JSONObject captionGlobalStylesObject = optionsJson.getJSONObject("captionGlobalStyles");
                            captionGlobalStylesBuilder.setColor(ByteString.copyFromUtf8(captionGlobalStylesObject.optString("color")));
                            captionGlobalStylesBuilder.setBackgroundColor(ByteString.copyFromUtf8(captionGlobalStylesObject.optString("backgroundColor")));

                            // Padding is kept as raw CSS-like text such as "8px" or "4px 8px" and
                            // only split into four numbers later by parsePadding.
                            String padding = captionGlobalStylesObject.optString("padding");
                            captionGlobalStylesBuilder.setPadding(padding);

                            // Missing font values become NaN through optDouble and are passed
                            // through unchanged to the CaptionGlobalStyle built in toPlayerOption.
                            captionGlobalStylesBuilder.setCaptionMaxFont((float) captionGlobalStylesObject.optDouble("captionMaxFont"));
                            captionGlobalStylesBuilder.setCaptionScaleFactor((float) captionGlobalStylesObject.optDouble("captionScaleFactor"));

                            captionGlobalStyles = captionGlobalStylesBuilder.build();
                        } catch (JSONException ignored) {
                            // getJSONObject throws when the key holds a non-object; the builder is
                            // then built with whatever fields were already set, which is none,
                            // because the throw happens before any setter.
                            captionGlobalStyles = captionGlobalStylesBuilder.build();
                        }

                    } else {
                        captionGlobalStyles = captionGlobalStylesBuilder.build();
                    }
                    playerConfigOptions.setCaptionGlobalStyles(captionGlobalStyles);
                }
            }

            // Options are attached after all option parsing, so the player config always carries
            // an options message once "playerConfig" exists.
            playerConfig.setOptions(playerConfigOptions.build());
            pt.setPlayerConfig(playerConfig.build());
        }

        // Each caption object supplies url, lang, label, default flag and names; buildCaptions
        // later turns these records into Caption objects in the same order.
        JSONArray captions = json.optJSONArray("captions");
        if (captions != null) {
            for (int i = 0; i < captions.length(); i++) {
                JSONObject caption = captions.optJSONObject(i);
                PlaybackInfo.Captions.Builder captionObj = PlaybackInfo.Captions.newBuilder();
                captionObj.setUrlBytes(ByteString.copyFromUtf8(caption.optString("url")));
                captionObj.setLang(caption.optString("lang"));
                captionObj.setLabel(caption.optString("label"));
                captionObj.setIsDefault(caption.optBoolean("isDefault"));
                captionObj.setCaptionName(caption.optString("captionName"));
                captionObj.setSubtitleName(caption.optString("subtitleName"));
                pt.addCaptions(captionObj.build());
            }
        }

        // Each error message carries a list of integer codes plus a message key and default text;
        // codes that are not numbers become 0.
        JSONArray errorMsgs = json.optJSONArray("errorMsgs");
        if (errorMsgs != null) {
            for (int i = 0; i < errorMsgs.length(); i++) {
                JSONObject errorMsg = errorMsgs.optJSONObject(i);
                PlaybackInfo.ErrorMessage.Builder errorMsgObj = PlaybackInfo.ErrorMessage.newBuilder();

                JSONArray codes = errorMsg.optJSONArray("codes");
                if (codes != null) {
                    for (int j = 0; j < codes.length(); j++) {
                        errorMsgObj.addCodes(codes.optInt(j));
                    }
                }

                errorMsgObj.setMsgKey(errorMsg.optString("msgKey"));
                errorMsgObj.setMsgDefault(errorMsg.optString("msgDefault"));
                pt.addErrorMsgs(errorMsgObj.build());
            }
        }

        // Direction is rtl only for the exact string "rtl"; any other value, including a missing
        // one, gives ltr.
        JSONObject language = json.optJSONObject("language");
        if (language != null) {
            PlaybackInfo.ErrorMessageLanguage.Builder e = PlaybackInfo.ErrorMessageLanguage.newBuilder()
                    .setDirection("rtl".equals(language.optString("direction")) ?
                            PlaybackInfo.MessageDirection.rtl : PlaybackInfo.MessageDirection.ltr)
                    .setId(language.optString("id"))
                    .setHash(language.optString("hash"));
            pt.setLanguage(e.build());
        }

        // build() is used, so required-field checks of the generated message apply; for
        // proto3-style messages it returns whatever was set.
        return pt.build();
    }

    /**
     * Reads the manifest bytes of the DASH section as UTF-8; with no DASH section this is the
     * default empty string.
     */
    public final String getManifest2() {
        return this.metadataTable.getDash().getManifest().toStringUtf8();
    }

    /**
     * Returns the single license server string stored on the DASH section, or an empty string when
     * none was set.
     */
    public final String getLicenseServers2() {
        return this.metadataTable.getDash().getLicenseServers();
    }

    /**
     * Joins the fallback servers in stored order with a trailing comma, so ["a", "b"] gives "a,b,"
     * and an empty list gives "".
     */
    public final String getFallbackLicenseServers() {
        PlaybackInfo.DASH dash = this.metadataTable.getDash();
        StringBuilder allServers = new StringBuilder();
        for (String licenseUrl : dash.getFallbackLicenseServersList())
            allServers.append(licenseUrl).append(",");
        return allServers.toString();
    }

    /**
     * Maps stored tech numbers back to names through fixed numeric comparisons; the result array
     * has one slot per stored value, in the same order.
     */
    public final String[] getTechNames() {
        List<Integer> tech = this.metadataTable.getTechValueList();
        String[] techNames = new String[tech.size()];
        for (int i = 0; i < tech.size(); i++) {

            if (tech.get(i).intValue() == 0) {
                techNames[i] = "dash";
            } else if (tech.get(i).intValue() == 5) {
                techNames[i] = "hlse";
            } else if (tech.get(i).intValue() == 4) {
                techNames[i] = "h6";
            } else if (tech.get(i).intValue() == 6) {
                techNames[i] = "h1";
            } else if (tech.get(i).intValue() == 3) {
                techNames[i] = "zen";
            }
        }
        return techNames;
    }

    /**
     * Returns poster URLs in stored order; with no posters the result is an empty array, not null.
     */
    public final String[] getPosterUrls() {
        List<PlaybackInfo.Posters> posters = this.metadataTable.getPostersList();
        String[] urls = new String[posters.size()];
        for (int i = 0; i < posters.size(); i++) {
            urls[i] = posters.get(i).getUrl();
        }
        return urls;
    }

    public final long getDurationMillis() {
        // Duration is held in seconds; multiplying by the long literal 1000L widens before the
        // multiply, so 90 seconds gives 90000 ms without int overflow.
        return this.metadataTable.getDuration() * 1000L;
    }

    /**
     * Maps a label name to the fixed number stored in QualityTrackLabels; the match is
     * case-sensitive, so "KBPS" does not hit the "kbps" case.
     */
    public static int qualityLabelNumber(String qualityLabelTypeString) {
        switch (qualityLabelTypeString) {
            case "kbps":
                return 4;
            case "MB":
                return 0;
            case "GB_PER_HOUR":
                return 5;
            case "NATURAL":
                return 8;
            case "DIMENSION":
                return 7;
            case "PIXELS":
                return 6;
            case "STANDARD_HQ":
                return 1;
            case "STANDARD_HD":
                return 2;
            case "ROUNDED_kbps":
                return 3;
            default:
                // Unknown names fall back to their hashCode, so every input yields some number and
                // parsing never fails on a label name; a null argument throws NullPointerException
                // at the switch.
                return qualityLabelTypeString.hashCode();
        }
    }

    /**
     * Appends one Chapter per stored chapter to the caller's list and returns that same list, so
     * existing entries are kept ahead of the new ones.
     */
    public final ArrayList addChapters(ArrayList playerChapters) {
        List<PlaybackInfo.Chapters> parsedChapterData = this.metadataTable.getChaptersList();
        for (int i = 0; i < parsedChapterData.size(); i++) {
            PlaybackInfo.Chapters chapterData = parsedChapterData.get(i);
            String chapterTitle;
            try {
                // If reading the title throws, the chapter is still added with an empty title
                // rather than skipped; the start time below uses 0 the same way.
                chapterTitle = chapterData.getTitle();
            } catch (Exception e) {
                Log.getStackTraceString(e);
                chapterTitle = "";
            }
            int startTime;
            try {
                startTime = chapterData.getStartTime();
            } catch (Exception e) {
                Log.getStackTraceString(e);
                startTime = 0;
            }

            Chapter chapter = new Chapter(chapterTitle, startTime);
            playerChapters.add(chapter);
        }
        return playerChapters;
    }

    /**
     * The null returns mean a caller cannot tell a null input from a table without captions;
     * toPlayerOption therefore gets null captions whenever the metadata has none, not an empty
     * list.
     */
    public final ArrayList buildCaptions(ArrayList captions2) {
        // add captions from metadata
        if (captions2 == null) return null;
        List<PlaybackInfo.Captions> captionsMeta2 = this.metadataTable.getCaptionsList();
        if (captionsMeta2.isEmpty()) return null;
        for (int i = 0; i < captionsMeta2.size(); i++) {
            PlaybackInfo.Captions caption = captionsMeta2.get(i);
            boolean isDefault = caption.getIsDefault();
            String captionName;
            try {
                captionName = caption.getCaptionName();
            } catch (Exception e) {
                Log.getStackTraceString(e);
                captionName = null;
            }

            // The URL comes from the string getter of the field that parseJson filled through its
            // bytes setter, and captionName is null only when its getter threw.
            captions2.add(new Caption(caption.getUrl(), caption.getLang(), caption.getLabel(), isDefault, captionName));
        }
        return captions2;
    }

    /**
     * Starts from the stored player config, applies overrides from the map, then flattens the
     * options into PlayerOptions and adds title, duration, aspect ratio, chapters, captions,
     * posters and scrubbing URL from the table. The stored table itself is not changed, because
     * all edits go to builder copies.
     */
    public final PlayerOption toPlayerOption(String videoId, HashMap playerOptionConfig, String scrubbingPreviewUrl, Posters posters) {

        // toBuilder copies the stored config, so overrides only affect this one PlayerOption and a
        // later call starts again from the parsed values.
        PlaybackInfo.PlayerConfig.Builder playerConfigs = this.metadataTable.getPlayerConfig().toBuilder();
        PlaybackInfo.PlayerConfigOptions.Builder overrides = playerConfigs.getOptions().toBuilder();
        // Now, loop through over the given playerOptionConfig; the first invalid value stops the overrides
        try {
            // A null map means no overrides; the options from the metadata are used as they are.
            if (playerOptionConfig != null) {
                Set<Map.Entry> entrySet = playerOptionConfig.entrySet();
                for (Map.Entry entry : entrySet) {
                    // Keys are cast to String, so a non-string key throws ClassCastException, and
                    // the catch ends the remaining overrides at that point.
                    if (entry.getKey() == null) continue;
                    // skipDuration is applied only when the value is an Integer; any other type
                    // falls through the chain without effect instead of throwing.
                    if (((String) entry.getKey()).equals("skipDuration") && entry.getValue() instanceof Integer) {
                        overrides.setSkipDuration((int) entry.getValue());
                    } else if (((String) entry.getKey()).equals("playbackSpeedOptions") && entry.getValue() instanceof List<?>) {
                        List<Object> speedOptions = (List<Object>) entry.getValue();
                        overrides.clearPlaybackSpeedOptions();
                        for (Object speedOption : speedOptions) {
                            if (speedOption instanceof Double) {
                                overrides.addPlaybackSpeedOptions((Double) speedOption);
                            } else if (speedOption instanceof Float) {
                                overrides.addPlaybackSpeedOptions(((Float) speedOption).doubleValue());
                            } else if (speedOption instanceof Integer) {
                                overrides.addPlaybackSpeedOptions(((Integer) speedOption).doubleValue());
                            }
                        }
                    } else if (((String) entry.getKey()).equals("collapseInSettings") && entry.getValue() instanceof List<?>) {
                        List<Object> collapseSettings = (List<Object>) entry.getValue();
                        overrides.clearCollapseInSettings();
                        for (Object collapseSetting : collapseSettings) {
                            if (collapseSetting instanceof String) {
                                String strSetting = (String) collapseSetting;
                                if (strSetting.equals("chapters"))
                                    overrides.addCollapseInSettings(PlaybackInfo.CollapseSettings.chapters);
                                else if (strSetting.equals("captions"))
                                    overrides.addCollapseInSettings(PlaybackInfo.CollapseSettings.captions);
                                else if (strSetting.equals("speed"))
                                    overrides.addCollapseInSettings(PlaybackInfo.CollapseSettings.speed);
                                else if (strSetting.equals("quality"))
                                    overrides.addCollapseInSettings(PlaybackInfo.CollapseSettings.quality);
                                else if (strSetting.equals("captionSearch"))
                                    overrides.addCollapseInSettings(PlaybackInfo.CollapseSettings.captionSearch);
                                else if (strSetting.equals("saveOffline"))
                                    overrides.addCollapseInSettings(PlaybackInfo.CollapseSettings.saveOffline);
                            }
                        }
                    } else if (((String) entry.getKey()).equals("showTimeText")) {
                        // Boolean keys are unboxed with a cast, so a null or non-Boolean value
                        // throws; the catch then stops processing at that entry, and because
                        // HashMap order is not fixed, which later overrides are lost can vary.
                        overrides.setShowTimeText(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("primaryColor")) {
                        // A non-string colour throws ClassCastException here and ends the override
                        // loop like a bad boolean does.
                        overrides.setPrimaryColor(ByteString.copyFromUtf8((String) entry.getValue()));
                    } else if (((String) entry.getKey()).equals("showPlayPauseBtn")) {
                        overrides.setShowPlayPauseBtn(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("showProgressBar")) {
                        overrides.setShowProgressBar(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("showSpeedControl")) {
                        overrides.setShowSpeedControl(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("showQualityControl")) {
                        overrides.setShowQualityControl(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("showCaptionsControl")) {
                        overrides.setShowCaptionsControl(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("enableCaptionSearch")) {
                        overrides.setEnableCaptionSearch(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("showFullScreen")) {
                        overrides.setShowFullScreen(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("showVolume")) {
                        overrides.setShowVolume(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("showForward")) {
                        overrides.setShowForward(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("showBackward")) {
                        overrides.setShowBackward(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("hideControlsOnPause")) {
                        overrides.setHideControlsOnPause(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("enableLockControls")) {
                        overrides.setEnableLockControls(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("enableDoubleTapSkip")) {
                        overrides.setEnableDoubleTapSkip(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("enableAutoResumeLocal")) {
                        overrides.setEnableAutoResumeLocal(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("confirmBeforeAutoResume")) {
                        overrides.setConfirmBeforeAutoResume(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("enableSaveOffline")) {
                        overrides.setEnableSaveOffline(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("showReplayAtEnd")) {
                        overrides.setShowReplayAtEnd(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("showScrubbingPreview")) {
                        overrides.setShowScrubbingPreview(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("enableChapters")) {
                        overrides.setEnableChapters(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("enablePiP")) {
                        overrides.setEnablePiP(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("enableChromecast")) {
                        overrides.setEnableChromecast(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("showCastWhenDeviceReady")) {
                        overrides.setShowCastWhenDeviceReady(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("conserveQualityAcrossSession")) {
                        overrides.setConserveQualityAcrossSession(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("conserveSpeedAcrossSession")) {
                        overrides.setConserveSpeedAcrossSession(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("conserveSelectedCaptionLanguage")) {
                        overrides.setConserveSelectedCaptionLanguage(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("conserveVolumeAcrossSession")) {
                        overrides.setConserveVolumeAcrossSession(
                                (boolean) entry.getValue());
                    } else if (((String) entry.getKey()).equals("enableReportBug")) {
                        overrides.setEnableReportBug(
                                (boolean) entry.getValue());
                    }
                }
            }
        } catch (Exception ignored1) {
        }


        // Speeds are copied into a plain ArrayList of Double by round-tripping through toString
        // and parseDouble, which keeps each value as it was.
        List<Double> speedOptions = overrides.getPlaybackSpeedOptionsList();
        ArrayList<Double> speedOptionsList = new ArrayList<Double>();
        if (speedOptions == null) speedOptions = new ArrayList<Double>();
        for (int i = 0; i < speedOptions.size(); i++) {
            speedOptionsList.add(Double.parseDouble(
                    speedOptions.get(i).toString()));
        }

        //prepare player options
        boolean playOnlyAudio = this.metadataTable.getAudioOnly();
        // Values are read from the overridden builder, so each one is the map's value when given
        // and otherwise the metadata's.
        Boolean enableSaveOffline = overrides.getEnableSaveOffline();

        String primaryColorStr = overrides.getPrimaryColor().toStringUtf8();
        Boolean showTimeText = overrides.getShowTimeText();

        Boolean showPlayPauseBtn = overrides.getShowPlayPauseBtn();
        Boolean showProgressBar = overrides.getShowProgressBar();
        Boolean showSpeedControl = overrides.getShowSpeedControl();
        Boolean showQualityControl = overrides.getShowQualityControl();
        Boolean showCaptionsControl = overrides.getShowCaptionsControl();
        Boolean enableCaptionSearch = overrides.getEnableCaptionSearch();
        Boolean showFullScreen = overrides.getShowFullScreen();
        Boolean showVolume = overrides.getShowVolume();
        Boolean showForward = overrides.getShowForward();
        Boolean showBackward = overrides.getShowBackward();
        Boolean hideControlsOnPause = overrides.getHideControlsOnPause();
        Boolean enableLockControls = overrides.getEnableLockControls();
        Boolean enableDoubleTapSkip = overrides.getEnableDoubleTapSkip();
        Boolean enableAutoResumeLocal = overrides.getEnableAutoResumeLocal();
        Boolean confirmBeforeAutoResume = overrides.getConfirmBeforeAutoResume();
        // Seconds to milliseconds: a skip duration of 10 becomes 10000.
        Integer skipDurationMillis = overrides.getSkipDuration() * 1000;
        Boolean showReplayAtEnd = overrides.getShowReplayAtEnd();
        Boolean showScrubbingPreview = overrides.getShowScrubbingPreview();
        Boolean enableChapters = overrides.getEnableChapters();
        Boolean enablePiP = overrides.getEnablePiP();
        Boolean enableChromecast = overrides.getEnableChromecast();
        Boolean showCastWhenDeviceReady = overrides.getShowCastWhenDeviceReady();
        Boolean conserveSpeedAcrossSession = overrides.getConserveSpeedAcrossSession();
        Boolean conserveSelectedCaptionLanguage = overrides.getConserveSelectedCaptionLanguage();

        boolean showClearStorageOption = overrides.getShowClearStorageOption();

        // The settings list is rebuilt from names; when the stored list is empty it stays empty
        // and neither "feedback" nor "aboutPlayer" is added.
        ArrayList<String> collapseInSettings = new ArrayList<>();
        List<PlaybackInfo.CollapseSettings> cs = overrides.getCollapseInSettingsList();
        if (!cs.isEmpty()) {
            for (int i = 0; i < cs.size(); i++) {
                PlaybackInfo.CollapseSettings c = cs.get(i);
                if (c == PlaybackInfo.CollapseSettings.chapters) collapseInSettings.add("chapters");
                else if (c == PlaybackInfo.CollapseSettings.captions)
                    collapseInSettings.add("captions");
                else if (c == PlaybackInfo.CollapseSettings.speed)
                    collapseInSettings.add("speed");
                else if (c == PlaybackInfo.CollapseSettings.quality)
                    collapseInSettings.add("quality");
                else if (c == PlaybackInfo.CollapseSettings.captionSearch)
                    collapseInSettings.add("captionSearch");
                else if (c == PlaybackInfo.CollapseSettings.saveOffline) {
                    // saveOffline only appears when offline saving is enabled, and then adds two
                    // entries, "saveOffline" followed by "clearOfflineVideos".
                    if (overrides.getEnableSaveOffline()) {
                        collapseInSettings.add("saveOffline");
                        collapseInSettings.add("clearOfflineVideos");
                    }
                }
            }
            // aboutPlayer will always be the last option
            if (overrides.getEnableReportBug()) {
                // feedback and aboutPlayer are appended after all mapped settings, so their
                // position does not depend on the input order.
                collapseInSettings.add("feedback");
            }
            // Branding from the metadata, not the overrides, controls the about entry; with
            // branding absent from the JSON it defaults to true.
            if (this.metadataTable.getRalroniaBranding()) {
                collapseInSettings.add("aboutPlayer");
            }
        }

        PlaybackInfo.QualityTrackLabels qualityTrackLabelsType;
        // The stored labels are kept only when quality control is shown and at least one label
        // exists; the assignment inside the condition runs only if the first test passes, and the
        // else branch assigns in every other case.
        if (overrides.getShowQualityControl() &&
                !(qualityTrackLabelsType = overrides.getQualityTrackLabels()).getLabelList().isEmpty()) {
        } else {
            // Same default as in parseJson: KBPS then MB with a bullet separator.
            qualityTrackLabelsType = PlaybackInfo.QualityTrackLabels.newBuilder()
                    .addLabel(PlaybackInfo.QualityLabels.KBPS)
                    .addLabel(PlaybackInfo.QualityLabels.MB)
                    .setSeparator("\u2022")
                    .build();
        }

        CaptionGlobalStyle captionGlobalStyle;
        // When no style was parsed, the getter yields default fields: empty colour strings, empty
        // padding giving four zeros, and zero font values.
        if (overrides.getCaptionGlobalStyles() != null) {
            try {
                PlaybackInfo.CaptionGlobalStyles captionGlobalStyles = overrides.getCaptionGlobalStyles();
                String color = captionGlobalStyles.getColor().toStringUtf8();

                String backgroundColor = captionGlobalStyles.getBackgroundColor().toStringUtf8();

                String padding = captionGlobalStyles.getPadding();

                float captionMaxFont = captionGlobalStyles.getCaptionMaxFont();
                float captionScaleFactor = captionGlobalStyles.getCaptionScaleFactor();

                // parsePadding returns four values in the order it builds; a non-numeric part
                // throws NumberFormatException, which the catch turns into a null style.
                float[] parsedPadding = parsePadding(padding);
                captionGlobalStyle = new CaptionGlobalStyle(color, backgroundColor,
                        parsedPadding[0], parsedPadding[1],
                        parsedPadding[2], parsedPadding[3],
                        captionMaxFont, captionScaleFactor);

            } catch (Exception ignored) {
                captionGlobalStyle = null;
            }
        } else {
            captionGlobalStyle = null;
        }

        // Argument order must match the PlayerOptions constructor exactly, since most parameters
        // are Booleans and a swap would still compile.
        PlayerOptions playerOptions = new PlayerOptions(
                primaryColorStr,
                showTimeText,
                showPlayPauseBtn,
                showProgressBar,
                showSpeedControl,
                showQualityControl,
                showCaptionsControl,
                enableCaptionSearch,
                showFullScreen,
                showVolume,
                showForward,
                showBackward,
                hideControlsOnPause,
                enableLockControls,
                enableDoubleTapSkip,
                enableAutoResumeLocal,
                confirmBeforeAutoResume,
                enableSaveOffline,
                skipDurationMillis,
                showReplayAtEnd,
                showScrubbingPreview,
                enableChapters,
                enablePiP,
                enableChromecast,
                showCastWhenDeviceReady,
                overrides.getConserveQualityAcrossSession(),
                conserveSpeedAcrossSession,
                conserveSelectedCaptionLanguage,
                showClearStorageOption,
                collapseInSettings,
                speedOptionsList,
                qualityTrackLabelsType,
                captionGlobalStyle);

        //prepare player config
        String playerConfigIdStr = playerConfigs.getId().toStringUtf8();
        // Id and theme are stored as bytes and decoded as UTF-8; without a playerConfig section
        // both are empty strings.
        String playerConfigThemeStr = playerConfigs.getTheme().toStringUtf8();

        PlayerConfig playerConfig = new PlayerConfig(
                playerConfigIdStr,
                playerConfigThemeStr,
                playerOptions
        );

        //prepare posters
        List<PlaybackInfo.Posters> postersMT = this.metadataTable.getPostersList();
        // Metadata posters come first, in stored order; a poster passed by the caller is appended
        // after them.
        ArrayList<Posters> posters2 = new ArrayList<Posters>();
        for (int i = 0; i < postersMT.size(); i++) {
            String posterUrlStr = postersMT.get(i).getUrl();
            Integer posterHeight = postersMT.get(i).getHeight();
            Posters poster = new Posters(posterUrlStr, posterHeight);
            posters2.add(poster);
        }
        // check if user has already posters
        if (posters != null && !posters2.isEmpty()) posters2.add(posters);
        else if (posters != null) {
            // With no metadata posters, the list holds only the caller's poster; with no caller
            // poster, the metadata list is used as is, possibly empty.
            posters2 = new ArrayList<Posters>();
            posters2.add(posters);
        }

        String title = this.metadataTable.getTitle();
        Long durationMillis = this.getDurationMillis();
        // The float ratio is widened to double; a NaN from a missing JSON key stays NaN.
        Double aspectRatioDouble = Double.valueOf((double) this.metadataTable.getAspectRatio());

        //prepare chapters
        ArrayList<Chapter> chapters = new ArrayList<Chapter>();
        // addChapters fills the fresh list in place, so its return value is not needed here.
        this.addChapters(chapters);

        ArrayList<Caption> captions = new ArrayList<Caption>();
        // The returned list replaces the local one and is null when the metadata has no captions.
        captions = this.buildCaptions(captions);

        String scrubbingUrl = "";
        // A non-empty caller URL wins over the stored one; null and "" both fall back to the
        // metadata value.
        if (scrubbingPreviewUrl == null || scrubbingPreviewUrl.isEmpty()) {
            scrubbingUrl = this.metadataTable.getScrubbingPreviewUrl();
        } else {
            scrubbingUrl = scrubbingPreviewUrl;
        }

        PlayerOption playerOption = new PlayerOption(
                videoId,
                title,
                durationMillis,
                aspectRatioDouble,
                playOnlyAudio,
                chapters,
                captions,
                posters2,
                playerConfig,
                scrubbingUrl
        );
        return playerOption;
    }

    /**
     * Splits a CSS-like padding string on "px" into numbers and expands it to four values in the
     * order returned below; "8px" gives all 8s.
     */
    public static float[] parsePadding(String padding) {
        if (padding == null || padding.trim().isEmpty()) {
            return new float[]{0, 0, 0, 0}; // Default to zero padding if null or empty
        }

        ArrayList<Float> paddingValues = new ArrayList<>();

        // Splitting "4px 8px" on "px" yields "4" and " 8" (Java drops the trailing empty piece),
        // which trim and parse to 4 and 8; a value without "px", such as "5", stays one piece.
        String[] parts = padding.trim().split("px");
        for (String part : parts) {
            paddingValues.add(Float.valueOf(part.trim()));
        }

        switch (paddingValues.size()) {
            case 1:
                return new float[]{paddingValues.get(0), paddingValues.get(0), paddingValues.get(0), paddingValues.get(0)};
            case 2:
                // Two values are emitted as second, first, second, first, so "4px 8px" becomes {8,
                // 4, 8, 4}.
                return new float[]{paddingValues.get(1), paddingValues.get(0), paddingValues.get(1), paddingValues.get(0)};
            case 4:
                return new float[]{paddingValues.get(0), paddingValues.get(1), paddingValues.get(2), paddingValues.get(3)};
            default:
                // Counts other than 1, 2 or 4, such as three values, fall back to zero padding
                // rather than failing.
                return new float[]{0, 0, 0, 0};
        }
    }

    /**
     * Decodes the DASH MPD string of the metadata into an indented XML manifest.
     *
     * @return the XML manifest, or null if there is no MPD string or it cannot be decoded
     */
    public final String getMpdAsXml() {
        // The MPD bytes are checked before decoding to text, and the decoded text is checked again
        // below; both empty cases return null.
        if (metadataTable.getDash().getMpdString().isEmpty())
            return null;

        String mpdString = metadataTable.getDash().getMpdString().toStringUtf8();
        if (mpdString.isEmpty())
            return null;

        // The part before the first '=' is stored reversed; the rest is kept as is.
        int indexOf = mpdString.indexOf('=');
        String cipherPartLengthNum;
        String cipherPart;
        if (indexOf != -1) {
            cipherPartLengthNum = mpdString.substring(0, indexOf);
            cipherPart = mpdString.substring(indexOf);
        } else {
            cipherPartLengthNum = mpdString;
            cipherPart = "";
        }

        // Example: "cba=xyz" becomes "abc=xyz"; with no '=' the whole string is reversed.
        String cipherParts = new StringBuilder(cipherPartLengthNum).reverse().toString() + cipherPart;

        try {
            // Base64 decode, protobuf parse and DOM building all sit in one try, so a failure at
            // any step gives null instead of an exception.
            Manifest.MPDTable mpdTable = Manifest.MPDTable.parseFrom(BaseEncoding.base64().decode(cipherParts));
            Document document = ManifestUtils.buildMpd(mpdTable);
            // Output is indented by two spaces through the Apache XSLT indent-amount property and
            // keeps the XML declaration.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty("indent", "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty("omit-xml-declaration", "no");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            // The error is logged with its stack trace, and the method returns null just as it
            // does for a missing MPD.
            Log.e("UtilsMPD", "Error converting JSON to XML", e);
            return null;
        }
    }
}
