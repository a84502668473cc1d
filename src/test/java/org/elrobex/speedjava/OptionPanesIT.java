/*
 * Builds the plug-in's option panes as jEdit does, by evaluating each pane's options.<name>.code
 * property as BeanShell and calling init. The tests then drive the widgets with synthetic mouse
 * events and check the jEdit properties they write. The last test sends PropertiesChanged so the
 * plug-in reloads its styles, then renders a cell in a popup made from the plug-in's own class
 * loader. Each test first sets the properties it reads, because all tests share one jEdit.
 */
package org.elrobex.speedjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JWindow;

import org.gjt.sp.jedit.EditBus;
import org.gjt.sp.jedit.OptionPane;
import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.jEdit;
import org.gjt.sp.jedit.msg.PropertiesChanged;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Style and Tree option panes as jEdit creates them, and the styles they save reaching the
 * member popup.
 */
public class OptionPanesIT {
    /**
     * Thirteen names in a known order, so the table rows are fixed: base is row 0, field 1, method
     * 2, public 4.
     */
    private static final String ORDER = "base,field,method,class,public,protected,private,static,"
        + "abstract,final,local,instance,scoped";

    @BeforeClass
    public static void startJEdit() throws Exception {
        JEditHost.start();
    }

    private static OptionPane pane(String name) {
        // The pane is created inside jEdit's BeanShell, so it is only used through jEdit's
        // OptionPane type.
        OptionPane pane = (OptionPane) JEditHost.eval(jEdit.getProperty("options." + name + ".code"));
        pane.init();
        return pane;
    }

    private static void mouse(JTable table, int id, int x, int y) {
        // Press, drag and release carry the button-1 down mask; a click carries none, as AWT
        // reports it after the release.
        table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(),
            id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
            MouseEvent.BUTTON1));
    }

    @Test
    public void stylePaneTogglesSwitchesAndReorders() throws Exception {
        JEditHost.onEdt(new Callable<Void>() {
            public Void call() {
                jEdit.setProperty("speedjava.panel.style-modifiers", ORDER);
                jEdit.setProperty("speedjava.panel.field.foreground", "#ff0000");
                // Unsetting base's italic lets one click turn it on.
                jEdit.unsetProperty("speedjava.panel.base.italic");
                JTable table = JEditHost.find((Container) pane("speedjava.style").getComponent(),
                    JTable.class);

                // Column 5 of row 0 is base's italic flag. Clicking it writes "true" at once, with
                // no call to save.
                Rectangle italic = table.getCellRect(0, 5, false);
                mouse(table, MouseEvent.MOUSE_CLICKED, italic.x + 5, italic.y + 5);
                assertEquals("true", jEdit.getProperty("speedjava.panel.base.italic"));

                // Column 2 of row 1 is field's foreground swatch. One click wraps the colour in
                // parentheses, switching it off but keeping it; a second click unwraps it.
                Rectangle swatch = table.getCellRect(1, 2, false);
                mouse(table, MouseEvent.MOUSE_CLICKED, swatch.x + 5, swatch.y + 5);
                assertEquals("(#ff0000)", jEdit.getProperty("speedjava.panel.field.foreground"));
                mouse(table, MouseEvent.MOUSE_CLICKED, swatch.x + 5, swatch.y + 5);
                assertEquals("#ff0000", jEdit.getProperty("speedjava.panel.field.foreground"));

                // "method" (row 2) dragged by its name to the boundary below "public" (row 4)
                int rowHeight = table.getRowHeight();
                // A y of 2*rowHeight+3 lies inside row 2, method. A y of 5*rowHeight is the line
                // under row 4, public. With method taken out, class and public move up, so method
                // lands at index 4.
                mouse(table, MouseEvent.MOUSE_PRESSED, 5, 2 * rowHeight + 3);
                mouse(table, MouseEvent.MOUSE_DRAGGED, 5, 5 * rowHeight);
                mouse(table, MouseEvent.MOUSE_RELEASED, 5, 5 * rowHeight);
                assertEquals("base,field,class,public,method,protected,private,static,abstract,"
                    + "final,local,instance,scoped",
                    jEdit.getProperty("speedjava.panel.style-modifiers"));
                assertEquals("method", table.getValueAt(4, 0));
                return null;
            }
        });
    }

    @Test
    public void treePaneShowsAndSavesItsOptions() throws Exception {
        JEditHost.onEdt(new Callable<Void>() {
            public Void call() {
                jEdit.setBooleanProperty("speedjava.tree.deny-focus", true);
                jEdit.setBooleanProperty("speedjava.tree.auto-refresh", false);
                OptionPane pane = pane("speedjava.tree");
                List<JCheckBox> boxes = new ArrayList<JCheckBox>();
                for (Component c : ((Container) pane.getComponent()).getComponents()) {
                    if (c instanceof JCheckBox) {
                        boxes.add((JCheckBox) c);
                    }
                }
                // The two boxes come in order, deny-focus then auto-refresh, each labelled from
                // options.<property> and checked from its saved value.
                assertEquals(2, boxes.size());
                assertEquals(jEdit.getProperty("options.speedjava.tree.deny-focus"),
                    boxes.get(0).getText());
                assertTrue(boxes.get(0).isSelected());
                assertFalse(boxes.get(1).isSelected());
                // Clicks only flip the boxes; save writes each box's state back to its property.
                boxes.get(0).doClick();
                boxes.get(1).doClick();
                pane.save();
                assertFalse(jEdit.getBooleanProperty("speedjava.tree.deny-focus"));
                assertTrue(jEdit.getBooleanProperty("speedjava.tree.auto-refresh"));
                return null;
            }
        });
    }

    /** Renders Math.abs, a public static method, in a popup of the loaded plug-in. */
    private static Component renderAbs() throws Exception {
        // EditBus.send delivers PropertiesChanged to SpeedJavaPlugin, which reloads the styles
        // from the properties just set.
        EditBus.send(new PropertiesChanged(null));
        View view = jEdit.getFirstView();
        // Built from the plug-in's class loader so that its renderer reads the styles the plug-in
        // just reloaded, not those in the test class path's own static copy.
        JWindow popup = (JWindow) JEditHost.pluginClass("MemberPopup")
            .getConstructor(Frame.class, View.class).newInstance(view, view);
        // Math.abs(int) is public and static, so both of those styles apply to it.
        popup.getClass().getMethod("setArray", Object[][].class)
            .invoke(popup, (Object) new Object[][] { { Math.class.getMethod("abs", int.class) } });
        JList list = JEditHost.find(popup.getContentPane(), JList.class);
        Component cell = list.getCellRenderer()
            .getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
        popup.dispose();
        return cell;
    }

    @Test
    public void savedStylesReachThePopupInTheirOrder() throws Exception {
        JEditHost.onEdt(new Callable<Void>() {
            public Void call() throws Exception {
                jEdit.setProperty("speedjava.panel.style-modifiers", ORDER);
                // Unsetting every style property of every modifier leaves only the four set below.
                for (String name : ORDER.split(",")) {
                    for (String property : StyleOptionPane.styleProperties) {
                        jEdit.unsetProperty("speedjava.panel." + name + "." + property);
                    }
                }
                jEdit.setProperty("speedjava.panel.public.foreground", "#ff0000");
                // A parenthesised colour is switched off, so the background stays white.
                jEdit.setProperty("speedjava.panel.public.background", "(#00ff00)");
                jEdit.setProperty("speedjava.panel.static.foreground", "#0000ff");
                jEdit.setProperty("speedjava.panel.static.bold", "true");

                // Static comes after public in ORDER, so static's blue foreground overrides
                // public's red; bold comes from static and italic stays off.
                Component cell = renderAbs();
                assertEquals(Color.blue, cell.getForeground());
                assertEquals(Color.white, cell.getBackground());
                assertTrue(cell.getFont().isBold());
                assertFalse(cell.getFont().isItalic());

                // Public now comes right after static, so public's red foreground wins.
                jEdit.setProperty("speedjava.panel.style-modifiers", ORDER.replace("public,", "")
                    .replace("static,", "static,public,"));
                assertEquals(Color.red, renderAbs().getForeground());
                return null;
            }
        });
    }
}
