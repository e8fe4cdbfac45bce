package app.weather.forecast.model;

/*One day of the daily forecast*/
public class DailyWeather {

	/**
	 * The weather icon code; ForecastAdapter shows no icon for a day whose code is null.
	 */
	public String code;
	String description;
	String date;
	String rainChance;
	String minTemperature;
	String maxTemperature;
	String tempUnit;
	String sunshineHours;
	String cloudCover;
	String windSpeed;
	String windUnit;

	/**
	 * date starts with the weekday, such as "Monday 21 Dec".
	 */
	public DailyWeather(String code, String description, String date, String rainChance,
			String minTemperature, String maxTemperature, String tempUnit, String sunshineHours,
			String cloudCover, String windSpeed, String windUnit) {
		this.code = code;
		this.description = description;
		this.date = date;
		this.rainChance = rainChance;
		this.minTemperature = minTemperature;
		this.maxTemperature = maxTemperature;
		this.tempUnit = tempUnit;
		this.sunshineHours = sunshineHours;
		this.cloudCover = cloudCover;
		this.windSpeed = windSpeed;
		this.windUnit = windUnit;
	}

	public String getCode() {
		return code;
	}

	public String getIconCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public String getRainChance() {
		return rainChance;
	}

	/*The day's temperature is its maximum*/
	public String getTemperature() {
		return maxTemperature;
	}

	public String getTempUnit() {
		return tempUnit;
	}

	public String getMinTemperature() {
		return minTemperature;
	}

	public String getMaxTemperature() {
		return maxTemperature;
	}

	public String getSunshineHours() {
		return sunshineHours;
	}

	public String getCloudCover() {
		return cloudCover;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public String getWindUnit() {
		return windUnit;
	}
}
