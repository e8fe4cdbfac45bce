/*
 * Pairs height with code 0 and width with code 1; fromValue looks a code up and throws when none
 * matches.
 */
package com.syvolor.weather.utils;

public enum Dimension {
	HEIGHT(0), WIDTH(1);

	final int value;

	private Dimension(int value) {
		this.value = value;
	}

	public static Dimension fromValue(int value) {
		for (Dimension d : Dimension.values()) {
			if (d.value == value) {
				return d;
			}
		}

		throw new IllegalArgumentException();
	}
}
