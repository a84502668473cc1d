/*
 * Exercises MemberPopup directly on one instance made for the first View of the shared jEdit,
 * using rows of plain strings instead of reflected members. Each test replaces the rows with
 * setArray and runs on the event dispatch thread. Settings a test changes, such as enumeration or
 * visibility, are reset in finally so later tests start from the default.
 */
package org.elrobex.speedjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JList;

import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.jEdit;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MemberPopup's own rules, with the class on the test class path.
 */
public class MemberPopupIT {
    /**
     * Shared by every test; each sets its own rows first.
     */
    private static MemberPopup popup;

    @BeforeClass
    public static void createPopup() throws Exception {
        JEditHost.start();
        View view = jEdit.getFirstView();
        popup = new MemberPopup(view, view);
    }

    /**
     * One-element rows, the shape SpeedJava builds from its member lists.
     */
    private static Object[][] rows(Object... items) {
        Object[][] rows = new Object[items.length][];
        for (int i = 0; i < items.length; i++) {
            rows[i] = new Object[] { items[i] };
        }
        return rows;
    }

    private static int selected() {
        return popup.getList().getSelectedIndex();
    }

    @Test
    public void stepsWrapAndPagesClamp() throws Exception {
        JEditHost.onEdt(new Callable<Void>() {
            public Void call() {
                popup.setArray(rows("a", "b", "c"));
                // From index 2 of three rows, one step forward wraps to 0 and one step back wraps
                // to 2. A step of five clamps instead: back from 2 gives 0, forward from 0 gives
                // 2.
                popup.selectItem(2);
                popup.selectNextItem();
                assertEquals(0, selected());
                popup.selectPreviousItem();
                assertEquals(2, selected());
                popup.selectPreviousItem(5);
                assertEquals(0, selected());
                popup.selectNextItem(5);
                assertEquals(2, selected());
                return null;
            }
        });
    }

    @Test
    public void typeAheadFallsBackToTheAlternativeList() throws Exception {
        JEditHost.onEdt(new Callable<Void>() {
            public Void call() {
                // The second array is the fallback. "BE" matches x:beta in the first array,
                // ignoring case. "ga" matches only in the second, so the popup switches to it,
                // shown by the visible count of 3. "delta" matches neither, so the call returns
                // null and the selection clears to -1.
                popup.setArray(rows("x:alpha", "x:beta"), rows("x:alpha", "x:beta", "x:gamma"));
                assertEquals("x:beta", popup.selectFirstItemLike("BE"));
                assertEquals("x:gamma", popup.selectFirstItemLike("ga"));
                assertEquals(3, popup.getVisibleItemCount());
                assertNull(popup.selectFirstItemLike("delta"));
                assertEquals(-1, selected());
                return null;
            }
        });
    }

    @Test
    public void showsAnEmptyListAsItsBorderOnly() throws Exception {
        JEditHost.onEdt(new Callable<Void>() {
            public Void call() {
                popup.setArray(rows());
                popup.show(jEdit.getFirstView().getTextArea(), 0, 0, false);
                try {
                    // An empty list shows at a height of 6, its border alone.
                    assertEquals(6, popup.getHeight());
                } finally {
                    popup.setVisible(false);
                }
                return null;
            }
        });
    }

    @Test
    public void enumerationLeadsAndShowsNamesOfStringRows() throws Exception {
        JEditHost.onEdt(new Callable<Void>() {
            public Void call() {
                popup.setArray(rows("x:name", new String[] { "k", "other", "3" }));
                // With enumeration off, no leading characters are reserved.
                assertEquals(0, popup.getLeadCount());
                popup.setEnumerated(true);
                try {
                    // Two rows give a lead of 3, the width of "1. "; twelve rows give 4, the width
                    // of "12. ".
                    assertEquals(3, popup.getLeadCount());
                    JList list = popup.getList();
                    String[] texts = new String[2];
                    for (int i = 0; i < 2; i++) {
                        Component cell = list.getCellRenderer().getListCellRendererComponent(list,
                            list.getModel().getElementAt(i), i, false, false);
                        texts[i] = ((JLabel) cell).getText();
                    }
                    // The string row "x:name" renders as the text after the colon, and the
                    // String[] row renders its second element.
                    assertEquals("1. name", texts[0]);
                    assertEquals("2. other", texts[1]);
                    popup.setArray(rows((Object[]) new String[12]));
                    assertEquals(4, popup.getLeadCount());
                } finally {
                    // Turning enumeration back off keeps later tests at a lead of 0.
                    popup.setEnumerated(false);
                }
                return null;
            }
        });
    }
}
