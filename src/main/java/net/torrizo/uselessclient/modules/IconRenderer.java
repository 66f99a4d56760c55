/*
 * Holds fixed character grids and draws one by moving and scaling the graphics matrix so that each
 * grid cell becomes one unit. The drawing of each cell is left to LoadingScreen.drawMarkers. The
 * matrix is pushed before and popped after, so the transform never reaches later drawing. Every
 * grid here is square: nine rows of nine characters, or eleven of eleven for LOGO_ICON.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_332;

/**
 * Pixel-art icons: each icon is a list of rows in which '#' marks a lit cell. They are drawn with
 * fills, so they stay sharp at any size and take any color.
 */
public final class IconRenderer {
    /**
     * drawIcon takes the cell size from the length of the first row only, so all rows keep the
     * same width.
     */
    public static final String[] SETTINGS_ICON = {"....#....", ".#.###.#.", "..#####..", ".##...##.", "###...###", ".##...##.", "..#####..", ".#.###.#.", "....#...."};
    public static final String[] HUD_ICON = {"#########", "#.......#", "#.##....#", "#.##....#", "#.......#", "#....##.#", "#....##.#", "#.......#", "#########"};
    public static final String[] FRIENDS_ICON = {".##...##.", "####.####", ".##...##.", ".........", ".##...##.", "####.####", "####.####", "####.####", "........."};
    public static final String[] COSMETICS_ICON = {"##.....##", "###...###", "#########", ".#######.", "..#####..", "..#####..", "..#####..", "..#####..", "..#####.."};
    public static final String[] MUSIC_ICON = {"...######", "...######", "...#....#", "...#....#", "...#....#", ".###..###", "####.####", "####.####", ".##...##."};
    public static final String[] PERFORMANCE_ICON = {".....###.", "....###..", "...###...", "..######.", ".######..", "....##...", "...##....", "..##.....", ".#......."};
    public static final String[] KEYBINDS_ICON = {".........", "#########", "#.#.#.#.#", "#########", "#.#.#.#.#", "#########", "##.....##", "#########", "........."};
    public static final String[] PROFILES_ICON = {"...###...", "..#####..", "..#####..", "...###...", ".........", "..#####..", ".#######.", "#########", "#########"};
    /** The 11-unit logo grid; callers draw the 2x3 notch at cell (9, 0) themselves. */
    public static final String[] LOGO_ICON = {"##.......##", "##.......##", "##.......##", "##.......##", "##.......##", "##.......##", "##.......##", "##.......##", "###.....###", ".#########.", "..#######.."};
    public static final String[] GRID_ICON = {"####.####", "####.####", "####.####", "####.####", ".........", "####.####", "####.####", "####.####", "####.####"};
    public static final String[] LIST_ICON = {"##.######", "##.######", ".........", "##.######", "##.######", ".........", "##.######", "##.######", "........."};
    public static final String[] CLOSE_ICON = {"##.....##", "###...###", ".###.###.", "..#####..", "...###...", "..#####..", ".###.###.", "###...###", "##.....##"};
    public static final String[] SEARCH_ICON = {".####....", "##..##...", "#....#...", "#....#...", "##..##...", ".#####...", ".....##..", "......##.", ".......##"};
    public static final String[] FAVORITE_ICON = {"....#....", "....#....", "...###...", "#########", ".#######.", "..#####..", "..##.##..", ".##...##.", "##.....##"};
    public static final String[] BACK_ICON = {".........", "...#.....", "..##.....", ".########", "#########", ".########", "..##.....", "...#.....", "........."};
    public static final String[] CALL_ICON = {"##.......", "###......", "###......", ".##......", ".##......", "..##.....", "..###..##", "...######", ".....####"};

    private IconRenderer() {
    }

    /** Draws the icon with its top-left corner at (x, y); size is the whole icon's width. */
    public static void drawIcon(class_332 graphics, String[] icon, float x, float y, float size, int argb) {
        // Example: size 18 on a 9-wide grid gives cell 2 and an 18x18 icon. The height is the row
        // count times the same cell, so the 11-wide logo drawn at 22 is also 22 high.
        float cell = size / icon[0].length();
        graphics.method_51448().pushMatrix();
        // Translate comes before scale, so x and y stay in screen units and only the grid is
        // scaled.
        graphics.method_51448().translate(x, y);
        graphics.method_51448().scale(cell, cell);
        // Anything drawMarkers places at grid point (c, r) lands at (x + c*cell, y + r*cell).
        LoadingScreen.drawMarkers(graphics, icon, argb);
        // Pops what was pushed above, so later drawing is not scaled.
        graphics.method_51448().popMatrix();
    }
}
