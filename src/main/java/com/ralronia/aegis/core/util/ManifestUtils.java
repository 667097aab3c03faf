/*
 * Produces DASH MPD XML and saves it in app storage. writeManifestFile has MediaMetadata2 render a
 * JSON manifest string as MPD XML and writes it to <filename>.mpd in the files directory,
 * returning a file Uri. buildMpd walks a Manifest.MPDTable from MPD through Period, AdaptationSet
 * and Representation down to segment elements, building a DOM Document. On the way, formatDuration
 * turns millisecond values into ISO 8601 durations, and toMappedName uses the static maps to turn
 * enum constants into attribute text.
 */
package com.ralronia.aegis.core.util;

import android.content.Context;
import android.net.Uri;

import com.ralronia.Manifest;
import com.ralronia.aegis.core.config.MediaMetadata2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ManifestUtils {

    /** Manifest files written for playback, read where they are cleared from storage. */
    public static final Map<String, Uri> cache = new java.util.HashMap<>();

    // MPD XML Serializer
    public static final Map<String, String> contentTypes = Map.ofEntries(
            Map.entry("AUDIO", "audio"),
            Map.entry("VIDEO", "video"),
            Map.entry("TEXT", "text")
    );

    /**
     * Looked up by enum constant name in toMappedName. Map.ofEntries makes these maps immutable,
     * so put calls throw. Both entries equal the lower-case fallback, so STATIC and LIVE print as
     * static and live either way.
     */
    public static final Map<String, String> mpdTypes = Map.ofEntries(
            Map.entry("STATIC", "static"),
            Map.entry("LIVE", "live")
    );

    /**
     * Values for the ContentProtection value attribute, keyed by the exact constant name, so CENC
     * becomes cenc.
     */
    public static final Map<String, String> encryptionSchemes = Map.ofEntries(
            Map.entry("CENC", "cenc"),
            Map.entry("CBCS", "cbcs")
    );

    /**
     * Turns the schemeIdUri enum into URN strings. A constant missing here is written as its
     * lower-cased name instead of a URN.
     */
    public static final Map<String, String> schemeIdUris = Map.ofEntries(
            Map.entry("MP4_PROTECTION", "urn:mpeg:dash:mp4protection:2011"),
            Map.entry("WIDEVINE", "urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"),
            Map.entry("PLAY_READY", "urn:uuid:1077efec-c0b2-4d02-ace3-3c1e52e2fb4b")
    );

    /**
     * Returns null without touching storage when MediaMetadata2 yields null or empty XML.
     * Otherwise the file is created, or overwritten because FileOutputStream truncates an existing
     * file, so the same filename replaces the earlier manifest. IOExceptions from opening or
     * writing reach the caller.
     */
    public static Uri writeManifestFile(Context context, String filename, String manifestJsonString) throws IOException {
        String manifestName = filename + ".mpd";

        String xmlString = new MediaMetadata2(manifestJsonString).getMpdAsXml();
        if ((xmlString == null) || xmlString.isEmpty()) { return null; }

        File manifestFile = new File(context.getFilesDir(), manifestName);
        // The stream is opened before the try, so if opening fails there is nothing to close. Once
        // it is open, the finally closes it even when write throws.
        FileOutputStream manifestOut = new FileOutputStream(manifestFile);

        // getBytes() with no charset uses the platform default, which on Android is UTF-8.
        byte[] xmlBytes = xmlString.getBytes();
        try {
            manifestOut.write(xmlBytes);
        } finally {
            manifestOut.close();
        }

        return Uri.fromFile(manifestFile);
    }

    /**
     * Renders milliseconds as an ISO 8601 duration with only the H, M and S parts that apply. For
     * example, 3723500 ms is 3723.5 s, which gives 1 hour, 2 minutes and 3.5 seconds, so
     * PT1H2M3.5S.
     */
    public static String formatDuration(double milliseconds) {
        // Zero and any negative value both give PT0S, so the result never carries a minus sign.
        if (milliseconds <= 0) return "PT0S";

        // All arithmetic stays in double, so sub-second parts survive: 1500 ms gives 1.5 s and
        // PT1.5S.
        final double secondsTotal = milliseconds / 1000.0;
        final long hours   = (long)( secondsTotal / 3600.0 );
        // Minutes come from the remainder after whole hours, which keeps them within 0 to 59. For
        // example, 90000 ms gives 0 hours, 1 minute and 30 seconds, so PT1M30S.
        final long minutes = (long)((secondsTotal % 3600.0) / 60.0);
        // Seconds are the remainder within the current minute, fraction included, below 60 for
        // positive input.
        final double seconds = secondsTotal % 60.0;

        StringBuilder duration = new StringBuilder("PT");
        // Zero units are skipped, so 7200000 ms gives PT2H with neither M nor S.
        if (hours   > 0) duration.append(hours).append('H');
        if (minutes > 0) duration.append(minutes).append('M');

        // Only append seconds if they're non-zero OR if hours/minutes are zero (i.e. duration is a few seconds).
        if ((seconds > 0.0) || (hours==0 && minutes==0)) {
            // A value within 1e-9 of a whole number prints with no fraction, so 5000 ms gives PT5S
            // rather than PT5.0S.
            double rounded = Math.round(seconds);
            if (Math.abs(seconds - rounded) < 1e-9) {
                duration.append((long) seconds).append('S');
            } else {
                // BigDecimal.valueOf(double) uses the shortest decimal form of the double, so a
                // fraction such as 0.1 s prints as "0.1".
                BigDecimal sec = BigDecimal.valueOf(seconds);
                // Trailing zeros are stripped, and toPlainString never uses exponent form, so
                // 0.0001 ms gives PT0.0000001S rather than PT1E-7S. A zero value is replaced by a
                // plain 0 of scale 0.
                sec = (sec.signum() == 0) ? new BigDecimal(BigInteger.ZERO, 0) : sec.stripTrailingZeros();
                duration.append(sec.toPlainString()).append('S');
            }
        }
        return duration.toString();
    }

    /**
     * Returns null for a null enum, and each caller here uses that null to omit the attribute.
     * Otherwise it returns the mapper's value for the constant name, or the name lower-cased with
     * Locale.ROOT so the result does not depend on the device locale. For example, AUDIO gives
     * audio, and an unmapped FOO would give foo.
     */
    public static String toMappedName(Enum<?> enumValue, java.util.Map<String, String> mapper) {
        if (enumValue == null) return null;
        String name = enumValue.name();
        return mapper.getOrDefault(name, name.toLowerCase(Locale.ROOT));
    }

    /**
     * Builds a DOM tree only and leaves serializing to the caller. Fields behind has… checks are
     * left out when unset. The others, such as Period id, subsegmentAlignment, bandwidth, mimeType
     * and the SegmentTemplate attributes, are always written with whatever their getters return.
     */
    public static Document buildMpd(Manifest.MPDTable info) throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        // createElement and setAttribute are used without namespaces, so names such as xmlns:cenc
        // and cenc:pssh are plain names whose prefixes only take effect once the tree is written
        // out as text.
        Document document = db.newDocument();

        // <MPD>
        Element mpd = document.createElement("MPD");
        document.appendChild(mpd);

        // Each of the three namespace declarations falls back to the standard DASH, XML Schema
        // instance or CENC URI when the table does not set one.
        String xmlns = (info.hasXmlns()) ? info.getXmlns() : "urn:mpeg:dash:schema:mpd:2011";
        mpd.setAttribute("xmlns", xmlns);

        String xmlnsXsi = (info.hasXmlnsXsi()) ? info.getXmlnsXsi() : "http://www.w3.org/2001/XMLSchema-instance";
        mpd.setAttribute("xmlns:xsi", xmlnsXsi);

        String xmlnsCenc = (info.hasXmlnsCenc()) ? info.getXmlnsCenc() : "urn:mpeg:cenc:2013";
        mpd.setAttribute("xmlns:cenc", xmlnsCenc);

        if (info.hasXsiSchemaLocation()) {
            String xsiSchemaLocation = info.getXsiSchemaLocation();
            mpd.setAttribute("xsi:schemaLocation", xsiSchemaLocation);
        }

        // A null type leaves the attribute out entirely rather than writing an empty value.
        String typeString = toMappedName(info.getType(), mpdTypes);
        if (typeString != null) {
            mpd.setAttribute("type", typeString);
        }

        if (info.hasProfiles()) {
            String profiles = info.getProfiles();
            mpd.setAttribute("profiles", profiles);
        }

        // mediaPresentationDuration is always written and read as milliseconds, so a zero value
        // still yields PT0S.
        String durationString = formatDuration(info.getMediaPresentationDuration());
        mpd.setAttribute("mediaPresentationDuration", durationString);

        // minBufferTime goes through the same millisecond conversion, but only when present.
        if (info.hasMinBufferTime()) {
            String minBufferTimeString = formatDuration(info.getMinBufferTime());
            mpd.setAttribute("minBufferTime", minBufferTimeString);
        }

        // <Period>
        for (Manifest.Period period : info.getPeriodsList()) {
            // Elements are appended in list order, so periods, adaptation sets and representations
            // appear in the XML in the same order as in the table.
            Element periodElement = document.createElement("Period");
            mpd.appendChild(periodElement);

            periodElement.setAttribute("id", String.valueOf(period.getId()));

            // Unlike the MPD-level duration, the Period duration is copied as a ready-made string,
            // without formatDuration.
            if (period.hasDuration()) {
                String periodDurationString = period.getDuration();
                periodElement.setAttribute("duration", periodDurationString);
            }

            // <AdaptationSet>
            for (Manifest.AdaptationSet adaptationSet : period.getAdaptationSetList()) {
                Element adaptationSetElement = document.createElement("AdaptationSet");
                periodElement.appendChild(adaptationSetElement);

                adaptationSetElement.setAttribute("id", String.valueOf(adaptationSet.getId()));

                // contentType maps AUDIO, VIDEO and TEXT to lower case and omits the attribute for
                // a null enum.
                String contentTypeString = toMappedName(adaptationSet.getContentType(), contentTypes);
                if (contentTypeString != null) {
                    adaptationSetElement.setAttribute("contentType", contentTypeString);
                }

                if (adaptationSet.hasLang()) {
                    String langString = adaptationSet.getLang();
                    adaptationSetElement.setAttribute("lang", langString);
                }

                // The size and frame-rate attributes are each optional and independent. Integers
                // print in decimal, and frame rates are copied as the given strings.
                if (adaptationSet.hasWidth()) {
                    int widthInt = adaptationSet.getWidth();
                    adaptationSetElement.setAttribute("width", String.valueOf(widthInt));
                }

                if (adaptationSet.hasHeight()) {
                    int heightInt = adaptationSet.getHeight();
                    adaptationSetElement.setAttribute("height", String.valueOf(heightInt));
                }

                if (adaptationSet.hasFrameRate()) {
                    String frameRateString = adaptationSet.getFrameRate();
                    adaptationSetElement.setAttribute("frameRate", frameRateString);
                }

                if (adaptationSet.hasMaxWidth()) {
                    int maxWidthInt = adaptationSet.getMaxWidth();
                    adaptationSetElement.setAttribute("maxWidth", String.valueOf(maxWidthInt));
                }

                if (adaptationSet.hasMaxHeight()) {
                    int maxHeightInt = adaptationSet.getMaxHeight();
                    adaptationSetElement.setAttribute("maxHeight", String.valueOf(maxHeightInt));
                }

                if (adaptationSet.hasMaxFrameRate()) {
                    String maxFrameRateString = adaptationSet.getMaxFrameRate();
                    adaptationSetElement.setAttribute("maxFrameRate", maxFrameRateString);
                }

                if (adaptationSet.hasPar()) {
                    Manifest.AspectRatio par = adaptationSet.getPar();
                    // par is written as width:height, so a 16 by 9 ratio gives 16:9.
                    adaptationSetElement.setAttribute("par", par.getWidth()+":"+par.getHeight());
                }

                if (adaptationSet.hasSubsegmentStartsWithSAP()) {
                    int subsegmentStartsWithSAPInt = adaptationSet.getSubsegmentStartsWithSAP();
                    adaptationSetElement.setAttribute("subsegmentStartsWithSAP", String.valueOf(subsegmentStartsWithSAPInt));
                }

                // subsegmentAlignment is always written, and as a number rather than true or
                // false.
                int subsegmentAlignmentInt = adaptationSet.getSubsegmentAlignment();
                adaptationSetElement.setAttribute("subsegmentAlignment", String.valueOf(subsegmentAlignmentInt));

                // <Role>
                for (Manifest.Role role : adaptationSet.getRoleList()) {
                    // Role and SupplementalProperty children copy schemeIdUri and value verbatim,
                    // with no mapping.
                    Element roleElement = document.createElement("Role");
                    adaptationSetElement.appendChild(roleElement);

                    String schemeIdUriString = role.getSchemeIdUri();
                    roleElement.setAttribute("schemeIdUri", schemeIdUriString);

                    String valueString = role.getValue();
                    roleElement.setAttribute("value", valueString);
                }

                // <SupplementalProperty>
                for (Manifest.SupplementalProperty supplementalProperty : adaptationSet.getSupplementalPropertyList()) {
                    Element supplementalPropertyElement = document.createElement("SupplementalProperty");
                    adaptationSetElement.appendChild(supplementalPropertyElement);

                    String schemeIdUriString = supplementalProperty.getSchemeIdUri();
                    supplementalPropertyElement.setAttribute("schemeIdUri", schemeIdUriString);

                    String valueString = supplementalProperty.getValue();
                    supplementalPropertyElement.setAttribute("value", valueString);
                }

                // <ContentProtection>
                for (Manifest.ContentProtection contentProtection : adaptationSet.getContentProtectionList()) {
                    Element contentProtectionElement = document.createElement("ContentProtection");
                    adaptationSetElement.appendChild(contentProtectionElement);

                    if (contentProtection.hasValue()) {
                        // The null check after toMappedName still guards a null enum, in which
                        // case the value attribute is skipped.
                        String valueString = toMappedName(contentProtection.getValue(), encryptionSchemes);
                        if (valueString != null) {
                            contentProtectionElement.setAttribute("value", valueString);
                        }
                    }

                    // schemeIdUri has no has… guard, so any non-null enum is written: WIDEVINE as
                    // its urn:uuid string, and unmapped names lower-cased.
                    String schemeIdUriString = toMappedName(contentProtection.getSchemeIdUri(), schemeIdUris);
                    if (schemeIdUriString != null) {
                        contentProtectionElement.setAttribute("schemeIdUri", schemeIdUriString);
                    }

                    if (contentProtection.hasCencDefaultKid()) {
                        // The KID bytes are read as UTF-8 text and trimmed, with no hex or Base64
                        // conversion, so they must already hold the text to write.
                        String cencDefaultKidString = contentProtection.getCencDefaultKid().toStringUtf8().trim();
                        contentProtectionElement.setAttribute("cenc:default_KID", cencDefaultKidString);
                    }

                    if (contentProtection.hasPssh()) {
                        // pssh is a child element rather than an attribute, and its text is the
                        // trimmed UTF-8 content of the stored bytes.
                        Node psshElement = document.createElement("cenc:pssh");
                        contentProtectionElement.appendChild(psshElement);
                        String psshString = contentProtection.getPssh().toStringUtf8().trim();
                        psshElement.setTextContent(psshString);
                    }
                }

                // <Representation>
                for (Manifest.Representation representation : adaptationSet.getRepresentationList()) {
                    Element representationElement = document.createElement("Representation");
                    adaptationSetElement.appendChild(representationElement);

                    // id and bandwidth are always written, as decimal strings.
                    representationElement.setAttribute("id", String.valueOf(representation.getId()));

                    int bandwidthInt = representation.getBandwidth();
                    representationElement.setAttribute("bandwidth", String.valueOf(bandwidthInt));

                    if (representation.hasCodecs()) {
                        String codecsString = representation.getCodecs();
                        representationElement.setAttribute("codecs", codecsString);
                    }

                    // mimeType is copied as is, with no has… guard.
                    String mimeTypeString = representation.getMimeType();
                    representationElement.setAttribute("mimeType", mimeTypeString);

                    if (representation.hasAudioSamplingRate()) {
                        int audioSamplingRateInt = representation.getAudioSamplingRate();
                        representationElement.setAttribute("audioSamplingRate", String.valueOf(audioSamplingRateInt));
                    }

                    // <AudioChannelConfiguration>
                    for (Manifest.AudioChannelConfiguration audioChannelConfiguration : representation.getAudioChannelConfigurationList()) {
                        // Each channel configuration becomes its own child, with an integer value.
                        Element audioChannelConfigurationElement = document.createElement("AudioChannelConfiguration");
                        representationElement.appendChild(audioChannelConfigurationElement);

                        String schemeIdUriString = audioChannelConfiguration.getSchemeIdUri();
                        audioChannelConfigurationElement.setAttribute("schemeIdUri", schemeIdUriString);

                        int valueInt = audioChannelConfiguration.getValue();
                        audioChannelConfigurationElement.setAttribute("value", String.valueOf(valueInt));
                    }

                    if (representation.hasWidth()) {
                        int representationWidthInt = representation.getWidth();
                        representationElement.setAttribute("width", String.valueOf(representationWidthInt));
                    }

                    if (representation.hasHeight()) {
                        int representationHeightInt = representation.getHeight();
                        representationElement.setAttribute("height", String.valueOf(representationHeightInt));
                    }

                    if (representation.hasSar()) {
                        Manifest.AspectRatio sar = representation.getSar();
                        representationElement.setAttribute("sar", sar.getWidth()+":"+sar.getHeight());
                    }

                    // Children appear in append order: any AudioChannelConfiguration elements,
                    // then BaseURL, then SegmentBase, then SegmentTemplate. BaseURL is added for
                    // every Representation, even when the trimmed URL text is empty.
                    Element baseUrlElement = document.createElement("BaseURL");
                    representationElement.appendChild(baseUrlElement);
                    String baseUrlString = representation.getBaseUrl().toStringUtf8().trim();
                    baseUrlElement.setTextContent(baseUrlString);

                    // <SegmentBase>
                    for (Manifest.SegmentBase segmentBase : representation.getSegmentBaseList()) {
                        // The SegmentBase element is filled, including its Initialization child,
                        // before it is appended to the representation.
                        Element segmentBaseElement = document.createElement("SegmentBase");

                        // indexRange joins start and end with a hyphen, so 800 and 1199 give
                        // 800-1199.
                        String indexRangeString = segmentBase.getIndexRangeStart()+"-"+segmentBase.getIndexRangeEnd();
                        segmentBaseElement.setAttribute("indexRange", indexRangeString);

                        int timescaleInt = segmentBase.getTimescale();
                        segmentBaseElement.setAttribute("timescale", String.valueOf(timescaleInt));

                        if (segmentBase.hasPresentationTimeOffset()) {
                            long presentationTimeOffsetLong = segmentBase.getPresentationTimeOffset();
                            segmentBaseElement.setAttribute("presentationTimeOffset", String.valueOf(presentationTimeOffsetLong));
                        }

                        // <Initialization>
                        Element initializationElement = document.createElement("Initialization");
                        // Initialization is always written, with its range in the same start-end
                        // form as indexRange.
                        Manifest.Initialization segmentInitialization = segmentBase.getInitialization();
                        String rangeString = segmentInitialization.getStart()+"-"+segmentInitialization.getEnd();
                        initializationElement.setAttribute("range", rangeString);
                        segmentBaseElement.appendChild(initializationElement);

                        representationElement.appendChild(segmentBaseElement);
                    }

                    // <SegmentTemplate>
                    for (Manifest.SegmentTemplate segmentTemplate : representation.getSegmentTemplateList()) {
                        Element segmentTemplateElement = document.createElement("SegmentTemplate");

                        // timescale, media and initialization are written unconditionally, and
                        // media and initialization are copied as template strings.
                        int timescaleInt = segmentTemplate.getTimescale();
                        segmentTemplateElement.setAttribute("timescale", String.valueOf(timescaleInt));

                        String mediaString = segmentTemplate.getMedia();
                        segmentTemplateElement.setAttribute("media", mediaString);

                        String initializationString = segmentTemplate.getInitialization();
                        segmentTemplateElement.setAttribute("initialization", initializationString);

                        // When a timeline is present, its duration and repeat become attributes of
                        // the SegmentTimeline element itself, and no child elements are created
                        // under it.
                        if (segmentTemplate.hasSegmentTimeline()) {
                            Manifest.SegmentTimeline segmentTimeline = segmentTemplate.getSegmentTimeline();

                            // <SegmentTimeline>
                            Element segmentTimelineElement = document.createElement("SegmentTimeline");

                            int durationInt = segmentTimeline.getDuration();
                            segmentTimelineElement.setAttribute("duration", String.valueOf(durationInt));

                            int repeatInt = segmentTimeline.getRepeat();
                            segmentTimelineElement.setAttribute("repeat", String.valueOf(repeatInt));

                            segmentTemplateElement.appendChild(segmentTimelineElement);
                        }

                        // duration, presentationTimeOffset and indexRangeExact are written
                        // whatever their values, and the boolean prints as true or false.
                        int secondDurationInt = segmentTemplate.getDuration();
                        segmentTemplateElement.setAttribute("duration", String.valueOf(secondDurationInt));

                        long presentationTimeOffsetLong = segmentTemplate.getPresentationTimeOffset();
                        segmentTemplateElement.setAttribute("presentationTimeOffset", String.valueOf(presentationTimeOffsetLong));

                        boolean indexRangeExactBool = segmentTemplate.getIndexRangeExact();
                        segmentTemplateElement.setAttribute("indexRangeExact", String.valueOf(indexRangeExactBool));

                        representationElement.appendChild(segmentTemplateElement);
                    }
                }
            }
        }

        return document;
    }
}
