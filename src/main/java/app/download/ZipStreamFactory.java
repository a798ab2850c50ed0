package app.download;

import java.io.BufferedInputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipInputStream;

/** Opens a pack archive with the charset its entry names are written in (UTF-8 when unsupported). */
public class ZipStreamFactory {
    public static ZipInputStream open(BufferedInputStream in, Charset charset) {
        return charset != null ? new ZipInputStream(in, charset) : new ZipInputStream(in);
    }
}
