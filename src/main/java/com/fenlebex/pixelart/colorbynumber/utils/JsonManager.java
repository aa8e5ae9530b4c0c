package com.fenlebex.pixelart.colorbynumber.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

// Text/JSON files in the app-private folder getDir(folder). Note the argument order of the two methods differs.
public class JsonManager {

    // Writes data to getDir(folder)/fileName; false when there is nothing to write or the write fails.
    public static boolean saveData(Context context, String fileName, String folder, String data) {
        return write(new File(context.getDir(folder, Context.MODE_PRIVATE), fileName), data);
    }

    // Content of getDir(folder)/fileName, or null when the file is missing or unreadable.
    public static String getData(Context context, String folder, String fileName) {
        return read(new File(context.getDir(folder, Context.MODE_PRIVATE), fileName));
    }

    // Writes data as UTF-8 text (also used by MyJson); false when there is nothing to write or the write fails.
    static boolean write(File file, String data) {
        if (data == null)
            return false;
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data.getBytes("UTF-8"));
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // The file's UTF-8 text (also used by MyJson), or null when it is missing or unreadable.
    static String read(File file) {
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
}
