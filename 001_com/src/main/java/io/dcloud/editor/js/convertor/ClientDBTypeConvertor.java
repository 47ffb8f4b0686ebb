/*
 * Infers result types for clientDB query chains from database schema files. For a get call on a
 * CollectionReference or Query, the invoke convert walks the callee chain back to the
 * collection('name') call. getTypeElement then builds one PromiseGet or Array<PromiseGet> type
 * whose properties are the schema fields. parseSchema finds and reads <name>.schema.json under the
 * cloud database root of each related project and provider. getFieldType turns each field into a
 * FieldType, recursing into nested properties and foreign-key schemas, with a thread-local set
 * stopping cycles.
 */
package io.dcloud.editor.js.convertor;

import com.google.gson.Gson;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.js.JSClientDbNode;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.inferencing.ITypeConvertor;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSTrueNode;
import io.dcloud.parsing.ast.IParseNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class ClientDBTypeConvertor implements ITypeConvertor {

    /**
     * Foreign schema names being parsed on this thread; getFieldType adds a name before recursing
     * and removes it in finally. The top-level schema is never added, so a self-reference is
     * parsed one extra level: parseSchema(A) recurses into A once, and that inner pass finds A in
     * the set and leaves refCollection unset.
     */
    private static final ThreadLocal<Set<String>> FOREIGN_SCHEMAS_IN_PROGRESS = new ThreadLocal<Set<String>>() {
        @Override
        protected Set<String> initialValue() {
            return new HashSet<>();
        }
    };

    @Override
    public List<TypeElement> convert(ConvertorContext context, JSGetPropertyNode node, List<TypeElement> typeElements) {
        List<TypeElement> types = new ArrayList<>();
        if (JSTypeUtil.hasType(typeElements, "CollectionReference")) {
            TypeElement type = new TypeElement();
            type.setName("CollectionReference");
            types.add(type);
        }
        if (JSTypeUtil.hasType(typeElements, "Query")) {
            TypeElement type = new TypeElement();
            type.setName("Query");
            types.add(type);
        }
        return types;
    }

    /**
     * 若 jsInvokeNode 是 CollectionReference 或 Query 的 get 调用，则返回按 collection 的 schema 填充属性的 PromiseGet 类型
     */
    @Override
    public List<TypeElement> convert(ConvertorContext context, JSInvokeNode node, List<TypeElement> typeElements) {
        List<TypeElement> result = new ArrayList<>();

        if (JSTypeUtil.hasType(typeElements, "CollectionReference") || JSTypeUtil.hasType(typeElements, "Query")) {
            // Child 0 of the invoke is the callee and child 1 its arguments.
            IParseNode tempNode = node.getChild(0);
            boolean isGetOne = false;
            IParseNode argumentsNode = node.getChild(1);
            if (argumentsNode instanceof JSArgumentsNode) {
                IParseNode firstNode = argumentsNode.getChild(0);
                // get(true) asks for one record and gives PromiseGet; get() or get(false) gives
                // Array<PromiseGet>.
                isGetOne = firstNode instanceof JSTrueNode;
            }

            if (tempNode instanceof JSGetPropertyNode) {
                IParseNode identifierNode = tempNode.getChild(1);
                if (identifierNode instanceof JSIdentifierNode && ((JSIdentifierNode) identifierNode).getText().equals("get")) {
                    // 一直向上直到找到 collection 调用
                    while (tempNode instanceof JSGetPropertyNode) {
                        tempNode = tempNode.getChild(0);
                        if (tempNode instanceof JSInvokeNode) {
                            tempNode = tempNode.getChild(0);
                            continue;
                        } else if (tempNode instanceof JSIdentifierNode) {
                            tempNode = tempNode.getParent().getChild(1);
                            if (tempNode.getText().equals("collection")) {
                                tempNode = tempNode.getParent().getParent();
                                if (tempNode instanceof JSInvokeNode) {
                                    // Only a string literal counts; a variable passed to
                                    // collection yields no type.
                                    if (((JSInvokeNode) tempNode).getArguments().getFirstChild() instanceof JSStringNode) {
                                        JSStringNode collectionNamesNode = (JSStringNode)((JSInvokeNode) tempNode).getArguments().getFirstChild();
                                        String tables = collectionNamesNode.getString();
                                        TypeElement type = getTypeElement(tables, context.getProject(), isGetOne);
                                        result.add(type);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    private static TypeElement getTypeElement(String tables, Project project, boolean isGetOne) {
        // Several collections can be named with commas, e.g. 'order,user', and their fields merge
        // into one type; names are not trimmed, so 'order, user' looks up " user".
        String[] collectionNames = tables.split(",");
        TypeElement type = new TypeElement();
        if (isGetOne) {
            type.setName("PromiseGet");
        } else {
            type.setName("Array<PromiseGet>");
        }

        for (String collectionName : collectionNames) {
            try {
                JSClientDbNode.ClientDBCollection dbCollection = parseSchema(project, collectionName);
                Map<String, JSClientDbNode.FieldType> properties = dbCollection.getProperties();
                for (Map.Entry<String, JSClientDbNode.FieldType> entry : properties.entrySet()) {
                    String name = entry.getKey();
                    JSClientDbNode.FieldType fieldType = entry.getValue();
                    // getFieldType returns null for a schema entry that is not an object, so such
                    // fields are left out.
                    if (fieldType == null)
                        continue;
                    PropertyElement propertyElement = new PropertyElement();
                    propertyElement.setName(name);
                    propertyElement.setDescription(fieldType.desc);
                    propertyElement.setOwningType(fieldType.typeName);
                    type.addProperty(propertyElement);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    /**
     * 只要任意一个 provider 发现有该表即返回该表的 schema
     */
    public static JSClientDbNode.ClientDBCollection parseSchema(Project oriProject, String schemaName) throws Exception {
        // Keys are provider names; a "default" key stands for every uniCloud provider of that
        // project.
        HashMap<String, Project> projects = LanguageServer.getAllRelatedProject(oriProject);
        for (Map.Entry<String, Project> entry : projects.entrySet()) {
            String providerString = entry.getKey();
            Project project = entry.getValue();
            List<String> providers = new ArrayList<>();
            if("default".equals(providerString))
                providers = Arrays.asList(project.getUniCloudProviders());
            else
                providers.add(providerString);
            for(String provider : providers) {
                String cdbRootPath = project.getCloudDatabaseRoot(provider);
                File schemaFile = project.getFile(cdbRootPath + "/" + schemaName + ".schema.json");
                // The first existing schema file wins; later projects and providers are not
                // consulted.
                if (schemaFile.exists()) {
                    JSClientDbNode.ClientDBCollection dbCollection = new JSClientDbNode.ClientDBCollection(schemaName);
                    String schemaContents = FileUtils.readFileToString(schemaFile);
                    // Gson reads the JSON into nested maps and lists; an empty file gives null,
                    // which returns the collection without properties.
                    Map<?, ?> map = new Gson().fromJson(schemaContents, Map.class);
                    if (map == null || !map.containsKey("properties"))
                        return dbCollection;

                    Map<?, ?> properties = (Map<?, ?>) map.get("properties");
                    for (Object key : properties.keySet()) {
                        String field = key.toString();
                        JSClientDbNode.FieldType fType = getFieldType(project, schemaName, properties.get(key));
                        dbCollection.addProperty(field, fType);
                    }
                    return dbCollection;
                }
            }
        }
        // With no schema file in any related project, a collection named "test" is returned rather
        // than null.
        return new JSClientDbNode.ClientDBCollection("test");
    }

    private static JSClientDbNode.FieldType getFieldType(Project project, String collection, Object object) throws Exception {
        System.out.println(object);
        if (!(object instanceof Map))
            return null;
        Map<?, ?> fieldInfo = (Map<?, ?>) object;
        JSClientDbNode.FieldType field = new JSClientDbNode.FieldType();
        if (fieldInfo.containsKey("description"))
            field.desc = fieldInfo.get("description").toString();
        if (fieldInfo.containsKey("bsonType"))
            field.typeName = fieldInfo.get("bsonType").toString();

        if (fieldInfo.containsKey("enum")) {
            try {
                // If the enum value is not a list of strings, the cast or copy throws and enums
                // stays unset.
                field.enums = ((List<String>)fieldInfo.get("enum")).toArray(new String[0]);
            } catch (Exception e) {

            }
        }
        if (fieldInfo.containsKey("foreignKey")) {
            String foreignKey = fieldInfo.get("foreignKey").toString();
            if(StringUtil.isNotEmpty(foreignKey)) {
                // Only the part before the first dot names the schema, e.g. "user._id" refers to
                // user.
                String foreignSchema = foreignKey.split("\\.")[0];
                Set<String> inProgress = FOREIGN_SCHEMAS_IN_PROGRESS.get();
                // add returns false when this schema is already being parsed higher up on this
                // thread, which ends a cycle.
                if (inProgress.add(foreignSchema)) {
                    try {
                        field.refCollection = parseSchema(project, foreignSchema);
                    } finally {
                        inProgress.remove(foreignSchema);
                    }
                }
            }
        }
        if (fieldInfo.containsKey("properties")) {
            field.children = new HashMap<>();
            Map<?, ?> properties = (Map<?, ?>) fieldInfo.get("properties");
            for (Object key : properties.keySet()) {
                String childfield = key.toString();
                // Nested fields keep the top-level collection name as their owningCollection.
                JSClientDbNode.FieldType fType = getFieldType(project, collection, properties.get(key));
                field.children.put(childfield, fType);
            }
        }
        field.owningCollection = collection;
        return field;
    }

    @Override
    public List<TypeElement> convert(ConvertorContext context, JSIdentifierNode node, List<TypeElement> typeElements) {
        return null;
    }
}
