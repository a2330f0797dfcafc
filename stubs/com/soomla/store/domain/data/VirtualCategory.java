// Stand-in for the SOOMLA store library (not served by Maven Central): a category of the catalogue.
package com.soomla.store.domain.data;

public class VirtualCategory {
	private final String mName;
	private final int mId;

	public VirtualCategory(String name, int id) {
		mName = name;
		mId = id;
	}
}
