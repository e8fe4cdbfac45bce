package app.weather.forecast.model;

/*One hour of the hourly forecast*/
public class HourlyWeather {

	String time;
	String code;
	String temperature;

	/**
	 * time is an ISO date-time such as "2026-12-16T17:00:00+00:00", code the weather icon code.
	 */
	public HourlyWeather(String time, String code, String temperature) {
		this.time = time;
		this.code = code;
		this.temperature = temperature;
	}

	public String getTime() {
		return time;
	}

	public String getCode() {
		return code;
	}

	public String getTemperature() {
		return temperature;
	}
}
