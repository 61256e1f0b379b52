// Part of the stand-in for the app's backend server: one HTTP request (form, multipart or JSON body, cookies) and the failure reply.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    final String path;
    final Map<String, List<String>> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();
    /** Values of the session cookie, in the order sent; LocationService's extra pairs are ignored. */
    final List<String> keys = new ArrayList<>();
    final List<String> setCookies = new ArrayList<>();
    final String body, authorization;
    String msg = "操作成功";
    Driver d;

    Req(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath();
        if (ex.getRequestURI().getRawQuery() != null) {
            form(ex.getRequestURI().getRawQuery());
        }
        byte[] raw = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(raw, StandardCharsets.UTF_8);
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(new String(raw, StandardCharsets.ISO_8859_1), type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
            text = "";
        } else if (!type.toLowerCase().contains("json")) {
            form(text);
        }
        body = text;
        authorization = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? Collections.<String>emptyList() : cookies) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals("session_id")) {
                    keys.add(pair.substring(eq + 1).trim());
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void add(String key, String value) {
        List<String> list = params.get(key);
        if (list == null) {
            params.put(key, list = new ArrayList<>());
        }
        list.add(value);
    }

    private void form(String text) throws IOException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                add(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** The body is read as ISO-8859-1 so that each char is one byte of the original. */
    private void multipart(String all, String boundary) {
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = NAME.matcher(headers), file = FILE.matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                files.put(name.group(1), bytes);
                fileNames.put(name.group(1), file.group(1));
            } else {
                add(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    String p(String key) {
        List<String> v = params.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0).trim();
    }

    List<String> all(String key) {
        List<String> v = params.get(key);
        return v == null ? Collections.<String>emptyList() : v;
    }

    String need(String key, String prompt) {
        String v = p(key);
        if (v.isEmpty()) {
            throw new Fail(prompt);
        }
        return v;
    }

    int num(String key, int otherwise) {
        String v = p(key);
        try {
            return v.isEmpty() ? otherwise : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail("参数" + key + "有误");
        }
    }

    double dbl(String key) {
        try {
            return Double.parseDouble(p(key));
        } catch (NumberFormatException e) {
            throw new Fail("参数" + key + "有误");
        }
    }
}

final class Fail extends RuntimeException {
    final int code;
    final Object data;

    Fail(String msg) {
        this(1, msg, null);
    }

    Fail(int code, String msg, Object data) {
        super(msg, null, false, false);
        this.code = code;
        this.data = data;
    }
}
