package vchat.common.util;

/**
 * Text checks shared by the edit fields.
 */
public class CommonStringUtils {

    /**
     * Drops emoji (characters beyond the basic plane, symbols, joiners and variation selectors) and cuts the
     * rest to maxLength characters when maxLength is above 0.
     */
    public static String filterText(String src, int maxLength) {
        if (src == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            int cp = src.codePointAt(i);
            i += Character.charCount(cp);
            if (!isEmoji(cp)) {
                out.appendCodePoint(cp);
            }
        }
        if (maxLength > 0 && out.length() > maxLength) {
            out.setLength(maxLength);
        }
        return out.toString();
    }

    private static boolean isEmoji(int cp) {
        return Character.isSupplementaryCodePoint(cp)
                || Character.getType(cp) == Character.OTHER_SYMBOL
                || cp == 0x200D
                || (cp >= 0xFE00 && cp <= 0xFE0F);
    }
}
