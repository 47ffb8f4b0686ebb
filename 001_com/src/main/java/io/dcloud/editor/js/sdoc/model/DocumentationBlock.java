package io.dcloud.editor.js.sdoc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed documentation comment: its tags in source order.
 */
public class DocumentationBlock {

	private final List<Tag> fTags;

	public DocumentationBlock(List<Tag> tags) {
		fTags = tags;
	}

	/** The tags of the given type, in source order. */
	public List<Tag> getTags(TagType type) {
		List<Tag> result = new ArrayList<Tag>();
		for (Tag tag : fTags) {
			if (tag.getType() == type) {
				result.add(tag);
			}
		}
		return result;
	}
}
