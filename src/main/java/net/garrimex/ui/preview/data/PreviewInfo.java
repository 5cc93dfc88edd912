/*
 * Immutable preview target whose kind is fixed once, in the constructor, from the lower-cased
 * address's suffix.
 */
package net.garrimex.ui.preview.data;

import java.io.Serializable;

/**
 * What the preview screen shows: an image, a video or a file, from its address.
 */
public class PreviewInfo implements Serializable {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_FILE = 3;

    private final String url;
    private final String fileName;
    private final int type;

    private PreviewInfo(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
        String lower = url.toLowerCase();
        // The suffix must end the string, so a query after it ("photo.jpg?x=1") falls through to
        // TYPE_FILE; .+ also needs a character before the dot.
        if (lower.matches(".+\\.(png|jpg|jpeg|gif|bmp|webp)$")) {
            type = TYPE_IMAGE;
        } else if (lower.matches(".+\\.(mp4|3gp|mkv|webm)$")) {
            type = TYPE_VIDEO;
        } else {
            type = TYPE_FILE;
        }
    }

    public static PreviewInfo get(String url) {
        // The name is the text after the last slash: "a/b/report.pdf" gives "report.pdf". With no
        // slash, lastIndexOf is -1 and the whole url is used.
        return new PreviewInfo(url, url.substring(url.lastIndexOf('/') + 1));
    }

    public static PreviewInfo get(String url, String fileName) {
        return new PreviewInfo(url, fileName);
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public int getType() {
        return type;
    }
}
