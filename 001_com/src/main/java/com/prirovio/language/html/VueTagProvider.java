package com.prirovio.language.html;

import io.dcloud.editor.html.HTMLMetadataLoader;
import io.dcloud.index.core.IndexManager;

import java.net.URI;

/**
 * Provides the Vue built-in tags and directives (html/vue.json) as the metadata index
 * {@link #INDEX}, which the HTML query helper adds in Vue documents and projects.
 */
public class VueTagProvider {
	public static final URI INDEX = URI.create("html.metadata:/vue");
	private static boolean loaded;

	/** Loads the Vue tags once. */
	public static synchronized void init() {
		if (!loaded) {
			HTMLMetadataLoader.load(IndexManager.instance().getIndex(INDEX), "html/vue.json", "html.");
			loaded = true;
		}
	}
}
