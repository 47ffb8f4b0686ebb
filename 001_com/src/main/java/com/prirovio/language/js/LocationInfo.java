/*
 * Mutable record of what lies at a completion offset; type starts as UNKNOWN until a processor
 * classifies it, and JSONContentProcessor rewrites it from activeNode.
 */
package com.prirovio.language.js;

import io.dcloud.editor.js.contentassist.LocationType;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;

public class LocationInfo {
    public LocationType type = LocationType.UNKNOWN;
    public IParseNode statement;
    public IParseNode activeNode;
    public String context;
    public boolean autoActivated;
    public char activeChar;
    public IRange range;
    public JSParseRootNode ast;
}
