/*
 * Holds a download's settings as an ordered list of key/value string pairs, built from a JSON
 * string whose "dss.*" fields are copied one by one and whose nested position object is re-keyed.
 * fromDownload pulls that JSON from the "dlspec" field of a media3 Download's request data and
 * hands it to parse. parse fills a SpecBuilder with ten fixed entries, then appends a rebuilt
 * "dss.pos" entry. Values are read back with getValue, and the whole list crosses component
 * boundaries as a Parcelable, written and read in the same count-then-pairs order.
 */
package com.ralronia.aegis.core.offline;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.media3.exoplayer.offline.Download;

import com.google.common.base.Charsets;
import com.ralronia.aegis.core.util.PlaybackUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadSpec implements Parcelable {
    public static final Creator<DownloadSpec> CREATOR;
    /**
     * Ordered SpecEntry items; a successful parse yields eleven with "dss.pos" last, while the
     * Parcel constructor keeps whatever count was written.
     */
    public final List entries;

    public DownloadSpec(ArrayList list) {
        super();
        this.entries = ((List)list);
    }

    /**
     * Returns null instead of throwing when the request data, its "dlspec" field or the spec
     * itself cannot be read. Failures at the first two steps are swallowed and only leave the spec
     * string null. An exception from parse is sent to the offline store with that string, marked
     * as handled.
     */
    public static final DownloadSpec fromDownload(Download download, Context context) {
        JSONObject opts = null;
        Exception e;
        String downloadSpecStr = null;

        // parse the download's request data for download options.
        try {
            // request.data is read as UTF-8 JSON bytes; null data surfaces as a
            // NullPointerException and is swallowed here.
            opts = new JSONObject(new String((byte[])download.request.data, Charsets.UTF_8));
        } catch (JSONException | NullPointerException e2) {
            e = e2;
            Log.getStackTraceString(e);
        }

        if (opts != null) {
            try {
                // getString throws when "dlspec" is absent, leaving downloadSpecStr null for the
                // next step.
                downloadSpecStr = opts.getString("dlspec");
            } catch (JSONException | NullPointerException e3) {
                e = e3;
                Log.getStackTraceString(e);
            }
        }

        // parse download options for DownloadSpec
        try {
            String str = downloadSpecStr;
            return DownloadSpec.parse(str);
        } catch (JSONException | NullPointerException e4) {
            e = e4;
            Log.getStackTraceString(e);
            // reportErrorAsync returns at once, so this method still returns null without waiting
            // for the report to be written.
            OfflineStore.getInstance(context).reportErrorAsync(e, downloadSpecStr, true);
        }
        return null;
    }

    /**
     * Every "dss.*" key except "dss.fbservers" is required: a missing one makes getString throw
     * JSONException and nothing is built. "dss.pos" must itself be a JSON object encoded as a
     * string.
     */
    public static final DownloadSpec parse(String jsonStr) throws JSONException {
        final JSONObject jsonObject = new JSONObject(jsonStr);
        final String mid = jsonObject.getString("dss.mid");
        final String loc = jsonObject.getString("dss.loc");
        final String type = jsonObject.getString("dss.type");
        final String meta = jsonObject.getString("dss.meta");
        final String manf = jsonObject.getString("dss.manf");
        final String lic = jsonObject.getString("dss.lic");
        // optString with a null fallback lets this entry carry a null value; getValue then returns
        // null for it, just as for an absent key.
        final String optional_fb_servers = jsonObject.optString("dss.fbservers", null);
        final String licTokenParams = jsonObject.getString("dss.lictokenparams");
        final String dlopts = jsonObject.getString("dss.dlopts");
        final String language = jsonObject.getString("dss.language");
        final SpecBuilder specBuilder = new SpecBuilder(mid, loc, type, meta, manf, lic, optional_fb_servers, licTokenParams, dlopts, language);
        final String pos = jsonObject.getString("dss.pos");

        final JSONObject posJsonObject = new JSONObject(pos);
        Iterator iterator = posJsonObject.keys();
        while(iterator.hasNext()) {
            final String posKey = (String) iterator.next();
            final String posVal = posJsonObject.getString(posKey);
            // The part after the first underscore becomes the index, so "pos_7" gives 7 and
            // "a_3_x" gives 3, and putPosition stores the value again under "h_7" or "h_3". A key
            // with no underscore or a non-numeric part throws a runtime exception that propagates
            // out of parse.
            final int key = Integer.parseInt((posKey.split("_"))[1]);
            specBuilder.putPosition(key, posVal);
        }

        // The rebuilt object omits entries whose index was negative or whose value was empty, so
        // the stored "dss.pos" can differ from the input string.
        String positions = specBuilder.json.toString();
        DownloadSpec.SpecEntry entry = new DownloadSpec.SpecEntry("dss.pos", positions);
        ArrayList items = specBuilder.entries;
        items.add(entry);
        return new DownloadSpec(items);
    }

    /**
     * Linear scan that returns the first entry whose key matches, or null when none does; equals
     * is called on each entry's key, so entry keys must be non-null.
     */
    public final String getValue(String key) {
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            DownloadSpec.SpecEntry entry = (DownloadSpec.SpecEntry)iterator.next();
            if (entry.key.equals(key)) {
                return entry.value;
            }
        }

        return null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes the count first so the Parcel constructor knows how many pairs follow; the
        // key-then-value order must match the reads there.
        int size = this.entries.size();
        dest.writeInt(size);
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            SpecEntry entry = (SpecEntry) iterator.next();
            dest.writeString(entry.key);
            dest.writeString(entry.value);
        }

    }

    public DownloadSpec(Parcel parcel) {
        super();
        int entriesLength = parcel.readInt();
        this.entries = (List)(new ArrayList());

        for(int i = 0; i < entriesLength; ++i) {
            String key = parcel.readString();
            String value = parcel.readString();
            SpecEntry entry = new DownloadSpec.SpecEntry(key, value);
            this.entries.add(entry);
        }

    }

    static {
        // Creator the Android framework uses to rebuild instances from a Parcel through the Parcel
        // constructor.
        Parcelable.Creator creator = new Parcelable.Creator() {
            @Override
            public final DownloadSpec createFromParcel(Parcel in) {
                return new DownloadSpec(in);
            }

            @Override
            public final DownloadSpec[] newArray(int size) {
                return new DownloadSpec[size];
            }
        };
        CREATOR = (Parcelable.Creator<DownloadSpec>)creator;
    }

    public static final class SpecEntry {
        public final String key;
        public final String value;

        public SpecEntry(String key, String value) {
            super();
            this.key = key;
            this.value = value;
        }
    }

    public static class SpecBuilder {
        public final JSONObject json;
        public final ArrayList entries;

        public final void putPosition(int index, String position) throws JSONException {
            // Negative indices and null or empty values are skipped; a repeated index overwrites
            // the earlier value because JSONObject.put replaces by key.
            if (index >= 0 && !PlaybackUtils.isNullOrEmpty(position)) {
                String key = "h_" + index;
                this.json.put(key, position);
            }

        }

        /**
         * Entries are added in a fixed order, which is the order getValue scans and writeToParcel
         * writes.
         */
        public SpecBuilder(String mid, String loc, String type, String meta, String manf, String
                lic, String optional_fb_servers, String licTokenParams, String dlopts, String
                                   language) {
            super();
            this.json = new JSONObject();
            this.entries = new ArrayList();
            SpecEntry entry = new SpecEntry("dss.mid", mid);
            this.entries.add(entry);
            entry = new SpecEntry("dss.loc", loc);
            this.entries.add(entry);
            entry = new SpecEntry("dss.type", type);
            this.entries.add(entry);
            entry = new SpecEntry("dss.meta", meta);
            this.entries.add(entry);
            entry = new SpecEntry("dss.manf", manf);
            this.entries.add(entry);
            entry = new SpecEntry("dss.lic", lic);
            this.entries.add(entry);
            entry = new SpecEntry("dss.fbservers", optional_fb_servers);
            this.entries.add(entry);
            entry = new SpecEntry("dss.lictokenparams", licTokenParams);
            this.entries.add(entry);
            entry = new SpecEntry("dss.dlopts", dlopts);
            this.entries.add(entry);
            entry = new SpecEntry("dss.language", language);
            this.entries.add(entry);
        }
    }
}
