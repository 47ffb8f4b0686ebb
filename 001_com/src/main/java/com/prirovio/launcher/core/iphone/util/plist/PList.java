package com.prirovio.launcher.core.iphone.util.plist;

import java.util.HashMap;

/**
 * A property list dictionary: keys to String, Number, Boolean, Date, byte[], list or map values.
 */
public class PList extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
