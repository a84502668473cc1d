package org.elrobex.speedjava;

import java.util.HashMap;

import org.gjt.sp.jedit.GUIUtilities;
import org.gjt.sp.jedit.jEdit;

/**
 * The member styles that the Style option pane saves, as MemberPopup's renderer reads them
 */
public class MemberPanel
{
	/**
	 * Modifier names in the saved order; a later name's colours override an earlier one's.
	 */
	public static String[] modifierNames = StyleOptionPane.modifierNames;

	/**
	 * Keyed "modifier.property": foreground and background as Color, only when set and switched
	 * on; bold, italic and underline as the canonical Boolean instances.
	 */
	public static HashMap styleProperties = new HashMap();

	private static final String[] colorProperties = { "foreground", "background" };

	private static final String[] flagProperties = { "bold", "italic", "underline" };

	/**
	 * Reloads the order and the styles from the speedjava.panel.* properties.
	 */
	public static void loadStyles()
	{
		// StyleOptionPane.modifierNames is read only after this call, so the new order is the one
		// used.
		StyleOptionPane.loadModifierNames();
		String[] names = StyleOptionPane.modifierNames;
		HashMap properties = new HashMap();
		for (int i = 0; i < names.length; ++i)
		{
			String key = StyleOptionPane.prefix + "." + names[i] + ".";
			for (int j = 0; j < colorProperties.length; ++j)
			{
				// A missing or blank colour leaves no key at all, unlike the flags below.
				String spec = jEdit.getProperty(key + colorProperties[j]);
				// A parenthesised colour is kept in the options but switched off.
				if (spec != null && spec.trim().length() > 0 && !spec.trim().startsWith("("))
					properties.put(names[i] + "." + colorProperties[j], GUIUtilities.parseColor(spec.trim()));
			}
			// Boolean.valueOf is TRUE only for "true", ignoring case; a missing flag gives FALSE,
			// so every flag key is always present.
			for (int j = 0; j < flagProperties.length; ++j)
				properties.put(names[i] + "." + flagProperties[j],
											 Boolean.valueOf(jEdit.getProperty(key + flagProperties[j])));
		}
		// Both fields are swapped only once the new map is complete, so a reader holding the old
		// map sees it unchanged.
		modifierNames = names;
		styleProperties = properties;
	}
}
