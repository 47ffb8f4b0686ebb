/*
 * Holds the build options Gson reads from a make request: the project and compiler locations, the
 * target platform names, iOS and Android signing material, the manifest and a wgt size limit with
 * its message.
 */
package com.prirovio.pack.core;

import com.prirovio.core.mobile.model.ManifastConfiguration;

public class PackageMakeRequest {	
	public String project;
	public String nature;
	public String nodePath;	
	
	public boolean debug;
	public boolean needConfusion;
	public String compilePath;
	public String adid;

	public String[] platforms;
	
	/**
	 * These start true, so they stay true when the JSON omits them, because Gson builds the object
	 * through its no-argument constructor.
	 */
	public boolean iphoneEnable = true;
	public boolean ipadEnable = true;
	public String iosAppID;
	public String iosCert;
	public String iosCertPassword;
	public String iosProfile;
	
	public String androidPackageName;
	public String androidCert;
	public String androidCertPassword;
	public String androidCertAlias;
	
	public ManifastConfiguration manifast;

	public boolean adsOpened;
	
	public int wgtLimitSize;
	
	public String wgtLimitMsg;
	
	
}
