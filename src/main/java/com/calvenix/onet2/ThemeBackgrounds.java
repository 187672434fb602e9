/*
 * Holds three parallel colour arrays indexed by theme; an index is valid only below the length of
 * the shortest array, which is six here.
 */
package com.calvenix.onet2;

/**
 * Board themes, one index across all three arrays. Placeholder art: each background is a plain
 * solid colour (the tile body), with a light tile face and a dark outline that suit it.
 */
public class ThemeBackgrounds {
    /**
     * Public and not final, so other code may replace single entries or whole arrays.
     */
    public static int[] backgrounds = {
            0xFF8D6E63, 0xFF5C6BC0, 0xFF26A69A, 0xFFEC407A, 0xFF7E57C2, 0xFF9CCC65};
    public static int[] tileColors = {
            0xFFFFF8E1, 0xFFE8EAF6, 0xFFE0F2F1, 0xFFFCE4EC, 0xFFF3E5F5, 0xFFF1F8E9};
    public static int[] lineColors = {
            0xFF4E342E, 0xFF1A237E, 0xFF004D40, 0xFF880E4F, 0xFF311B92, 0xFF33691E};
}
