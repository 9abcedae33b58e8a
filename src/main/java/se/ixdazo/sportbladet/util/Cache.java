/*
 * Keeps downloaded JSON on disk in a "json_cache" folder, one file per URL named by the hex MD5 of
 * the URL's UTF-8 bytes. A read returns text only while the file's last write is at most five
 * minutes old, so refreshed tables and schedules replace old ones. Writing empty JSON deletes the
 * URL's file, and read or write failures are logged rather than thrown.
 */
package se.ixdazo.sportbladet.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;

import se.ixdazo.android.util.IoUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;

/**
 * Downloaded JSON kept per URL in one folder. Entries expire, so tables and schedules refresh.
 */
public class Cache {
    private static final Logger log = Logger.getLogger(Cache.class);
    private static final String CACHE_DIRECTORY = "json_cache";
    /**
     * 5 * 60 * 1000 = 300000 ms; package-private, so code in this package can compare against the
     * same limit.
     */
    static final long EXPIRY_MILLIS = 5 * 60 * 1000;

    private final File directory;

    private Cache(File directory) {
        this.directory = directory;
    }

    /**
     * mkdirs reports false when the folder already exists, so its result is not checked.
     */
    public static Cache getCacheForDir(File dir) {
        File directory = new File(dir, CACHE_DIRECTORY);
        directory.mkdirs();
        return new Cache(directory);
    }

    /**
     * Null when the URL has no entry or its entry has expired.
     */
    public String getJsonFromCache(String url) {
        File file = getFile(url);
        // A file written 240000 ms ago is still read; at 300001 ms it counts as expired and null
        // is returned, though the file stays on disk.
        if (!file.exists() || System.currentTimeMillis() - file.lastModified() > EXPIRY_MILLIS) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return StringUtils.inputStreamToString(in);
        } catch (IOException e) {
            log.warn(e, "Failed to read cached json for url = %s", url);
            return null;
        } finally {
            IoUtils.closeAndIgnoreException(in);
        }
    }

    /**
     * An empty or null json keeps nothing and drops what the URL had.
     */
    public void addJsonToCache(String url, String json) {
        File file = getFile(url);
        if (StringUtils.isEmpty(json)) {
            file.delete();
            return;
        }
        Writer writer = null;
        try {
            // Written as UTF-8, the encoding also used for the URL when naming the file.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(json);
        } catch (IOException e) {
            log.warn(e, "Failed to cache json for url = %s", url);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    log.warn(e, "Failed to close cached json for url = %s", url);
                }
            }
        }
    }

    private File getFile(String url) {
        try {
            // BigInteger with sign 1 treats the 16-byte digest as positive, and toString(16) drops
            // leading zeros, so a digest starting 0x0a gives a name starting "a".
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(directory, new BigInteger(1, digest).toString(16));
        } catch (Exception e) {
            // Java platforms provide both MD5 and UTF-8, so this is only reached if that does not
            // hold.
            throw new IllegalStateException("MD5 and UTF-8 are always present", e);
        }
    }
}
