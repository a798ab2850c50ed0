package app.download;

import java.nio.charset.Charset;

/** Tells whether zip entry names can be read in the CP866 charset used by the pack archives. */
public class ZipCompat {
    public static boolean check() {
        boolean supported = Charset.isSupported("CP866");
        if (!supported) {
            System.out.println("ZipCompat : CP866 not supported, entry names fall back to UTF-8");
        }
        return supported;
    }
}
