package com.weldalia.alg.Utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class functions {

    /** value rounded half up to that many decimal places */
    public static double round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
