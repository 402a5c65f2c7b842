/*
 * Stand-in API server for tests: files the server makes or serves (small PNG images, the update package,
 * a PDF, video bytes) and a reader of multipart/form-data request bodies.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds in memory the payloads the test server hands out, and splits the multipart bodies it
 * receives. Image bytes are raw RGB rows, each led by a zero filter byte, then deflated and framed
 * by chunk with a length, an ASCII type and a CRC32 over type and data. The PDF records where each
 * object starts, so its xref table can give those offsets. Multipart parsing finds the boundary
 * through param and cuts the body between delimiter matches found by indexOf. It drops a CRLF on
 * either side of a delimiter and reads headers up to the first blank line. A part without that
 * blank line keeps all its bytes as body.
 */
final class Assets {

    private Assets() {
    }

    /** A 48x48 RGB PNG whose colour comes from the name, with a lighter diagonal band. */
    static byte[] png(String name) {
        int w = 48, h = 48;
        int hash = name.hashCode();
        int r = 64 + ((hash >> 16) & 0x7f), g = 64 + ((hash >> 8) & 0x7f), b = 64 + (hash & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                boolean band = Math.abs(x - y) < 6;
                raw.write(band ? Math.min(255, r + 80) : r);
                raw.write(band ? Math.min(255, g + 80) : g);
                raw.write(band ? Math.min(255, b + 80) : b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.writeByte(8); // bit depth
            d.writeByte(2); // colour type RGB
            d.writeByte(0);
            d.writeByte(0);
            d.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /**
     * The package that the build made under this name (the app as the new version, signed with the app's key:
     * build/android-res.sh), or else a zip (the container format of an APK) holding a text entry that names the file.
     */
    static byte[] apk(String name) {
        try (java.io.InputStream built = Assets.class.getResourceAsStream("/stubs/server/apk/" + name)) {
            if (built != null) return built.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("META-INF/stub.txt"));
            zip.write(("stand-in update package " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF that shows the file name. */
    static byte[] pdf(String name) {
        String text = name.replaceAll("[()\\\\]", "_");
        String stream = "BT /F1 18 Tf 40 760 Td (" + text + ") Tj ET";
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>");
        objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Bytes standing in for a video: an MP4 "ftyp" box followed by the name (not playable). */
    static byte[] video(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] box = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        out.write(box, 0, box.length);
        byte[] n = ("stand-in video " + name).getBytes(StandardCharsets.UTF_8);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ multipart

    /** One part of a multipart/form-data body. */
    static final class Part {
        final Map<String, String> headers = new LinkedHashMap<>();
        String name;
        String fileName;
        byte[] body;

        String contentType() {
            String ct = headers.get("content-type");
            return ct == null ? null : ct.trim();
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Splits a multipart body; returns an empty list when the content type has no boundary. */
    static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String boundary = param(contentType, "boundary");
        if (boundary == null) return parts;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            // skip the CRLF after the delimiter
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            Part part = new Part();
            int bodyStart;
            if (headerEnd < 0 || headerEnd > end) {
                bodyStart = start;
            } else {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                for (String line : headers.split("\r\n")) {
                    int c = line.indexOf(':');
                    if (c > 0) part.headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
                }
                bodyStart = headerEnd + 4;
            }
            String disposition = part.headers.get("content-disposition");
            if (disposition != null) {
                part.name = param(disposition, "name");
                part.fileName = param(disposition, "filename");
            }
            part.body = new byte[Math.max(0, end - bodyStart)];
            System.arraycopy(body, bodyStart, part.body, 0, part.body.length);
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    /** A parameter of a header value such as {@code form-data; name="file"; filename="a.png"}. */
    static String param(String header, String name) {
        if (header == null) return null;
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
