/*
 * Holds the libraries array Gson reads from and writes to setting.json.
 */
package com.prirovio.language;

public class ProjectSetting {
   String[] libraries;
}
