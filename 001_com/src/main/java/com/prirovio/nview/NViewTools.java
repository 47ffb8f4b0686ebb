/*
 * Lazily builds and caches the directory appDataDir/nview/.tmp, creating it on first use if it is
 * missing, and returns that same File on later calls.
 */
package com.prirovio.nview;

import com.prirovio.language.LanguageServer;

import java.io.File;

public class NViewTools {

    private static File tempDir = null;

    public static File getTempDir() {
        if (tempDir == null) {
            String tmpPath = LanguageServer.appDataDir + "/nview/.tmp";
            tempDir = new File(tmpPath);
            if (!tempDir.exists())
            {
                tempDir.mkdirs();
            }
        }
        return tempDir;

    }
}
