/*
 * Holds a fixed set of file extensions in a shared singleton and answers whether a given extension
 * is in the set.
 */
package com.jaltano.wallpaper.view.webview;

import org.json.JSONObject;

public class WebFileType {

    private static final WebFileType instance = new WebFileType();
    private String[] fileType = {
            "exe", "pdf", "swf", "apk", "gz", "tgz", "tbz", "zip", "rar", "tar", "7z", "mp3", "ogg", "mp4a", "wav",
            "wma", "mp4", "avi", "flv", "mkv"
    };

    public JSONObject fileTypes = new JSONObject();

    public static WebFileType getInstance() {
        return instance;
    }

    /**
     * Must run before isWebFileType can return true; calling it again re-puts the same keys and
     * changes nothing.
     */
    public void init() {
        try {
            for (int i = 0; i < fileType.length; i++) {
                fileTypes.put(fileType[i], fileType[i]);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An exact, case-sensitive key lookup, so "pdf" matches but "PDF" or ".pdf" do not.
     */
    public boolean isWebFileType(String fileType) {
        if (fileTypes != null) {
            return fileTypes.has(fileType);
        }
        return false;
    }

}
