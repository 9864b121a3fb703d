/*
 * Starts the emulated phone with an in-memory record store and a JAD property file that enables
 * the extra menu link, then swaps the emulator for a proxy that records each platformRequest
 * argument and can be told to throw. The three tests run in name order on the one phone, each
 * starting where the last left the menu.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The README's example JAD sets the extra link; the phone's platformRequest is watched. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExtraLinkTest {
    static String requested;
    static boolean refuse;

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start("--rms", "memory", "--propertiesjad", "extra-link.jad");
        MicroEmulator phone = MIDletBridge.getMicroEmulator();
        // Every call but platformRequest goes on to the real emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requested = (String) args[0];
                        if (refuse) {
                            throw new RuntimeException("refused");
                        }
                        // False tells the MIDlet it need not exit first.
                        return false;
                    }
                    return method.invoke(phone, args);
                }));
        Phone.toMainMenu(0);
    }

    @Test
    public void a1_aRefusedLinkBringsBackTheMenu() throws Exception {
        assertTrue(OptionsStore.extraLinkEnabled);
        assertEquals("More games", OptionsStore.extraLinkLabel);
        refuse = true;
        Phone.choose(5);
        Phone.panel(1);
        assertEquals("http://localhost:8080/", requested);
        // Exit is the seventh item
        Phone.press(Phone.DOWN);
        // One DOWN from the link at index 5 reaches Exit; MenuTest's menu without the link has six
        // items.
        assertEquals(6, Phone.get(Phone.menu(), "selectedIndex"));
    }

    @Test
    public void a2_aTakenLinkInMode2ShowsThePauseMenu() throws Exception {
        refuse = false;
        requested = null;
        Phone.press(Phone.UP);
        // Back up to the link, which now succeeds and shows panel 5; FIRE there returns to panel
        // 1.
        Phone.press(Phone.FIRE);
        Phone.panel(5);
        assertNotNull(requested);
        Phone.press(Phone.FIRE);
        Phone.panel(1);
    }

    @Test
    public void a3_aTakenLinkOtherwiseExits() throws Exception {
        // With mode 0, taking the link ends the MIDlet.
        OptionsStore.extraLinkMode = 0;
        Phone.choose(5);
        Phone.waitFor("the MIDlet destroyed", () -> Main.getGameScreen() == null);
    }
}
