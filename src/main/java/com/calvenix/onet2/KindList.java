/*
 * A public, mutable list of grid points for one tile kind.
 */
package com.calvenix.onet2;

import java.util.ArrayList;

/**
 * The occupied cells that hold one tile kind.
 */
public class KindList {
    public ArrayList<GridPoint> cells = new ArrayList<>();
}
