/*
 * Mutable holder for a location type, a flag for whether the position lies inside a method, and
 * that method's name. The one-argument constructor sets the flag to false and the name to null.
 */
package io.dcloud.editor.css.contentassist;

public class Location {
	private boolean isInMethod;
	private String methodName;
	private LocationType locationType;

	public Location(LocationType locationType) {
		this(locationType, false, null);
	}

	public Location(LocationType locationType, boolean isInMethod, String methodName) {
		this.isInMethod = isInMethod;
		this.methodName = methodName;
		this.locationType = locationType;
	}

	public boolean isInMethod() {
		return isInMethod;
	}

	public void setInMethod(boolean isInMethod) {
		this.isInMethod = isInMethod;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public LocationType getLocationType() {
		return locationType;
	}

	public void setLocationType(LocationType locationType) {
		this.locationType = locationType;
	}
}
