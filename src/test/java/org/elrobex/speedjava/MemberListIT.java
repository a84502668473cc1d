/*
 * Drives the member list end to end inside the one jEdit that JEditHost starts. Each test fills
 * the first View's buffer, runs the speedjava.show-members action with the caret at the end, finds
 * the showing popup's JList among the open JWindows, and sends synthetic key events to the text
 * area. Every test body runs on the event dispatch thread through JEditHost.onEdt. Plug-in types
 * whose identity matters, such as PopupListener, are taken from jEdit's plug-in class loader.
 */
package org.elrobex.speedjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.JWindow;
import javax.swing.ListModel;

import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.jEdit;
import org.gjt.sp.jedit.textarea.JEditTextArea;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The speedjava.show-members action on a real View and buffer, with keys sent as jEdit routes
 * them: from the text area through the View's key event interceptor.
 */
public class MemberListIT {
    /**
     * The first View of the shared jEdit; every test reuses it and its buffer.
     */
    private static View view;

    @BeforeClass
    public static void startJEdit() throws Exception {
        // Returns at once when another test class has already started jEdit in this JVM.
        JEditHost.start();
        view = jEdit.getFirstView();
    }

    /** Sets the buffer's text, with the caret at its end, and runs the action. */
    private static void showMembers(String text) {
        Buffer buffer = view.getBuffer();
        // Clearing the whole buffer keeps each call free of text left by an earlier test.
        buffer.remove(0, buffer.getLength());
        buffer.insert(0, text);
        // The caret goes to the end because showMembers reads only the text from the caret line's
        // start up to the caret.
        view.getTextArea().setCaretPosition(buffer.getLength());
        jEdit.getAction("speedjava.show-members").invoke(view);
    }

    /** The list of the popup that shows, or null. */
    private static JList shownList() {
        // The popup is its own JWindow, so the windows are searched; null is read by the tests as
        // the popup being hidden.
        for (Window window : Window.getWindows()) {
            if (window instanceof JWindow && window.isShowing()) {
                JList list = JEditHost.find(((JWindow) window).getContentPane(), JList.class);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static List<String> names(ListModel model) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < model.getSize(); i++) {
            // The cast holds because the list model holds the reflected Field or Method of each
            // row.
            names.add(((Member) model.getElementAt(i)).getName());
        }
        return names;
    }

    private static void key(int id, int code, char c) {
        JEditTextArea textArea = view.getTextArea();
        // Dispatching to the text area routes the event as a real keystroke, through the View's
        // key event interceptor. Only a Control press gets CTRL_DOWN_MASK, so it looks held down.
        textArea.dispatchEvent(new KeyEvent(textArea, id, System.currentTimeMillis(),
            code == KeyEvent.VK_CONTROL ? KeyEvent.CTRL_DOWN_MASK : 0, code, c));
    }

    private static void press(int code) {
        key(KeyEvent.KEY_PRESSED, code, KeyEvent.CHAR_UNDEFINED);
    }

    private static void type(char c) {
        // AWT requires VK_UNDEFINED on KEY_TYPED events; the handler reads only the character.
        key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c);
    }

    private static String lastLine() {
        JEditTextArea textArea = view.getTextArea();
        return textArea.getLineText(textArea.getLineCount() - 1);
    }

    @Test
    public void picksAStaticMemberByKeysAndTellsTheListeners() throws Exception {
        JEditHost.onEdt(new Callable<Void>() {
            public Void call() throws Exception {
                // Names of the listener methods called, in call order.
                final List<String> heard = new ArrayList<String>();
                Class<?> listenerType = JEditHost.pluginClass("PopupListener");
                // A Proxy lets the test implement the plug-in's own PopupListener type, which a
                // class compiled against the test class path would not match.
                Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(),
                    new Class<?>[] { listenerType }, new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // Answering equals by identity lets removePopupListener find this
                            // proxy in the list; popupShown and popupHidden are recorded and
                            // return null.
                            if (method.getName().equals("equals")) {
                                return proxy == args[0];
                            }
                            heard.add(method.getName());
                            return null;
                        }
                    });
                Class<?> speedJava = JEditHost.pluginClass("SpeedJava");
                speedJava.getMethod("addPopupListener", listenerType).invoke(null, listener);
                try {
                    // Collections resolves through the on-demand import java.util.*, and "emp" is
                    // the typed prefix.
                    showMembers("import java.util.*;\nclass T {\n  Object o = Collections.emp");
                    assertEquals("[popupShown]", heard.toString());
                    JList list = shownList();
                    List<String> names = names(list.getModel());
                    assertTrue(names.contains("emptyList"));
                    // Collections has statics, so the first list holds only static members, sorted
                    // ignoring case.
                    for (int i = 0; i < names.size(); i++) {
                        Member member = (Member) list.getModel().getElementAt(i);
                        assertTrue(Modifier.isStatic(member.getModifiers()));
                        assertTrue(i == 0 || names.get(i - 1).compareToIgnoreCase(names.get(i)) <= 0);
                    }
                    // Ignoring case, "EMPTY_LIST" sorts before "emptyList" because '_' is below
                    // 'l', so it is the first match for "emp".
                    assertEquals("EMPTY_LIST", names.get(list.getSelectedIndex()));

                    type('t');
                    type('y');
                    type('L');
                    // The prefix is now "emptyL", which EMPTY_LIST no longer begins with ignoring
                    // case.
                    assertEquals("emptyList", names.get(list.getSelectedIndex()));
                    // Backspace is passed on to jEdit, deleting "L", and the selection follows the
                    // shorter prefix.
                    press(KeyEvent.VK_BACK_SPACE);
                    assertEquals("EMPTY_LIST", names.get(list.getSelectedIndex()));
                    press(KeyEvent.VK_DOWN);
                    String next = names.get(list.getSelectedIndex());
                    assertEquals("EMPTY_MAP", next);
                    // Enter replaces the typed "empty" with the selected name, then hides, which
                    // clears the interceptor and sends popupHidden.
                    press(KeyEvent.VK_ENTER);
                    assertEquals("  Object o = Collections." + next, lastLine());
                    assertNull(shownList());
                    assertNull(view.getKeyEventInterceptor());
                    assertEquals("[popupShown, popupHidden]", heard.toString());
                } finally {
                    // Removing in finally keeps a failed assert from leaving the proxy registered
                    // for later tests.
                    speedJava.getMethod("removePopupListener", listenerType).invoke(null, listener);
                }
                return null;
            }
        });
    }

    @Test
    public void resolvesASingleImportFirstAndShowsNothingForAnUnknownName() throws Exception {
        JEditHost.onEdt(new Callable<Void>() {
            public Void call() {
                // The single-type import java.awt.List is tried before the java.util.* candidate,
                // so List resolves to the AWT class.
                showMembers("import java.util.*;\nimport java.awt.List;\nList.");
                List<String> names = names(shownList().getModel());
                assertTrue(names.contains("TOP_ALIGNMENT"));
                assertFalse(names.contains("of"));
                // Escape hides, so the next call starts with no interceptor installed.
                press(KeyEvent.VK_ESCAPE);

                // Foo matches no import and java.lang.Foo does not load, so there are no members:
                // showMembers beeps and returns without showing or intercepting keys.
                showMembers("class T {\n  Foo.");
                assertNull(shownList());
                assertNull(view.getKeyEventInterceptor());
                assertEquals("  Foo.", lastLine());
                return null;
            }
        });
    }

    @Test
    public void ctrlSwitchesToAllMembersAndEscapeHides() throws Exception {
        JEditHost.onEdt(new Callable<Void>() {
            public Void call() {
                // String has statics, so the first list lacks the instance method length.
                showMembers("String.");
                JList list = shownList();
                assertTrue(names(list.getModel()).contains("valueOf"));
                assertFalse(names(list.getModel()).contains("length"));
                // Control is passed on to jEdit, leaves the popup showing, and afterwards the list
                // holds all members.
                press(KeyEvent.VK_CONTROL);
                assertTrue(list.isShowing());
                assertTrue(names(list.getModel()).contains("length"));
                // Escape hides without inserting anything.
                press(KeyEvent.VK_ESCAPE);
                assertNull(shownList());
                assertEquals("String.", lastLine());
                return null;
            }
        });
    }
}
