/*
 * Pairs one Mobile with a map from string keys to lists of RemoteDebugObject. Both are stored as
 * given, without copying. The getters return the same references, so changes made through them
 * reach the stored objects.
 */
package com.prirovio.language;

import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;

import java.util.List;
import java.util.Map;

class RemoteDebugObjectUI {
    private Mobile mobile;
    private Map<String, List<RemoteDebugObject>> remoteDebugObjects;

    public RemoteDebugObjectUI(Mobile mobile, Map<String, List<RemoteDebugObject>> remoteDebugObjects) {
        this.mobile = mobile;
        this.remoteDebugObjects = remoteDebugObjects;
    }

    public Mobile getMobile() {
        return mobile;
    }

    public void setMobile(Mobile mobile) {
        this.mobile = mobile;
    }

    public Map<String, List<RemoteDebugObject>> getRemoteDebugObjects() {
        return remoteDebugObjects;
    }

    public void setRemoteDebugObjects(Map<String, List<RemoteDebugObject>> remoteDebugObjects) {
        this.remoteDebugObjects = remoteDebugObjects;
    }
}
