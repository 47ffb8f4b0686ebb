/*
 * Builds member completions for an expression such as abc. in JavaScript: it infers the possible
 * types of the object before the dot, then adds each type's properties, taken directly from types
 * that carry their own property list or looked up in the index, with every type name queried only
 * once. When index types are enabled, doCompute also adds core-library members for a window
 * identifier, this-property proposals when a this type is inferred, a trailing Object type as the
 * last lookup, and finally the cached index proposals at priority -1. getFuncDetail runs the same
 * type inference but returns the details of the first type whose index lookup yields any. Both
 * flows register uni.method.js as a location type on the document when a Uni type is inferred.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.Completion;
import com.prirovio.language.js.LocationInfo;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.core.util.TimeLogUtils;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.index.core.Index;
import io.dcloud.parsing.ast.IParseNode;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * 添加对象的属性
 */
public class AddPropertyStrategy extends CommonStrategy {

    /**
     * Helper strategy for this-properties, created once in the constructor; getDependStrategies
     * exposes it, and doCompute also calls it directly when a this type is inferred.
     */
    private IStrategy fThisPropertyStrategy;
    /**
     * Core-library helper built with the ALL option; it supplies the members added when the object
     * before the dot is window.
     */
    private IStrategy fCoreLibraryStrategy;
    /**
     * When false, doCompute skips the window, HTMLElement, this and Object additions and the final
     * cached-proposal pass, and getParentTypes drops Object from the inherited types.
     */
    private boolean fIncludeIndexType = true;

	public AddPropertyStrategy() {
        this.fThisPropertyStrategy = new AddThisPropertyStrategy();
        this.fCoreLibraryStrategy = new AddCoreLibraryStrategy(AddCoreLibraryStrategy.ALL);
    }

	/**
	 * Runs the default constructor first, so both helper strategies exist before the flag is set.
	 */
	public AddPropertyStrategy(boolean includeIndexType) {
		this();
		this.fIncludeIndexType = includeIndexType;
	}

    public IStrategy[] getDependStrategies()
    {
        return new IStrategy[] { getThisPropertyStrategy(), getCoreLibraryStrategy() };
    }

    private IStrategy getThisPropertyStrategy()
    {
        return fThisPropertyStrategy;
    }

    protected IStrategy getCoreLibraryStrategy()
    {
        return fCoreLibraryStrategy;
    }

    /**
     * 添加所有可用的提示
     * @param proposals 结果集合
     */
    private void addAllRelationProposals(Collection<ICompletionProposal> proposals)
    {
        Collection<ICompletionProposal> allProposals = null;
        // Without a project there is no index to read, so no proposals are added.
        if (this.getProject().isNull())
        {
            return;
        }
        TimeLogUtils timeLog = TimeLogUtils.getTimeLog();
        boolean bigProject = indexHelper.isBigProject(getIndex());
        try{
            // In a big project the query is narrowed to the current file plus related files: the
            // HTML files that reference this script and any script referenced by one of those HTML
            // files. Smaller projects read every cached proposal.
            if (bigProject) {
                // 过滤掉不需要的结果
                URI uri = this.getURI();
                Set<String> locations = new HashSet<String>();
                // The current file is stored relative to the project URI, e.g. project file:/p/
                // and file file:/p/js/a.js give js/a.js.
                String currentLocation = this.getProject().getURI().relativize(uri).toString();
                locations.add(currentLocation);
                HTMLIndexQueryHelper referQuery = HTMLIndexQueryHelper.createIndexHelper(this.getProject(),
                        this.getDocument());
                if (referQuery != null)
                {
                    Map<String, Set<String>> jsReferences = referQuery.getJSReferences(getIndex());
                    if (jsReferences != null) {
                        Set<String> htmlFiles = jsReferences.get(uri.toString());
                        if (CollectionsUtil.isNotEmpty(htmlFiles))
                        {
                            locations.addAll(htmlFiles);
                        }
                        // Adds each script key whose set of referencing HTML files shares at least
                        // one entry with the collected locations; the inner loop stops at the
                        // first shared entry.
                        for (Map.Entry<String, Set<String>> entry : jsReferences.entrySet()) {
                            for (String htmlFile : locations) {
                                if (entry.getValue().contains(htmlFile)) {
                                    locations.add(entry.getKey());
                                    break;
                                }
                            }
                        }
                    }
                }
                // Each location is resolved against the project URI; java.net.URI.resolve returns
                // an already absolute URI unchanged, so relative and absolute entries both end up
                // absolute before the index query.
                Set<String> absLocations = new HashSet<String>();
                for (String location : locations)
                {
                    absLocations.add(this.getProject().getURI().resolve(location).toString());
                }
                allProposals = indexHelper.getAllCacheProposals(getIndex(), absLocations);
            } else {
                allProposals = indexHelper.getAllCacheProposals(getIndex(), false);
            }
        } catch (Exception e) {
            // Any exception thrown while building the narrowed query falls back to the full,
            // unfiltered cached proposals.
            allProposals = indexHelper.getAllCacheProposals(getIndex(), false);
        }
        
        // 只使用普通的提示
        for(ICompletionProposal proposal : allProposals)
        {
            // Only Completion instances are kept, and each is set to priority -1 before it is
            // added to the result.
            if(proposal instanceof Completion == false)
            {
                continue;
            }
            Completion c = (Completion)proposal;
            c.priority = -1;        
            proposals.add((Completion)proposal);
        }
        timeLog.logTaskCostTime("加入所有的提示(" + allProposals.size() + ")", true);
    }

    private void addWindowProperties(Collection<ICompletionProposal> proposals, IParseNode leftHandSide, LocationInfo location, int offset)
    {
        // Core-library members are added only when the left side of the dot is a plain identifier
        // spelled window in any letter case; any other expression adds nothing.
        if (leftHandSide == null) {
            return;
        }

        if (leftHandSide instanceof JSIdentifierNode)
        {
            String objectName = leftHandSide.getText();
            if (StringUtil.isEmpty(objectName)) {
                return;
            }

            // 如果是window这个对象, 加入CoreLibrary的方法和属性
            if ("window".equals(objectName.toLowerCase())) {
                proposals.addAll(this.getCoreLibraryStrategy().compute(location, offset));
            }
        }
    }

    private void addWindowFunctions(List<HashMap<String, Object>> funcInfos, LocationInfo location, int offset)
    {
    }

    /**
     * Tries the inferred types in order, followed by HTMLElement for Node types in Web projects
     * and then Object when index types are enabled. It returns the index details of the first type
     * that yields any, or an empty list when none do.
     */
    public List<HashMap<String, Object>> getFuncDetail(LocationInfo location, int offset)
    {
        //当前代码的对象,如 abc.|是获取abc对象
        TimeLogUtils timeLog = TimeLogUtils.getTimeLog();
        JSGetPropertyNode node = ParseUtil.getGetPropertyNode(location.activeNode, location.statement);
        // 得到对象类型，如String、  Object或者 user-defined object等
        List<TypeElement> typeElements = ParseUtil.getParentObjectTypes(getProject(), getDocument(), location.activeNode, node, offset, true, location.context);
        timeLog.logTaskCostTime("探测对象类型(" + typeElements.size() + ")[" + StringUtil.join(",", new Object[] { typeElements }) + "]", true);
        // 如果有一个Uni类型，则自动加上uni.js
        if (JSTypeUtil.hasContains(typeElements, "Uni")) {
            getDocument().addLocationType("uni.method.js");
        }
        // 对于普通文件, 和node节点, 添加Object类型进行查询
        List<HashMap<String, Object>> funcDetail =new ArrayList<HashMap<String, Object>>();
        if (fIncludeIndexType)
        {
            if (typeElements.size() <= 2)
            {
                addWindowFunctions( funcDetail,location, offset);
            }

            // 对于Node节点, 添加HTMLElement
            try {
                // A failing project nature check throws into the empty catch, so only the
                // HTMLElement addition is skipped.
                if (getProject() != null && getProject().hasNature("Web") && JSTypeUtil.hasContains(typeElements, "Node")) {
                        typeElements.add(JSTypeUtil.createEmptyType("HTMLElement"));
                }
            }catch(Exception e) {
            }
            if (JSTypeUtil.hasContains(typeElements, "this"))
            {
            }

            // 查询顺序： 集合类型、核心库、Object
            typeElements.add(JSTypeUtil.createEmptyType("Object"));
        }

        int relevance = Integer.MAX_VALUE;
        Set<String> filterProperties = new HashSet<String>();
        Set<String> queryedType = new HashSet<String>();
        // 查询该对象的所有属性进行返回
        for(TypeElement type : typeElements)
        {
            // Types with empty names are skipped. Each named type is put into the filter set
            // passed to the index lookup, and that set grows from one type to the next.
            if (!StringUtil.isNotEmpty(type.getName())) {
                relevance -= 10;
                continue;
            }
            if (queryedType.contains(type.getName())) {
                continue;
            }
            filterProperties.add(type.getName());
            funcDetail = findTypePropertiesByIndex(type.getName(), offset, location, filterProperties);
            // The first non-empty lookup ends the search; later types such as the appended Object
            // are not queried.
            if (!funcDetail.isEmpty()) {
                return funcDetail;
            }
            queryedType.add(type.getName());
            relevance -= 10;

        }
        return funcDetail;
    }

    @Override
    protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset)
    {
        // Contributions arrive in a fixed order: window core-library members, this-properties,
        // then each type's own or indexed properties, then the cached index proposals.
        TimeLogUtils timeLog = TimeLogUtils.getTimeLog();

        //当前代码的对象,如 abc.|是获取abc对象
        JSGetPropertyNode node = ParseUtil.getGetPropertyNode(location.activeNode, location.statement);

        
        // 得到对象类型，如String、  Object或者 user-defined object等
        List<TypeElement> typeElements = ParseUtil.getParentObjectTypes(getProject(), getDocument(), location.activeNode, node, offset, true, location.context);
        timeLog.logTaskCostTime("探测对象类型(" + typeElements.size() + ")[" + StringUtil.join(",", new Object[] { typeElements }) + "]", true);
        // 如果有一个Uni类型，则自动加上uni.js
        if (JSTypeUtil.hasContains(typeElements, "Uni")) {
            getDocument().addLocationType("uni.method.js");
        }
            
        
        // 对于普通文件, 和node节点, 添加Object类型进行查询
        if (fIncludeIndexType)
        {
            //如果typeElements数组中的类型 ， 有Window, 则加入Web核心库的内容
            if (typeElements.size() <= 2 && JSTypeUtil.hasContains(typeElements, "Window"))
            {
                // node is the property-access node at the cursor, and its left-hand side decides
                // whether window members are added.
                this.addWindowProperties(result, node.getLeftHandSide(), location, offset);
                timeLog.logTaskCostTime("添加Window的方法和属性", true);
            }

            // 对于Node节点, 添加HTMLElement
            try {
                if (getProject() != null && getProject().hasNature("Web") && JSTypeUtil.hasContains(typeElements, "Node")) {
                        typeElements.add(JSTypeUtil.createEmptyType("HTMLElement"));
                }
            }catch(Exception e) {
            }
            if (JSTypeUtil.hasContains(typeElements, "this"))
            {
                // The this-property helper computes its own proposals for the same location and
                // offset, and they are added before any type lookup.
                result.addAll(this.getThisPropertyStrategy().compute(location, offset));
                timeLog.logTaskCostTime("添加This的方法和属性", true);
            }

            // 查询顺序： 集合类型、核心库、Object
            typeElements.add(JSTypeUtil.createEmptyType("Object"));
        }


        // Base priority 999: properties held inline by a type get 999 + 4999 = 5998, indexed named
        // types get 999, and the appended Object type gets 0, so generic Object members rank last.
        int relevance = 999;
        Set<String> filterProperties = new HashSet<String>();
        Set<String> queryedType = new HashSet<String>();
        // 查询该对象的所有属性进行返回
        for(TypeElement type : typeElements)
        {
            // 如果类型本身就有Properties集合，如array, 则不需要进行索引文件查询
            if (type.hasProperties())
            {
                // Types like arrays carry their own properties; their names go into the filter set
                // passed to later index lookups, and the type is not looked up in the index.
                for(PropertyElement property : type.getProperties())
                {
                    result.add(this.createCompletion(property, relevance + 4999));
                    filterProperties.add(property.getName());
                }
                continue;
            }
            // 对于非集合类型，需要进行索引文件查询：
            if (!StringUtil.isNotEmpty(type.getName())) {
                continue;
            }
            // Duplicate type names are looked up once; e.g. Object that is both inferred and
            // appended is queried only the first time.
            if (queryedType.contains(type.getName())) {
                continue;
            }
            filterProperties.add(type.getName());
            int priority = relevance;
            if ("Object".equals(type.getName())) {
                priority = 0;
            }
            this.addTypePropertiesByIndex(result, type.getName(), offset, priority, filterProperties);
            queryedType.add(type.getName());
            
        }
        timeLog.logTaskCostTime("添加索引结果集[" + result.size() + "]", true);

        // The cached index proposals are added last, after every type-based result.
        if (fIncludeIndexType) {
            this.addAllRelationProposals(result);
        }
    }
    

    @Override
	protected List<String> getParentTypes(String typeName, Index index) {
    	// Object is removed from the parent chain when index types are off, so parent-type lists
    	// taken through this method omit Object's members.
    	List<String> allTypes = super.getParentTypes(typeName, index);
		if (!fIncludeIndexType) {
			allTypes.remove("Object");
		}
		return allTypes;
	}

}
