package org.elrobex.speedjava;

import org.gjt.sp.jedit.EBMessage;
import org.gjt.sp.jedit.EBPlugin;
import org.gjt.sp.jedit.msg.PropertiesChanged;
import org.gjt.sp.jedit.msg.ViewUpdate;

/**
 * The plug-in's start in jEdit: loads the popup's colours and the member styles, and again
 * whenever the options change; releases a view's member list when the view closes.
 */
public class SpeedJavaPlugin extends EBPlugin {
    public void start() {
        reconfigure();
    }

    /**
     * Option changes reload the colours and styles for the next render; a closed view releases its
     * popup.
     */
    public void handleMessage(EBMessage message) {
        if (message instanceof PropertiesChanged) {
            reconfigure();
        } else if (message instanceof ViewUpdate
            && ((ViewUpdate) message).getWhat() == ViewUpdate.CLOSED) {
            SpeedJava.release(((ViewUpdate) message).getView());
        }
    }

    private static void reconfigure() {
        MemberPopup.reconfigure();
        MemberPanel.loadStyles();
    }
}
