/*
 * Lets a launch configuration choose one of this machine's IPv4 addresses and stores it under the
 * "IPAddress" attribute. The constructor scans the network interfaces once to fill the combo items
 * and pick a default address, and setDefaults scans again. createControl must run before
 * initializeFrom, because initializeFrom writes into the combo. The combo's selection and modify
 * listeners mark the tab dirty and refresh the dialog; performApply then copies the combo text
 * back into the configuration.
 */
package com.prirovio.launcher.ui;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * MKey应用界面Tab
 * 
 */
public class MKeyApplicationTab extends AbstractLaunchConfigurationTab implements SelectionListener, ModifyListener
{
    
    /**
     * Last address loaded, applied or picked by the scan; widgetSelected compares against it, and
     * setDefaults writes it out.
     */
    private String oldIPAddress = ""; //$NON-NLS-1$
    private final static String DEFAULT_IP = "127.0.0.1"; //$NON-NLS-1$
    
    private Combo combo = null;
    
    /**
     * The scan seeds its set with DEFAULT_IP, so the loopback address stays among the combo items.
     */
    private String[] ipItems = {DEFAULT_IP};
    
    public MKeyApplicationTab()
    {
        this.oldIPAddress = DEFAULT_IP;
        // Runs before createControl so the combo gets the scanned items and a default address.
        initLocalIPAddress();
        
    }
    
    @Override
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        Group group = new Group(composite, SWT.NONE);
        group.setText(Messages.MKeyApplicationTab_MacAddress);
        group.setBounds(10, 20, 430, 68);
        
        combo = new Combo(group, SWT.NONE);
        combo.setBounds(111, 26, 309, 25);
        combo.setItems(ipItems);
        // Shows the picked default until initializeFrom puts in the stored value.
        this.combo.setText(this.oldIPAddress);
        this.combo.addSelectionListener(this);
        this.combo.addModifyListener(this);
        
        Label lblip = new Label(group, SWT.NONE);
        lblip.setBounds(10, 29, 95, 17);
        lblip.setText(Messages.MKeyApplicationTab_SelectIP);
        
        setControl(composite);
    }
    
    /**
     * A set drops addresses seen on several interfaces; only dotted addresses are kept.
     */
    private void initLocalIPAddress()
    {
        Set<String> list = new HashSet<String>();
        list.add(DEFAULT_IP);
        Enumeration<NetworkInterface> netInterfaces = null;
        try
        {
            netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements())
            {
                NetworkInterface ni = netInterfaces.nextElement();
                Enumeration<InetAddress> ips = ni.getInetAddresses();
                while (ips.hasMoreElements())
                {
                    InetAddress address = ips.nextElement();
                    // 只接受IPV4地址
                    if (address.getHostAddress().indexOf(".") > 0) //$NON-NLS-1$
                    {
                        list.add(address.getHostAddress());
                        if (!DEFAULT_IP.equals(address.getHostAddress()))
                        {
                            // Later matches overwrite earlier ones, so the default is the last
                            // non-loopback IPv4 address enumerated; with none it keeps its
                            // previous value.
                            this.oldIPAddress = address.getHostAddress();
                        }
                    }
                    
                }
            }
            
        }
        catch (Exception e)
        {
            // A failure mid-scan keeps the addresses already collected, because ipItems is still
            // assigned below.
            e.printStackTrace();
        }
        
        // HashSet order is unspecified, so the combo's item order can vary between scans.
        this.ipItems = list.toArray(new String[list.size()]);
    }
    
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        // Rescans so new configurations default to an address from the current interfaces.
        initLocalIPAddress();
        
        configuration.setAttribute("IPAddress", this.oldIPAddress); //$NON-NLS-1$
    }
    
    @Override
    public void initializeFrom(ILaunchConfiguration configuration)
    {
        try
        {
            // When the attribute is missing, the current value is kept as the fallback.
            this.oldIPAddress = configuration.getAttribute("IPAddress", this.oldIPAddress); //$NON-NLS-1$
            this.combo.setText(oldIPAddress);
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        // Whatever is in the combo, typed or selected, is stored without any check.
        this.oldIPAddress = this.combo.getText();
        configuration.setAttribute("IPAddress", this.oldIPAddress); //$NON-NLS-1$
    }
    
    @Override
    public String getName()
    {
        return Messages.MKeyApplicationTab_LauncherConfig;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Choosing the address already held does not mark the tab dirty.
        if (!this.oldIPAddress.equals(this.combo.getText()))
        {
            setDirty(true);
            // fire the update event
            updateLaunchConfigurationDialog();
        }
    }
    
    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {
        
    }
    
    @Override
    public boolean canSave()
    {
        // Saving is offered only after an edit has set the dirty flag.
        return isDirty();
    }
    
    @Override
    public void modifyText(ModifyEvent e)
    {
        // Unlike widgetSelected, every text change marks the tab dirty, even if the text returns
        // to the held value.
        setDirty(true);
        // fire the update event
        updateLaunchConfigurationDialog();
        
    }
    
}
