package com.fenlebex.pixelart.colorbynumber.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

// The per-story stats file (which parts are finished), kept inside the story's folder.
public class MyJson {

    private static final String FILE_NAME = "stats.json";

    // Stats JSON of the story folder, or null when none is saved yet.
    public static String getData(String directory) {
        File file = new File(directory, FILE_NAME);
        if (!file.exists())
            return null;
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0)
                    break;
                read += n;
            }
            in.close();
            return new String(buffer, 0, read, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean saveData(String directory, String json) {
        try {
            FileOutputStream out = new FileOutputStream(new File(directory, FILE_NAME));
            out.write(json.getBytes("UTF-8"));
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
