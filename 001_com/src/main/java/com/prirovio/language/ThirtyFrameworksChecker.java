/*
 * Decides which type-definition libraries a project needs and registers them with the language
 * server. A require string is matched against a static table of patterns, each mapped to library
 * ids. Project natures and files then add more ids, and uni-app projects also read vueVersion from
 * manifest.json. The return value reports only whether the require string matched, while
 * registration happens whenever any library was collected.
 */
package com.prirovio.language;

import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.prirovio.core.utils.RegularUtils;

import io.dcloud.core.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ThirtyFrameworksChecker {
	private static Map<String,String[]> fMatchRegexs = new HashMap<String,String[]>();
	static {
		// The pattern covers names such as vue.js or vue.2.6.min.js, and it and the CDN URL prefix
		// both map to the same four Vue library ids.
		String[] vueRegs = new String[]{"(vue)([\\.\\d]*)(min)?(\\.js)"};
		String[] vueFrameworkds = new String[]{"vue.2.x", "vue.3.x", "vuex.3.x", "vuerouter.3.x"};
		for(String vueReg : vueRegs) {
			fMatchRegexs.put(vueReg, vueFrameworkds);
		}
		String[] cdnvues = new String[] {"https://cdn.jsdelivr.net/npm/vue"};
		for(String cdn : cdnvues) {
			fMatchRegexs.put(cdn, vueFrameworkds);
		}
	}
	public static boolean check(String require, Project project) {
		if(project == null) {
			return false;
		}
		Set<String> libraries = new HashSet<String>();
		if(StringUtil.isNotBlank(require)) {
			for(Map.Entry<String, String[]> regex : fMatchRegexs.entrySet()) {
				if(RegularUtils.isMatch(regex.getKey(), require)) {
					libraries.addAll(Arrays.asList(regex.getValue()));
				}
			}
		}
		// Computed before the nature checks, so libraries added below never change the result.
		boolean match = !libraries.isEmpty();
		
		if(project.hasNature("UniApp_Vue")) {
			String jsonPath = project.getFile("manifest.json").getAbsolutePath().replaceAll("\\\\", "/");
			JsonParser parser = new JsonParser();
			FileReader reader = null;
			try {
				reader = new FileReader(jsonPath);
				JsonObject object = (JsonObject) parser.parse(reader);
				if(object.has("vueVersion")) {
					String vueVersion = object.get("vueVersion").getAsString();
					// Only "2" or "3" switch versions: both Vue ids are first removed from the
					// project, then the matching one is added. Any other value leaves them
					// untouched.
					if(vueVersion.equals("2") || vueVersion.equals("3")) {
						String[] vueLibraries = new String[] {"vue.2.x","vue.3.x"};
						project.removeLibraries(vueLibraries);
						if("2".equals(vueVersion)) {
							libraries.add("vue.2.x");
						}else {
							libraries.add("vue.3.x");
						}
					}
				}
			} catch (JsonIOException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally {
				if(reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Uni-app projects get Vuex, Vue Router and both mini-program libraries even when
			// manifest.json is missing or unparsable, since those errors are only printed.
			libraries.add("vuex.3.x");
			libraries.add("vuerouter.3.x");
			libraries.add("miniprogram(wx.2.8.1)");
			libraries.add("miniprogram(alipay.0.0.4)");
		}
		
		if(project.hasNature("MiniApp")) {
			libraries.add("miniprogram(wx.2.8.1)");
		}
		if(project.getFile("package.json").exists()) {
			libraries.add("nodejs.10.x");
		}
		
		if(!libraries.isEmpty()) {
			LibraryRequest req = new LibraryRequest();
			req.projectPath = project.getLocation();
			req.libraries = libraries.toArray(new String[0]);
			LanguageServer.addLibraries(req);
		}
		return match;
	}
	
}
