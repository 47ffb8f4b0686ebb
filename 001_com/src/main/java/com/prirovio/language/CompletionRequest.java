/*
 * Holds a completion request: contents, offset, prefix, activation flags, and px2rem and px2upx
 * settings (enable flag, decimal length, proportion string).
 */
package com.prirovio.language;

public class CompletionRequest extends RemoteRequest
{
	public String contents;
	public int offset;
	public int activeChar;
	public String prefix;
	public boolean autoActivated;
    public boolean px2remEnabel;
    public boolean px2upxEnabel;
    public int px2remDecimalLength;
    public int px2upxDecimalLength;
    public String px2remProportion;
    public String px2upxProportion;
}
