/*
 * Builds the launch dialog's tabs: debug mode shows the single IP address tab, and every other
 * mode gets none.
 */
package com.prirovio.launcher.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class MKeyApplicationTabGroup extends AbstractLaunchConfigurationTabGroup
{
    
    @Override
    public void createTabs(ILaunchConfigurationDialog dialog, String mode)
    {
        if ("debug".equals(mode)) //$NON-NLS-1$
        {
            ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
                    new MKeyApplicationTab() };
            setTabs(tabs);
        }
        else
        {
            // An empty array still gets set, so non-debug modes show no tabs instead of leaving
            // them unset.
            ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[0];
            setTabs(tabs);
        }
    }
    
}
