// Stand-in for the app's backend: the placeholder images and the update package it serves.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Generated files: a small PNG for every image path (one solid colour chosen by the path, so
 * different images look different) and the update package for the version check's download.
 */
class Placeholders {
    private static final int IMAGE_WIDTH = 240;
    private static final int IMAGE_HEIGHT = 160;

    private static byte[] updatePackage;

    /** a solid-colour PNG; the colour follows the path */
    static byte[] image(String path) throws IOException {
        int hash = path.hashCode();
        // keep the colour mid-bright so text drawn over it stays readable
        byte r = (byte) (96 + ((hash >>> 16) & 0x7f));
        byte g = (byte) (96 + ((hash >>> 8) & 0x7f));
        byte b = (byte) (96 + (hash & 0x7f));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] row = new byte[1 + IMAGE_WIDTH * 3];
        for (int x = 0; x < IMAGE_WIDTH; x++) {
            row[1 + x * 3] = r;
            row[2 + x * 3] = g;
            row[3 + x * 3] = b;
        }
        for (int y = 0; y < IMAGE_HEIGHT; y++) {
            raw.write(row); // filter byte 0 + RGB pixels
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(Deflater.BEST_COMPRESSION))) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(IMAGE_WIDTH);
        d.writeInt(IMAGE_HEIGHT);
        d.writeByte(8); // bit depth
        d.writeByte(2); // colour type RGB
        d.writeByte(0);
        d.writeByte(0);
        d.writeByte(0);
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    /**
     * The update package (an APK is a zip archive; this one only holds a note). Answers a Range
     * request "bytes=a-b" / "bytes=a-" / "bytes=-n" with 206, as the app's resumable SiteFileFetch
     * downloads it in parts.
     */
    static Reply download(String range) throws IOException {
        byte[] file = updatePackage();
        if (range == null || !range.startsWith("bytes=")) {
            return Reply.bytes(200, "application/vnd.android.package-archive", file)
                    .header("Accept-Ranges", "bytes");
        }
        String spec = range.substring("bytes=".length()).trim();
        int dash = spec.indexOf('-');
        long start;
        long end;
        try {
            if (dash == 0) {
                start = Math.max(0, file.length - Long.parseLong(spec.substring(1)));
                end = file.length - 1;
            } else {
                start = Long.parseLong(spec.substring(0, dash));
                end = dash == spec.length() - 1 ? file.length - 1
                        : Math.min(file.length - 1, Long.parseLong(spec.substring(dash + 1)));
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            start = -1;
            end = -1;
        }
        if (start < 0 || start > end) {
            return Reply.bytes(416, "text/plain; charset=UTF-8", new byte[0])
                    .header("Content-Range", "bytes */" + file.length);
        }
        return Reply.bytes(206, "application/vnd.android.package-archive",
                Arrays.copyOfRange(file, (int) start, (int) end + 1))
                .header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
    }

    private static synchronized byte[] updatePackage() throws IOException {
        if (updatePackage == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("assets/update.txt"));
                StringBuilder note = new StringBuilder();
                for (int i = 0; i < 64; i++) {
                    note.append("母婴助手更新包 (后端替身生成的占位文件) ").append(i).append('\n');
                }
                zip.write(note.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            updatePackage = bytes.toByteArray();
        }
        return updatePackage;
    }
}
