/*
 * Definition capabilities for an LSP client that carry an extra linkSupport flag, set in the
 * constructor and changeable through the setter.
 */
package com.prirovio.language.lsp;

import org.eclipse.lsp4j.DefinitionCapabilities;

public class LinkSupportDefinitionCapabilities extends DefinitionCapabilities {

	private Boolean linkSupport = false;

	public LinkSupportDefinitionCapabilities(Boolean linkSupport) {
		// The base is always built with TRUE, whatever linkSupport is passed.
		super(Boolean.TRUE);
		this.linkSupport = linkSupport;
	}

	public boolean isLinkSupport() {
		return this.linkSupport;
	}

	public void setLinkSupport(boolean linkSupport) {
		this.linkSupport = linkSupport;
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
