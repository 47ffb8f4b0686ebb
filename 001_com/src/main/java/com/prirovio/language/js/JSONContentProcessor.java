/*
 * Adapts the JavaScript content processor to JSON files. Completions are offered only for pages
 * files, database schema files and module page files. openHelp maps two well-known files to help
 * links. getAst wraps the JSON as an assignment to a global so the JavaScript parser accepts it,
 * and getLocation narrows location kinds to property-name strings.
 */
package com.prirovio.language.js;

import com.prirovio.language.Help;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.build.util.TimeoutException;
import io.dcloud.editor.js.contentassist.LocationType;
import io.dcloud.editor.js.parsing.JSParseState;
import io.dcloud.editor.js.parsing.JSParser;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.parsing.ast.IParseNode;

import java.net.URI;
import java.util.regex.Pattern;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class JSONContentProcessor extends JSContentProcessor {

    @Override
    public ICompletionProposal[] computeCompletions(Options option) {
        // Completion works on the path relative to the project; a null path yields no completions.
        URI uri = this.getProject().getRelativeDocumentPath(this.getDocument().getURI());   
        ICompletionProposal[] result = null;
        if(uri !=null){
            // "src/pages.json" is accepted only when the project has the UniApp_Vue nature, while
            // a root "pages.json" always is.
            if("pages.json".equals(uri.toString()) || (this.getProject().hasNature("UniApp_Vue") && "src/pages.json".equals(uri.toString()))){
                result = super.computeCompletions(option);
            }else if("manifest.json".equals(uri.toString())){
                //manifest.json 
                result = null;
            }else if(isDBSchemaJsonFile(this.getDocument().getURI())){
                result = super.computeCompletions(option);
            }else if(getProject().isUniModulePageJson(uri.toString())){
            	result = super.computeCompletions(option);
            }
        }
        // Files matching none of the cases, manifest.json among them, get null.
        return result;
    }

    @Override
    public Help openHelp(TextDocument doc, int offset, Project project) {
        // Help needs the nature. Other files inside the project get a Help with no url rather than
        // null, and schema files defer to the parent.
        if(project.hasNature("UniApp_Vue")){
            URI uri = project.getRelativeDocumentPath(doc.getURI());
            if(uri !=null){
                Help result = new Help();
                String helpUrl = null;
                if ("pages.json".equals(uri.toString())) {
                    helpUrl = "http://docs.example/frame?id=pagesjson"; //$NON-NLS-1$
                    result.url = helpUrl;
                } else if ("manifest.json".equals(uri.toString())) {
                    helpUrl = "http://docs.example/frame?id=manifestjson"; //$NON-NLS-1$
                    result.url = helpUrl;
                } else if(isDBSchemaJsonFile(doc.getURI())){
                    return super.openHelp(doc, offset, project);
                }
                return result;
            }
        }
        return null;
    }

    @Override
    public LocationInfo getLocation(JSParseRootNode ast, int offset) {
        // Only a string that is the name of a name-value pair becomes a property location; a
        // string used as a value keeps the parent's type, and any non-string node becomes NONE.
        LocationInfo info = super.getLocation(ast, offset);
        if(info.activeNode instanceof JSStringNode){
            if(info.activeNode.getParent() instanceof JSNameValuePairNode){
                JSNameValuePairNode nameValueNode = (JSNameValuePairNode)info.activeNode.getParent();
                if(nameValueNode.getName() == info.activeNode){
                    info.type = LocationType.IN_OBJECT_LITERAL_PROPERTY;
                }
            }
        }else{
            info.type = LocationType.NONE;
        }
        return info;
    }

    @Override
    protected JSParseRootNode getAst(TextDocument textDocument,int startOffset,int length) {
        try{
            // For pages.json the prefix "window._pages_=" is 15 characters, so startOffset moves
            // back by 15 and the text's first character still lies at its document offset; files
            // with no variable get the one-character prefix "=".
            String prefix = getJSONVar(textDocument) + "=";
            String source = prefix + textDocument.get(startOffset, length);
            startOffset -= prefix.length(); 
            JSParseState parseState = new JSParseState(source, startOffset,true,true);
            // JSX is enabled unless the file name ends in ".js".
            parseState.setEnableJsx(!textDocument.getFileName().endsWith(".js"));
            JSParser parser = new JSParser();
            IParseNode ast = parser.parse(parseState).getRootNode();
            if (ast != null && (ast instanceof JSParseRootNode)){
                return (JSParseRootNode) ast;
            }
            return null;
        } catch(Exception e){
            // Timeouts are rethrown so the caller can stop waiting; any other exception is
            // swallowed and null returned.
            if(e instanceof TimeoutException){
                throw (TimeoutException)e;
            }
        }
        return null;
    }
    
    private String getJSONVar(TextDocument textDocument) {
        if ("pages.json".equals(textDocument.getFileName())) {
            return "window._pages_";
        }else if(isDBSchemaJsonFile(textDocument.getURI())){
            return "window._schema_";
        }
        return "";
    }

    /**
     * Requires the nature and matches the whole relative path against three patterns: two fixed
     * cloud directory prefixes, or "uni_modules/" plus any non-space path, then a "database"
     * folder in any case, then a name of letters, digits, underscores or hyphens ending in
     * ".schema.json". For example, "uni_modules/x/database/user-info.schema.json" matches.
     */
    private boolean isDBSchemaJsonFile(URI uri){
        boolean isMatch = false;
        if(this.getProject().hasNature("UniApp_Vue")){
            URI relativeUri = this.getProject().getRelativeDocumentPath(uri);
            String relativeUriString = relativeUri.toString();
            String aliyunPattern = "uniCloud-aliyun/((?i)database)/(\\w|-)+\\.schema\\.json";
            String tcbPattern = "uniCloud-tcb/((?i)database)/(\\w|-)+\\.schema\\.json";
            String inUniModulesPattern = "uni_modules/\\S+/(?i)database/(\\w|-)+\\.schema\\.json";
            boolean isAliyunSchema = Pattern.matches(aliyunPattern,relativeUriString);
            boolean isTcbSchema = Pattern.matches(tcbPattern,relativeUriString);
            boolean isUniModulesSchema = Pattern.matches(inUniModulesPattern,relativeUriString);
            isMatch = isAliyunSchema || isTcbSchema || isUniModulesSchema;
        }
        return isMatch;
    }
}
