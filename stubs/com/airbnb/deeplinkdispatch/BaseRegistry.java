// Stand-in for Airbnb DeepLinkDispatch's BaseRegistry (the library is not served here): a registry
// holds the match index of one module's @DeepLink templates. Here the index is the text that
// AnnotationMatchIndex writes (one "template<TAB>activity class" line per template), and idxMatch
// finds the entry a link matches, with the values of its {placeholders}.
package com.airbnb.deeplinkdispatch;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRegistry {
    /** One template of the index and the activity that declares it. */
    public static final class Entry {
        public final String template;
        public final String className;
        final String scheme;
        final String host;
        final List<String> segments;

        Entry(String template, String className) {
            this.template = template;
            this.className = className;
            Uri uri = Uri.parse(template);
            this.scheme = uri.getScheme() == null ? "" : uri.getScheme();
            this.host = uri.getHost() == null ? "" : uri.getHost();
            this.segments = uri.getPathSegments();
        }

        /** The values of the template's {placeholders} when [uri] matches it, else null. */
        Map<String, String> match(Uri uri) {
            if (!scheme.equalsIgnoreCase(uri.getScheme() == null ? "" : uri.getScheme())) return null;
            if (!host.equalsIgnoreCase(uri.getHost() == null ? "" : uri.getHost())) return null;
            List<String> path = uri.getPathSegments();
            if (path.size() != segments.size()) return null;
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 0; i < path.size(); i++) {
                String part = segments.get(i);
                // A placeholder must fill a whole path segment here, whereas the library also
                // matches one inside a segment, as in {id}.html.
                if (part.startsWith("{") && part.endsWith("}")) {
                    values.put(part.substring(1, part.length() - 1), path.get(i));
                } else if (!part.equals(path.get(i))) {
                    return null;
                }
            }
            return values;
        }
    }

    /** A matched entry and its placeholder values. */
    public static final class Match {
        public final Entry entry;
        public final Map<String, String> parameters;

        Match(Entry entry, Map<String, String> parameters) {
            this.entry = entry;
            this.parameters = parameters;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    /**
     * pathSegmentReplacementKeys is ignored, so a <key> segment matches only itself; the library
     * swaps in the configured values.
     */
    public BaseRegistry(byte[] matchIndex, String[] pathSegmentReplacementKeys) {
        for (String line : new String(matchIndex, StandardCharsets.UTF_8).split("\n")) {
            int tab = line.indexOf('\t');
            if (tab > 0) entries.add(new Entry(line.substring(0, tab), line.substring(tab + 1)));
        }
    }

    /** The first entry [uri] matches, or null. */
    public Match idxMatch(Uri uri) {
        for (Entry entry : entries) {
            Map<String, String> values = entry.match(uri);
            if (values != null) return new Match(entry, values);
        }
        return null;
    }
}
