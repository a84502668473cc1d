package org.elrobex.speedjava;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import org.gjt.sp.jedit.GUIUtilities;
import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.jEdit;
import org.gjt.sp.jedit.textarea.JEditTextArea;

/**
 * <p>
 * This gui class provides a popup list of class members in a
 * listbox.
 * </p>
 * <p>
 * It registers global AWT event listeners to hand focus back to the
 * text area and to switch to the alternative list when CTRL is pressed.
 * </p>
 * 
 */
public class MemberPopup extends JWindow {
    /**
     * Static, so all popups share these colours; reconfigure() reloads them from the jEdit
     * properties.
     */
    private static Color background = Color.white;
    private static Color backgroundSel = new Color(0.8f, 0.8f, 1.0f);
    private static Color foreground = Color.black;
    private static Color foregroundSel = Color.black;

    private DefaultListModel memberModel;
    private JList memberList;
    private JScrollPane memberScroller;

    private static final String columnNames[] = { "" };

    private Object[][] altArray = null;

    private static boolean firstInstance = true;
    private static MemberPopup currentPopup = null;

    private static boolean enumerate = false; // enumerate members option

    private static int userWidth = 300;
    private static int userHeight = 200;

    private static JEditTextArea currentTextArea;

    private AWTEventListener focusListener;

    public static void reconfigure() {
        background = GUIUtilities.parseColor(jEdit
            .getProperty("speedjava.popup.background"));
        backgroundSel = GUIUtilities.parseColor(jEdit
            .getProperty("speedjava.popup.background.selected"));
        foreground = GUIUtilities.parseColor(jEdit
            .getProperty("speedjava.popup.foreground"));
        foregroundSel = GUIUtilities.parseColor(jEdit
            .getProperty("speedjava.popup.foreground.selected"));
    }

    public void setFont(Font font) {
        super.setFont(font);
        if (memberList != null) {
            memberList.setFont(font);
        }
    }

    public void setArray(Object[][] arr, Object[][] altArray) {
        setArray(arr);
        // setArray(arr) always clears altArray, so the alternative list must be stored after that
        // call; swapping the two lines would lose it.
        this.altArray = altArray;
    }

    public void setArray(Object[][] arr) {
        memberModel.clear();
        Font font = memberList.getFont();
        FontMetrics metrics = memberList.getFontMetrics(font);
        int maxWidth = 0;
        // Only column 0 of each row is shown; any other columns are ignored here.
        for (int i = 0; i < arr.length; i++) {
            maxWidth = Math.max(
                maxWidth,
                metrics.stringWidth(getDisplayString(arr[i][0], i)));
            memberModel.addElement(arr[i][0]);
        }
        Rectangle bounds = getBounds();
        // Width is the widest text only; show() recomputes it with extra room for the icon.
        bounds.width = maxWidth;
        setBounds(bounds);
        memberList.revalidate();
        memberList.repaint();
        // A call without an alternative list also drops any list set earlier.
        altArray = null;
    }

    public MemberPopup(Frame parent, final View view) {
        super(parent);

        // Whenever a focus event leaves the popup with a focus owner, hand
        // the focus back to the text area.
        focusListener = new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                if (event instanceof FocusEvent) {
                    if (MemberPopup.this != null
                        && MemberPopup.this.getFocusOwner() != null) {
                        try {
                            view.getTextArea().requestFocus();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(focusListener, AWTEvent.FOCUS_EVENT_MASK);

        // this is the list model for the popup list of members.
        memberModel = new DefaultListModel();

        // Not focus traversable and not requesting focus, so keyboard input stays with the text
        // area while the list is shown.
        memberList = new JList(memberModel) {
            public boolean isFocusTraversable() {
                return false;
            }
        };
        memberList.setCellRenderer(new MemberRenderer(this));

        memberList.setRequestFocusEnabled(false);
        memberList.getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);

        // this is the scrollpane that allows us to view the popup list of
        // members.
        memberScroller = new JScrollPane(memberList) {
            public boolean isFocusTraversable() {
                return false;
            }
        };

        memberScroller.getHorizontalScrollBar().setRequestFocusEnabled(false);
        memberScroller.getVerticalScrollBar().setRequestFocusEnabled(false);

        memberScroller.getViewport().setRequestFocusEnabled(false);
        memberScroller.setRequestFocusEnabled(false);
        memberScroller.getViewport().setBackground(Color.white);

        // an etched border gives the scroller a 3-D effect.
        memberScroller.setBorder(new EtchedBorder());

        // try to retrieve the user's preferred size
        try {
            // A missing or non-numeric property makes parseInt throw and leaves the previous
            // value. Width is read first, so a good width with a bad height keeps only the new
            // width. Both sizes are static and shared by all popups.
            userWidth = Integer.parseInt(jEdit
                .getProperty("speedjava.popup.width"));
            userHeight = Integer.parseInt(jEdit
                .getProperty("speedjava.popup.height"));
        } catch (Exception ex) {
        }

        memberScroller.setPreferredSize(new Dimension(userWidth, userHeight));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(BorderLayout.CENTER, memberScroller);
        ((JComponent) getContentPane()).setRequestFocusEnabled(false);

        // This handler will handle all CTRL-key pressed events so that
        // we can switch to alternate (non-filtered) lists.
        if (firstInstance) {
            // Registered once for all popups through the static firstInstance flag; it acts on
            // currentPopup, which is whichever popup show() reached last. A CTRL press swaps in
            // the alternative entries once and then clears altArray, so further presses do nothing
            // until a new alternative list is set. The popup is not resized here.
            Toolkit.getDefaultToolkit().addAWTEventListener(
                new AWTEventListener() {
                    public void eventDispatched(AWTEvent event) {
                        if (event instanceof KeyEvent) {
                            KeyEvent keyEvent = (KeyEvent) event;
                            if (event.getID() == KeyEvent.KEY_PRESSED) {
                                if (keyEvent.getKeyCode() == KeyEvent.VK_CONTROL) {
                                    // using the ONLY static reference to
                                    // current popup, refresh the list.
                                    if (currentPopup != null
                                        && currentPopup.altArray != null) {
                                        // refresh the list with the
                                        // alternative entries
                                        currentPopup.memberModel.clear();
                                        for (int i = 0; i < currentPopup.altArray.length; i++)
                                            currentPopup.memberModel
                                                .addElement(currentPopup.altArray[i][0]);
                                        currentPopup.memberList
                                            .revalidate();
                                        currentPopup.memberList
                                            .repaint();
                                        currentPopup.altArray = null;
                                    }
                                }
                            }
                        }
                    }
                }, AWTEvent.KEY_EVENT_MASK);
            firstInstance = false;
        }

    }

    public void setVisible(boolean b) {
        super.setVisible(b);
    }

    /**
     * Also removes the focus listener, which would otherwise keep this popup and its view.
     */
    public void dispose() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(focusListener);
        super.dispose();
    }

    public JList getList() {
        return memberList;
    }

    /**
     * x and y are relative to the text area and are converted to screen coordinates below.
     */
    public void show(JEditTextArea ta, int x, int y, boolean flip) {
        currentTextArea = ta;

        // work out the position of the popup on screen, relative to the
        // text area.
        Point p = new Point(x, y);
        p
            .translate(
                ta.getLocationOnScreen().x,
                ta.getLocationOnScreen().y);

        // calculate width as we add contents, to determine the optimal width
        // of the popup
        Font font = memberList.getFont();
        FontMetrics metrics = memberList.getFontMetrics(font);
        int maxWidth = 0;
        for (int i = 0; i < memberModel.getSize(); i++) {
            maxWidth = Math.max(
                maxWidth,
                metrics.stringWidth(getDisplayString(
                    memberModel.elementAt(i), i)));
        }

        // 20 is added to give space for the images to be shown
        maxWidth += 20;
        int h = userHeight;
        // Up to 12 entries the height shrinks to fit them, e.g. 5 rows of 16 px give 5 * 16 + 6 =
        // 86. Longer lists keep userHeight and scroll.
        if (memberModel.getSize() <= 12) {
            Rectangle cell = memberList.getCellBounds(0, 0);
            int singleHeight = cell == null ? 0 : cell.height;
            h = (memberModel.getSize() * singleHeight) + 6;
        } else {
            // Adds room for the vertical scrollbar. With the default 200 px height this holds from
            // 17 entries upward (17 * 12 = 204).
            if (memberModel.getSize() * 12 > userHeight) {
                maxWidth += 24;
            }
        }

        // if required, adjust the position of the popup so that it
        // always ends above the textcursor, wherever the popup length
        if (flip && h != userHeight) {
            // Keeps the popup's bottom edge where a full-height popup would end, e.g. userHeight
            // 200 and h 86 move it down by 114 px.
            p.y += userHeight - h;
        }

        p.x -= 12;

        // set the popup size and position
        setBounds(p.x, p.y, maxWidth, h);

        // display the popup
        setVisible(true);

        // This makes the textarea retain focus. If the popup itself retains
        // focus, then the gui looks odd, as if it is ready for input.
        SwingUtilities.invokeLater(new Runnable() {
            // Deferred so the request runs after the events caused by setVisible; the text area
            // keeps focus and the popup does not look ready for input.
            public void run() {
                currentTextArea.requestFocus();
            }
        });

        // Set after the popup is placed and shown; the CTRL listener reads only this reference.
        currentPopup = this;
    }

    public Dimension getDefinedSize() {
        return memberScroller.getPreferredSize();
    }

    public int getVisibleItemCount() {
        return memberList.getModel().getSize();
    }

    /**
     * Based on the configured height, not the popup's current height, e.g. 200 / 16 = 12 rows per
     * page.
     */
    public int getPageItemCount() {
        if (getVisibleItemCount() < 1) {
            return 0;
        }
        int itemHeight = memberList.getCellBounds(0, 0).height;
        return userHeight / itemHeight;
    }

    /**
     * Number of characters the numbering puts before each name, matching the padding in
     * getDisplayString: "1. " is 3, " 1. " or "10. " is 4, "  1. " or "100. " is 5.
     */
    public int getLeadCount() {
        if (enumerate) {
            int itemCount = getVisibleItemCount();
            if (itemCount < 10) {
                return 3;
            } else if (itemCount < 100) {
                return 4;
            } else {
                return 5;
            }
        } else {
            return 0;
        }
    }

    /**
     * enumerate is static, so this changes numbering for every popup, not only this one.
     */
    public void setEnumerated(boolean enumerated) {
        enumerate = enumerated;
    }

    public boolean getEnumerated() {
        return enumerate;
    }

    public boolean isFocusTraversable() {
        return false;
    }

    public Object getSelectedItem() {
        return memberList.getSelectedValue();
    }

    /**
     * The name an entry stands for, as type-ahead matches it: our list consists of Member
     * objects, String objects or String arrays.
     */
    public static String getItemName(Object next) {
        String formatted = null;
        if (next instanceof Member) {
            formatted = ((Member) next).getName();
        } else if (next instanceof String) {
            formatted = (String) next;
            if (formatted.indexOf(':') > -1) {
                formatted = formatted.substring(formatted
                    .indexOf(':') + 1);
            }
        } else if (next instanceof String[]) {
            formatted = ((String[]) next)[1];
        } else {
            formatted = next.toString();
        }
        return formatted;
    }

    public Object selectFirstItemLike(String like) {
        memberList.clearSelection();
        return selectNextItemLike(like);
    }

    public Object selectNextItemLike(String like) {
        return selectNextItemLike(like, null);
    }

    public Object selectNextItemLike(String like, String current) {
        String l = like.toLowerCase();

        // compare case-insensitively
        if (current != null) {
            current = current.toLowerCase();
        }

        int firstLikeIndex = -1; // we use this to record the first index
                                  // like
        for (int i = 0; firstLikeIndex < 0
            && i < getVisibleItemCount(); i++) {
            // our list consists of Member objects, String objects or String
            // arrays. Get the object and deal with it.
            Object next = memberList.getModel().getElementAt(i);

            String formatted = getItemName(next);

            // give it our best shot - if it starts with the string, then its
            // a match.
            if (formatted.toLowerCase().startsWith(l)) {
                if (firstLikeIndex < 0) {
                    // we don't set it if the value is already set - we want
                    // the first hit in the list!
                    firstLikeIndex = i;
                }
            }
        }

        // next item with the selected string
        boolean passedItemMatch = false;
        int startFrom = Math.max(0, memberList.getSelectedIndex());
        // Runs at most twice: first from the selected index (0 when nothing is selected) to the
        // end, then once more from 0. The flag is set on the pass that starts at 0, so the search
        // ends after a full wrap.
        while (!passedItemMatch) {
            if (startFrom == 0) {
                passedItemMatch = true;
            }
            for (int i = startFrom; i < getVisibleItemCount(); i++) {
                Object next = memberList.getModel().getElementAt(i);

                String formatted = getItemName(next);

                String compare = formatted.toLowerCase();
                if (compare.startsWith(l)) {
                    // skip the selected item if it is the string we
                    // searched for last
                    if (i != memberList.getSelectedIndex()
                        || !compare.equals(current)) {
                        memberList.setSelectedIndex(i);
                        updateScroller(i);
                        return memberList.getModel().getElementAt(i);
                    }
                }
            }
            startFrom = 0;
        }

        // we get here if the user didn't match. In this case, it may be
        // necessary
        // for us to substitute in all the alternative methods and continue
        // the search.
        if (altArray != null) {
            try {
                // we really need to know how many spaces we add at
                // the front, because it may change the selected offset
                int oldLeadCount = getLeadCount();

                // refresh the list with the alternative entries
                memberModel.clear();
                for (int i = 0; i < altArray.length; i++)
                    memberModel.addElement(altArray[i][0]);

                // The alternative list replaces the shrink-to-fit size worked out in show(), so
                // the window and its parts go back to the configured user size.
                setSize(new Dimension(userWidth, userHeight));
                getContentPane().setSize(new Dimension(
                    userWidth,
                    userHeight));
                getContentPane().revalidate();
                memberList.setSize(new Dimension(
                    userWidth,
                    userHeight));
                memberScroller.setSize(new Dimension(
                    userWidth,
                    userHeight));
                memberList.revalidate();
                memberList.repaint();

                // don't forget to check the effect of adding/removing
                // lead spaces due to numbering
                int diff = getLeadCount() - oldLeadCount;

                altArray = null;

                // altArray is nulled before this call, so the recursion goes only one level deep
                // and then falls through to clearing the selection.
                return selectNextItemLike(l, current);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        memberList.clearSelection();

        return null;
    }

    /**
     * The cell rectangle is stretched to the viewport height, so scrolling puts the chosen cell at
     * the top of the view; no scroll happens when it is already there.
     */
    private void updateScroller(int i) {
        Rectangle cellBounds = memberList.getCellBounds(i, i);
        cellBounds.height = memberScroller.getViewport().getSize().height;
        int scrollY = memberScroller.getViewport().getViewPosition().y;
        if (cellBounds.y != scrollY) {
            memberList.scrollRectToVisible(cellBounds);
        }
    }

    /**
     * Moves down by increment and stops at the last entry without wrapping. With no selection
     * (-1), an increment of 5 selects index 4.
     */
    public Object selectNextItem(int increment) {
        // do we have a list to select?
        if (getVisibleItemCount() < 1) {
            return null;
        }

        // increment next
        int nextIndex = memberList.getSelectedIndex() + increment;
        if (nextIndex >= getVisibleItemCount()) {
            nextIndex = getVisibleItemCount() - 1;
        }

        memberList.setSelectedIndex(nextIndex);
        memberList.scrollRectToVisible(memberList
            .getCellBounds(nextIndex, nextIndex));

        // return next
        return memberList.getModel().getElementAt(nextIndex);
    }

    /**
     * Wraps from the last entry to the first; with no selection, -1 + 1 selects index 0.
     */
    public Object selectNextItem() {
        // do we have a list to select?
        if (getVisibleItemCount() < 1) {
            return null;
        }

        // increment next
        int nextIndex = memberList.getSelectedIndex() + 1;
        if (nextIndex >= getVisibleItemCount()) {
            nextIndex = 0;
        }

        memberList.setSelectedIndex(nextIndex);
        memberList.scrollRectToVisible(memberList
            .getCellBounds(nextIndex, nextIndex));

        // return next
        return memberList.getModel().getElementAt(nextIndex);
    }

    /**
     * Moves up by increment and stops at the first entry without wrapping.
     */
    public Object selectPreviousItem(int increment) {
        // do we have a list to select?
        if (getVisibleItemCount() < 1) {
            return null;
        }

        // decrement next
        int nextIndex = memberList.getSelectedIndex() - increment;
        if (nextIndex < 0) {
            nextIndex = 0;
        }

        memberList.setSelectedIndex(nextIndex);
        memberList.scrollRectToVisible(memberList
            .getCellBounds(nextIndex, nextIndex));

        // return next
        return memberList.getModel().getElementAt(nextIndex);
    }

    /**
     * Wraps from the first entry to the last; with no selection, -1 - 1 is negative and selects
     * the last entry.
     */
    public Object selectPreviousItem() {
        // do we have a list to select?
        if (getVisibleItemCount() < 1) {
            return null;
        }

        // decrement next
        int nextIndex = memberList.getSelectedIndex() - 1;
        if (nextIndex < 0) {
            nextIndex = getVisibleItemCount() - 1;
        }

        memberList.setSelectedIndex(nextIndex);
        memberList.scrollRectToVisible(memberList
            .getCellBounds(nextIndex, nextIndex));

        // return next
        return memberList.getModel().getElementAt(nextIndex);
    }

    /**
     * An index out of range returns null and leaves the current selection as it is.
     */
    public Object selectItem(int itemIndex) {
        if (itemIndex < 0 || itemIndex >= getVisibleItemCount()) {
            return null;
        }

        // select the specified item, and make sure its shown in the
        // scrolled list
        memberList.setSelectedIndex(itemIndex);
        updateScroller(itemIndex);

        // return the actual object at this index
        return memberList.getModel().getElementAt(itemIndex);
    }

    // builds the text shown for an entry, used to measure the popup width
    private String getDisplayString(Object o, int index) {
        String displayValue = "";

        if (o instanceof Member) {
            displayValue = ((Member) o).getName();
        }

        if (o instanceof Method) {
            // are we configured to show method parameters?
            if (jEdit.getBooleanProperty("speedjava.popup.params")) {
                // are we configured to show the full argument classname?
                boolean showFullParams = jEdit
                    .getBooleanProperty("speedjava.popup.params.full");

                Class[] parms = ((Method) o).getParameterTypes();
                String type = "";
                displayValue = displayValue + "(";
                for (int i = 0; i < parms.length; i++) {
                    if (i > 0) {
                        displayValue = displayValue + ",";
                    }

                    if (parms[i].isArray()) {
                        type = parms[i].getComponentType()
                            .getName()
                            + "[]";
                    } else {
                        type = parms[i].getName();
                    }

                    if (!showFullParams) {
                        type = type
                            .substring(type.lastIndexOf('.') + 1);
                    }

                    displayValue = displayValue + type;
                }
                displayValue = displayValue + ")";
            } else {
                displayValue = displayValue + "()";
            }
        }

        // Element 1 is the name; more than four elements mark a method, with element 2 holding its
        // parameter text.
        if (o instanceof String[]) {
            String[] string = (String[]) o;
            displayValue = string[1];
            if (string.length > 4) {
                try {
                    if (jEdit.getBooleanProperty("speedjava.popup.params")) {
                        displayValue = displayValue + string[2];
                    } else {
                        displayValue = displayValue + "()";
                    }
                } catch (Exception ex) {
                }
            }
        }

        // Only the part after the first ':' is shown, e.g. "x:name" becomes "name".
        if (displayValue.indexOf(':') > -1) {
            displayValue = displayValue.substring(displayValue
                .indexOf(':') + 1);
        }

        // is the enumeration option on?
        if (enumerate) {
            int size = memberList.getModel().getSize();
            String space = "";
            if (size > 99) {
                space = (index < 9 ? "  " : (index < 99 ? " " : ""));
            } else if (size > 9) {
                space = (index < 9 ? " " : "");
            }

            // With 120 entries, index 4 gives "  5. name", so all numbers line up in five
            // characters.
            displayValue = space + (index + 1) + ". " + displayValue;
        }

        return displayValue;
    }

    // this controls how the list cells are rendered. Because we add our own
    // modifications
    // we need our own rendering.
    // note that the styleProps is indexed by the modifier and style names
    // (method, field, static etc.) and holds colours and
    // bold/italic/underline flags for them.
    //
    private static class MemberRenderer extends DefaultListCellRenderer {
        private boolean underline;

        private final MemberPopup popup;

        private MemberRenderer(MemberPopup popup) {
            this.popup = popup;
            underline = false;
        }

        /**
         * Builds a cell with icon, colours and style flags from MemberPanel's style properties for
         * the entry's modifiers.
         */
        public Component getListCellRendererComponent(JList list,
            Object o, int i, boolean isSelected, boolean hasFocus) {
            String styleKey = "field";
            // own flag bits: 1 public, 2 private, 4 protected, 8 abstract,
            // 16 static, 32 local, 64 final, 128 instance
            int modifiers = 0;
            int styles = 0; // bit 0 = bold; bit 1 = italic, bit 2 = underline
            ImageIcon icon = SpeedJava.fieldIcon;

            String displayValue = o.toString();

            // we check object o against the different types.
            // If it matches, then format it appropriately.

            if (o instanceof Member) {
                displayValue = ((Member) o).getName();
                int mod = ((Member) o).getModifiers();
                // Every flag that applies is set, e.g. a public static final field gets the
                // public, static and final bits.
                if ((mod & Modifier.ABSTRACT) == Modifier.ABSTRACT) {
                    modifiers |= 8;
                }
                if ((mod & Modifier.FINAL) == Modifier.FINAL) {
                    modifiers |= 64;
                }
                if ((mod & Modifier.STATIC) == Modifier.STATIC) {
                    modifiers |= 16;
                }
                if ((mod & Modifier.PRIVATE) == Modifier.PRIVATE) {
                    modifiers |= 2;
                }
                if ((mod & Modifier.PROTECTED) == Modifier.PROTECTED) {
                    modifiers |= 4;
                }
                if ((mod & Modifier.PUBLIC) == Modifier.PUBLIC) {
                    modifiers |= 1;
                }
            }

            if (o instanceof Method) {
                styleKey = "method";
                icon = SpeedJava.methodIcon;

                // are we configured to show method parameters?
                boolean showParams = jEdit
                    .getBooleanProperty("speedjava.popup.params");
                if (showParams) {
                    // are we configured to show the full argument classname?
                    boolean showFullParams = jEdit
                        .getBooleanProperty("speedjava.popup.params.full");

                    // get the parameter objects
                    Class[] parms = ((Method) o).getParameterTypes();
                    String type = "";
                    displayValue = displayValue + "(";
                    for (int k = 0; k < parms.length; k++) {
                        if (k > 0) {
                            displayValue = displayValue + ",";
                        }

                        // get the parameter name
                        if (parms[k].isArray()) {
                            type = parms[k].getComponentType()
                                .getName()
                                + "[]";
                        } else {
                            type = parms[k].getName();
                        }

                        // process the parameter name according to 'full
                        // name'
                        // config value
                        if (!showFullParams) {
                            type = type
                                .substring(type.lastIndexOf('.') + 1);
                        }

                        // append it
                        displayValue = displayValue + type;
                    }
                    displayValue = displayValue + ")";
                } else {
                    displayValue = displayValue + "()";
                }
            }

            if (o instanceof String[]) {
                String[] string = (String[]) o;
                displayValue = string[1];
                if (string.length > 4) {
                    try {
                        // are we configured to show method parameters?
                        boolean showParams = jEdit
                            .getBooleanProperty("speedjava.popup.params");
                        if (showParams) {
                            displayValue = displayValue + string[2];
                        } else {
                            displayValue = displayValue + "()";
                        }

                        styleKey = "method";
                        icon = SpeedJava.methodIcon;
                    } catch (Exception ex) {
                    }
                } else {
                    try {
                        // String entries with at most four elements carry the flag bits in element
                        // 2; a failed parse leaves them at 0.
                        modifiers = Integer.parseInt(string[2]);
                    } catch (Exception ex) {
                    }
                }
            }

            if (displayValue.indexOf(':') > -1) {
                displayValue = displayValue.substring(displayValue
                    .indexOf(':') + 1);
            }

            // is the enumeration option on?
            if (enumerate) {
                int size = list.getModel().getSize();
                String space = "";
                if (size > 99) {
                    // yeah, leave em some room if there are a lot to deal with
                    space = (i < 9 ? "  " : (i < 99 ? " " : ""));
                } else if (size > 9) {
                    // some room...for the mean time
                    space = (i < 9 ? " " : "");
                }

                displayValue = space + (i + 1) + ". " + displayValue;
            }

            Component c = super.getListCellRendererComponent(
                list,
                displayValue,
                i,
                isSelected,
                hasFocus);

            // default reset
            boolean isHighlight = list.getSelectedIndex() == i;
            setHorizontalTextPosition(SwingConstants.TRAILING);
            setIcon(icon);
            // use the prefs colours...
            setBackground(isHighlight ? backgroundSel : background);
            setForeground(isHighlight ? foregroundSel : foreground);

            // colours picked from the style properties
            Color styleBackground = Color.white;
            Color styleForeground = Color.black;

            // these are token styles
            String[] masks = MemberPanel.modifierNames;
            HashMap styleProps = MemberPanel.styleProperties;

            // first of all, let's gives the options to the token. We
            // do the basic ones here, then override them later with more exotic
            // ones.
            for (int j = 0; j < masks.length; j++) {
                // Later names in modifierNames override earlier colours, while bold, italic and
                // underline accumulate. A mask whose name appears inside styleKey also applies.
                if (masks[j].equals("base")
                    || (((modifiers & 16) == 16) && masks[j]
                        .equals("static"))
                    || (((modifiers & 8) == 8) && masks[j]
                        .equals("abstract"))
                    || (((modifiers & 64) == 64) && masks[j]
                        .equals("final"))
                    || (((modifiers & 2) == 2) && masks[j]
                        .equals("private"))
                    || (((modifiers & 4) == 4) && masks[j]
                        .equals("protected"))
                    || (((modifiers & 1) == 1) && masks[j]
                        .equals("public"))
                    // the mask checks happen in order, so local and
                    // instance styles override the access styles.
                    || (((modifiers & 32) == 32) && masks[j]
                        .equals("local"))
                    || (((modifiers & 128) == 128) && masks[j]
                        .equals("instance"))
                    || styleKey.indexOf(masks[j]) > -1) {

                    Color token;
                    try {
                        // show all attributes specified
                        token = ((Color) styleProps.get(masks[j]
                            + ".foreground"));
                        if (token != null) {
                            styleForeground = token;
                        }
                        token = ((Color) styleProps.get(masks[j]
                            + ".background"));
                        if (token != null) {
                            styleBackground = token;
                        }
                        Boolean isBold = (Boolean) styleProps.get(masks[j]
                            + ".bold");
                        styles |= isBold != null
                            && isBold == Boolean.TRUE ? Font.BOLD : 0;
                        Boolean isItalic = (Boolean) styleProps
                            .get(masks[j] + ".italic");
                        styles |= isItalic != null
                            && isItalic == Boolean.TRUE ? Font.ITALIC
                            : 0;
                        Boolean isUnderline = (Boolean) styleProps
                            .get(masks[j] + ".underline");
                        styles |= isUnderline != null
                            && isUnderline == Boolean.TRUE ? 4 : 0; // no Font
                                                                    // constant
                                                                    // for
                                                                    // underline
                    } catch (Exception ex) {

                    }
                }
            }
            // Kept in a field because paint() runs on this same component right after it is
            // configured for a cell.
            underline = (styles & 4) == 4;
            c.setFont(list.getFont().deriveFont(styles & (Font.BOLD | Font.ITALIC)));
            c.setForeground(styleForeground);
            // The selected row always uses the selection colour, not the style background.
            c.setBackground(isHighlight ? backgroundSel : styleBackground);

            return c;
        }

        public void paint(Graphics g) {
            super.paint(g);
            if (underline) {
                String text = getText();
                int width = getFontMetrics(getFont())
                    .stringWidth(text);
                // The underline starts 13 px from the cell's left edge and runs 2 px above its
                // bottom for the width of the text.
                int border = 13;
                Rectangle bounds = getBounds();
                g.setColor(getForeground());
                g.drawLine(border, bounds.height - 2, border
                    + width, bounds.height - 2);
            }
        }
    }

}
