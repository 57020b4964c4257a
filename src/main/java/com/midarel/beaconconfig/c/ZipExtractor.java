/*
 * Extracts every entry of a zip archive into a target folder, creating that folder and any parent
 * directories as needed. An entry whose resolved path falls outside the folder stops extraction
 * with an IOException.
 */
package com.midarel.beaconconfig.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {
    public static void unzip( File zipFile, String workspacePath) throws IOException {
        File workFolder = new File(workspacePath);
        if (!workFolder.exists()) {
            workFolder.mkdirs();
        }
        String basePath = new File(workspacePath + File.separator).getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/fw2 from matching the base /data/fw
        // in the prefix test below.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        ZipFile zip = new ZipFile(zipFile);
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
            ZipEntry entry = entries.nextElement();
            String outPath = workspacePath + File.separator + entry.getName();
            File file = new File(outPath);
            // Canonical paths resolve ".." segments: with base /data/fw/, entry "../x" resolves to
            // /data/x and is rejected, and the archive is closed before the throw.
            if (!file.getCanonicalPath().startsWith(basePath)) {
                zip.close();
                throw new IOException("Zip entry outside of target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            InputStream in = zip.getInputStream(entry);
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            }
            // An existing file is truncated and overwritten; the data is copied through a 1 MiB
            // buffer.
            OutputStream out = new FileOutputStream(file);
            byte[] buff = new byte[1048576];
            int len;
            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
            }
            in.close();
            out.close();
        }
        zip.close();
    }
}
