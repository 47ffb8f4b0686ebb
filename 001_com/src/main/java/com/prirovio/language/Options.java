/*
 * Parameters of one completion or detail query: project path, caret offset, ranges, trigger and
 * prefix. It also carries px-to-rem and px-to-upx conversion settings.
 */
package com.prirovio.language;

public class Options {
	public String projectPath;
	public int offset;
	public int range_start;
	public int range_length;
	public int selectRange_start;
	public int selectRange_length;
	public boolean autoActivated;
	public char activeChar;
	public String prefix;
	public String projectNature;
	
	public boolean px2remEnabel;
	public boolean px2upxEnabel;
	public int px2remDecimalLength;
	public int px2upxDecimalLength;
	public double px2remProportion;
	public double px2upxProportion;
}
