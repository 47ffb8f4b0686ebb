/*
 * Reads an SDocML XML file into index types with a DOM parser whose external entities and DTD
 * loading are turned off. Each class element fills the type named by its type attribute.
 * Constructors go to the Window type as functions named after the class, instance members go to
 * the type itself, and members with scope static go to an internal "Class<Name>" type. Types are
 * created on first use in one name-keyed map, so a class listed twice merges into one type. When a
 * library name is given, it is attached as a "lib" user agent to every type and member.
 */
package io.dcloud.editor.js.contentassist.index;

import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.ParameterElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.contentassist.model.UserAgentElement;
import io.dcloud.editor.js.contentassist.model.ValueElement;
import io.dcloud.index.core.IFileStoreIndexingParticipant;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.build.BuildContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Indexes an SDocML library file: &lt;class type superclass internal deprecated&gt; elements with
 * description, browsers/browser, constructors/constructor, properties/property and methods/method
 * (parameters/parameter, return-types/return-type, examples/example, values/value). Static members
 * go to the type "Class&lt;T&gt;", constructors become globals (members of Window), and every
 * element of a library gets a "lib" user agent with the library's name.
 */
public class SDocMLFileIndexingParticipant implements IFileStoreIndexingParticipant {

	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException {
		String fileName = context.getDocument().getFileName();
		// The suffix length is cut off the file name, so "dom.sdocml" gives the library "dom".
		String lib = fileName.substring(0, fileName.length() - ".sdocml".length());
		try {
			// The contents are encoded as UTF-8 bytes for the XML parser. Any failure in reading
			// or caching is rethrown as a CoreException carrying the file name.
			List<TypeElement> types = read(new ByteArrayInputStream(context.getContents().getBytes(StandardCharsets.UTF_8)), fileName, lib);
			JSIndexCacher.getInstance().setIndexCache(index, context.getDocument().getURI().toString(), types);
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "js", fileName, e));
		}
	}

	/**
	 * The types that the SDocML stream declares; source and lib may be null.
	 */
	public static List<TypeElement> read(InputStream in, String source, String lib) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// These settings keep the parser from loading external entities or DTDs the document
		// references.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		Map<String, TypeElement> types = new LinkedHashMap<>();
		// Only direct class children of the root are read.
		for (Element c : kids(root, null, "class")) {
			String name = c.getAttribute("type");
			TypeElement type = type(types, name, lib);
			type.setDescription(text(c, "description"));
			// Flags must read exactly "true". A missing attribute is an empty string and so gives
			// false.
			type.setIsInternal("true".equals(c.getAttribute("internal")));
			type.setIsDeprecated("true".equals(c.getAttribute("deprecated")));
			for (String parent : split(c.getAttribute("superclass"))) {
				type.addParentType(parent);
			}
			for (Element b : kids(c, "browsers", "browser")) {
				type.addUserAgent(agent(b));
			}
			for (Element k : kids(c, "constructors", "constructor")) {
				FunctionElement f = function(k);
				// The constructor is named after the class and returns it. Because the name is set
				// here, member() keeps it instead of using the element's name attribute.
				f.setName(name);
				f.setIsConstructor(true);
				f.addReturnType(name);
				member(type(types, "Window", lib), f, k, source, lib);
			}
			for (Element p : kids(c, "properties", "property")) {
				PropertyElement prop = new PropertyElement();
				for (String t : split(p.getAttribute("type"))) {
					prop.addType(t);
				}
				for (Element v : kids(p, "values", "value")) {
					prop.addValue(new ValueElement(v.getAttribute("name"), v.getAttribute("description")));
				}
				member(owner(types, name, p, lib), prop, p, source, lib);
			}
			for (Element m : kids(c, "methods", "method")) {
				member(owner(types, name, m, lib), function(m), m, source, lib);
			}
		}
		return new ArrayList<>(types.values());
	}

	private static TypeElement owner(Map<String, TypeElement> types, String name, Element e, String lib) {
		// Any scope other than static, including none, goes to the instance type.
		if (!"static".equals(e.getAttribute("scope"))) {
			return type(types, name, lib);
		}
		TypeElement type = type(types, "Class<" + name + ">", lib);
		type.setIsInternal(true);
		return type;
	}

	private static TypeElement type(Map<String, TypeElement> types, String name, String lib) {
		TypeElement type = types.get(name);
		if (type == null) {
			type = new TypeElement();
			type.setName(name);
			// lib is null when read() is called without a library, and then no user agent is
			// added.
			if (lib != null) {
				type.addUserAgent(new UserAgentElement("lib", null, lib));
			}
			types.put(name, type);
		}
		return type;
	}

	private static void member(TypeElement owner, PropertyElement p, Element e, String source, String lib) {
		if (p.getName() == null) {
			p.setName(e.getAttribute("name"));
		}
		// The description is null when the element has no description child.
		p.setDescription(text(e, "description"));
		p.setSource(source);
		p.setIsDeprecated("true".equals(e.getAttribute("deprecated")));
		for (Element b : kids(e, "browsers", "browser")) {
			p.addUserAgent(agent(b));
		}
		if (lib != null) {
			p.addUserAgent(new UserAgentElement("lib", null, lib));
		}
		for (Element x : kids(e, "examples", "example")) {
			// Each example's text is trimmed at both ends.
			p.addExample(x.getTextContent().trim());
		}
		owner.addProperty(p);
	}

	private static FunctionElement function(Element e) {
		FunctionElement f = new FunctionElement();
		for (Element p : kids(e, "parameters", "parameter")) {
			ParameterElement param = new ParameterElement();
			param.setName(p.getAttribute("name"));
			param.setDescription(text(p, "description"));
			for (String t : split(p.getAttribute("type"))) {
				param.addType(t);
			}
			for (Element v : kids(p, "values", "value")) {
				param.addValue(new ValueElement(v.getAttribute("name"), v.getAttribute("description")));
			}
			f.addParameter(param);
		}
		// Each return-type element adds one type; with none, the function has no return type.
		for (Element r : kids(e, "return-types", "return-type")) {
			f.addReturnType(r.getAttribute("type"));
		}
		return f;
	}

	private static UserAgentElement agent(Element b) {
		// The browser element's platform, version and description attributes are passed in that
		// order.
		return new UserAgentElement(b.getAttribute("platform"), b.getAttribute("version"), b.getAttribute("description"));
	}

	/**
	 * Type lists are written "A|B".
	 */
	private static List<String> split(String types) {
		List<String> list = new ArrayList<>();
		// For example, " String | Number |" gives [String, Number], since blank pieces are
		// dropped.
		for (String t : types.split("\\|")) {
			if (!t.trim().isEmpty()) {
				list.add(t.trim());
			}
		}
		return list;
	}

	private static String text(Element e, String tag) {
		List<Element> list = kids(e, null, tag);
		// Only the first matching direct child is used.
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}

	/**
	 * The child elements with the tag, inside the container child when one is named.
	 */
	private static List<Element> kids(Element e, String container, String tag) {
		List<Element> result = new ArrayList<>();
		// Only direct children are scanned. With a container, every container element is searched,
		// so two properties blocks are joined.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				if (container == null && tag.equals(n.getNodeName())) {
					result.add((Element) n);
				} else if (container != null && container.equals(n.getNodeName())) {
					result.addAll(kids((Element) n, null, tag));
				}
			}
		}
		return result;
	}
}
