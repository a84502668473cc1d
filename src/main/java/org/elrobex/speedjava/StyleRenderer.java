/*
 * Renders every StyleTable cell. getTableCellRendererComponent stores the row, column and text in
 * fields, and paint draws from them: columns 2 and 3 get the parsed color as background with a
 * check box, columns 4 to 6 a centred check mark for "true", and the row being dragged a gray
 * fill. The optionPane's styleRenderer is this same instance, so the stored state is per cell and
 * reset on each call.
 */
package org.elrobex.speedjava;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.gjt.sp.jedit.GUIUtilities;

/**
 * Aspect rendering
 */
class StyleRenderer
	extends DefaultTableCellRenderer
{
	
	private final StyleOptionPane optionPane;
  
  private int row;
                                      
  private int column;

  private String value;

  StyleRenderer(StyleOptionPane optionPane)
  { 
		this.optionPane = optionPane;
  }

  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column)
  {  
    this.row = row;
    this.column = column;
    // A null value becomes empty text so paint can trim it without failing.
    this.value = (value == null) ? "" : value.toString();
    isSelected = false;
    hasFocus = false;
    // Reset on every call because one component draws all cells; without it a previous cell's
    // color would carry over.
    optionPane.styleRenderer.setBackground(Color.white);
    if (column == 2 || column == 3)
    {
      try
      {
        // A parenthesised spec such as "(#FF0000)" is the unchecked form set by the click handler.
        // Its parentheses are stripped so the swatch still shows the color. A null value or an
        // unparseable spec leaves white.
        String spec = value.toString().trim();
        if (spec.startsWith("("))
        {
          spec = spec.substring(1);
          if (spec.indexOf(')') > -1)
            spec = spec.substring(0, spec.indexOf(')'));
        }
				optionPane.styleRenderer.setBackground(GUIUtilities.parseColor(spec));
      }
      catch (Exception e) { }
    }
    // Columns past the mask show no text; their content is drawn in paint.
    if (this.column > 1)
      value = "";
    return super.getTableCellRendererComponent(table,
                                              value,
                                              isSelected,
                                              hasFocus,
                                              row,
                                              column);
  }

  public void paint(Graphics graphics)
  {
		Rectangle rect = optionPane.styleRenderer.getBounds();
    if (row == optionPane.dragRow && optionPane.dragging == true)
    {
      graphics.setColor(Color.gray);
      graphics.fillRect(0, 0, rect.width - 1, rect.height - 1);
      return;
    }
    super.paint(graphics);
    if (column == 2 || column == 3) // background & foreground
    {
      graphics.setColor(Color.lightGray);
      // The box sits in the cell's left corner, matching the 15 pixel zone the click handler
      // treats as the check box. A mark is drawn only for a non-empty spec without parentheses.
      graphics.fillRect(2, 2, rect.height - 4, rect.height - 4);
      if (!value.trim().startsWith("(") && value.trim().length() > 0)
      {
        graphics.setColor(Color.black);
        int h = 14;
        graphics.fillRect(4, 5, 2, h - 8);
        graphics.drawLine(h - 4, 4, 6, h - 6);
        graphics.drawLine(h - 4, 5, 6, h - 5);
      }
    }
    else if (column == 4 || column == 5 ||  column == 6) // bold & italic & underline
    {
      graphics.setColor(Color.white);
      graphics.fillRect(1, 1, rect.width - 2, rect.height - 2);
      if (("" + value).trim().equalsIgnoreCase("true"))
      {
        graphics.setColor(Color.black);
        int h = 14;
        // Centres the 14 pixel mark; a cell 30 wide gives x = 8.
        int x = (rect.width - h) / 2; 
        graphics.fillRect(x + 4, 5, 2, h - 8);
        graphics.drawLine(x + h - 4, 4, x + 6, h - 6);
        graphics.drawLine(x + h - 4, 5, x + 6, h - 5);
      }
    }
  }
}
