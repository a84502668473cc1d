/*
 * Callbacks receiving the SpeedJava instance and its MemberPopup when that popup is shown or
 * hidden.
 */
package org.elrobex.speedjava;

public interface PopupListener {
    public void popupShown(SpeedJava speedJava, MemberPopup memberPopup);

    public void popupHidden(SpeedJava speedJava, MemberPopup memberPopup);
}
