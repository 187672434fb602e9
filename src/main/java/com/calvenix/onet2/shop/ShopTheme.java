/*
 * Plain data holder for one shop theme: its id, title, description and price.
 */
package com.calvenix.onet2.shop;

public class ShopTheme {
	public int id;
	public String title;
	public String description;
	public int price;
}
