/*
 * Plain public fields shared by requests: file path, scope, project path, nature.
 */
package com.prirovio.language;

public class RemoteRequest {
    public String filePath;
    public String scope;
    public String projectPath;
    public String nature;
}
