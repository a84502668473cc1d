package org.elrobex.speedjava;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.jEdit;
import org.gjt.sp.jedit.textarea.JEditTextArea;

/**
 * The member list of a View: shows the members of the class named before the caret in its
 * MemberPopup, and handles the keys while the popup shows.
 */
public class SpeedJava {
    /**
     * Icons shown beside the popup's fields and methods.
     */
    public static ImageIcon fieldIcon = new ImageIcon(SpeedJava.class.getResource("field.png"));
    public static ImageIcon methodIcon = new ImageIcon(SpeedJava.class.getResource("method.png"));

    /**
     * A class name, simple or qualified, a dot and an optional typed prefix at the end of the
     * text before the caret.
     */
    private static final Pattern CLASS_DOT = Pattern.compile(
        "((?:\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*\\.)+)(\\p{javaJavaIdentifierPart}*)$");

    /**
     * "import static ..." never matches, since the name must be followed directly by the
     * semicolon.
     */
    private static final Pattern IMPORT = Pattern.compile(
        "^\\s*import\\s+([\\w.$]+(?:\\.\\*)?)\\s*;", Pattern.MULTILINE);

    /**
     * One entry per View; release removes it when the view closes.
     */
    private static final HashMap<View, SpeedJava> speedJavas = new HashMap<View, SpeedJava>();

    private static final List<PopupListener> popupListeners = new ArrayList<PopupListener>();

    private final View view;

    private final MemberPopup popup;

    /**
     * Buffer offset where the typed prefix starts, just after the dot.
     */
    private int prefixStart;

    private final KeyAdapter keyHandler = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
            case KeyEvent.VK_DOWN:
                popup.selectNextItem();
                break;
            case KeyEvent.VK_UP:
                popup.selectPreviousItem();
                break;
            case KeyEvent.VK_PAGE_DOWN:
                popup.selectNextItem(popup.getPageItemCount());
                break;
            case KeyEvent.VK_PAGE_UP:
                popup.selectPreviousItem(popup.getPageItemCount());
                break;
            // Consumed below, so jEdit does not also insert a newline or a tab.
            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_TAB:
                insertSelectedItem();
                hide();
                break;
            case KeyEvent.VK_ESCAPE:
                hide();
                break;
            // The key goes to jEdit first, so followPrefix reads the caret after the deletion.
            case KeyEvent.VK_BACK_SPACE:
                passOn(e);
                followPrefix();
                return;
            // Modifier keys alone neither hide the list nor get consumed.
            case KeyEvent.VK_CONTROL:
            case KeyEvent.VK_SHIFT:
            case KeyEvent.VK_ALT:
            case KeyEvent.VK_ALT_GRAPH:
            case KeyEvent.VK_META:
                passOn(e);
                return;
            default:
                // A key that moves the caret or runs a command ends the list; a character key
                // waits for its typed event.
                if (e.isActionKey() || e.isControlDown() || e.isAltDown() || e.isMetaDown()) {
                    hide();
                }
                passOn(e);
                return;
            }
            // Only keys the popup handled themselves are consumed.
            e.consume();
        }

        public void keyTyped(KeyEvent e) {
            if (Character.isJavaIdentifierPart(e.getKeyChar())) {
                passOn(e);
                followPrefix();
            } else {
                // Hiding first clears the interceptor, so passOn does not restore it.
                hide();
                passOn(e);
            }
        }
    };

    private SpeedJava(View view) {
        this.view = view;
        popup = new MemberPopup(view, view);
    }

    /**
     * The SpeedJava of the view, created on first use.
     */
    public static SpeedJava getSpeedJava(View view) {
        SpeedJava speedJava = speedJavas.get(view);
        if (speedJava == null) {
            speedJava = new SpeedJava(view);
            speedJavas.put(view, speedJava);
        }
        return speedJava;
    }

    /**
     * Forgets the SpeedJava of a closed view and disposes its popup.
     */
    static void release(View view) {
        SpeedJava speedJava = speedJavas.remove(view);
        if (speedJava != null) {
            speedJava.popup.dispose();
        }
    }

    public static void addPopupListener(PopupListener listener) {
        popupListeners.add(listener);
    }

    public static void removePopupListener(PopupListener listener) {
        popupListeners.remove(listener);
    }

    /**
     * Shows the members of the class named before the caret; beeps when there is none.
     */
    public void showMembers() {
        JEditTextArea textArea = view.getTextArea();
        int caret = textArea.getCaretPosition();
        int lineStart = textArea.getLineStartOffset(textArea.getCaretLine());
        Matcher matcher = CLASS_DOT.matcher(textArea.getText(lineStart, caret - lineStart));
        Class<?> type = null;
        if (matcher.find()) {
            String name = matcher.group(1);
            // The trailing dot is dropped: "java.util.List." becomes "java.util.List".
            type = resolve(name.substring(0, name.length() - 1), view.getBuffer());
        }
        List<Member> members = new ArrayList<Member>();
        List<Member> statics = new ArrayList<Member>();
        try {
            if (type != null) {
                members.addAll(Arrays.asList(type.getFields()));
                members.addAll(Arrays.asList(type.getMethods()));
            }
        } catch (LinkageError e) {
            members.clear();
        }
        if (members.isEmpty()) {
            // Beeps through the look and feel; no popup shows and no interceptor is set.
            UIManager.getLookAndFeel().provideErrorFeedback(null);
            return;
        }
        // Collections.sort is stable, so names that differ only in case keep fields before
        // methods. The statics, taken in this order, stay sorted.
        Collections.sort(members, new Comparator<Member>() {
            public int compare(Member a, Member b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (Member member : members) {
            if (Modifier.isStatic(member.getModifiers())) {
                statics.add(member);
            }
        }
        // A non-empty member list means find() succeeded, so group 2's start is valid here.
        prefixStart = lineStart + matcher.start(2);

        popup.setEnumerated(jEdit.getBooleanProperty("speedjava.popup.enumerate"));
        // With static members, the statics form the first array and all members the second;
        // otherwise there is only one array.
        if (statics.isEmpty()) {
            popup.setArray(rows(members));
        } else {
            popup.setArray(rows(statics), rows(members));
        }

        // offsetToXY gives the top of the caret line in the painter's coordinates
        Point point = SwingUtilities.convertPoint(textArea.getPainter(),
            textArea.offsetToXY(caret), textArea);
        // Shifts left by the lead's width in digits, e.g. a lead of 3 with a 7-pixel '0' moves 21
        // pixels left.
        int x = point.x - popup.getLeadCount()
            * popup.getList().getFontMetrics(popup.getList().getFont()).charWidth('0');
        int below = point.y + textArea.getPainter().getLineHeight();
        Dimension size = popup.getDefinedSize();
        // Uses the bounds of the screen holding the text area.
        Rectangle screen = textArea.getGraphicsConfiguration().getBounds();
        // When the popup would pass the screen's bottom, it is placed above the caret line
        // instead, its bottom at the line's top.
        boolean flip = textArea.getLocationOnScreen().y + below + size.height
            > screen.y + screen.height;
        popup.show(textArea, x, flip ? point.y - size.height : below, flip);
        popup.selectFirstItemLike(prefix());

        // From here keyHandler receives keys before jEdit does.
        view.setKeyEventInterceptor(keyHandler);
        // The copy lets a listener add or remove listeners while being notified.
        for (PopupListener listener : new ArrayList<PopupListener>(popupListeners)) {
            listener.popupShown(this, popup);
        }
    }

    /**
     * Hides the popup and gives the keys back to jEdit.
     */
    public void hide() {
        // An interceptor other than keyHandler is left in place.
        if (view.getKeyEventInterceptor() == keyHandler) {
            view.setKeyEventInterceptor(null);
        }
        // Listeners hear only a visible-to-hidden change, so repeated calls notify once.
        if (popup.isVisible()) {
            popup.setVisible(false);
            for (PopupListener listener : new ArrayList<PopupListener>(popupListeners)) {
                listener.popupHidden(this, popup);
            }
        }
    }

    /**
     * The class a name stands for: a qualified name as it stands; a simple name through the
     * buffer's single-type imports, then its on-demand imports, then java.lang.
     */
    private static Class<?> resolve(String name, Buffer buffer) {
        List<String> candidates = new ArrayList<String>();
        // Any dot counts as qualified and is tried only as it stands.
        if (name.indexOf('.') > -1) {
            candidates.add(name);
        } else {
            List<String> onDemand = new ArrayList<String>();
            Matcher imports = IMPORT.matcher(buffer.getText(0, buffer.getLength()));
            while (imports.find()) {
                String imported = imports.group(1);
                if (imported.endsWith(".*")) {
                    // "java.util.*" with "List" gives "java.util.List".
                    onDemand.add(imported.substring(0, imported.length() - 1) + name);
                } else if (imported.endsWith("." + name)) {
                    candidates.add(imported);
                }
            }
            // Single-type imports come before on-demand ones, then java.lang; the first class that
            // loads wins.
            candidates.addAll(onDemand);
            candidates.add("java.lang." + name);
        }
        for (String candidate : candidates) {
            try {
                // Loading without initialising runs no static initialiser. Only classes the
                // plug-in's loader can reach resolve.
                return Class.forName(candidate, false, SpeedJava.class.getClassLoader());
            } catch (ClassNotFoundException e) {
            } catch (LinkageError e) {
            }
        }
        return null;
    }

    private static Object[][] rows(List<Member> members) {
        Object[][] rows = new Object[members.size()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[] { members.get(i) };
        }
        return rows;
    }

    /**
     * The prefix is empty right after the dot.
     */
    private String prefix() {
        JEditTextArea textArea = view.getTextArea();
        return textArea.getText(prefixStart, textArea.getCaretPosition() - prefixStart);
    }

    /**
     * Selects the first entry like the prefix as it now stands, or hides once the dot is gone.
     */
    private void followPrefix() {
        JEditTextArea textArea = view.getTextArea();
        // A caret before prefixStart means the dot was deleted.
        if (textArea.getCaretPosition() < prefixStart) {
            hide();
        } else {
            popup.selectFirstItemLike(prefix());
        }
    }

    /**
     * Replaces the typed prefix with the name of the selected entry.
     */
    private void insertSelectedItem() {
        Object item = popup.getSelectedItem();
        // With nothing selected the text stays as typed; callers still hide.
        if (item == null) {
            return;
        }
        String name = MemberPopup.getItemName(item);
        Buffer buffer = view.getBuffer();
        // One compound edit, so a single undo restores the typed prefix.
        buffer.beginCompoundEdit();
        try {
            buffer.remove(prefixStart, view.getTextArea().getCaretPosition() - prefixStart);
            buffer.insert(prefixStart, name);
        } finally {
            buffer.endCompoundEdit();
        }
        view.getTextArea().setCaretPosition(prefixStart + name.length());
    }

    /**
     * Hands a key to jEdit's input handler, as if the popup were not there.
     */
    private void passOn(KeyEvent e) {
        // The interceptor is cleared while jEdit handles the key. It is restored only if the popup
        // still shows, so a key that already hid it leaves the interceptor cleared.
        view.setKeyEventInterceptor(null);
        view.getInputHandler().processKeyEvent(e, View.ACTION_BAR, false);
        if (popup.isVisible()) {
            view.setKeyEventInterceptor(keyHandler);
        }
    }
}
