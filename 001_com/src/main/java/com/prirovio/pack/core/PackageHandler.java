/*
 * Dispatches a JSON request body to packaging, validation, export or profile-reading code
 * according to the suffix of the request path, and wraps the outcome in a JSON object. On success
 * the returned file path or error map goes under "result". Any exception escaping a branch is
 * logged, and its message goes under "error" instead. A path matching no suffix yields an empty
 * object.
 */
package com.prirovio.pack.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import io.dcloud.core.logging.IdeLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PackageHandler {
	public PackageHandler() {
	}

	public String handleRequest(String path, String json){
		// Nulls are serialized so map entries with null values still appear in the output, and
		// HTML escaping is off so message text such as < or = is written unchanged.
		Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
		JsonObject result = new JsonObject();
		try {
			if(path.endsWith("/make")){
				PackageMakeRequest request = gson.fromJson(json, PackageMakeRequest.class);
				File app = PackageMaker.makePackage(request);
				result.addProperty("result", app.getAbsolutePath());
			}else if(path.endsWith("/validate")){
				try{
					PackageValidateRequest request = gson.fromJson(json, PackageValidateRequest.class);
					Map<String, String> errors = PackageValidator.validate(request);
					result.add("result", gson.toJsonTree(errors));
				}catch(JsonSyntaxException e){
					IdeLog.logError(e);
					String message = e.getMessage();
					Map<String, String> errors = new HashMap<String, String>();
					if(message.contains("$.")){
						// map the JSON path of the parse error onto the manifest field key
						int index = message.indexOf(" path $.");
						errors.put("manifest." + message.substring(index+8) , message.substring(0, index));
					}else{
						errors.put("" , e.getMessage());
					}
					result.add("result", gson.toJsonTree(errors));
				}
			}else if(path.endsWith("/validatePermission")){
				PackageValidateRequest request = gson.fromJson(json, PackageValidateRequest.class);
				Map<String, String> errors = PackageValidator.validatePermission(request);
				result.add("result", gson.toJsonTree(errors));
			}else if(path.endsWith("/export")){
				ExportAppRequest request = gson.fromJson(json, ExportAppRequest.class);
				File app = PackageMaker.export(request);
				result.addProperty("result", app.getAbsolutePath());
			}else if(path.endsWith("/appleprofile")){					
				PackageProfile request = gson.fromJson(json, PackageProfile.class);
				Map<String, String> data = PackageValidator.getProfileDominAndTeamAppnIdentifier(request);
				result.add("result", gson.toJsonTree(data));
			}
		} catch (Exception e) {			
			IdeLog.logError(e);
			result.addProperty("error", e.getMessage());
		}
		return gson.toJson(result);
	}
}
