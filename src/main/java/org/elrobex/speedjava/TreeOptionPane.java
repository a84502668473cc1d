/*
 * Adds two true/false options to its options pane, named by these property keys, through the
 * inherited addBooleanOption.
 */
package org.elrobex.speedjava;

/**
 * Tree panel options
 */
public class TreeOptionPane
	extends BasicOptionPane
{
	public TreeOptionPane()
	{
		super("speedjava.tree");
	}
	
	public void _init()
	{
	 	addBooleanOption("speedjava.tree.deny-focus");
		addBooleanOption("speedjava.tree.auto-refresh");
	}
}
