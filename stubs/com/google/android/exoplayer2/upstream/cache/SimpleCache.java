// Stand-in for ExoPlayer 2's SimpleCache (com.google.android.exoplayer2.upstream.cache): one file per key in a folder, no folder lock.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SimpleCache implements Cache {
    private static final String SUFFIX = ".exo";

    private final File cacheDir;
    private final LeastRecentlyUsedCacheEvictor evictor;

    /**
     * Another SimpleCache on the same folder is accepted here, unlike ExoPlayer's SimpleCache,
     * which locks its folder and throws IllegalStateException for a second instance.
     */
    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheDir, name + SUFFIX);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public File getCachedFile(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    @Override
    public File startFile(String key) throws IOException {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("Cannot create " + cacheDir);
        }
        return File.createTempFile("part", ".tmp", cacheDir);
    }

    @Override
    public void commitFile(File file, String key) throws IOException {
        File target = fileFor(key);
        if (!file.renameTo(target)) {
            file.delete();
            throw new IOException("Cannot commit " + target);
        }
        target.setLastModified(System.currentTimeMillis());
        File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File candidate) {
                return candidate.getName().endsWith(SUFFIX);
            }
        });
        if (files != null) {
            evictor.evict(files, target);
        }
    }
}
