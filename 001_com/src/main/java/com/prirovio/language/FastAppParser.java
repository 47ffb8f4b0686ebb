/*
 * Scans an app project for HTTP(S) URLs written in page scripts. getFetchurls reads manifest.json
 * with Gson and takes each key of router.pages as a directory under the project. It then has
 * fetchUrls parse every .js file in that directory with the JS parser and walk its string
 * literals. The result maps each page key to FetchUrl entries, serialized with the names static
 * and _time, and the whole map is printed as pretty JSON before it is returned.
 */
package com.prirovio.language;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.js.parsing.JSParseState;
import io.dcloud.editor.js.parsing.JSParser;
import io.dcloud.editor.js.parsing.ast.JSBinaryArithmeticOperatorNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSTreeWalker;
import io.dcloud.parsing.ParseResult;
import io.dcloud.parsing.ast.IParseNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.text.Document;

public class FastAppParser {
	
	/**
	 * One scan entry: url is null for the per-script marker, isStatic is 1 for a whole literal and
	 * 0 for a concatenation, and time holds the script's length in bytes.
	 */
	static class FetchUrl {
		String url;
		@SerializedName(value = "static")
		Integer isStatic;
		@SerializedName(value = "_time")
		long time;
	}
	public static Map<String,List<FetchUrl>> getFetchurls(String projectPath) throws Exception
	{
		Map<String,List<FetchUrl>> result = new HashMap<String,List<FetchUrl>>();
		File appDir = new File(projectPath);
		if (appDir.exists())
		{
			File manifestFile = new File(appDir,"manifest.json");
			if (manifestFile.exists())
			{
				String json = FileUtils.readFileToString(manifestFile);
				Gson gson = new Gson();
				// Gson maps JSON objects in an untyped Map to nested Maps, which the instanceof
				// checks below rely on; a missing router or pages key yields an empty result.
				Map<String,Object> manifestMap = gson.fromJson(json,Map.class);
				Object router = manifestMap.get("router");
				if (router!=null && router instanceof Map)
				{
					Map<String,Object> routerMap = (Map<String,Object>)router;
					Object pages = routerMap.get("pages");
					if (pages!=null && pages instanceof Map)
					{
						Map<String,Object> pageList = (Map<String,Object>)pages;
						for (String pagepath : pageList.keySet())
						{
							List<FetchUrl> urls = fetchUrls(new File(appDir,pagepath));
							result.put(pagepath,urls);
						}
					}
				}
			}
		}
		System.out.println(new GsonBuilder().setPrettyPrinting().create().toJson(result));
		return result;
	}
	
	private static List<FetchUrl> fetchUrls(File file)
	{
		final List<FetchUrl> result = new ArrayList<FetchUrl>();
		try
		{
			if (file.exists())
			{
				// Only direct children ending in .js are read; subdirectories are not descended
				// into.
				for (final File child : file.listFiles())
				{
					if (child.getName().endsWith(".js"))
					{
						// A url-less entry is recorded for every script before its URLs, so a
						// script with no URLs still appears in the list.
						FetchUrl furl = new FetchUrl();
						furl.time = child.length();
						result.add(furl);
						
						String js_text = FileUtils.readFileToString(child);
						new Document(js_text);
						JSParser parser = new JSParser();
						JSParseState parseState = new JSParseState(js_text);
						ParseResult presult = parser.parse(parseState);
						JSParseRootNode rootNode = (JSParseRootNode)presult.getRootNode();
						JSTreeWalker walker = new JSTreeWalker() {
							@Override
							public void visit(JSStringNode node) {
								JSStringNode urlstr = node;
								String text = urlstr.getString();
								if (StringUtil.isNotEmpty(text) && (text.startsWith("http://") || text.startsWith("https://")))
								{
									IParseNode statementNode = node.getContainingStatementNode();
									if (statementNode.getFirstChild() != node && statementNode != node)
									{
										// only strings that start or form their statement are collected
									} else if (statementNode instanceof JSStringNode)
									{
										urlstr = (JSStringNode)statementNode;
										FetchUrl furl = new FetchUrl();
										furl.url = urlstr.getString();
										furl.isStatic = 1;
										furl.time = child.length();
										// Whole-literal URLs ending in common image, pdf or mp4
										// extensions are dropped; concatenations are kept
										// regardless of ending.
										if(  (!furl.url.endsWith(".png") && !furl.url.endsWith(".jpg") && !furl.url.endsWith(".gif")
												 && !furl.url.endsWith(".jpeg") && !furl.url.endsWith(".pdf") && !furl.url.endsWith(".mp4")
										  ))
										{
											result.add(furl);
										}
									}else if (statementNode instanceof JSBinaryArithmeticOperatorNode)
									{
										FetchUrl furl = new FetchUrl();
										// The URL is the concatenation expression's text as
										// produced by its toString.
										furl.url = statementNode.toString();
										furl.isStatic = 0;
										furl.time = child.length();
										result.add(furl);
									}
								}
								super.visit(node);
							}
							
						    @Override
						    public void visit(JSInvokeNode node)
						    {
								super.visit(node);
						    }
						};
						rootNode.accept(walker);
					}
				}
			}
		}
		catch(Throwable e)
		{
			// Any exception or error stops the scan of the remaining scripts, and the entries
			// gathered so far are still returned.
			e.printStackTrace();
		}
		return result;
	}
	
	public static void main(String[] args) throws Exception {
		FastAppParser.getFetchurls("D:\\test\\resource\\com.iqiyi.mix");
	}
	
}
