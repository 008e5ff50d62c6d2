/*
 * Implements the date template function. The params are a format, optionally followed by a comma
 * and one offset, and the offset is applied to the current local time before formatting. For
 * example, "%Y%m%d,-1d" moves back one day and prints the year, month and day as eight digits.
 */
package com.galtavia.mft.client.core.module.templateparse.func;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class DateParseFunction implements ParseFunction {

    @Override
    public String doParse(String params) {
        if (StringUtils.isEmpty(params)) {
            throw new IllegalArgumentException("params is empty");
        }
        Calendar calendar = Calendar.getInstance();
        String format = null;
        String adjust = null;

        if (params.contains(",")) {
            String[] parts = params.split(",");
            // Only one comma is allowed: "%Y,1d,2d" splits into three parts, and "%Y," into one
            // part because split drops trailing empty strings.
            if (parts.length != 2) {
                throw new IllegalArgumentException("invalid format params: " + params);
            }
            format = parts[0].trim();
            adjust = parts[1].trim();
        } else {
            format = params.trim();
        }

        if (adjust != null) {
            adjustDate(calendar, adjust);
        }

        return formatDate(calendar, format);
    }

    private void adjustDate(Calendar calendar, String adjust) {
        if (StringUtils.isEmpty(adjust)) {
            throw new IllegalArgumentException("adjust in empty");
        }
        // "0" means no shift and needs no field letter.
        if (StringUtils.equals(adjust, "0")) {
            return;
        }

        String field = adjust.substring(adjust.length()-1);
        // The last character picks the field and the rest is a signed count, so "-1d" is minus one
        // day and "+2H" is plus two hours. A bare "d" leaves an empty count, and Integer.valueOf
        // then throws NumberFormatException.
        int amount = Integer.valueOf(adjust.substring(0, adjust.length()-1));

        switch (field) {
            case "Y":
                calendar.add(Calendar.YEAR, amount);
                break;
            // Lower-case m is months and upper-case M is minutes, matching the format tokens.
            case "m":
                calendar.add(Calendar.MONTH, amount);
                break;
            case "d":
                calendar.add(Calendar.DATE, amount);
                break;
            case "H":
                calendar.add(Calendar.HOUR, amount);
                break;
            case "M":
                calendar.add(Calendar.MINUTE, amount);
                break;
            case "S":
                calendar.add(Calendar.SECOND, amount);
                break;
            default:
                throw new IllegalArgumentException("unknown adjust field:" + field);
        }
    }

    private String formatDate(Calendar calendar, String format) {
        String res = format;
        String year = String.format("%04d", calendar.get(Calendar.YEAR));
        // Calendar months start at zero, hence the +1; every field is zero-padded.
        String month = String.format("%02d", calendar.get(Calendar.MONTH)+1);
        String day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
        String hour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
        String minute = String.format("%02d", calendar.get(Calendar.MINUTE));
        String second = String.format("%02d", calendar.get(Calendar.SECOND));
        // The substituted digits contain no %, so the chained replaces cannot affect each other,
        // and unrecognised tokens stay as written.
        res = res.replace("%Y", year).replace("%m", month).replace("%d", day)
                .replace("%H", hour).replace("%M", minute).replace("%S", second);
        return res;
    }
}
