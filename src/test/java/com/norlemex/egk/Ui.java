package com.norlemex.egk;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Finds and works Swing components as a user would, on the event thread. */
public final class Ui {
    private Ui() { }

    public static <T> T onEdt(Callable<T> task) throws Exception {
        // invokeAndWait throws when called from the event thread itself, so the task runs directly
        // there.
        if (SwingUtilities.isEventDispatchThread()) {
            return task.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        // A task's exception is rethrown on the calling thread, as if the task had run there.
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    public static void run(Runnable task) throws Exception {
        onEdt(() -> {
            task.run();
            return null;
        });
    }

    /** Whether the flag holds; a flag that cannot be read does not. */
    public static boolean holds(Callable<Boolean> flag) {
        try {
            return flag.call();
        } catch (Exception e) {
            return false;
        }
    }

    public static void waitUntil(String what, BooleanSupplier condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so one that already holds returns without
        // sleeping. The wait can overrun by one 50 ms poll plus one check.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first: a component comes before its children, and a matching container is still
     * searched.
     */
    public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type, test));
            }
        }
        return found;
    }

    /** The text a user reads on a component: a label's, button's or field's. */
    public static String text(Component component) {
        if (component instanceof JLabel) {
            return ((JLabel) component).getText();
        } else if (component instanceof AbstractButton) {
            return ((AbstractButton) component).getText();
        } else if (component instanceof JTextComponent) {
            return ((JTextComponent) component).getText();
        }
        return null;
    }

    /** All texts shown under root, in order. */
    public static List<String> texts(Container root) throws Exception {
        return onEdt(() -> {
            List<String> texts = new ArrayList<>();
            // Only showing components count, so hidden tabs and cards do not add texts.
            for (Component component : all(root, Component.class, c -> c.isShowing() && text(c) != null)) {
                texts.add(text(component));
            }
            return texts;
        });
    }

    /** The button showing text itself or in a label inside it, once it shows (within 5 s). */
    public static AbstractButton button(Container root, String text) throws Exception {
        return await("a button " + text, () -> {
            for (AbstractButton button : all(root, AbstractButton.class, Component::isShowing)) {
                if (text.equals(button.getText()) || !all(button, JLabel.class, l -> text.equals(l.getText())).isEmpty()) {
                    return button;
                }
            }
            return null;
        }, 5000);
    }

    /** Presses the mouse on a component, as a tap on a field that opens a keypad. */
    public static void press(Component component) throws Exception {
        // Sends a press alone, with no release or click, at (1,1) with a click count of 1.
        run(() -> component.dispatchEvent(new java.awt.event.MouseEvent(component, java.awt.event.MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    public static void click(AbstractButton button) throws Exception {
        run(button::doClick);
    }

    /** The showing window (frame or dialog) that holds a component with this text. */
    public static Window window(String text, long timeoutMs) throws Exception {
        return await("a window with " + text, () -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && !all(window, Component.class, c -> c.isShowing() && text.equals(text(c))).isEmpty()) {
                    return window;
                }
            }
            return null;
        }, timeoutMs);
    }

    /** What find returns on the event thread once it is not null. */
    private static <T> T await(String what, Callable<T> find, long timeoutMs) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitUntil(what, () -> {
            try {
                found.set(onEdt(find));
            } catch (Exception e) {
                // Wrapped to pass through BooleanSupplier; the wait ends at once instead of
                // retrying.
                throw new RuntimeException(e);
            }
            return found.get() != null;
        }, timeoutMs);
        return found.get();
    }
}
