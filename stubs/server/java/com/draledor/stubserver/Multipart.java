/*
 * multipart/form-data reader for the replacement backend server (StubServer): splits a request
 * body into its named parts.
 */
package com.draledor.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    static final class Part {
        String name, filename, contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private Multipart() {
    }

    /** Parts by name, in body order; empty when the content type has no boundary. */
    static Map<String, Part> parse(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!b.find()) return parts;
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headersStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersEnd < 0 ? start : headersEnd);
            if (headersStart < 2 || headersEnd < 0 || next < 0) break;
            Part part = new Part();
            for (String line : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = NAME.matcher(line);
                    if (n.find()) part.name = n.group(1);
                    Matcher f = FILENAME.matcher(line);
                    if (f.find()) part.filename = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            int dataEnd = next - 2; // the CRLF before the next delimiter belongs to it
            int dataStart = headersEnd + 4;
            part.data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            if (part.name != null) parts.put(part.name, part);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
