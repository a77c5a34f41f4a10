package vchat.common.helper;

import java.util.Calendar;

import vchat.common.R;

/**
 * The zodiac sign of a birth date and its icon.
 */
public class ConstellationHelper {
    // The first day of each sign in month order, January to December, and the sign that starts then.
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final int[] ICONS = {
            R.drawable.ic_constellation_capricorn, R.drawable.ic_constellation_aquarius,
            R.drawable.ic_constellation_pisces, R.drawable.ic_constellation_aries,
            R.drawable.ic_constellation_taurus, R.drawable.ic_constellation_gemini,
            R.drawable.ic_constellation_cancer, R.drawable.ic_constellation_leo,
            R.drawable.ic_constellation_virgo, R.drawable.ic_constellation_libra,
            R.drawable.ic_constellation_scorpio, R.drawable.ic_constellation_sagittarius,
            R.drawable.ic_constellation_capricorn};

    public static int getConstellationIcon(Calendar birth) {
        int month = birth.get(Calendar.MONTH);
        int day = birth.get(Calendar.DAY_OF_MONTH);
        return ICONS[day < START_DAYS[month] ? month : month + 1];
    }
}
