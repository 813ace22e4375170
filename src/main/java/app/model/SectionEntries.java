/*
 * Pairs a section name with a list of LogEventDropped entries, and SectionGroup keeps a list of
 * these.
 */
package app.model;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SectionEntries {
    public static final int UNSET;
    public final List<LogEventDropped> entries;
    public final String name;

    /**
     * The list is stored as passed, not copied, so later changes made by the caller show through.
     */
    public SectionEntries(String name, List<LogEventDropped> entries) {
        this.name = name;
        this.entries = entries;
    }

    static {
        UNSET = 0;
        Collections.unmodifiableList(new ArrayList());
    }
}
