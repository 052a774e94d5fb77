package com.obsez.android.lib.filechooser.internals;

import java.text.DecimalFormat;

public class FileUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    // A byte count as a short readable size, for example 1536 as "1.5 KB"
    public static String getReadableFileSize(long size) {
        if (size <= 0) return "0 B";
        int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), UNITS.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + UNITS[unit];
    }
}
