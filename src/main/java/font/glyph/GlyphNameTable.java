/*
 * Keeps a two-way mapping between glyph IDs and glyph names. Subclasses fill it through addGlyph,
 * and lookups of unknown IDs fall back to .notdef.
 */
package font.glyph;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class GlyphNameTable {
    protected Map<Integer, String> idToName = new HashMap<>(250);
    protected Map<String, Integer> nameToId = new HashMap<>(250);

    /**
     * A repeated name makes nameToId point at the latest ID while idToName keeps both IDs, so the
     * two maps can disagree.
     */
    protected void addGlyph(int gid, String name) {
        idToName.put(gid, name);
        nameToId.put(name, gid);
    }

    public Map<Integer, String> getGlyphNames() {
        return Collections.unmodifiableMap(idToName);
    }

    public String getGlyphName(int gid) {
        String name = idToName.get(gid);
        if (name != null) {
            return name;
        } else {
            return ".notdef";
        }
    }
}
