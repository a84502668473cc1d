package org.elrobex.speedjava;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JCheckBox;

import org.gjt.sp.jedit.AbstractOptionPane;
import org.gjt.sp.jedit.jEdit;

/**
 * Option pane base with jEdit's layout and check boxes for boolean properties
 */
public class BasicOptionPane
	extends AbstractOptionPane
{
	/**
	 * Check boxes keyed by the property each one stands for.
	 */
	private final HashMap booleanOptions = new HashMap();

	public BasicOptionPane(String name)
	{
		super(name);
	}

	/**
	 * Adds a check box labelled by "options." + property, checked from the property's value.
	 */
	public void addBooleanOption(String property)
	{
		JCheckBox checkBox = new JCheckBox(jEdit.getProperty("options." + property),
																			 jEdit.getBooleanProperty(property));
		// Adding the same property twice keeps both boxes on the pane, but only the later one is
		// saved.
		booleanOptions.put(property, checkBox);
		addComponent(checkBox);
	}

	/**
	 * jEdit's AbstractOptionPane.save() calls this; every box's current state is written back to
	 * its property, in no particular order.
	 */
	public void _save()
	{
		for (Iterator i = booleanOptions.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry option = (Map.Entry)i.next();
			jEdit.setBooleanProperty((String)option.getKey(), ((JCheckBox)option.getValue()).isSelected());
		}
	}
}
