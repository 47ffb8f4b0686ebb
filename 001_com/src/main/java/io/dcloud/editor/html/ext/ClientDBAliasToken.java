/*
 * Holds one lexeme: its type name, its text, and its start and end offsets in the tokenized
 * string.
 */
package io.dcloud.editor.html.ext;

public class ClientDBAliasToken {
	public String m_tokenType;
	public String m_value;
	public long m_start;
	public long m_end;

	public ClientDBAliasToken(String tokenType, String value, long start, long end) {
		this.m_tokenType = tokenType;
		this.m_value = value;
		this.m_start = start;
		this.m_end = end;
	}
}
