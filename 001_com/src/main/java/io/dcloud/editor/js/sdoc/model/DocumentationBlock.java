package io.dcloud.editor.js.sdoc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed documentation comment: its description and its tags in source order.
 */
public class DocumentationBlock {

	private final String fText;
	private final List<Tag> fTags;

	public DocumentationBlock(String text, List<Tag> tags) {
		fText = text;
		fTags = tags;
	}

	/** The description before the first tag. */
	public String getText() {
		return fText;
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
