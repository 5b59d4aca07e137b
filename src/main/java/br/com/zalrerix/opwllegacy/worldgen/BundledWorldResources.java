package br.com.zalrerix.opwllegacy.worldgen;

import java.io.InputStream;

/** Opens resources bundled with the mod; returns null when the resource is missing. */
public final class BundledWorldResources {
    private BundledWorldResources() {
    }

    public static InputStream open(final String resource) {
        // Resolved through the class loader, so the path takes no leading slash. The caller must
        // close the stream.
        return BundledWorldResources.class.getClassLoader().getResourceAsStream(resource);
    }
}
