/*
 * Remote request carrying only a package-private array of feature names.
 */
package com.prirovio.language;

public class LanguageFeatures extends RemoteRequest{
	String[] features;
}
