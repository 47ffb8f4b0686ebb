/*
 * Callback that receives output either as text lines or as raw bytes.
 */
package com.prirovio.launcher.core.iphone.jna.idevice;

public interface IApplicationLogHandler {

    public void readLine(String line);

    public void readBytes(byte[] bytes);
}
