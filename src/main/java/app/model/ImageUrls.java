package app.model;

import java.util.ArrayList;

/**
 * A user's photo URLs as one text: several URLs (one per merged account) are joined with "#@@#",
 * the separator the review migration also uses.
 */
public class ImageUrls {

    public static final String SEPARATOR = "#@@#";

    private ImageUrls() {
    }

    /** Joins the URLs of the list; skipBlank leaves out null and blank entries. */
    public static String join(ArrayList urls, boolean skipBlank) {
        StringBuilder joined = new StringBuilder();
        if (urls != null) {
            for (Object url : urls) {
                if (skipBlank && (url == null || String.valueOf(url).trim().isEmpty())) {
                    continue;
                }
                if (joined.length() > 0) {
                    joined.append(SEPARATOR);
                }
                joined.append(url);
            }
        }
        return joined.toString();
    }
}
