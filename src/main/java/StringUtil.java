/*
 * Small string helpers: positional template filling built on a repeated search-and-replace, a
 * case-insensitive boolean parse and a single-character split. splitOnChar collects pieces in a
 * Vector and converts them with toStringArray.
 */
import java.util.Vector;

public class StringUtil {
    public static String formatTemplate(String template, String[] args) {
        int n;
        String text = template;
        for (n = 0; n < args.length; ++n) {
            text = StringUtil.replaceAll(text, new StringBuffer().append("%").append(n).append("s").toString(), args[n]);
        }
        // Runs after the numbered markers, so any plain %s left over becomes a literal s.
        text = StringUtil.replaceAll(text, "%s", "s");
        return text;
    }

    public static String replaceAll(String text, String pattern, String replacement) {
        if (replacement == null) {
            replacement = "";
        }
        // Each search restarts at the beginning of the rebuilt string, so every occurrence is
        // replaced.
        int n = text.indexOf(pattern);
        while (n != -1) {
            text = new StringBuffer().append(text.substring(0, n)).append(replacement).append(text.substring(n + pattern.length())).toString();
            n = text.indexOf(pattern);
        }
        return text;
    }

    public static String[] toStringArray(Vector vector) {
        String[] stringArray = new String[vector.size()];
        vector.copyInto(stringArray);
        return stringArray;
    }

    public static boolean isTrue(String string) {
        return string != null && ("true".equals(string.toLowerCase()) || "1".equals(string));
    }

    /**
     * Empty pieces are kept: "a,,b" yields a, empty, b; a trailing separator adds a final empty
     * string; and an empty input yields one empty string.
     */
    public static String[] splitOnChar(String string, int separator) {
        Vector<String> vector = new Vector<String>();
        int start = 0;
        int end = string.indexOf(separator, start);
        while (end != -1) {
            vector.addElement(string.substring(start, end));
            start = end + 1;
            end = string.indexOf(separator, start);
        }
        vector.addElement(string.substring(start));
        return StringUtil.toStringArray(vector);
    }
}
