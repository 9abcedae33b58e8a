package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * Represents a followed country with its items.
 */
public class FollowedCountry {

	private String countryName;
	private List<TitleAndImageUrlItem> itemList;

	
	/**
	 * The item list starts empty and grows only through addCountryItem.
	 */
	private FollowedCountry(String countryName) {
		this.itemList = new ArrayList<TitleAndImageUrlItem>();
		this.countryName = countryName;
	}
	
	/**
	 * Creates a new FollowedCountry
	 * @param countryName the name of the country
	 * @return a new FollowedCountry
	 */
	public static FollowedCountry createCountry(String countryName) {
		return new FollowedCountry(countryName);
	}
	
	/**
	 * Adds an item to the country list
	 * @param item the item to add
	 */
	public void addCountryItem(TitleAndImageUrlItem item) {
		itemList.add(item);
	}
	
	public String getName() {
		return countryName;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by callers also change this country.
	 */
	public List<TitleAndImageUrlItem> getCountryItemList() {
		return itemList;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{\"");
		builder.append("country=").append(getName());
		builder.append(",numberOfCountryItems=").append(getCountryItemList().size());
		builder.append('}');
		return builder.toString();
	}
}
