/*
 * Groups SectionEntries lists under a TimeWindow key, along with a title and a SectionMeta that
 * holds a time range. Builder has the same four fields as mutable public fields, with a raw
 * sections list, and nothing in this class turns a Builder into a SectionGroup.
 */
package app.model;

import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SectionGroup {
    public static final class Builder {
        public TimeWindow key;
        public ArrayList sections;
        public SectionMeta metadata;
        public String title;
    }

    public static final int UNSET;
    public final TimeWindow key;
    public final List<SectionEntries> sections;
    public final SectionMeta metadata;
    public final String title;

    /**
     * Every argument is stored as passed, without null checks or copying.
     */
    public SectionGroup(TimeWindow key, List<SectionEntries> sections, SectionMeta metadata, String title) {
        this.key = key;
        this.sections = sections;
        this.metadata = metadata;
        this.title = title;
    }

    static {
        UNSET = 0;
        Collections.unmodifiableList(new ArrayList());
    }
}
