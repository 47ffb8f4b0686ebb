package com.prirovio.core.mobile.verification;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.core.mobile.model.Distribute;
import com.prirovio.core.mobile.model.ManifastConfiguration;
import com.prirovio.core.mobile.model.Plus;
import com.prirovio.core.mobile.model.ios.AppleProfile;
import com.prirovio.language.Project;

import io.dcloud.core.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.io.FileUtils;

/**
 * Checks a manifest before packaging and fills its defaults. Errors are keyed "manifest." plus the
 * JSON path of the field, with a message for the user; an empty map means no errors.
 */
public class ManifastConfigurationVerification {

	/**
	 * The platforms a check is for. packaging adds the checks only a package needs.
	 */
	public enum VerificationPlatform {
		ALL, IOS, ANDROID;

		private boolean packaging = true;

		public void setPackaging(boolean packaging) {
			this.packaging = packaging;
		}
	}

	/**
	 * The manifest file's JSON with the model's values laid over it, so keys the model doesn't know
	 * (such as unpackage and dependencies) stay and the model's defaults and changes are added. The
	 * platform and the two flags don't change the result.
	 */
	public static JsonObject setDefaultValues(ManifastConfiguration appconfig, File configFile, Project project, VerificationPlatform verificationPlatform, boolean packaging, boolean debug) throws IOException {
		JsonObject json = JsonParser.parseString(FileUtils.readFileToString(configFile, StandardCharsets.UTF_8)).getAsJsonObject();
		merge(json, new Gson().toJsonTree(appconfig).getAsJsonObject());
		return json;
	}

	private static void merge(JsonObject target, JsonObject source) {
		for (Entry<String, JsonElement> e : source.entrySet()) {
			JsonElement old = target.get(e.getKey());
			if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
				merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
			} else {
				target.add(e.getKey(), e.getValue());
			}
		}
	}

	/**
	 * Checks the name, the plus run and cache modes and the orientations; when packaging also the
	 * appid and, for iOS, the device family.
	 */
	public static Map<String, String> verify(ManifastConfiguration manifast, Project pro, VerificationPlatform platform) {
		Map<String, String> errors = new HashMap<String, String>();
		if (StringUtil.isBlank(manifast.getAppName())) {
			errors.put("manifest.name", "应用名称不能为空");
		}
		if (platform.packaging && StringUtil.isBlank(manifast.getId())) {
			errors.put("manifest.id", "应用标识(appid)不能为空");
		}
		Plus plus = manifast.getPlus();
		if (plus == null) {
			return errors;
		}
		check(errors, "manifest.plus.runmode", plus.getRunmode(), Plus.RUNMODE_NORMAL, Plus.RUNMODE_LIBERATE);
		check(errors, "manifest.plus.ramcachemode", plus.getRamcachemode(), Plus.RAMCACHEMOD_DISABLE, Plus.RAMCACHEMOD_ENABLE, Plus.RAMCACHEMOD_DEBUG_DISABLE);
		Distribute distribute = plus.getDistribute();
		if (distribute == null) {
			return errors;
		}
		if (distribute.getOrientation() != null) {
			for (String orientation : distribute.getOrientation()) {
				check(errors, "manifest.plus.distribute.orientation", orientation, Distribute.ORIENTATION_PORTRAIT, Distribute.ORIENTATION_UPSIDE_DOWN, Distribute.ORIENTATION_LANDSCAPE_LEFT, Distribute.ORIENTATION_LANDSCAPE_RIGHT);
			}
		}
		AppleProfile apple = distribute.getApple();
		if (platform.packaging && platform != VerificationPlatform.ANDROID && apple != null) {
			check(errors, "manifest.plus.distribute.apple.devices", apple.getDevices(), AppleProfile.DEVICE_IPHONE, AppleProfile.DEVICE_IPAD, AppleProfile.DEVICE_UNIVERSAL);
		}
		return errors;
	}

	private static void check(Map<String, String> errors, String key, String value, String... allowed) {
		if (value != null && !Arrays.asList(allowed).contains(value)) {
			errors.put(key, "取值 " + value + " 不正确, 可选值为 " + Arrays.toString(allowed));
		}
	}

	/**
	 * Every Android permission entry must be one uses-permission or uses-feature element with an
	 * android:name.
	 */
	public static Map<String, String> verifyPermission(ManifastConfiguration manifast, Project project, VerificationPlatform verificationPlatform) {
		Map<String, String> errors = new HashMap<String, String>();
		Plus plus = manifast.getPlus();
		List<String> permissions = plus == null || plus.getDistribute() == null || plus.getDistribute().getGoogle() == null ? null : plus.getDistribute().getGoogle().getPermissions();
		if (permissions != null) {
			for (String permission : permissions) {
				if (permission == null || !permission.trim().matches("<uses-(permission|feature)\\s[^<>]*android:name\\s*=\\s*\"[^\"]+\"[^<>]*/>")) {
					errors.put("manifest.plus.distribute.google.permissions", "Android权限配置格式不正确: " + permission);
				}
			}
		}
		return errors;
	}
}
