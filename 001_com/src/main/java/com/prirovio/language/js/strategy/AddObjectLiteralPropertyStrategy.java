/*
 * Computes completions inside a JavaScript or JSON object literal. doCompute climbs from the
 * cursor node to the enclosing object literal and infers the types that literal is expected to
 * have. With no type it offers the local names of the enclosing non-global scope. For the
 * client-db types DBFieldString or JQLString it reads collection names from the surrounding call
 * chain and lists their fields, which parseSchema and getFieldType build from the ".schema.json"
 * files. For other types it lists the indexed properties, tuning each proposal's snippet, trigger
 * and selection offset to the text around the cursor. parsingSchemas is shared by parseSchema and
 * the recursive getFieldType to stop foreign-key cycles.
 */
package com.prirovio.language.js.strategy;

import com.google.gson.Gson;
import com.prirovio.language.Completion;
import com.prirovio.language.js.JSClientDbNode.ClientDBCollection;
import com.prirovio.language.js.JSClientDbNode.FieldType;
import com.prirovio.language.js.LocationInfo;

import io.dcloud.build.util.AssistHelper;
import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.ValueElement;
import io.dcloud.editor.js.inferencing.JSCurrentNodeTypeInferrer;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSImportClauseNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSMethodNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseRootNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddObjectLiteralPropertyStrategy extends CommonStrategy {
    // Names of referenced schemas currently being parsed through a foreign key.
    private final Set<String> parsingSchemas = new HashSet<String>();

    @Override
    protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
        AssistHelper.checkState();
        // 对象字面量的completion需要以下几种情况:
        // 1. 对应的schema中的所有字段以及JS中的默认字段
        // 2. 当前JS中scope内的局部变量
        if (location.activeNode == null || !(location.activeNode instanceof JSNode)) {
            // Only JavaScript AST nodes can be walked for an enclosing literal.
            return;
        }
        JSNode tNode = (JSNode) location.activeNode;
        
        // On an identifier, "async" is offered first because it may precede a method name in an
        // object literal.
        if(tNode instanceof JSIdentifierNode) {
            String description = "The 'async' keyword";
        	Completion c = createCompletion("async", description, "keyword", Completion.Type.KEYWORD, -1);
        	result.add(c);
        }
        // Stops at the nearest object literal, the cursor node included; if there is none, it
        // stops at the top-level node under the parse root, so tNode is never the root itself.
        while (!(tNode.getParent() instanceof JSParseRootNode) && !(tNode instanceof JSObjectNode)) {
            tNode = (JSNode) tNode.getParent();
        }
        // 1. 处理属性
        List<String> types = getLiteralPropertyType(tNode, offset);
        // Without an expected type, the names declared in the scope at the cursor are offered; at
        // top level the scope equals the global scope and nothing is offered.
        if (types.size() == 0) {
            JSScope globalScope = ParseUtil.getGlobalScope(location.activeNode);
            if (globalScope == null) {
                return;
            }
            // 找到当前的scope
            JSScope localScope = globalScope.getScopeAtOffset(offset);
            if (localScope == globalScope) {
                return;
            }
            List<String> symbols = localScope.getLocalSymbolNames();
            for (String symbol : symbols) {
                // Each symbol serves as both its own name and description, with no source path.
                Completion c = createCompletion(symbol, symbol, "", Completion.Type.DEFALUT, -1);
                result.add(c);
            }
        }
        // 处理要显示的字段
        if (types.contains("DBFieldString") || types.contains("JQLString")) {
            // Walks object → arguments → call with exactly callee and arguments → property access
            // → the earlier call's arguments. For `db.collection('a').where({...})` this reaches
            // 'a'. For `db.collection('a').where({}).field({...})` the first argument found is an
            // object, so the code steps back one more call and again reaches 'a'. Any other shape
            // returns without proposals.
            if (tNode instanceof JSObjectNode) { //upadta({}).where({}).field({}).
            	IParseNode node = tNode.getParent(); //arguments
            	if (node instanceof JSArgumentsNode) {
            		node = node.getParent(); //where
            		if (node instanceof JSInvokeNode) {
            			IParseNode[] childrenNodes = node.getChildren();
            			if (childrenNodes.length != 2) return;
            			node = childrenNodes[0];
            			if (!(node instanceof JSGetPropertyNode)) return;
            			node = node.getChild(0);  //upadta({}).where({})    
            			if (node instanceof JSInvokeNode) {
            				node = node.getChild(1); //ars
            				if (node instanceof JSArgumentsNode) {
            					IParseNode jsStringNode = node.getFirstChild();
            					if(jsStringNode instanceof JSObjectNode && node.getParent().getChild(0) instanceof JSGetPropertyNode) {
            						JSGetPropertyNode propertyNode = (JSGetPropertyNode)node.getParent().getChild(0);
            						if(propertyNode.getLeftHandSide().getChild(1) instanceof JSArgumentsNode) {
            							jsStringNode = propertyNode.getLeftHandSide().getChild(1).getChild(0);
            						}
            					}
            					if(!(jsStringNode instanceof JSStringNode)) return;
            					JSStringNode collectionSetNode = (JSStringNode)jsStringNode;
            					// A string such as "users, orders" yields "users" and "orders"
            					// after trimming; each is parsed on its own, and an exception for
            					// one is printed without stopping the others.
            					String[] collectionNames = collectionSetNode.getString().split(",");
            					for (String collectionName : collectionNames) {
                                	try {
                                		Map<String, FieldType> properties = new HashMap();
                                		ClientDBCollection clientCollection = parseSchema(collectionName.trim());
                                		properties = clientCollection.getProperties();
                                		for(Entry<String, FieldType> entry: properties.entrySet()) {
                                			FieldType fieldType = entry.getValue();
                                			String field = entry.getKey();
                                			String owningTypeName = fieldType.owningCollection;
                                			// Searches each provider's database root for
                                			// "<owningCollection>.schema.json". The break leaves
                                			// only the file loop, so a match under a later
                                			// provider replaces an earlier one, and the path stays
                                			// "" when nothing matches.
                                			String[] providers = getProject().getUniCloudProviders();
                                			String filePath = "";
                                			for (String provider : providers) {
	                                		    String databasePath = getProject().getCloudDatabaseRoot(provider);
	                                		    File database = getProject().getFile(databasePath);
	                                		    if(!database.exists()) {
	                                		      continue;
	                                			}
	                                		    File[] files = database.listFiles();
	                                		    for (File childFile : files) {
	                                		    	if(childFile.isFile()) {
	                                		    		if(childFile.getName().equals(owningTypeName + ".schema.json")) {
	                                		    			filePath = childFile.getAbsolutePath();
	                                		    			break;
	                                		    		}
	                                		    	}
	                                		    }
                                			}
                                			// Each top-level schema field becomes an ATTRIBUTE
                                			// proposal with the schema description, pointing at
                                			// the schema file when one was found.
                                			Completion c = createCompletion(field, fieldType.desc, filePath, Completion.Type.ATTRIBUTE, -1);
                                			result.add(c);
                                		}                                    	
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
            					}					
            				}
            			}
            		}
            	}
            }
            // Client-db types always end here, whether or not the call chain matched, so they
            // never fall through to indexed properties.
            return;
        } else {
            if (types.contains("ComponentOptions")) {
                // Records an extra location type on the document before the component option
                // properties are listed.
                getDocument().addLocationType("vue.property.js");
            }
            for (String type : types) {
                // Each expected type contributes its indexed properties that pass isVisibleFilter.
                Collection<PropertyElement> properties = indexHelper.getTypeProperties(getIndex(), type);
                for (PropertyElement property : CollectionsUtil.filter(properties, isVisibleFilter)) {
                    Completion c = createCompletion(property);
                    // Slot proposals get no snippet, and triggerAssist is set.
                    if("ClientDBSlots".equals(type)) {
                    	c.applySnippetId = "";
                    	c.triggerAssist = true;
                    }
                    // 1.如果当前对象属性中为字符串
                    if (location.activeNode instanceof JSStringNode) {
                        if (getDocument().getLocationType().startsWith("source.json")) {
                            // json
                            if (property.getTypeNames().contains("String") || property.getTypeNames().contains("string")) {
                                c.applySnippetId = "_json_object_string.js";
                            }
                            // cal selection offset
                            c.selectionOffset = c.displayName.length() + location.activeNode.getStartingOffset() + 2;
                        } else {
                            // js
                            c.applySnippetId = "";
                            c.triggerAssist = false;
                        }
                    }
                    // 2.如果当前对象属性中有""双引号并且也有冒号
                    if (location.activeNode.getParent() instanceof JSNameValuePairNode) {
                        JSNameValuePairNode nameValueNode = (JSNameValuePairNode) location.activeNode.getParent();
                        if (nameValueNode.getValue() != null && nameValueNode.getColon() != null
                                && nameValueNode.getValue().getEndingOffset() > location.activeNode.getEndingOffset()) {
                            int gapLen = nameValueNode.getValue().getStartingOffset()
                                    - (location.activeNode.getEndingOffset() + 1);
                            String space = getDocument().get(location.activeNode.getEndingOffset() + 1, gapLen);
                            if (":".equals(space.trim())) {
                                c.applySnippetId = "";
                                c.triggerAssist = false;
                                c.selectionOffset = -1;
                            } else {
                                if (StringUtil.isNotBlank(space)) {
                                    if ("_json_object_string.js".equals(c.applySnippetId)) {
                                        c.applySnippetId = "_json_object_string_with_comma.js";
                                    }
                                }
                            }
                        }
                    } else if (location.activeNode.getParent() instanceof JSMethodNode) {
                        c.applySnippetId = "";
                        c.triggerAssist = false;
                    }
                    result.add(c);
                }
            }
            // For a component, each top-level import declaration whose first child is an import
            // clause contributes the text of that clause's first child as an ATTRIBUTE proposal.
            if(types.contains("Component")) {
            	 IParseRootNode root = (IParseRootNode)location.activeNode.getRootNode();
            	 IParseNode[] childs = root.getChildren();
            	 for(IParseNode child : childs) {
            		 if(child instanceof JSImportDeclarationNode) {
            			 IParseNode importNode = ((JSImportDeclarationNode) child).getFirstChild();
            			 if(importNode instanceof JSImportClauseNode) {
            				  String text = importNode.getFirstChild().getText();
            				  Completion c = createCompletion(text, text, "", Completion.Type.ATTRIBUTE, -1);
            				  result.add(c);
            			 }
            		 }
            	 }
            }
        }
    }
    
    /**
     * Providers are tried in order, and the first one that has "<root>/<name>.schema.json" decides
     * the result. Each entry of that file's top-level "properties" becomes a field through
     * getFieldType, and a file without "properties" gives an empty collection. When no provider
     * has the file, an empty collection named "test" is returned. Read or parse exceptions reach
     * the caller.
     */
    private ClientDBCollection parseSchema(String schemaName) throws Exception {
        String[] providers = getProject().getUniCloudProviders();
        for (String provider : providers) {
            String cdbRootPath = getProject().getCloudDatabaseRoot(provider);
            File schemaFile = getProject().getFile(cdbRootPath + "/" + schemaName + ".schema.json");
            if (!schemaFile.exists()) {
                continue;
            }
            ClientDBCollection clientDBCollection = new ClientDBCollection(schemaName);
            String schemaContents = FileUtils.readFileToString(schemaFile);
            // Gson maps the JSON object to nested Maps and arrays to Lists, which getFieldType
            // relies on for "enum" and "properties".
            Map<?,?> map = new Gson().fromJson(schemaContents, Map.class);
            if(map != null && map.containsKey("properties")) {
                Map<?,?> properties = (Map<?, ?>) map.get("properties");
                for (Object key : properties.keySet()) {                 
                    String field = key.toString();
                    FieldType fType = getFieldType(schemaName, properties.get(key));
                    clientDBCollection.addProperty(field, fType);
                }
                return clientDBCollection;
            }
            return clientDBCollection;
        }
        return new ClientDBCollection("test");
    }
    
    /**
     * A field definition that is not a JSON object, such as a bare string, yields null. An "enum"
     * holding anything other than strings makes the String[] conversion throw; that exception is
     * swallowed, so enums stays unset. JSON numbers arrive as Doubles and trigger this.
     */
    private FieldType getFieldType(String collection, Object object) throws Exception {
    	System.out.println(object);
        if (object instanceof Map) {
        	 Map<?,?> fieldInfo = (Map<?, ?>) object;
        	 FieldType field = new FieldType();
        	 if(fieldInfo.containsKey("description")) {
        		 field.desc = fieldInfo.get("description").toString();
        	 }
        	 if(fieldInfo.containsKey("bsonType")) {
        		 field.typeName = fieldInfo.get("bsonType").toString();
        	 }
        	 if(fieldInfo.containsKey("enum")) {
        		 try {
        			 field.enums = (String[]) ((List)fieldInfo.get("enum")).toArray(new String[0]);
        		 }catch(Exception ignore) {}
             }
        	 
        	 // A foreignKey such as "users._id" names the schema "users", which is parsed into
        	 // refCollection. The set skips a schema already being parsed through a foreign key in
        	 // the current chain, leaving refCollection null there and ending cycles. The finally
        	 // block empties the set again even when parsing throws.
        	 if(fieldInfo.containsKey("foreignKey")) {
        		 String foreignKey = fieldInfo.get("foreignKey").toString();
        		 if(StringUtil.isNotEmpty(foreignKey)) {
        			 String foreignSchema = foreignKey.split("\\.")[0];
        			 if(parsingSchemas.add(foreignSchema)) {
        				 try {
        					 field.refCollection = parseSchema(foreignSchema);
        				 } finally {
        					 parsingSchemas.remove(foreignSchema);
        				 }
        			 }
        		 }
        	 }
        	 
        	 // Nested "properties" are parsed recursively under the same collection name, so child
        	 // fields carry the top-level collection as their owner.
        	 if(fieldInfo.containsKey("properties")) {
        		 field.children = new HashMap<String, FieldType>();
        		 Map<?,?> properties = (Map<?, ?>) fieldInfo.get("properties");
        		 for(Object key : properties.keySet()) {
        			 String childfield = key.toString();
        			 FieldType fType = getFieldType(collection, properties.get(key));
        			 field.children.put(childfield, fType);
        		 }
        	 }
        	 field.owningCollection = collection;
        	 return field;
        }
        return null;
    }
    
    /**
     * Builds an inferrer for the scope at the node's start and asks ParseUtil for the literal's
     * expected types; the type names are the result map's keys, in that map's iteration order.
     */
    protected List<String> getLiteralPropertyType(JSNode targetNode, int offset) {
        AssistHelper.checkState();
        JSScope scope = ParseUtil.getScopeAtOffset(targetNode, targetNode.getStart());
        JSCurrentNodeTypeInferrer advanceInferrer = new JSCurrentNodeTypeInferrer(scope, getProject(),
                getDocument(), indexHelper, targetNode);
        Map<String, List<ValueElement>> results = ParseUtil.getLiteralPropertyType(targetNode, advanceInferrer,
                getIndex(), indexHelper);
        List<String> types = new ArrayList<String>();
        if (CollectionsUtil.isNotEmpty(results)) {
            types.addAll(results.keySet());
        }
        return types;
    };
}
