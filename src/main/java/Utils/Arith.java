package Utils;

import java.math.BigDecimal;

/**
 * Decimal arithmetic for the size and percentage figures the screens show.
 */
public class Arith {
    /** value / divisor, rounded half-up to scale places. */
    public static double div(double value, double divisor, int scale) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** value rounded half-up to scale places, as text. */
    public static String saveTwoPoint(int scale, double value) {
        return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
