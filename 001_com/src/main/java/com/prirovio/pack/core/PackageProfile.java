/*
 * Wraps the path of a provisioning profile file read by the appleprofile request.
 */
package com.prirovio.pack.core;

public class PackageProfile {	
	public String profile;

}
