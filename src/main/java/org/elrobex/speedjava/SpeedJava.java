package org.elrobex.speedjava;

import javax.swing.ImageIcon;

/**
 * The member list of a View
 */
public class SpeedJava {
    /**
     * Icons shown beside the popup's fields and methods.
     */
    public static ImageIcon fieldIcon = new ImageIcon(SpeedJava.class.getResource("field.png"));
    public static ImageIcon methodIcon = new ImageIcon(SpeedJava.class.getResource("method.png"));
}
