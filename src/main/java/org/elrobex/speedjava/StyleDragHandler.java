/*
 * Tracks the pointer during a row drag started by StyleTableClickHandler.mousePressed and turns
 * its position into a drop slot. It writes mouseY and dropRow into the shared StyleOptionPane and
 * repaints, so StyleTable can draw the marker and mouseReleased can later apply the move.
 */
package org.elrobex.speedjava;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Aspect drag handler
 */
class StyleDragHandler
	extends MouseMotionAdapter
{
	private final StyleOptionPane optionPane;

	StyleDragHandler(StyleOptionPane optionPane)
	{
		this.optionPane = optionPane;
	}			

  public void mouseDragged(MouseEvent e)
  {
    if (optionPane.dragging == false) return;
    optionPane.mouseY = e.getPoint().y;
    Rectangle rect = optionPane.styleTable.getCellRect(0, 0, true);
    int cellHeight = rect.height;
    int bar = optionPane.mouseY + cellHeight / 2;
    // Snaps to the nearest row boundary. With cellHeight 16, mouseY 40 gives bar 48 and y 47,
    // while mouseY 30 gives bar 38 and y 31.
    int y = bar - bar % cellHeight - 1;
    // The clamp runs after y is computed, so it only limits where StyleTable paints the marker,
    // not which slot is chosen.
    optionPane.mouseY = Math.max(optionPane.mouseY, 15);
		optionPane.mouseY = Math.min(optionPane.mouseY, optionPane.styleTable.getSize().height - 2);
		optionPane.dropRow = optionPane.styleTable.rowAtPoint(new Point(5, y)) + 1;
		// The boundary index overwrites the rowAtPoint result and is then held to 1..row count, so
		// nothing can land above row 0. Slots past the dragged row drop by one because removing
		// that row shifts later rows up. Example: dragRow 2 and boundary 5 give dropRow 4.
		optionPane.dropRow = (y + 1) / cellHeight;
    optionPane.dropRow = Math.max(optionPane.dropRow, 1);
    optionPane.dropRow = Math.min(optionPane.dropRow, StyleOptionPane.modifierNames.length);
    if (optionPane.dropRow > optionPane.dragRow) optionPane.dropRow--;
    optionPane.styleTable.repaint();
  }
}
