package jallato;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The editor's jobs, run as a user runs them: MicroEmulator starts the MIDlet; keys and commands reach it through the host. */
public class WordTest
{
    static word w;

    @BeforeClass
    public static void start() throws Exception
    {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "jallato.MIDlet1", "--propertiesjad", "word.jad"});
        long end = System.currentTimeMillis() + 10000;
        while ((MIDlet1.displayable == null || ((word) MIDlet1.displayable).start) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        w = (word) MIDlet1.displayable;
        sync();
    }

    /** Waits until the host has handled every event queued so far, a paint among them. */
    static void sync() throws Exception
    {
        w.repaint();
        CountDownLatch done = new CountDownLatch(1);
        MIDlet1.disp.callSerially(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static void keys(int... codes) throws Exception
    {
        for (int c : codes) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(c);
            sync();
        }
    }

    /** Chooses the command with this label on the screen now shown, as its soft key does. */
    static void command(String label) throws Exception
    {
        Displayable d = MIDlet1.disp.getCurrent();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for (Object o : (Vector<?>) m.invoke(d)) {
            Command c = (Command) o;
            if (c.getLabel().equals(label)) {
                MIDlet1.disp.callSerially(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d));
                sync();
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    static String commands() throws Exception
    {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        String s = "";
        for (Object o : (Vector<?>) m.invoke(MIDlet1.disp.getCurrent())) s += ((Command) o).getLabel() + " ";
        return s.trim();
    }

    @Test
    public void startShowsEditorInMenuMode() throws Exception
    {
        assertSame(w, MIDlet1.disp.getCurrent());
        assertFalse(w.start);
        assertEquals(1, w.mnu);
        assertEquals("Edit", commands());
        assertEquals("  ", w.ms[0]);
    }
}
