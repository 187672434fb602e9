/*
 * Plain data holder for one counter offer: kind, amount, price and icon resource.
 */
package com.calvenix.onet2.shop;

public class ShopCounters {
    public int kind;
    public int amount;
    public int price;
    public int iconRes;
}
