package com.fenlebex.pixelart.colorbynumber.utils;

import java.io.File;

// The per-story stats file (which parts are finished), kept inside the story's folder.
public class MyJson {

    private static final String FILE_NAME = "stats.json";

    // Stats JSON of the story folder, or null when none is saved yet.
    public static String getData(String directory) {
        return JsonManager.read(new File(directory, FILE_NAME));
    }

    public static boolean saveData(String directory, String json) {
        return JsonManager.write(new File(directory, FILE_NAME), json);
    }
}
