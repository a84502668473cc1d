/*
 * Shows style settings as a table with one row per modifier name and one column per style
 * property, after a column for the name. _init loads the saved row order, fills styleData from
 * jEdit properties and builds a StyleTable wired to StyleRenderer, StyleTableClickHandler and
 * StyleDragHandler. Those helpers read and write this pane's package-private fields: styleData,
 * styleTable and the drag state. Every edit is written at once to a jEdit property keyed
 * prefix.modifier.property. Rows can be reordered by dragging in the first column, and the new
 * order is saved and held in the static modifierNames.
 */
package org.elrobex.speedjava;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import org.gjt.sp.jedit.jEdit;

/**
 * Aspect options panel
 */
public class StyleOptionPane
	extends BasicOptionPane
{

	/**
	 * Style table that paints a marker for the row being dragged
	 *
	 */
	public static class StyleTable
		extends JTable
	{
		private final StyleOptionPane optionPane;
		
		public StyleTable(StyleOptionPane optionPane, TableModel dm)
		{
			super(dm);
			this.optionPane = optionPane;
		}
		
		/**
		 * While a drag is in progress, draws a tag carrying the dragged modifier's name at the row
		 * boundary nearest the pointer, snapped the same way as in StyleDragHandler. The tag is
		 * gray when the drop slot equals the dragged row, meaning no move, and white otherwise.
		 * With x 60 it spans 60 to 133 horizontally and 8 pixels above and below y.
		 */
		public void paint(Graphics g)
		{
			super.paint(g);
			if (optionPane.dragging == true) {
				Rectangle rectangle = optionPane.styleTable.getCellRect(0, 0, true);
				int cellHeight = rectangle.height;
				int bar = optionPane.mouseY + cellHeight / 2;
				int y = bar - bar % cellHeight - 1;
				int x = 60;
				int[] xPoly = new int[] { x, x + 8, x + 73, x + 73, x + 8, x };
				int[] yPoly = new int[] { y, y - 8, y - 8, y + 8, y + 8, y };
				if (optionPane.dropRow == optionPane.dragRow) {
					g.setColor(Color.gray);
					g.fillPolygon(xPoly, yPoly, xPoly.length);
				}
				g.setColor((optionPane.dropRow == optionPane.dragRow) ? Color.gray : Color.white);
				g.fillPolygon(xPoly, yPoly, xPoly.length);
				g.setColor(Color.black);
				g.drawPolygon(xPoly, yPoly, xPoly.length);
				g.drawString(StyleOptionPane.modifierNames[optionPane.dragRow], 70, y + 4);
			}
		}
	}

	/**
	 * Default table model for an aspect's attribute
	 *
	 */
	public class StyleTableModel
		implements TableModel
	{

		public int getRowCount()
		{
			return modifierNames.length;
		}

		public int getColumnCount()
		{
			return styleProperties.length + 1; // zeroth column for modifier name
		}

		/**
		 * Reads styleData directly: column 0 holds the modifier name and column j + 1 holds
		 * styleProperties[j]. Listeners are never stored, so code that changes styleData repaints
		 * the table itself.
		 */
		public Object getValueAt(int row, int column)
		{
			return styleData[row][column];
		}

		/**
		 * The header is the property key's text after its last dot, with the first letter
		 * capitalised. Columns past 3 are cut to that letter, so "bold" becomes "B".
		 */
		public String getColumnName(int column)
		{
			if (column == 0)
				return "Modifier";
			
			final String colName;
				String key = styleProperties[column - 1];
				String name = key.substring(key.lastIndexOf('.') + 1);	// Grab last token
				colName = name.substring(0, 1).toUpperCase() + name.substring(1);
			return (column > 3) ? colName.substring(0, 1) : colName;
		}

		public Class getColumnClass(int column)
		{
			return String.class;
		}

		/**
		 * Only the mask column goes through the table's editor; the other columns are changed by
		 * StyleTableClickHandler.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return (column == 1);
		}

		/**
		 * The column is shifted by one to find the property because column 0 is the name. Example:
		 * row "field", column 1 writes "speedjava.panel.field.mask".
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			styleData[rowIndex][columnIndex] = aValue.toString();
			jEdit.setProperty(prefix	+ "." + modifierNames[rowIndex]
														 + "." + styleProperties[columnIndex - 1], aValue.toString());
		}

		public void addTableModelListener(TableModelListener l) {}

		public void removeTableModelListener(TableModelListener l) {}
	}

	/**
	 * Rows run parallel to modifierNames. The array is empty until _init and is replaced when a
	 * drag reorders rows.
	 */
	Object[][] styleData = new Object[0][0];

	private StyleTableModel styleTableModel;

	private JScrollPane styleTableScroller;

	JTable styleTable;

	public final static String prefix = "speedjava.panel"; // Speedjava plugin prefix

	/**
	 * Static, so the current row order is shared by every instance and by other callers of
	 * loadModifierNames. This default order applies until a saved order containing "base" is read.
	 */
	public static String[] modifierNames =
	{
		"base",
		"field",
		"method",
		"class",
		"public",
		"protected",
		"private",
		"static",
		"abstract",
		"final",
		"local",
		"instance",
		"scoped"
	};

	public static final String[] styleProperties =
	{
		"mask",
		"foreground",
		"background",
		"bold",
		"italic",
		"underline"
	};

	DefaultTableCellRenderer styleRenderer = new StyleRenderer(this);

	private MouseAdapter styleTableClickHandler = new StyleTableClickHandler(this);

	/**
	 * Drag state shared with the handlers and painters: set by mousePressed, updated by
	 * mouseDragged, cleared by mouseReleased and read when painting.
	 */
	boolean dragging = false;

	/**
	 * Stays -1 until the first drag moves the pointer.
	 */
	int mouseY = -1;

	int dragRow = 0;

	int dropRow = 0;

	MouseMotionAdapter styleDragHandler = new StyleDragHandler(this);

	public StyleOptionPane()
	{
		super("speedjava.style");
	}

	/**
	 * Reads the saved modifier order into modifierNames. Shared by _init and MemberPanel.
	 */
	static void loadModifierNames()
	{
		// The saved list is split on spaces, tabs, newlines and commas and lower-cased. It is
		// adopted only if it contains "base", otherwise modifierNames is left as it was. Example:
		// "Base, field method" becomes {"base", "field", "method"}, and the table's row count
		// follows the list length.
		String names = jEdit.getProperty(prefix + ".style-modifiers");
		if (names != null)
		{
			try
			{
				StringTokenizer nameTokens = new StringTokenizer(names, " \n\t,");
				ArrayList nameList = new ArrayList();
				boolean foundBase = false;
				while (nameTokens.hasMoreTokens())
				{
					String token = nameTokens.nextToken().toLowerCase();
					nameList.add(token);
					if (token.equals("base"))
						foundBase = true;
				}
				if (foundBase)
				{
					modifierNames = new String[nameList.size()];
					for (int i = 0; i < nameList.size(); ++i)
						modifierNames[i] = (String)nameList.get(i);
				}
			}
			catch (Exception e) { }
		}
	}

	public void _init()
	{
		// The order must be loaded before styleData is sized, because the row count comes from
		// modifierNames.length. Properties not yet set leave null cells.
		loadModifierNames();

		styleData = new Object[modifierNames.length][styleProperties.length + 1];
		for (int i = 0; i < modifierNames.length; ++i)
		{
			styleData[i][0] = modifierNames[i];
			for (int j = 0; j < styleProperties.length; ++j)
			{
				styleData[i][j + 1] = jEdit.getProperty(prefix + "." + modifierNames[i]
																							+ "." + styleProperties[j]);
			}
		}

		styleTableModel = new StyleTableModel();
		styleTable = new StyleTable(this, styleTableModel);
		styleTable.addMouseListener(styleTableClickHandler);
		styleTable.addMouseMotionListener(styleDragHandler);
		// Column reordering is disabled because the renderer and the click handler pick columns by
		// fixed index.
		styleTable.getTableHeader().setReorderingAllowed(false);
		// getColumnClass returns String for every column, so this one renderer draws all cells.
		styleTable.setDefaultRenderer(String.class, styleRenderer);
		styleTable.getColumnModel().getColumn(0).setPreferredWidth(62);
		styleTable.getColumnModel().getColumn(2).setPreferredWidth(71);
		styleTable.getColumnModel().getColumn(3).setPreferredWidth(72);
		styleTable.getColumnModel().getColumn(4).setPreferredWidth(23);
		styleTable.getColumnModel().getColumn(5).setPreferredWidth(23);
		styleTable.getColumnModel().getColumn(6).setPreferredWidth(23);

		styleTable.getColumnModel().getColumn(0).setMinWidth(62);
		styleTable.getColumnModel().getColumn(1).setMinWidth(62);
		styleTable.getColumnModel().getColumn(2).setMinWidth(71);
		styleTable.getColumnModel().getColumn(3).setMinWidth(72);
		styleTable.getColumnModel().getColumn(4).setMinWidth(23);
		styleTable.getColumnModel().getColumn(5).setMinWidth(23);
		styleTable.getColumnModel().getColumn(6).setMinWidth(23);

		// Preferred, maximum and minimum sizes are all set to the table's preferred width plus 2
		// and its height plus header height plus 20, so layouts cannot stretch or shrink the
		// scroller.
		styleTableScroller = new JScrollPane(styleTable);
		styleTableScroller.setPreferredSize(new Dimension(styleTable.getPreferredSize().width + 2,
																											styleTable.getPreferredSize().height 
																											+ styleTable.getTableHeader().getHeight() + 20));
		styleTableScroller.setMaximumSize(new Dimension(styleTable.getPreferredSize().width + 2,
																											styleTable.getPreferredSize().height 
																											+ styleTable.getTableHeader().getHeight() + 20));
		styleTableScroller.setMinimumSize(new Dimension(styleTable.getPreferredSize().width + 2,
																											styleTable.getPreferredSize().height 
																											+ styleTable.getTableHeader().getHeight() + 20));
		addComponent(jEdit.getProperty("options.speedjava.panel.styletable"), styleTableScroller); 
	}
}
