// Stand-in for Aliyun EMAS APM's LibraryVersionComponent (the SDK class is not held): a component
// that adds a name/version entry to the set of library versions.
package com.aliyun.emas.apm.platforminfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public final class LibraryVersionComponent {
    private LibraryVersionComponent() {
    }

    public static Component<LibraryVersion> create(String name, String version) {
        return Component.intoSet(new LibraryVersion(name, version), LibraryVersion.class);
    }

    public static Component<LibraryVersion> fromContext(String name, VersionExtractor<Context> extractor) {
        return Component.intoSetBuilder(LibraryVersion.class)
                .add(Dependency.required(Context.class))
                .factory(c -> new LibraryVersion(name, extractor.getContextValue(c.get(Context.class))))
                .build();
    }

    public interface VersionExtractor<T> {
        String getContextValue(T context);
    }

    public static final class LibraryVersion {
        public final String name;
        public final String version;

        LibraryVersion(String name, String version) {
            this.name = name;
            this.version = version;
        }
    }
}
