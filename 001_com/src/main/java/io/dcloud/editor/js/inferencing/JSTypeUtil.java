package io.dcloud.editor.js.inferencing;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.ParameterElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.sdoc.model.DocumentationBlock;
import io.dcloud.editor.js.sdoc.model.FunctionType;
import io.dcloud.editor.js.sdoc.model.ParamTag;
import io.dcloud.editor.js.sdoc.model.ReturnTag;
import io.dcloud.editor.js.sdoc.model.Tag;
import io.dcloud.editor.js.sdoc.model.TagType;
import io.dcloud.editor.js.sdoc.model.Type;
import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers for JavaScript type-name strings ("Array&lt;T&gt;", "Function&lt;R&gt;", "Class&lt;T&gt;")
 * and for building model elements from source nodes.
 */
public class JSTypeUtil {

	private static final String ARRAY = "Array";
	private static final String FUNCTION = "Function";
	private static final String CLASS = "Class";

	/**
	 * "Class&lt;X&gt;" gives X; any other name is returned unchanged.
	 */
	public static String getClassType(String name) {
		String inner = getGenericArgument(name, CLASS);
		return inner != null ? inner : name;
	}

	/**
	 * The type of the global object of a file.
	 */
	public static String getGlobalType(Project project, String fileName) {
		return "Window";
	}

	public static TypeElement createEmptyType(String name) {
		TypeElement type = new TypeElement();
		type.setName(name);
		return type;
	}

	public static String createGenericArrayType(String name) {
		return ARRAY + "<" + name + ">";
	}

	/**
	 * "Array&lt;X&gt;" gives X, a plain "Array" gives "Object", anything else null.
	 */
	public static String getArrayElementType(String name) {
		if (ARRAY.equals(name)) {
			return "Object";
		}
		return getGenericArgument(name, ARRAY);
	}

	/**
	 * Builds "Function&lt;R1,R2&gt;" from return type names.
	 */
	public static String toFunctionType(List<String> returnTypes) {
		StringBuilder sb = new StringBuilder(FUNCTION).append('<');
		for (int i = 0; i < returnTypes.size(); i++) {
			sb.append(i > 0 ? "," : "").append(returnTypes.get(i));
		}
		return sb.append('>').toString();
	}

	/**
	 * The return type names of "Function&lt;R1,R2&gt;"; empty for other names.
	 */
	public static List<String> getFunctionSignatureReturnTypeNames(String name) {
		String inner = getGenericArgument(name, FUNCTION);
		return inner != null ? splitTypes(inner) : new ArrayList<String>();
	}

	/**
	 * Parses a type name into sdoc types: a function signature gives a FunctionType holding its
	 * return types.
	 */
	public static List<Type> getFunction(String name) {
		List<Type> result = new ArrayList<Type>();
		if (getGenericArgument(name, FUNCTION) != null) {
			FunctionType fn = new FunctionType();
			for (String ret : getFunctionSignatureReturnTypeNames(name)) {
				fn.addReturnType(new Type(ret));
			}
			result.add(fn);
		} else if (name != null) {
			result.add(new Type(name));
		}
		return result;
	}

	/**
	 * True for types bound to a template parameter, such as "&lt;T&gt;" or "VueRef&lt;T&gt;".
	 */
	public static boolean isTemplateType(String name) {
		return name != null && name.matches(".*<[A-Z]>");
	}

	public static boolean hasType(List<TypeElement> types, String name) {
		for (TypeElement type : types) {
			if (name.equals(type.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a type is named name or is a generic of it ("Array&lt;X&gt;" for "Array").
	 */
	public static boolean hasContains(List<TypeElement> types, String name) {
		for (TypeElement type : types) {
			String typeName = type.getName();
			if (typeName != null && (typeName.equals(name) || typeName.startsWith(name + "<"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills a function's parameters from its parameter list, typed and described by the matching
	 * param tags, and its description and return types from the block (which may be null).
	 */
	public static void applyDocumentation(FunctionElement f, JSNode node, DocumentationBlock block) {
		List<Tag> tags = block != null ? block.getTags(TagType.PARAM) : new ArrayList<Tag>();
		if (!(node instanceof JSFunctionNode)) {
			return;
		}
		for (IParseNode param : ((JSFunctionNode) node).getParameters()) {
			ParameterElement p = new ParameterElement();
			p.setName(param.getText());
			for (Tag tag : tags) {
				if (tag instanceof ParamTag && param.getText().equals(((ParamTag) tag).getName())) {
					p.setDescription(tag.getText());
					for (Type type : ((ParamTag) tag).getTypes()) {
						p.addType(JSTypeMapper.getInstance().getMappedType(type.getName()));
					}
				}
			}
			f.addParameter(p);
		}
		if (block != null) {
			f.setDescription(block.getText());
			for (Tag tag : block.getTags(TagType.RETURN)) {
				for (Type type : ((ReturnTag) tag).getTypes()) {
					f.addReturnType(JSTypeMapper.getInstance().getMappedType(type.getName()));
				}
			}
		}
	}

	/**
	 * Adds a type to a property; a function signature also becomes its return types.
	 */
	public static void applySignature(PropertyElement p, String typeName) {
		if (p instanceof FunctionElement) {
			for (String ret : getFunctionSignatureReturnTypeNames(typeName)) {
				((FunctionElement) p).addReturnType(ret);
			}
		} else {
			p.addType(typeName);
		}
	}

	/**
	 * Adds the literal's name/value pairs to type as properties typed by inference.
	 */
	public static void applyObjectPropertiesCollection(JSObjectNode node, TypeElement type, Project project, TextDocument doc) {
		for (Map.Entry<String, JSNode> entry : getNameValuePairs(node).entrySet()) {
			PropertyElement prop = new PropertyElement();
			prop.setName(entry.getKey());
			prop.setOwningType(type.getName());
			JSNode value = entry.getValue();
			if (value != null) {
				JSScope scope = ParseUtil.getScopeAtOffset(value, value.getStartingOffset());
				for (String name : new JSAssistNodeTypeInferrer(scope, project, doc).getTypeNames(value)) {
					prop.addType(name);
				}
			}
			type.addProperty(prop);
		}
	}

	public static Map<String, JSNode> getNameValuePairs(JSObjectNode node) {
		return node.getProperties();
	}

	private static String getGenericArgument(String name, String base) {
		if (name != null && name.startsWith(base + "<") && name.endsWith(">")) {
			return name.substring(base.length() + 1, name.length() - 1);
		}
		return null;
	}

	/**
	 * Splits "A,Map&lt;B,C&gt;" at top-level commas.
	 */
	private static List<String> splitTypes(String s) {
		List<String> result = new ArrayList<String>();
		int depth = 0, start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') {
				depth++;
			} else if (c == '>') {
				depth--;
			} else if (c == ',' && depth == 0) {
				result.add(s.substring(start, i).trim());
				start = i + 1;
			}
		}
		if (start < s.length()) {
			result.add(s.substring(start).trim());
		}
		return result;
	}
}
