/*
 * Holds one story's folder, its four part pictures and their finished flags, all set in the
 * constructor and read through getters only. Nothing here checks that the folder or the pictures
 * exist.
 */
package com.fenlebex.pixelart.colorbynumber.model;

// A story: its folder and the four part pictures, with each part's finished flag (stats0..stats3).
public class Story {

    /**
     * dir is the story's folder name; part1 to part4 are the part pictures, stored as the caller
     * gives them.
     */
    private String dir;
    private String part1;
    private String part2;
    private String part3;
    private String part4;
    private boolean stats_part1;
    private boolean stats_part2;
    private boolean stats_part3;

    /**
     * The flags follow the same order as the parts, so stats_part1 belongs to part1.
     */
    public Story(String dir, String part1, String part2, String part3, String part4,
                 boolean stats_part1, boolean stats_part2, boolean stats_part3, boolean stats_part4) {
        this.dir = dir;
        this.part1 = part1;
        this.part2 = part2;
        this.part3 = part3;
        this.part4 = part4;
        this.stats_part1 = stats_part1;
        this.stats_part2 = stats_part2;
        this.stats_part3 = stats_part3;
    }

    public String getDir() {
        return dir;
    }

    public String getPart1() {
        return part1;
    }

    public String getPart2() {
        return part2;
    }

    public String getPart3() {
        return part3;
    }

    public String getPart4() {
        return part4;
    }

    public boolean getStats_part1() {
        return stats_part1;
    }

    public boolean getStats_part2() {
        return stats_part2;
    }

    public boolean getStats_part3() {
        return stats_part3;
    }
}
