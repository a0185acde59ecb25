package com.utils;

import java.util.UUID;

/**
 * A random GUID; UserUtil keeps one as the device token.
 */
public class RandomGUID {

	private final String value;

	public RandomGUID() {
		value = UUID.randomUUID().toString();
	}

	/** e.g. "3f2b8c1e-6a4d-4f0e-9b7a-2c5d8e1f0a93" */
	@Override
	public String toString() {
		return value;
	}
}
