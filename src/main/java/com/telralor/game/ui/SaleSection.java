/*
 * Holds one sale section read from JSON, and through findSection picks sections out of a list by
 * their type and their rank among sections of that type. parseItems fills items with SaleItem
 * entries when type is 1 and RegionItem entries when type is 0, so every entry's class follows
 * from its section's type. SaleListAdapter relies on this when it casts the entries.
 */
package com.telralor.game.ui;

import com.telralor.game.chongnengbase.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleSection {

	/**
	 * An int field starts at 0, so a section whose type is never assigned is read as a region
	 * section and matches findSection queries for type 0.
	 */
	int type;
	public int index;
	public String iconUrl;
	public String title;
	
	/**
	 * Empty common base that lets items hold both entry kinds; readers cast to the concrete class
	 * according to the section type.
	 */
	class Item {
		
	}
	
	public class SaleItem extends Item {
		public String title;
		public String iconUrl;
		public String startRank;
		public float   price;
		public String targetRank;
		public float   refTaobaoPrice;
		
		/**
		 * The parameters run title, icon, start rank, target rank, then the two prices, which is
		 * not the field order.
		 */
		public SaleItem(String title, String iconUrl, String startRank, String targetRank, float price, float refTaobaoPrice) {
			this.title = title;
			this.iconUrl = iconUrl;
			this.startRank = startRank;
			this.price = price;
			this.targetRank = targetRank;
			this.refTaobaoPrice = refTaobaoPrice;

		}
	}
	
	public class RegionItem extends Item {
		public String region;
		public String unitName;
		public int    stock;
		public float  equivPrice;
		public RegionItem(String region, String unitName, int stock, float equivPrice) {
			this.region = region;
			this.unitName = unitName;
			this.stock = stock;
			this.equivPrice = equivPrice;
		}
		
	}
	
	public ArrayList<Item> items = new ArrayList<Item>();
	
	/**
	 * Appends without clearing items, so a second call adds the entries again. A JSONException
	 * ends the loop, keeps the entries added so far and goes no further. Types other than 0 and 1
	 * add nothing.
	 */
	public void parseItems(JSONArray jayItems) {
		try {
			if (type == 1) { // special
				for (int i = 0; i < jayItems.length(); ++i) {
					JSONObject joSaleItem = jayItems.getJSONObject(i);

					String title = JsonUtil.getString(joSaleItem, "title");
					String iconUrl = JsonUtil.getString(joSaleItem, "icon");
					String startRank = JsonUtil.getString(joSaleItem, "start_duanwei");
					String targetRank = JsonUtil.getString(joSaleItem, "target_duanwei");
					float price = JsonUtil.getFloat(joSaleItem, "price");
					float refTaobaoPrice = JsonUtil.getFloat(joSaleItem, "ref_taobao_price");

					SaleItem item = new SaleItem(title, iconUrl, startRank, targetRank, price, refTaobaoPrice);
					items.add(item);
				}
			}
			else if (type == 0) { // putong
				for (int i = 0; i < jayItems.length(); ++i) {
					JSONObject joItem = jayItems.getJSONObject(i);
					
					String region = JsonUtil.getString(joItem, "region");
					String unitName = JsonUtil.getString(joItem, "unit_name");
					int stock = JsonUtil.getInt(joItem, "stock");
					float equivPrice = JsonUtil.getFloat(joItem, "equiv_price");
					
					RegionItem item = new RegionItem(region, unitName, stock, equivPrice);
					items.add(item);
				}
			}
		}
		catch (JSONException e) {
			
		}
		
	}
	
	/**
	 * Returns the zero-based index-th section of the given type. For section types [1, 0, 1, 0],
	 * asking for type 1 and index 1 returns the third element; a negative or too-large index
	 * returns null.
	 */
	public static SaleSection findSection(ArrayList<SaleSection> sections, int type, int index) {
		int hitIndex = -1;
		
		int count = sections.size();
		for (int i = 0; i < count; ++i) {
			SaleSection section = sections.get(i);
			if (section.type == type) {
				++hitIndex;
				if (hitIndex == index) {
					return section;
				}
			}
		}
		
		return null;
	}
	
}
