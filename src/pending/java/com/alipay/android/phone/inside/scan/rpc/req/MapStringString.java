/*
 * Wire message that holds a string-to-string map as a repeated list of key/value entries at tag 1.
 * put appends entries one at a time, fillTagValue replaces the list with a copy, and toJSONObject
 * turns the entries into a JSON object in list order.
 */
package com.alipay.android.phone.inside.scan.rpc.req;

import static com.squareup.wire.Message.Label.REPEATED;

import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class MapStringString extends Message {

    public static final List<EntryStringString> DEFAULT_ENTRIES = Collections.emptyList();
    public static final int TAG_ENTRIES = 1;

    @ProtoField(tag = TAG_ENTRIES, label = REPEATED)
    public List<EntryStringString> entries;

    public MapStringString() {
    }

    public MapStringString(MapStringString mapStringString) {
        super(mapStringString);
        if (mapStringString == null) {
            return;
        }
        entries = copyOf(mapStringString.entries);
    }

    public MapStringString fillTagValue(int i, Object object) {
        switch (i) {
            case TAG_ENTRIES:
                entries = immutableCopyOf((List) object);
                break;
        }
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MapStringString)) {
            return false;
        }
        return equals(this.entries, ((MapStringString) obj).entries);
    }

    @Override
    public int hashCode() {
        int i = hashCode;
        if (i != 0) {
            return i;
        }
        // A null list hashes to 1 rather than 0, so even an empty message gets a nonzero hash that
        // stays cached.
        int hashCode = this.entries != null ? this.entries.hashCode() : 1;
        this.hashCode = hashCode;
        return hashCode;
    }

    /**
     * Appends without checking for an existing key, so the same key can appear twice. The list is
     * created on first use.
     */
    public void put(String key, String value) {
        if (entries == null) {
            entries = new ArrayList<EntryStringString>();
        }
        EntryStringString ent = new EntryStringString(key, value);
        entries.add(ent);
    }

    /**
     * Later entries overwrite earlier ones with the same key, so the last value wins. If a put
     * throws, for example on a null key, the error is logged and the object built so far is
     * returned without the remaining entries.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (entries != null) {
                for (int i = 0; i < entries.size(); i++) {
                    EntryStringString entry = entries.get(i);
                    jsonObject.put(entry.key, entry.value);
                }
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("inside", e);
        }
        return jsonObject;
    }
}
