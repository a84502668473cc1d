/*
 * Handles mouse input on the style table. Clicks on columns 4 to 6 flip a true/false value. A
 * click near the left of column 2 or 3 toggles whether the color spec is wrapped in parentheses,
 * and anywhere else in those columns it opens a color chooser. Each change updates styleData,
 * writes the jEdit property and repaints. A press in the first column of any row but the first
 * starts a drag shared with StyleDragHandler, and release moves the row and saves the new order.
 */
package org.elrobex.speedjava;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

import org.gjt.sp.jedit.GUIUtilities;
import org.gjt.sp.jedit.jEdit;

/**
 * Aspect click handler
 */
class StyleTableClickHandler
	extends MouseAdapter
{	

	private final StyleOptionPane optionPane;
  
	StyleTableClickHandler(StyleOptionPane optionPane)
	{
		this.optionPane = optionPane;
	}
	
  public void mouseClicked(MouseEvent e)
  {
    Point location = e.getPoint();
    int whichRow = optionPane.styleTable.rowAtPoint(e.getPoint());
    int whichColumn = optionPane.styleTable.columnAtPoint(e.getPoint());
    // rowAtPoint gives -1 below the last row; such clicks are ignored.
    if (whichRow < 0 || whichRow >= StyleOptionPane.modifierNames.length)
      return;
    Rectangle colBounds = optionPane.styleTable.getCellRect(whichRow, whichColumn, false);

    if (whichColumn == 4 || whichColumn == 5 || whichColumn == 6) // bold & italic & underline
    {
      // A null cell or any text but "true" counts as off, so the first click on an unset cell
      // stores "true".
      boolean on = false;
      if (optionPane.styleData[whichRow][whichColumn] != null)
        on = optionPane.styleData[whichRow][whichColumn].toString().trim().equalsIgnoreCase("true");
      Boolean negboolean = Boolean.valueOf(!on);
      optionPane.styleData[whichRow][whichColumn] = negboolean + "";
			jEdit.setProperty(StyleOptionPane.prefix	+ "." + StyleOptionPane.modifierNames[whichRow]
													 + "." + StyleOptionPane.styleProperties[whichColumn - 1], 
														negboolean + "");
      optionPane.styleTable.repaint();
    }
    else
    if (whichColumn == 2 || whichColumn == 3) // background & foreground
    {
      // Clicks within 15 pixels of the cell's left edge hit the check box drawn by StyleRenderer.
      // "(#FF0000)" becomes "#FF0000" and back, and an unset cell starts from "(#FFFFFF)" and
      // becomes "#FFFFFF".
      if (location.x - colBounds.x < 15)
      {
        String value = "(#FFFFFF)";
        if (optionPane.styleData[whichRow][whichColumn] != null) 
          value = optionPane.styleData[whichRow][whichColumn].toString().trim();
        String spec;
        if (value.startsWith("("))
        {
          spec = value.substring(1);
          if (spec.indexOf(')') > -1)
            spec = spec.substring(0, spec.indexOf(')'));
        }
        else
          spec = "(" + value + ")";
        optionPane.styleData[whichRow][whichColumn] = spec;
        jEdit.setProperty(StyleOptionPane.prefix + "." + StyleOptionPane.modifierNames[whichRow]
													 + "." + StyleOptionPane.styleProperties[whichColumn - 1], 
														spec);
        optionPane.styleTable.repaint();
      }
      else
      { // Show the custom color dialog ...
        // The chooser opens on the current color with parentheses stripped, or white when unset or
        // unparseable. Cancelling returns null and leaves everything unchanged. A chosen color is
        // stored without parentheses, so it ends up checked.
        Color color = Color.white;
        if (optionPane.styleData[whichRow][whichColumn] != null) 
        {
          try
          {
            String spec = "#FFFFFF";
            spec = optionPane.styleData[whichRow][whichColumn].toString().trim();
            if (spec.startsWith("("))
            {
              spec = spec.substring(1);
              if (spec.indexOf(')') > -1)
                spec = spec.substring(0, spec.indexOf(')'));
            }
            color = GUIUtilities.parseColor(spec);
          }
          catch (Exception ce) 
          {
          }
        }
        color = JColorChooser.showDialog(optionPane, jEdit.getProperty("Color Selector"), 
                                               color);
        if (color != null)
        {
          String spec = org.gjt.sp.util.SyntaxUtilities.getColorHexString(color);
          optionPane.styleData[whichRow][whichColumn] = spec;
          jEdit.setProperty(StyleOptionPane.prefix + "." + StyleOptionPane.modifierNames[whichRow]
														 + "." + StyleOptionPane.styleProperties[whichColumn - 1], 
															spec);
          optionPane.styleTable.repaint();
        }
      }
    }
	} // MouseClicked

  public void mousePressed(MouseEvent e)
  {
    optionPane.dragRow = optionPane.styleTable.rowAtPoint(e.getPoint());
    // Row 0 cannot be dragged, and together with the drop clamp in StyleDragHandler this keeps
    // "base" first. Only presses within the first column's width start a drag.
    if (optionPane.dragRow < 1 || optionPane.dragRow >= StyleOptionPane.modifierNames.length)
      return;
    Rectangle rect = optionPane.styleTable.getCellRect(0, 0, true);
    if (e.getPoint().x >= rect.width)
      return;
    optionPane.dropRow = optionPane.dragRow;
    optionPane.dragging = true;
    // Calling the drag handler at once sets dropRow and paints the marker before the pointer
    // moves.
    optionPane.styleDragHandler.mouseDragged(e);
  }

  public void mouseReleased(MouseEvent e)
  {
    if (optionPane.dragging == false)
      return;
    optionPane.dragging = false;
    if (optionPane.dropRow != optionPane.dragRow)
    {
      String[] newModifiers = new String[StyleOptionPane.modifierNames.length];
      Object[][] newStyleData = new Object[StyleOptionPane.modifierNames.length][StyleOptionPane.styleProperties.length + 1];
      // The dragged row goes into slot dropRow and the other rows are copied in order, skipping
      // dragRow. Example: a,b,c,d with dragRow 1 and dropRow 3 gives a,c,d,b.
      for (int iRow = 0, oRow = 0; iRow < StyleOptionPane.modifierNames.length; ++iRow)
      {
        if (iRow == optionPane.dropRow)
        {
          newStyleData[iRow] = optionPane.styleData[optionPane.dragRow];
          newModifiers[iRow] = StyleOptionPane.modifierNames[optionPane.dragRow];
        }
        else
        {
          if (oRow == optionPane.dragRow) oRow++;
          newModifiers[iRow] = StyleOptionPane.modifierNames[oRow];
          newStyleData[iRow] = optionPane.styleData[oRow++];
        }
      }
      optionPane.styleData = newStyleData;
      StyleOptionPane.modifierNames = newModifiers;
      // Joined with commas, a form loadModifierNames splits back into the same order.
      String names = "";
      for (int i = 0; i < StyleOptionPane.modifierNames.length; ++i)
      {
        if (i > 0)
          names += ",";
        names += StyleOptionPane.modifierNames[i];
      }
			jEdit.setProperty(StyleOptionPane.prefix + ".style-modifiers", names);
    }
    // Repaints even when nothing moved, so the drag marker and gray row are cleared.
    optionPane.styleTable.repaint();
  }


}
