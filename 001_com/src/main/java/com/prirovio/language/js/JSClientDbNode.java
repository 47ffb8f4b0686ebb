/*
 * Holds the attributes of a unicloud-db element and derives completion data from its collections'
 * schema files. computeFields, computeVSlotDefaults and getFields each read the schemas anew
 * through readCollection, which uses the first uniCloud provider whose database folder has the
 * file and turns its properties into FieldType trees. computeVSlotDefaults builds a JS object
 * literal from the fields' bsonTypes and parses it into nodes for the slot variables. getFields
 * walks a slash path through the nested properties and foreign keys of the first collection.
 */
package com.prirovio.language.js;

import com.google.gson.Gson;
import com.prirovio.language.Project;

import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.parsing.ast.JSNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A unicloud-db element of a page: its collections, field list, where clause and slot variables,
 * with the collection schemas read from the project's cloud database folder.
 */
public class JSClientDbNode extends JSNode {

	private final Project fProject;
	private String fWhere;
	private String fFields;
	private boolean fGetone;
	private String fVslots;
	/**
	 * Starts empty, so computeFields and getFields give empty results before setCollections; the
	 * readers trim each name.
	 */
	private List<String> fCollections = new ArrayList<String>();

	public JSClientDbNode(Project project) {
		fProject = project;
	}

	public void setWhere(String w) {
		fWhere = w;
	}

	public void setFields(String f) {
		fFields = f;
	}

	public String getFields() {
		return fFields;
	}

	public void setGetone(boolean b) {
		fGetone = b;
	}

	public void setVslots(String s) {
		fVslots = s;
	}

	public void setCollections(List<String> c) {
		fCollections = c;
	}

	public List<String> getCollections() {
		return fCollections;
	}

	/**
	 * The fields of all collections, by name; for a joined query the later collections keep
	 * their collection name as prefix.
	 */
	public Map<String, FieldType> computeFields() {
		Map<String, FieldType> result = new LinkedHashMap<String, FieldType>();
		// Collections order and user give order's amount as "amount" and user's name as
		// "user.name".
		for (int i = 0; i < fCollections.size(); i++) {
			ClientDBCollection collection = readCollection(fCollections.get(i).trim(), true);
			for (Map.Entry<String, FieldType> entry : collection.getProperties().entrySet()) {
				result.put(i == 0 ? entry.getKey() : collection.getName() + "." + entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	/**
	 * The slot variables of v-slot:default with default values: "data" holds a record (or a list
	 * of them when not getone), the others the values a unicloud-db slot starts with.
	 */
	public Map<String, JSNode> computeVSlotDefaults() {
		Map<String, JSNode> result = new LinkedHashMap<String, JSNode>();
		// Without a v-slot value there are no slot variables.
		if (fVslots == null) {
			return result;
		}
		StringBuilder record = new StringBuilder("{");
		for (Map.Entry<String, FieldType> entry : computeFields().entrySet()) {
			// Fields amount (int) and name (string) give {"amount":0,"name":""}; keys are quoted,
			// so prefixed names such as user.name stay valid.
			record.append(record.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":").append(defaultValue(entry.getValue().typeName));
		}
		String data = record.append('}').toString();
		// The braces are dropped and items split on commas, each key or key:alias: {data,
		// loading:busy} gives variables data and busy.
		for (String item : fVslots.replaceAll("[{}]", "").split(",")) {
			String[] parts = item.split(":");
			String key = parts[0].trim();
			String name = parts[parts.length - 1].trim();
			// data gets the record, or a one-record array without getone; loading and hasMore
			// start false, error null, any other key {}.
			String value = "data".equals(key) ? (fGetone ? data : "[" + data + "]") : "loading".equals(key) || "hasMore".equals(key) ? "false" : "error".equals(key) ? "null" : "{}";
			if (!name.isEmpty()) {
				// The parentheses make "{...}" parse as an object expression rather than a block;
				// the value is the parsed node's first child, and blank items are skipped.
				result.put(name, (JSNode) ParseUtil.toJSNode("(" + value + ")").getFirstChild());
			}
		}
		return result;
	}

	/**
	 * The fields under a path such as "user/address" of the first collection, each described as
	 * "description|||owning collection".
	 */
	public List<PropertyElement> getFields(String path) {
		List<PropertyElement> result = new ArrayList<PropertyElement>();
		if (fCollections.isEmpty()) {
			return result;
		}
		// Only the first collection is walked, with its foreign keys followed.
		Map<String, FieldType> fields = readCollection(fCollections.get(0).trim(), true).getProperties();
		for (String part : path.split("/")) {
			// Empty or unknown path parts are skipped, so the walk stays at the current level.
			FieldType field = part.isEmpty() || fields == null ? null : fields.get(part);
			if (field != null) {
				// A foreign key leads to the referenced collection's fields, otherwise nested
				// properties are used; a plain field with neither makes fields null and the result
				// empty.
				fields = field.refCollection != null ? field.refCollection.getProperties() : field.children;
			}
		}
		if (fields != null) {
			for (Map.Entry<String, FieldType> entry : fields.entrySet()) {
				PropertyElement p = new PropertyElement();
				p.setName(entry.getKey());
				p.setDescription(entry.getValue().desc + "|||" + entry.getValue().owningCollection);
				p.setOwningType(entry.getValue().owningCollection);
				if (entry.getValue().typeName != null) {
					p.addType(entry.getValue().typeName);
				}
				result.add(p);
			}
		}
		return result;
	}

	private static String defaultValue(String bsonType) {
		if ("int".equals(bsonType) || "double".equals(bsonType) || "long".equals(bsonType) || "timestamp".equals(bsonType)) {
			return "0";
		}
		// Numeric types default to 0, bool to false, object to {}, array to [], any other or
		// missing type to an empty string literal.
		return "bool".equals(bsonType) ? "false" : "object".equals(bsonType) ? "{}" : "array".equals(bsonType) ? "[]" : "\"\"";
	}

	/**
	 * Reads "&lt;name&gt;.schema.json" from the database folder of the first provider that has it;
	 * an empty collection when none does. Foreign keys are followed one level deep.
	 */
	private ClientDBCollection readCollection(String name, boolean followKeys) {
		ClientDBCollection collection = new ClientDBCollection(name);
		// Providers are tried in the project's order; the first with the file is used, and the
		// loop stops there even when reading it fails.
		for (String provider : fProject.getUniCloudProviders()) {
			File file = fProject.getFile(fProject.getCloudDatabaseRoot(provider) + "/" + name + ".schema.json");
			if (file.exists()) {
				try {
					Map<?, ?> schema = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Map.class);
					if (schema != null && schema.get("properties") instanceof Map) {
						readFields(collection.properties, (Map<?, ?>) schema.get("properties"), name, followKeys);
					}
				} catch (Exception e) {
				}
				break;
			}
		}
		return collection;
	}

	private void readFields(Map<String, FieldType> target, Map<?, ?> properties, String owner, boolean followKeys) {
		for (Map.Entry<?, ?> entry : properties.entrySet()) {
			if (!(entry.getValue() instanceof Map)) {
				continue;
			}
			Map<?, ?> info = (Map<?, ?>) entry.getValue();
			FieldType field = new FieldType();
			field.owningCollection = owner;
			field.desc = info.get("description") != null ? info.get("description").toString() : null;
			field.typeName = info.get("bsonType") != null ? info.get("bsonType").toString() : null;
			if (info.get("enum") instanceof List) {
				List<String> values = new ArrayList<String>();
				for (Object value : (List<?>) info.get("enum")) {
					values.add(String.valueOf(value));
				}
				field.enums = values.toArray(new String[0]);
			}
			if (followKeys && info.get("foreignKey") != null) {
				// A foreignKey such as "user._id" names the collection before the first dot; it is
				// read with followKeys false, so references go one level deep and collections
				// pointing at each other do not recurse endlessly.
				field.refCollection = readCollection(info.get("foreignKey").toString().split("\\.")[0], false);
			}
			if (info.get("properties") instanceof Map) {
				field.children = new LinkedHashMap<String, FieldType>();
				// Nested properties keep the same owner and followKeys setting.
				readFields(field.children, (Map<?, ?>) info.get("properties"), owner, followKeys);
			}
			target.put(entry.getKey().toString(), field);
		}
	}

	/**
	 * A collection of a cloud database and its fields.
	 */
	public static class ClientDBCollection {
		private final String name;
		/**
		 * Filled directly by readFields, in the order the schema map gives.
		 */
		private final Map<String, FieldType> properties = new LinkedHashMap<String, FieldType>();

		public ClientDBCollection(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void addProperty(String name, FieldType field) {
			properties.put(name, field);
		}

		public Map<String, FieldType> getProperties() {
			return properties;
		}
	}

	/**
	 * A field of a collection schema.
	 */
	public static class FieldType {
		public String desc;
		public String typeName;
		public String[] enums;
		public String owningCollection;
		/**
		 * getFields prefers this over children when walking a path.
		 */
		public ClientDBCollection refCollection;
		public Map<String, FieldType> children;
	}
}
