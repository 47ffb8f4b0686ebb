/*
 * Lets a CSS assist receive a location string. The two constants hold the values "outside" and
 * "inside".
 */
package io.dcloud.editor.js.htmlext;

public interface ICSSContentAssist {
	
	public static final String OUTSIDE = "outside"; //$NON-NLS-1$
	public static final String INSIDE = "inside";	//$NON-NLS-1$
	
	public void setLocation(String location);

}
