package app.weather.forecast.model;

/*A city in the saved list, stored as JSON by Gson*/
public class SavedLocation {

	String key;
	String name;
	String country;

	/**
	 * The blank entry that stands at index 0 of the location list.
	 */
	public SavedLocation() {
	}

	public SavedLocation(String key, String name, String country) {
		this.key = key;
		this.name = name;
		this.country = country;
	}

	/*The weather API's city key*/
	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getCountry() {
		return country;
	}
}
