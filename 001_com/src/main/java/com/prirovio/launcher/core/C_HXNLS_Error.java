/*
 * Out-parameter into which CTranslate lookups write their match result.
 */
package com.prirovio.launcher.core;

public class C_HXNLS_Error {
	public int m_ErrorCode = 0; // 0 - 正常， 1001匹配失败 
}
