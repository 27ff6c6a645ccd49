package app.selrelin;

import java.util.List;

/** Один раздел сайта. */
public final class SectionInfo {
    public final String sectionId;
    public final String title;
    public final String path;
    public final String icon;        // иконка: абсолютный путь /x/icon-…png или пусто
    /**
     * When built by parseSections, this is never empty. The icon field is empty when absent or
     * invalid.
     */
    public final List<String> paths;
    public SectionInfo(String id, String t, String p, String i, List<String> px) {
        sectionId = id; title = t; path = p; icon = i; paths = px;
    }
}
