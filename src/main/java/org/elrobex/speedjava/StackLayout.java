/*
 * Lays out a container's children as a vertical stack, each as wide as the container's inner area
 * and as tall as its own preferred height, with a fixed gap between neighbours and offsets for the
 * container's border. When the container sits in a viewport inside a scroll pane,
 * preferredLayoutSize asks for the viewport's visible size but never less than the stacked height
 * from minimumLayoutSize. That lets the scroll pane scroll vertically while widths follow the
 * pane. layoutContainer places children from the top at their preferred heights.
 */
package org.elrobex.speedjava;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.Border;

/**
 * Stack vertically, resize horizontally, possibly scroll vertically.
 */
public class StackLayout
	implements LayoutManager
{

	public void addLayoutComponent(String name, Component comp) {}
	public void removeLayoutComponent(Component comp) {}

	/**
	 * The size is taken from the enclosing scroll pane minus its border insets when that nesting
	 * exists, otherwise from the parent's current size, and the height is then raised to at least
	 * the stacked minimum.
	 */
	public Dimension preferredLayoutSize(Container parent) 
	{
		Container target = parent.getParent();
		int width = parent.getSize().width;
		int height = parent.getSize().height;
		if (parent.getParent() instanceof JViewport
				&& parent.getParent().getParent() instanceof JScrollPane) {
			JScrollPane scrollPane = (JScrollPane)parent.getParent().getParent();
			width = scrollPane.getSize().width;
			height = scrollPane.getSize().height;
 			Border border = scrollPane.getBorder();
			if (border != null) {
				height -= border.getBorderInsets(scrollPane).top + border.getBorderInsets(scrollPane).bottom;
				width -= border.getBorderInsets(scrollPane).left + border.getBorderInsets(scrollPane).right;
			}
			// When the stack is taller than the visible height a vertical scroll bar will show, so
			// its width is reserved. Example: a pane 200 high with a 1 pixel border leaves 198; if
			// the stack needs 250, the width loses the scroll bar's width and the height returned
			// is 250.
			if (height < minimumLayoutSize(parent).height)
				width -= scrollPane.getVerticalScrollBar().getSize().width;
		}
		return new Dimension(width, Math.max(height, minimumLayoutSize(parent).height));
	}

	/**
	 * Height is the sum of preferred heights plus one gap between each pair of neighbours, plus
	 * the border's top and bottom insets; the width is fixed at 50. Example: three children 20
	 * high give 3 * (20 + 2) - 2 = 62. With no children the sum starts at -2 before the border is
	 * added.
	 */
	public Dimension minimumLayoutSize(Container parent)
	{
		Component[] components = parent.getComponents();
		int height = 0;
		for (int i = 0; i < components.length; ++i)
			height += components[i].getPreferredSize().height + spacing;
		height -= spacing;
		
		if (parent instanceof JComponent) 
		{
			JComponent jParent = (JComponent)parent;
			Border border = jParent.getBorder();
			if (border != null)
				height += border.getBorderInsets(jParent).top + border.getBorderInsets(jParent).bottom;
			}
		return new Dimension(50, height);
	}

	/**
	 * Children start at the border's left and top insets and are given the full inner width and
	 * their preferred height. y advances by height plus spacing, and children that don't fit run
	 * past the bottom rather than being shrunk.
	 */
	public void layoutContainer(Container parent)
	{
		Component[] components = parent.getComponents();
		int x = 0;
		int y = 0;
		int width = parent.getSize().width;
		int height = parent.getSize().height;
		int borderHeight = 0;
			
		if (parent instanceof JComponent) {
			JComponent jParent = (JComponent)parent;
			Border border = jParent.getBorder();
			if (border != null) {
				Insets insets = border.getBorderInsets(jParent);
				x += insets.left;
				y += insets.top;
				width -= insets.left + insets.right; 
				height -= insets.top + insets.bottom; 
				borderHeight = insets.top + insets.bottom; 
			}
		}

		int expandableCells = 0;
		int totalHeight = 0;
		for (int i = 0; i < components.length; ++i)
			totalHeight += components[i].getPreferredSize().height + spacing;
		totalHeight -= spacing;
		
		Dimension minimumSize = minimumLayoutSize(parent);
		boolean expand = (expandableCells > 0 && height + borderHeight > minimumSize.height);

		/* Set the bounds of each child to fill a row
		 */
		int expansion = (expandableCells > 0) ? (height - totalHeight) / expandableCells : 0;
		for (int i = 0; i < components.length; ++i)
		{
			int cmpHeight = components[i].getPreferredSize().height; 
			components[i].setBounds(x, y, width, cmpHeight);
			y += cmpHeight + (spacing);
		}
	}
	
	/**
	 * Pixel gap between adjacent children, added after every child and removed once because the
	 * last child has no gap below it.
	 */
	private int spacing = 2;
}
