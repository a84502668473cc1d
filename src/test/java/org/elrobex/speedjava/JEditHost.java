package org.elrobex.speedjava;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.gjt.sp.jedit.BeanShell;
import org.gjt.sp.jedit.jEdit;

/**
 * One real jEdit for the test JVM, started on a fresh settings folder whose jars/ holds the
 * packaged SpeedJava.jar, and helpers to reach the plug-in it loads.
 */
final class JEditHost {
    private static boolean started;

    static synchronized void start() throws Exception {
        // jEdit starts once per JVM; synchronized so concurrent callers start it only once.
        if (started) {
            return;
        }
        // A fresh settings folder keeps the user's own settings and plug-ins out; jEdit loads
        // plug-ins from its jars folder.
        File settings = Files.createTempDirectory("speedjava-settings").toFile();
        File jars = new File(settings, "jars");
        jars.mkdirs();
        // The jar path comes from the speedjava.jar system property; the copy throws if the jar
        // does not exist.
        Files.copy(Paths.get(System.getProperty("speedjava.jar", "target/SpeedJava.jar")),
            new File(jars, "SpeedJava.jar").toPath());
        jEdit.main(new String[] { "-settings=" + settings, "-noserver", "-nosplash" });
        // Polls for up to 600 × 100 ms = 60 s; a timeout itself is not an error, only the plug-in
        // check below.
        for (int i = 0; i < 600 && (!jEdit.isStartupDone() || jEdit.getFirstView() == null); i++) {
            Thread.sleep(100);
        }
        // On failure started stays false.
        if (jEdit.getPlugin("org.elrobex.speedjava.SpeedJavaPlugin") == null) {
            throw new IllegalStateException("jEdit did not load SpeedJava.jar");
        }
        started = true;
    }

    /** Runs on the event dispatch thread and hands back the result. */
    static <T> T onEdt(final Callable<T> task) throws Exception {
        // One-element arrays carry the result and any exception out of the Runnable. An Error such
        // as a failed assertion escapes run, so invokeAndWait throws it wrapped in
        // InvocationTargetException.
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = task.call();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Evaluates a BeanShell snippet, such as an option pane's code property, as jEdit does. */
    static Object eval(String code) {
        return BeanShell.eval(jEdit.getFirstView(), BeanShell.getNameSpace(), code);
    }

    /** A class of the loaded plug-in, from jEdit's plug-in class loader. */
    static Class<?> pluginClass(String name) throws Exception {
        // The plug-in's classes come from jEdit's loader and differ from the test class path's
        // copies. Only these copies share the running plug-in's static state.
        ClassLoader loader = jEdit.getPlugin("org.elrobex.speedjava.SpeedJavaPlugin").getClass()
            .getClassLoader();
        return Class.forName("org.elrobex.speedjava." + name, true, loader);
    }

    /** The first component of the given type inside the container, depth first. */
    static <T> T find(Container container, Class<T> type) {
        // Pre-order: a matching container is returned before anything inside it.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
