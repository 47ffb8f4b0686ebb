/*
 * Holds the platform switches, signing files, passwords and manifest that PackageValidator checks.
 * Each certificate check runs only when both the platform flag and its CertEnable flag are true.
 */
package com.prirovio.pack.core;

import com.prirovio.core.mobile.model.ManifastConfiguration;

public class PackageValidateRequest {
	public String projectNature;
	public String project;
	
	public boolean iosEnable;
	public boolean iphoneEnable;
	public boolean ipadEnable;
	public String iosAppID;
	public String iosCertfile;
	public String iosCertPassword;
	public String iosProfile;
	public boolean iosCertEnable;
	
	public boolean androidEnable;
	public String androidPackageName;
	public String androidCertfile;
	public String androidCertPassword;
	public String androidCertAlias;
	public boolean androidCertEnable;

	public ManifastConfiguration manifast;
}
