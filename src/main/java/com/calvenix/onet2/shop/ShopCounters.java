package com.calvenix.onet2.shop;

/**
 * Plain counters with public mutable fields and no checks.
 */
public class ShopCounters {
    public int count;
    public int best;
    public int last;
    public int total;
}
