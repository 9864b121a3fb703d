/*
 * Supplies MicroEmulator with a device whose UI factory builds the usual widgets but a
 * SafeDispatcher for events. getUIFactory wraps the parent's factory once and forwards every
 * widget to it. Only createEventDispatcher differs: it starts the new dispatcher on a daemon event
 * thread. SafeDispatcher takes the base class's private serviceRepaintsLock by reflection and
 * holds it around each put.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

/**
 * MicroEmulator's phone with one race mended for the tests: its event queue can drop a pending
 * repaint while another thread merges a new one into it, and the game thread dies on the
 * NullPointerException. Here a repaint request waits while a repaint is taken off the queue.
 */
public class TestDevice extends J2SEDevice {
    /**
     * Built on the first getUIFactory call and reused after that, so every display shares one
     * wrapper.
     */
    private UIFactory factory;

    public UIFactory getUIFactory() {
        if (factory == null) {
            // The parent's factory is captured here so that the anonymous class can forward to it.
            UIFactory ui = super.getUIFactory();
            factory = new UIFactory() {
                public EventDispatcher createEventDispatcher(Display display) {
                    EventDispatcher dispatcher = new SafeDispatcher();
                    Thread thread = new Thread(dispatcher, "event-thread");
                    // A daemon thread does not keep the JVM alive after the tests end.
                    thread.setDaemon(true);
                    thread.start();
                    return dispatcher;
                }

                public AlertUI createAlertUI(Alert alert) {
                    return ui.createAlertUI(alert);
                }

                public CanvasUI createCanvasUI(Canvas canvas) {
                    return ui.createCanvasUI(canvas);
                }

                public CommandUI createCommandUI(Command command) {
                    return ui.createCommandUI(command);
                }

                public FormUI createFormUI(Form form) {
                    return ui.createFormUI(form);
                }

                public ListUI createListUI(List list) {
                    return ui.createListUI(list);
                }

                public TextBoxUI createTextBoxUI(TextBox textBox) {
                    return ui.createTextBoxUI(textBox);
                }
            };
        }
        return factory;
    }

    static class SafeDispatcher extends EventDispatcher {
        private final Object lock;

        SafeDispatcher() {
            try {
                // Read in the constructor after EventDispatcher's own construction, so the field
                // already holds its object. A missing field makes dispatcher creation fail with an
                // IllegalStateException.
                Field field = EventDispatcher.class.getDeclaredField("serviceRepaintsLock");
                field.setAccessible(true);
                lock = field.get(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        public void put(Event event) {
            // Queuing an event waits while any other thread holds the same object's monitor.
            synchronized (lock) {
                super.put(event);
            }
        }
    }
}
