/*
 * Remote request holding a start offset plus lists of DOM node names and node indexes.
 */
package com.prirovio.language;

import java.util.List;

/**
 * 在编辑框中定位Dom节点请求
 */
public class LocateDOMNodeRequest extends RemoteRequest {
	
	int startOffset;
	
	List<String> nodeNames; //DOM节点名
	
	List<Integer> nodeIndexs; //DOM节点Index 数组
	
}
