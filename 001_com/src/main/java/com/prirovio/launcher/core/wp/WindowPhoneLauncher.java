/*
 * Satisfies ILauncher with inert behavior: void operations return without acting or throwing,
 * boolean queries answer false, and list, map, app and string queries answer null. Its only state
 * is two flags kept in fields and set through setters; only the warn-cache flag can be read back.
 */
package com.prirovio.launcher.core.wp;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.IMobileListener;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class WindowPhoneLauncher
  implements ILauncher
{
  private boolean isNeedWarnCache;
  
  public void setInsatallPackageDirect(boolean bInStallPackage)
  {
    this.bInStallPackage = bInStallPackage;
  }
  
  private boolean bInStallPackage = false;
  
  /**
   * Always false, whatever the host.
   */
  public boolean checkDriver()
    throws OperateException
  {
    return false;
  }
  
  public void connect(Mobile target)
    throws OperateException
  {}
  
  public void debugApplication(Apps app, String code)
    throws OperateException
  {}
  
  /**
   * Returns null rather than an empty list, so callers must null-check before iterating.
   */
  public List<Mobile> getMachineList()
  {
    return null;
  }
  
  public boolean isAppExists(Apps app)
    throws OperateException
  {
    return false;
  }
  
  public void installApplication(Apps app)
    throws OperateException
  {}
  
  public void deletePackage(Apps app)
    throws OperateException
  {}
  
  public void pushPackage(Apps app)
    throws OperateException
  {}
  
  public void wirteRefreshFile(Apps app, String resourceRefPath, Set<String> files)
    throws OperateException
  {}
  
  public void startApplication(Apps app)
    throws OperateException
  {}
  
  public void stopApplication(Apps app)
    throws OperateException
  {}
  
  /**
   * The listener is discarded, so this launcher never delivers device events.
   */
  public void addLauncherListener(IMobileListener listener) {}
  
  public void setHMobileDeviceLauncher(HMobileDeviceLauncher aLauncher)
  {
  }

  public Apps getTestApp(Project project)
  {
    return null;
  }
  
  /**
   * Starts no watching; together with the ignored listener, device lists never change through this
   * class.
   */
  public void listeningDeviceList() {}
  
  public void pushResource(Apps currApp, String appPath, String resourceRefPath, String resourcePath)
    throws OperateException
  {}
  
  public void sendRestartCmd(Apps app)
    throws OperateException
  {}
  
  public void pushResources(Apps app, String[] localResourcePaths)
    throws OperateException
  {}
  
  public void getApplicationLog(Apps app) throws OperateException {}
  
  public void clearApplicationLog(Apps app) throws OperateException
  {}
  
  public void deleteResource(Apps app, String resourcePath, String resourceRelativePath) throws OperateException
  {}
  
  /**
   * False until setNeedWarnCache is called, since the field starts at the boolean default.
   */
  public boolean isNeedWarnCache()
  {
    return this.isNeedWarnCache;
  }
  
  public void setNeedWarnCache(boolean isNeedWarnCache)
  {
    this.isNeedWarnCache = isNeedWarnCache;
  }
  
  /**
   * Null, not an empty map, for any machine.
   */
  public Map<String, List<RemoteDebugObject>> getRemoteDebugUrls(Mobile machine)
    throws OperateException
  {
    return null;
  }
  
  /**
   * Null for every address list, including an empty one.
   */
  public String testIp(List<String> ips)
    throws OperateException
  {
    return null;
  }
}
