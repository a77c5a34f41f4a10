/*
 * Looks up the phone's international dial code and draws random numbers. A static table maps
 * two-letter country codes to dial codes. getCountryCode tries the SIM's country first and then
 * the locale's. The random methods share one Random.
 */
package vchat.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class StringUtil {
    private static final Map<String, String> DIAL_CODES = new HashMap<>();
    private static final Random RANDOM = new Random();

    static {
        // Flat pairs: a country code, then its dial code.
        String[] codes = {"IN", "91", "CN", "86", "US", "1", "CA", "1", "TH", "66", "ID", "62", "PH", "63",
                "VN", "84", "MY", "60", "SG", "65", "PK", "92", "BD", "880", "SA", "966", "AE", "971",
                "EG", "20", "TR", "90", "BR", "55", "MX", "52", "GB", "44", "RU", "7"};
        // The loop steps by 2, one pair at a time, so the array must keep an even length.
        for (int i = 0; i < codes.length; i += 2) {
            DIAL_CODES.put(codes[i], codes[i + 1]);
        }
    }

    /** The dial code without "+" of the SIM's country, else of the locale's; "" when unknown. */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as no SIM country, as an empty ISO does.
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            // The locale's country may be empty too; that finds no entry and gives "".
            iso = Locale.getDefault().getCountry();
        }
        // The SIM reports lower case, so "in" becomes "IN" and maps to "91"; a country not in the
        // table gives "".
        String code = DIAL_CODES.get(iso.toUpperCase(Locale.US));
        return code == null ? "" : code;
    }

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        // For min 3 and max 5, nextInt(3) gives 0 to 2, so the result is 3 to 5. If max is below
        // min the bound is not positive, and nextInt throws IllegalArgumentException.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** A random number from 0 to n - 1. */
    public static int randomInt(int n) {
        // n must be above 0, or nextInt throws IllegalArgumentException.
        return RANDOM.nextInt(n);
    }
}
