/*
 * Offers completions for the functions exported by the current document. The strategy derives the
 * index type name from the document's project-relative path, drops the file extension and appends
 * ".exports". For example, "pages/util.js" becomes "pages/util.exports". It asks the index for
 * that type's members and turns only the FunctionElement members into FUNCTION proposals, keeping
 * each member's name, description and source.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.Completion;
import com.prirovio.language.js.LocationInfo;

import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;

import java.net.URI;
import java.util.Collection;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddExportFuncStrategy extends CommonStrategy {

	@Override
	protected void doCompute(Collection<ICompletionProposal> result,LocationInfo location, int offset) {
		// A local helper taken from the project for this document shadows the inherited
		// indexHelper field within this method.
		JSIndexQueryHelper indexHelper = getProject().getJSIndexQueryHelper(getDocument());
		URI relativePath = getProject().getRelativeDocumentPath(getDocument().getURI());
		IPath path = Path.fromPortableString(relativePath.getPath());
		path = path.removeFileExtension();
		// The portable path keeps '/' separators, so the type name has the same form on every
		// platform.
		String typeName = path.toPortableString() + ".exports";
		Collection<PropertyElement> properties = indexHelper.getTypeMembers(getIndex(), typeName);
		for (PropertyElement property : properties) {
			// Non-function exports such as plain values are skipped.
			if (property instanceof FunctionElement) {
				Completion proposal = createCompletion(property.getName(),property.getDescription(), property.getSource(),Completion.Type.FUNCTION,-1);
				result.add(proposal);
			}
		}
	}
}
