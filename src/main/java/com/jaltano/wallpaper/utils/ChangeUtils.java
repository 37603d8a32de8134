/*
 * Lenient conversion helpers: integer parsing with a default, formatting of integer amounts
 * divided by 100, 10000 or 1000, and JSON array to string list lookups. Every helper catches all
 * exceptions and returns a fallback instead of throwing.
 */
package com.jaltano.wallpaper.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据类型转换工具类
 */
public class ChangeUtils {
    public static int parseInt(String string) {
        return parseInt(string, 0);
    }

    /**
     * Returns defaultValue for null, blank or non-integer text such as "1.5"; the one-argument
     * form uses 0.
     */
    public static int parseInt(String string, int defaultValue) {
        try {
            defaultValue = Integer.parseInt(string);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return defaultValue;
    }

    public static String amountKeepDecimal(String value) {
        String actual = "0";
        try {
            int base = 100;
            // intValue drops any fraction before dividing. For example "150" gives 1.5 and "1.5",
            // "200" gives "2.0" and then "2", and "15" gives 0.15, which rounds HALF_UP to "0.2".
            // Unparsable text returns "0".
            double dValue = Double.valueOf(value).intValue();
            double dActual = dValue / base;
            BigDecimal bd = new BigDecimal(Double.toString(dActual));
            // 保留一位小数
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            actual = bd.toPlainString();
            // With one decimal place, a trailing 0 always means ".0", so two characters are cut.
            if (actual.endsWith("0")) {
                actual = actual.substring(0, actual.length() - 2);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return actual;
    }

    public static String goldKeepDecimal (String value) {
        String actual = "0";
        try {
            int base = 10000;
            // Same steps with base 10000: "12345" gives 1.2345, then "1.2"; "30000" gives "3".
            double dValue = Double.valueOf(value).intValue();
            double dActual = dValue / base;
            BigDecimal bd = new BigDecimal(Double.toString(dActual));
            // 保留一位小数
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            actual = bd.toPlainString();
            if (actual.endsWith("0")) {
                actual = actual.substring(0, actual.length() - 2);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return actual;
    }

    public static String numKeepDecimal (int value, String unit) {
        return numKeepDecimal(value + "", unit);
    }

    /**
     * Values under 1000 return the original text with no unit. "1500" with unit "k" gives 1.5,
     * then "1.50", then "1.5k"; "2000" gives "2.00", then "2k". Unparsable text gives "0" plus the
     * unit.
     */
    public static String numKeepDecimal (String value, String unit) {
        String actual = "0";
        try {
            int base = 1000;
            double dValue = Double.valueOf(value).intValue();
            if (dValue < base) {
                return value;
            }
            double dActual = dValue / base;
            BigDecimal bd = new BigDecimal(Double.toString(dActual));
            // 保留两位小数
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            actual = bd.toPlainString();
            // With two decimals, "00" means ".00", so three characters are cut; a single trailing
            // 0 removes just that digit.
            if (actual.endsWith("00")) {
                actual = actual.substring(0, actual.length() - 3);
            } else if (actual.endsWith("0")) {
                actual = actual.substring(0, actual.length() - 1);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return actual + unit;
    }

    /**
     * Returns an empty JSONObject when the text cannot be parsed.
     */
    public static JSONObject getStringToJson(String json) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(json);
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
        return jsonObject;
    }

    /**
     * A null or empty array gives an empty list; if reading fails part way, the elements read so
     * far are kept.
     */
    public static List<String> getJsonToList(JSONArray jsonArray) {
        List<String> strList = new ArrayList<>();
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i ++) {
                    strList.add(jsonArray.getString(i));
                }
            }
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
        return strList;
    }

    /**
     * Matches by exact string equality against each element.
     */
    public static boolean containsJSONArray(JSONArray jsonArray, String content) {
        List<String> strList = getJsonToList(jsonArray);
        return strList.contains(content);
    }
}
