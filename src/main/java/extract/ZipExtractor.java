/*
 * Unpacks one zip stream into destDir. Build it with the stream, the target folder and a name used
 * only in log lines, then call extract once, because the stream is read to its end and closed. A
 * null stream is logged and skipped. Any I/O error, including an entry that escapes the folder, is
 * logged and rethrown as a RuntimeException, and files already written stay in place.
 */
package extract;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a bundled asset into a folder. Entries keep their paths, so "country_guide/country_guide.db"
 * extracted into dataDir + "/" lands at dataDir/country_guide/country_guide.db. An entry whose path
 * leaves the folder (e.g. "../x") stops the extraction.
 */
public class ZipExtractor {
    private final InputStream source;
    private final String destDir;
    private final String name;

    public ZipExtractor(InputStream source, String destDir, String name) {
        this.source = source;
        this.destDir = destDir;
        this.name = name;
    }

    public void extract() {
        if (source == null) {
            System.out.println("ZipExtractor : no stream for " + name);
            return;
        }
        File base = new File(destDir);
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(source))) {
            // The trailing separator keeps a sibling folder such as dataDir2 from passing the
            // prefix test meant for dataDir.
            String basePath = base.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(base, entry.getName().replace("\\", "/"));
                if (!target.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created here because an archive need not list its folders as
                // separate directory entries.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes.
                    while ((count = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
                System.out.println("ZipExtractor : " + name + " : " + target);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("ZipExtractor : extraction failed for " + name, e);
        }
    }
}
