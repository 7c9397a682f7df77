/*
 * Static file helpers: listing, renaming without overwriting, deleting, and parsing a timestamp
 * text.
 */
package com.garteto.piano.utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * The files directly in dir; null when it is no readable directory.
     */
    public static List<File> listFilesInDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>();
        for (File file : files) {
            // Subdirectories are skipped, not descended into.
            if (file.isFile()) {
                list.add(file);
            }
        }
        return list;
    }

    public static boolean renameFile(String oldPath, String newPath) {
        File newFile = new File(newPath);
        // Stops before renaming when the target exists, so no file is overwritten. renameTo also
        // returns false when the rename fails.
        return !newFile.exists() && new File(oldPath).renameTo(newFile);
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Directories and missing paths give false without any delete.
        return file.isFile() && file.delete();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to epoch milliseconds; -1 when the text does not parse.
     */
    public static long string2Milliseconds(String time) {
        try {
            // Parsed in the device's default time zone, so the same text gives different
            // milliseconds in different zones.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
