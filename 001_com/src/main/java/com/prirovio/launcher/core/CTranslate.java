/*
 * Loads translated strings from JSON language files and looks them up by a root name and key. The
 * singleton reads the file paths only once, in Init on the first getInstance, so
 * m_TranslateFilePath and m_DefaultTranslateFilePath must be set before that call, and later
 * changes are not reloaded. Each file's "contents" object maps root names to key-value maps,
 * stored in m_Tr_Map or, for the default file, m_Tr_defaultMap; the Class lookups use the package
 * name as root. Lookups report through a C_HXNLS_Error, 0 when found and 1001 when not, and only
 * the Class-based getValueByKey falls back to the default map.
 */
package com.prirovio.launcher.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.prirovio.core.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class CTranslate {

	public static enum TR_TYPE {
		TR_Default, TR_SelfDefine
	};

	/**
	 * Becomes TR_SelfDefine only when Init also loaded a separate default file; that value enables
	 * the fallback in getValueByKey(Class, ...).
	 */
	public TR_TYPE m_CurrentTranslateType = TR_TYPE.TR_Default;

	/**
	 * Replaced in Init by the languageId read from the package.json above the translation file's
	 * folder; isZH_CN compares against "zh_CN".
	 */
	private static String m_CurrentLanguage = "zh_CN";

	public static String m_TranslateFilePath = "";

	public static String m_DefaultTranslateFilePath = "";
	private static CTranslate m_Instance;

	Map<String, Map<String, String>> m_Tr_Map = new HashMap<>();
	Map<String, Map<String, String>> m_Tr_defaultMap = new HashMap<>();

	/**
	 * @desc 单例模式
	 */
	public static CTranslate getInstance() {
		// The first call runs Init, so the file paths have to be set before it.
		if (m_Instance == null)
			m_Instance = new CTranslate();
		return m_Instance;
	}

	public static boolean isZH_CN() {
		boolean bRet = false;
		bRet = m_CurrentLanguage.equals("zh_CN");
		return bRet;
	}

	public static boolean isUseNLS() {
		boolean bRet = true;
		return bRet;
	}

	public static void setTranslateFilePath(String APath) {
		if (APath.isEmpty()) {
		}
		m_TranslateFilePath = APath;
	}

	private CTranslate() {
		Init();
	}

	/**
	 * Goes two directories up from APath to find package.json and returns the languageId of the
	 * first entry in contributes.localizations; for a/b/lang/zh.json it reads a/b/package.json.
	 * With no parent folder, or an unreadable file, it returns the current language unchanged.
	 */
	public String getCurrentLanguage(String APath) {
		String mValue = "";
		File mFile = new File(APath);
		String mTRForder = mFile.getParent();
		if (mTRForder == null)
			return m_CurrentLanguage;
		File mParent = new File(mTRForder);
		mTRForder = mParent.getParent();
		String mPackageFilePath = mTRForder + "/package.json";

		File mPackageFile = new File(mPackageFilePath);
		String mContent = "";
		try {
			mContent = FileUtils.readFileToString(mPackageFile);
		} catch (IOException e) {
			e.printStackTrace();
			return m_CurrentLanguage;
		}
		JsonParser mParser = new JsonParser();
		JsonObject mObject = mParser.parse(mContent).getAsJsonObject();
		JsonObject mObjContent = mObject.get("contributes").getAsJsonObject();
		JsonArray mLocalArray = mObjContent.get("localizations").getAsJsonArray();
		String mLangID = "";
		if (mLocalArray.isJsonArray()) {
			JsonObject mFirst = mLocalArray.get(0).getAsJsonObject();
			mLangID = mFirst.get("languageId").getAsString();
		}
		mValue = mLangID;
		return mValue;
	}

	void Init() {
		try {
			// Both files load only when a non-blank default path differs from the translation
			// path; otherwise only the translation file loads, and either way the language comes
			// from the translation file's package.json.
			if (!m_TranslateFilePath.equals(m_DefaultTranslateFilePath)
					&& StringUtil.isNotBlank(m_DefaultTranslateFilePath)) {
				loadFile(m_TranslateFilePath);
				loadDefaultFile(m_DefaultTranslateFilePath);
				m_CurrentTranslateType = TR_TYPE.TR_SelfDefine;
				String mLangID = getCurrentLanguage(m_TranslateFilePath);
				m_CurrentLanguage = mLangID;
			} else {
				loadFile(m_TranslateFilePath);
				String mLangID = getCurrentLanguage(m_TranslateFilePath);
				m_CurrentLanguage = mLangID;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void initMessages(String APackageName, Class AClazz) {
	}

	
	/**
	 * Looks under the class's package name in the default map: 0 when found, 1001 when that
	 * package's map lacks the key, and AError is left untouched when the key is empty or the
	 * package has no map.
	 */
	public String getValueByKeyFromDefault(Class AClass, String AKey, C_HXNLS_Error AError) {
		String mValue = "";
		if (!AKey.isEmpty()) {
			String mPackageName = AClass.getPackage().getName();
			Map<String, String> mMap = m_Tr_defaultMap.get(mPackageName);
			if (mMap != null && mMap.size() > 0) {
				if (mMap.containsKey(AKey)) {
					mValue = mMap.get(AKey);
					AError.m_ErrorCode = 0;
				}else{
					AError.m_ErrorCode = 1001;
				}
			}
		}
		return mValue;
	}

	/**
	 * AError starts at 1001 and becomes 0 only on a hit. For example, a key missing from m_Tr_Map
	 * but present in the default map, with TR_SelfDefine active, returns the default text with
	 * code 0.
	 */
	public String getValueByKey(Class AClass, String AKey, C_HXNLS_Error AError) {
		String mValue = "";
		AError.m_ErrorCode = 1001;
		if (!AKey.isEmpty()) {
			String mPackageName = AClass.getPackage().getName();
			Map<String, String> mMap = m_Tr_Map.get(mPackageName);
			if (mMap != null && mMap.size() > 0) {
				if (mMap.containsKey(AKey)) {
					mValue = mMap.get(AKey);
					AError.m_ErrorCode = 0;
				}
			}
			
			if( AError.m_ErrorCode == 1001 && m_CurrentTranslateType != TR_TYPE.TR_Default){ // 如果在现有的语言包中不存在此key,则试图从默认的语言包中查找
				mValue = getValueByKeyFromDefault(AClass, AKey, AError);
			}
		}
		return mValue;
	}

	/**
	 * Unlike the Class overload, a miss leaves AError as it was instead of setting 1001.
	 */
	public String  getValueByKeyFromDefault(String ARoot, String AKey, C_HXNLS_Error AError) {
		String mValue = "";
		if (!AKey.isEmpty()) {
			Map<String, String> mMap = m_Tr_defaultMap.get(ARoot);
			if (mMap != null && mMap.size() > 0) {
				if (mMap.containsKey(AKey)) {
					mValue = mMap.get(AKey);
					AError.m_ErrorCode = 0;
				}
			}
		}
		return mValue;
	}	
	/**
	 * No fallback to the default map here, even when TR_SelfDefine is active.
	 */
	public String getValueByKey(String ARoot, String AKey, C_HXNLS_Error AError) {
		String mValue = "";
		AError.m_ErrorCode = 1001;
		if (!AKey.isEmpty()) {
			Map<String, String> mMap = m_Tr_Map.get(ARoot);
			if (mMap != null && mMap.size() > 0) {
				if (mMap.containsKey(AKey)) {
					mValue = mMap.get(AKey);
					AError.m_ErrorCode = 0;
				}
			}
		}
		return mValue;
	}

	/**
	 * Expects {"contents": {root: {key: string}}}; a blank path or a missing file loads nothing,
	 * while a non-object root or a non-primitive value throws. The result is false in every case.
	 */
	public boolean loadFile(String AFilePath) throws IOException {
		boolean bRet = false;

		if ( StringUtil.isBlank(AFilePath) ) 
			return bRet;

		File mJsonFile = new File(AFilePath);
		if (mJsonFile.exists()) {
			String mContent = FileUtils.readFileToString(mJsonFile);
			JsonParser mParser = new JsonParser();
			JsonObject mObject = mParser.parse(mContent).getAsJsonObject();

			JsonObject mObjContent = mObject.get("contents").getAsJsonObject();

			Iterator iter = mObjContent.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String mKeyStr = entry.getKey().toString();

				JsonObject mChildObj = mObjContent.get(entry.getKey().toString()).getAsJsonObject();
				Iterator mCur_iter = mChildObj.entrySet().iterator();
				Map<String, String> mMap = new HashMap<>();
				while (mCur_iter.hasNext()) {
					Map.Entry mCur_entry = (Map.Entry) mCur_iter.next();
					String mCur_Key = mCur_entry.getKey().toString();
					JsonPrimitive m1 = (JsonPrimitive) mCur_entry.getValue();
					String mCur_Value = m1.getAsString();

					mMap.put(mCur_Key, mCur_Value);
				}
				// put replaces, so a root found in two loaded files keeps only the later file's
				// keys.
				m_Tr_Map.put(mKeyStr, mMap);
			}
		}

		return bRet;
	}

	/**
	 * Same format and parsing as loadFile, but fills m_Tr_defaultMap.
	 */
	public boolean loadDefaultFile(String AFilePath) throws IOException {
		boolean bRet = false;
		if ( StringUtil.isBlank(AFilePath) ) 
			return bRet;
		
		File mJsonFile = new File(AFilePath);
		if (mJsonFile.exists()) {
			String mContent = FileUtils.readFileToString(mJsonFile);
			JsonParser mParser = new JsonParser();
			JsonObject mObject = mParser.parse(mContent).getAsJsonObject();

			JsonObject mObjContent = mObject.get("contents").getAsJsonObject();

			Iterator iter = mObjContent.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String mKeyStr = entry.getKey().toString();

				JsonObject mChildObj = mObjContent.get(entry.getKey().toString()).getAsJsonObject();
				Iterator mCur_iter = mChildObj.entrySet().iterator();
				Map<String, String> mMap = new HashMap<>();
				while (mCur_iter.hasNext()) {
					Map.Entry mCur_entry = (Map.Entry) mCur_iter.next();
					String mCur_Key = mCur_entry.getKey().toString();
					JsonPrimitive m1 = (JsonPrimitive) mCur_entry.getValue();
					String mCur_Value = m1.getAsString();

					mMap.put(mCur_Key, mCur_Value);
				}
				m_Tr_defaultMap.put(mKeyStr, mMap);
			}
		}
		return bRet;
	}
}
