/*
 * Keeps the live list of site sections, starting from an embedded JSON list, together with the
 * helpers around it. parseSections turns JSON into immutable SectionInfo lists and drops any entry
 * whose id, title or path fails validation. isValidPath is the shared path filter. fetchBytes
 * downloads a size-bounded body only from the site's own scheme and host. sectionIntent builds the
 * intent that opens a section path in MainActivity.
 */
package app.selrelin;

import android.content.Context;
import android.content.Intent;

import games.kuznetsova.selrelin.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Разделы сайта: вшитый список, проверка путей, загрузка с сайта
 * и намерение открыть раздел в приложении.
 */
public abstract class SiteSections {

    /**
     * Because the field is volatile, a list assigned by one thread is seen by readers on other
     * threads; the embedded text parses to two sections.
     */
    public static volatile List<SectionInfo> sections = parseSections("{\"sections\":[{\"id\":\"otkrytka\",\"title\":\"Открытки\",\"path\":\"/otkrytka/\",\"paths\":[\"/otkrytka\",\"/o/\"],\"icon\":\"/otkrytka/icon-maskable-512.png\"},{\"id\":\"skolko\",\"title\":\"Сколько осталось\",\"path\":\"/skolko/\",\"paths\":[\"/skolko\"],\"icon\":\"/skolko/icon-maskable-512.png\"}]}");

    public static byte[] fetchBytes(int max, String url) throws IOException {
        java.net.URL u = new java.net.URL(url);
        android.net.Uri base = android.net.Uri.parse("https://site.example/");
        if (!u.getProtocol().equalsIgnoreCase(base.getScheme())
                || !u.getHost().equalsIgnoreCase(base.getHost()))
            throw new SecurityException("не свой адрес: " + url);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) u.openConnection();
        c.setConnectTimeout(8000);
        c.setReadTimeout(8000);
        // Redirects are not followed, so a 3xx reply fails the 200 check below instead of leaving
        // the checked host.
        c.setInstanceFollowRedirects(false);
        try {
            if (c.getResponseCode() != 200)
                throw new IllegalStateException("HTTP " + c.getResponseCode());
            try (java.io.InputStream in = c.getInputStream();
                 java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    // The check runs after each chunk, so a returned array is never larger than
                    // max, and an oversized body fails as soon as a read pushes the total past it.
                    if (out.size() > max) throw new IllegalStateException("слишком большой ответ");
                }
                return out.toByteArray();
            }
        } finally {
            c.disconnect();
        }
    }

    /**
     * Accepts 2 to 80 characters: one leading slash, then a lowercase letter or digit, then only
     * lowercase letters, digits and / _ . -. For example, /otkrytka/ passes, /Pay fails the
     * pattern, /a/../b fails the dot-dot check, and /pay/x is refused by its prefix.
     */
    public static boolean isValidPath(String p) {
        if (p == null || p.length() < 2 || p.length() > 80) return false;
        if (!p.startsWith("/") || p.startsWith("//")) return false;
        if (!p.matches("/[a-z0-9][a-z0-9/_.-]*")) return false;
        String low = p.toLowerCase(java.util.Locale.ROOT);
        if (low.contains("..")) return false;
        if (low.startsWith("/pay") || low.startsWith("/api/") || low.startsWith("/g/")) return false;
        return true;
    }

    public static android.content.Intent sectionIntent(Context ctx, String path) {
        android.net.Uri u = android.net.Uri.parse(
            "https://site.example/".replaceAll("/+$", "") + path);
        return new android.content.Intent(ctx, MainActivity.class)
                .setAction(android.content.Intent.ACTION_VIEW)
                .setData(u)
                .putExtra("section", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
    }

    /** null, если JSON не разобран или в нём нет массива sections. */
    public static List parseSections(String s) {
        try {
            JSONArray a = new JSONObject(s).optJSONArray("sections");
            if (a == null) return null;
            ArrayList out = new ArrayList();
            // At most 20 sections are kept; any further entries are ignored.
            for (int i = 0; i < a.length() && out.size() < 20; i++) {
                JSONObject o = a.optJSONObject(i);
                if (o == null) continue;
                String id = o.optString("id", "");
                String title = o.optString("title", "");
                String path = o.optString("path", "");
                String icon = o.optString("icon", "");
                // только валидные записи
                if (!id.matches("[a-z][a-z0-9-]{0,30}")
                        || title.isEmpty() || title.length() > 40
                        || !isValidPath(path)) continue;
                if (!icon.isEmpty() && !isValidPath(icon)) icon = ""; // плохая иконка — без неё
                ArrayList<String> px = new ArrayList<>();
                JSONArray pa = o.optJSONArray("paths");
                // Only the first 8 array slots are examined, valid or not, so fewer than 8 paths
                // may be kept.
                if (pa != null) for (int j = 0; j < pa.length() && j < 8; j++)
                    if (isValidPath(pa.optString(j, ""))) px.add(pa.optString(j));
                // When no alias is valid, the main path becomes the only match path.
                if (px.isEmpty()) px.add(path);
                out.add(new SectionInfo(id, title, path, icon, Collections.unmodifiableList(px)));
            }
            return Collections.unmodifiableList(out);
        } catch (Exception e) {
            return null;
        }
    }
}
