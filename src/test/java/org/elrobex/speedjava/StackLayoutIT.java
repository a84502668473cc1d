/*
 * Checks that StackLayout stacks children inside the border insets at full inner width and
 * preferred height, with gaps, and reports the summed minimum height.
 */
package org.elrobex.speedjava;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class StackLayoutIT {
    @Test
    public void stacksChildrenAtFullWidthWithGaps() {
        JPanel panel = new JPanel(new StackLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(3, 4, 5, 6));
        JLabel first = new JLabel();
        first.setPreferredSize(new Dimension(10, 20));
        JLabel second = new JLabel();
        second.setPreferredSize(new Dimension(30, 15));
        panel.add(first);
        panel.add(second);
        panel.setSize(200, 100);
        panel.doLayout();
        // Width 190 is 200 minus the left inset 4 and right inset 6.
        assertEquals(new Rectangle(4, 3, 190, 20), first.getBounds());
        // y of 25 is 3 + 20 + 2, a two-pixel gap.
        assertEquals(new Rectangle(4, 25, 190, 15), second.getBounds());
        // Height 45 is 3 + 20 + 2 + 15 + 5.
        assertEquals(new Dimension(50, 45), panel.getMinimumSize());
    }
}
