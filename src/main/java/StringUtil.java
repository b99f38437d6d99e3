import java.util.Vector;

public class StringUtil {
    /**
     * Replaces %0s, %1s and so on in array order, with a null argument becoming empty. Any bare %s
     * left afterwards becomes a literal "s".
     */
    public static String formatTemplate(String string, String[] stringArray) {
        int n;
        String string2 = string;
        for (n = 0; n < stringArray.length; ++n) {
            string2 = StringUtil.replaceAll(string2, new StringBuffer().append("%").append(n).append("s").toString(), stringArray[n]);
        }
        string2 = StringUtil.replaceAll(string2, "%s", "s");
        return string2;
    }

    /**
     * Each pass searches from the start again, so the pattern must not be empty and the
     * replacement must not contain it, or the loop never ends.
     */
    public static String replaceAll(String string, String string2, String string3) {
        if (string3 == null) {
            string3 = "";
        }
        int n = string.indexOf(string2);
        while (n != -1) {
            int n2 = n;
            int n3 = n + string2.length();
            string = new StringBuffer().append(string.substring(0, n2)).append(string3).append(string.substring(n3)).toString();
            n = string.indexOf(string2);
        }
        return string;
    }

    public static String[] toStringArray(Vector vector) {
        String[] stringArray = new String[vector.size()];
        vector.copyInto(stringArray);
        return stringArray;
    }

    public static boolean isTrue(String string) {
        // Matches "true" in any letter case, or exactly "1"; null gives false.
        return string != null && ("true".equals(string.toLowerCase()) || "1".equals(string));
    }

    /**
     * Keeps empty fields: "a,,b" gives ["a","","b"], "a," gives ["a",""], and "" gives [""].
     */
    public static String[] splitOnChar(String string, int n) {
        Vector<String> vector = new Vector<String>();
        int n2 = 0;
        int n3 = string.indexOf(n, n2);
        while (n3 != -1) {
            vector.addElement(string.substring(n2, n3));
            n2 = n3 + 1;
            n3 = string.indexOf(n, n2);
        }
        vector.addElement(string.substring(n2));
        return StringUtil.toStringArray(vector);
    }
}
