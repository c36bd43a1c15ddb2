// Stand-in for the app's backend: the multipart/form-data reader of the backend replacement.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Splits a multipart/form-data body (as the app's HttpReqHelper.doPost(url, files, headers, params)
 * writes it) into text fields and file parts.
 */
class Multipart {

    static void parse(byte[] body, String boundary, Map<String, String> fields,
                      Map<String, ApiRequest.UploadedFile> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos == -1) {
            throw new ApiException("multipart 请求格式错误");
        }
        while (true) {
            int partStart = pos + delimiter.length;
            // "--" after the delimiter closes the body
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                return;
            }
            partStart = skipLineEnd(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next == -1) {
                throw new ApiException("multipart 请求不完整");
            }
            // the part's content ends before the CRLF that precedes the next delimiter
            int partEnd = next;
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
                partEnd -= 2;
            }
            readPart(body, partStart, partEnd, fields, files);
            pos = next;
        }
    }

    private static void readPart(byte[] body, int start, int end, Map<String, String> fields,
                                 Map<String, ApiRequest.UploadedFile> files) {
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int split = indexOf(body, headerEnd, start);
        if (split == -1 || split > end) {
            throw new ApiException("multipart 段缺少头部");
        }
        String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
        byte[] content = Arrays.copyOfRange(body, split + headerEnd.length, end);
        String name = null;
        String fileName = null;
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            }
        }
        if (name == null) {
            throw new ApiException("multipart 段缺少 name");
        }
        if (fileName != null) {
            files.put(name, new ApiRequest.UploadedFile(fileName, content));
        } else {
            fields.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    /** the value of name="..." in a Content-Disposition line, or null */
    private static String attribute(String line, String attr) {
        for (String part : line.split(";")) {
            part = part.trim();
            if (part.startsWith(attr + "=")) {
                String value = part.substring(attr.length() + 1);
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] body, int pos) {
        if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
            return pos + 2;
        }
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
