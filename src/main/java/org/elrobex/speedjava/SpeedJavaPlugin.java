package org.elrobex.speedjava;

import org.gjt.sp.jedit.EBMessage;
import org.gjt.sp.jedit.EBPlugin;
import org.gjt.sp.jedit.msg.PropertiesChanged;

/**
 * The plug-in's start in jEdit: loads the popup's colours and the member styles, and again
 * whenever the options change.
 */
public class SpeedJavaPlugin extends EBPlugin {
    public void start() {
        reconfigure();
    }

    public void handleMessage(EBMessage message) {
        if (message instanceof PropertiesChanged) {
            reconfigure();
        }
    }

    private static void reconfigure() {
        MemberPopup.reconfigure();
        MemberPanel.loadStyles();
    }
}
