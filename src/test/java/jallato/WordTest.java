/*
 * Exercises the editor end to end inside MicroEmulator's headless host: start() launches the
 * MIDlet once and the static w points at its editor, which every test then drives. keys() injects
 * key codes and command() fires a screen's commands, each followed by sync(), so assertions read
 * the editor's fields only after the host has handled the event and repainted. Tests share one
 * running MIDlet and its memory record stores, so each begins by reaching a known mode (menu() or
 * fresh()) and any test that changes settings restores them. The send test also runs
 * stubs/Gateway.java in a second JVM and reads the mail files it writes.
 */
package jallato;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The editor's jobs, run as a user runs them: MicroEmulator starts the MIDlet; keys and commands reach it through the host. */
public class WordTest
{
    static word w;

    /** Starts the MIDlet as the phone does, and waits out the 3 s splash. */
    static void start() throws Exception
    {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "jallato.MIDlet1", "--propertiesjad", "word.jad"});
        // Remembering the previous editor makes a restart wait for a new word instance rather than
        // accept the one from the ended MIDlet.
        word old = w;
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s until the displayable is a new editor whose start flag
        // has cleared after the splash; a timeout does not fail here, so a later assertion reports
        // it.
        while ((MIDlet1.displayable == old || ((word) MIDlet1.displayable).start) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        w = (word) MIDlet1.displayable;
        sync();
    }

    /** One start serves all the tests, but for those that end the MIDlet. */
    @Before
    public void startOnce() throws Exception
    {
        if (w == null || !running()) start();
    }

    /** Waits until the host has handled every event queued so far, a paint among them. */
    static void sync() throws Exception
    {
        // Four rounds, each made of a repaint and a callSerially marker; the marker runs only
        // after everything queued before it, so its countdown proves those events are done.
        for (int i = 0; i < 4; i++) { // a screen change queues events that queue more: wait for them
            Thread.sleep(10); // and let run() go round, as it does between a key and the next paint
            w.repaint();
            CountDownLatch done = new CountDownLatch(1);
            MIDlet1.disp.callSerially(done::countDown);
            // Each round allows 100 waits of 50 ms, so about 5 s, before the assertion fails; once
            // the MIDlet has ended the marker would never run, so the wait stops instead of
            // failing.
            for (int t = 0; !done.await(50, TimeUnit.MILLISECONDS); t++)
                if (!running()) return; // an ended MIDlet's events are not run
                else assertTrue(t < 100);
        }
    }

    static boolean running()
    {
        // After Exit, notifyDestroyed leaves the bridge without this MIDlet, which is how tests
        // detect that the editor has ended.
        return MIDletBridge.getCurrentMIDlet() == MIDlet1.midlet;
    }

    static void keys(int... codes) throws Exception
    {
        for (int c : codes) {
            // Codes go through the host's display access, so they reach FullCn.keyPressed as a
            // real key would; syncing after each key keeps later keys from racing the editor's
            // handling of earlier ones.
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(c);
            sync();
        }
    }

    static Vector<?> commands(Displayable d) throws Exception
    {
        // getCommands is not public API, so reflection reads the emulator's list of commands added
        // to the screen, in the order they were added.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(d);
    }

    /** Chooses the command with this label on the screen now shown, as its soft key does. */
    static void command(String label) throws Exception
    {
        Displayable d = MIDlet1.disp.getCurrent();
        for (Object o : commands(d)) {
            Command c = (Command) o;
            // Labels must match exactly; "Select " with its trailing space is a different label
            // from "Select".
            if (c.getLabel().equals(label)) {
                // Run on the event thread through callSerially, as the host delivers a soft-key
                // choice, instead of calling the listener from the test thread.
                MIDlet1.disp.callSerially(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d));
                sync();
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    static void waitFor(java.util.function.BooleanSupplier ok) throws Exception
    {
        // Polls every 50 ms for up to 8 s and does not fail on timeout; the caller's next
        // assertion shows whether the condition was reached.
        long end = System.currentTimeMillis() + 8000;
        while (!ok.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
        sync();
    }

    /** To menu mode, from either mode. */
    static void menu() throws Exception
    {
        // In menu mode (mnu 1) the call does nothing, since "Menu" is only offered in edit mode.
        if (w.mnu == 0) command("Menu");
    }

    /** New document, in edit mode. */
    static void fresh() throws Exception
    {
        menu();
        // In menu mode '1' opens the New File form, "Yes" empties the document, and "Edit" leaves
        // the menu.
        keys('1');
        command("Yes");
        command("Edit");
    }

    /** Types text through the text-box mode: `*`, a digit, Insert, `*`. */
    static void type(String s) throws Exception
    {
        // '*' switches to text-box mode (t9 1), then a digit opens the TextBox; the text is set
        // directly and '*' switches back, so this expects edit mode with t9 at 0.
        keys('*', '5');
        ((TextBox) MIDlet1.disp.getCurrent()).setString(s);
        command("Insert");
        keys('*');
    }

    @Test
    public void startShowsEditorInMenuMode() throws Exception
    {
        // Starts a second MIDlet so the splash and initial state are seen from the beginning, not
        // as left by earlier tests.
        start();
        assertSame(w, MIDlet1.disp.getCurrent());
        assertFalse(w.start);
        assertEquals(1, w.mnu);
        assertEquals(Arrays.asList(w.cmded), commands(w));
        // The page's first line is two spaces in a new editor's state, before any document is
        // loaded.
        assertEquals("  ", w.ms[0]);
    }

    static List shownList() { return (List) MIDlet1.disp.getCurrent(); }

    static String items(List l)
    {
        String s = "";
        for (int i = 0; i < l.size(); i++) s += l.getString(i) + " ";
        return s.trim();
    }

    static void choose(List l, String item) throws Exception
    {
        for (int i = 0; i < l.size(); i++) if (l.getString(i).equals(item)) l.setSelectedIndex(i, true);
    }

    /** Waits for the full redraw that comes 3 s after an edit and lays the page out again. */
    static void relayout() throws Exception
    {
        waitFor(() -> w.rfon == 0);
    }

    @Test
    public void editAndMenuSwitchModes() throws Exception
    {
        menu();
        command("Edit");
        assertEquals(0, w.mnu);
        assertEquals(Arrays.asList(w.cmdprs, w.cmdclr), commands(w));
        command("Menu");
        assertEquals(1, w.mnu);
        assertEquals(Arrays.asList(w.cmded), commands(w));
        // Key -10 toggles the mode as well, and bgy follows: 0 in edit mode and 35 in menu mode,
        // where the panel takes the top of the screen.
        keys(-10);
        assertEquals(0, w.mnu);
        assertEquals(0, w.bgy);
        keys(-10);
        assertEquals(1, w.mnu);
        assertEquals(35, w.bgy);
    }

    @Test
    public void multiTapTyping() throws Exception
    {
        fresh();
        keys('2');
        // One press of '2' shows its candidates, the letters and then the digit; a second press
        // within the flash time steps to 'b'.
        assertEquals("abc\u00e5\u00e42", w.kno);
        keys('2');
        waitFor(() -> w.fls == 0);
        // sbuf keeps three trailing spaces after the text; the pending letter is only written once
        // fls falls to 0.
        assertEquals("b   ", w.sbuf.toString());
        // Pressing another key commits 'g' at once, while 'm' stays pending until its flash time
        // runs out.
        keys('4', '6');
        assertEquals("bg   ", w.sbuf.toString());
        waitFor(() -> w.fls == 0);
        assertEquals("bgm   ", w.sbuf.toString());
        assertEquals("bgm   ", w.ms[0]);
        assertEquals(3, w.xm);
    }

    @Test
    public void textBoxTyping() throws Exception
    {
        fresh();
        keys('*');
        assertEquals(1, w.t9);
        keys('7');
        assertEquals("Text input", ((TextBox) MIDlet1.disp.getCurrent()).getTitle());
        ((TextBox) MIDlet1.disp.getCurrent()).setString("hello");
        command("Insert");
        assertSame(w, MIDlet1.disp.getCurrent());
        assertEquals("hello   ", w.sbuf.toString());
        assertEquals(5, w.xm);
        keys('*');
        assertEquals(0, w.t9);
        fresh();
        String edge = "", wide = "m".repeat(30);
        while (w.fn.stringWidth(edge + "i") < w.w - w.bg) edge += "i";
        type(edge);
        type(wide);
        assertEquals("text wider than a line, inserted at the right edge", edge + wide + "   ", w.sbuf.toString());
        int at = w.xm;
        // The cursor's offset in the document is xm plus the lengths of every line above it, which
        // must equal the inserted text's length.
        for (int i = 0; i < w.ym; i++) at += w.ms[i].length();
        assertEquals("the cursor ends after it", (edge + wide).length(), at);
    }

    @Test
    public void lineBreakAndDelete() throws Exception
    {
        fresh();
        keys(-8);
        assertEquals("at the very start nothing happens", "   ", w.sbuf.toString());
        type("ab");
        keys('#');
        // '#' inserts the editor's line break character, which relayout() then turns into a new
        // line in ms.
        assertEquals("ab\u00b0   ", w.sbuf.toString());
        relayout();
        assertEquals("ab\u00b0", w.ms[0]);
        assertEquals("   ", w.ms[1]);
        keys(-2, -3, -3, -3);
        assertEquals(1, w.ym);
        assertEquals(0, w.xm);
        keys(-7);
        assertEquals("at a line's start the lines join", "ab   ", w.sbuf.toString());
        command("Clear");
        assertEquals("a   ", w.sbuf.toString());
        assertSame(w, MIDlet1.disp.getCurrent());
        keys('*');
        // Up to nine pairs of -4 and -7 in text-box mode, stopping as soon as sbuf is empty, which
        // drops the trailing spaces too; the next insert then starts from that empty buffer.
        for (int i = 0; i < 9 && w.sbuf.length() > 0; i++) keys(-4, -7);
        keys(-1, '*');
        assertEquals("an emptied page is drawn with its cursor on the first line", 0, w.ym);
        type("x");
        assertEquals("x", w.sbuf.toString());
    }

    @Test
    public void cursorMovesByCharacterLineAndWord() throws Exception
    {
        fresh();
        type("ab cd\u00b0ef");
        relayout();
        keys(-1, -3, -3, -3, -3, -3, -3, -3);
        assertEquals(0, w.ym);
        assertEquals(0, w.xm);
        keys(-4, -4);
        assertEquals(2, w.xm);
        keys(-2);
        assertEquals(1, w.ym);
        keys(-4, -4, -4, -4, -4, -4);
        assertEquals("right stops at the end of the text", 1, w.ym);
        assertEquals(4, w.xm);
        keys(-1, -3, -3, -3, -3, -3, '*', -4);
        assertEquals("in the text-box mode right jumps past the word", 3, w.xm);
        keys(-3);
        assertEquals(2, w.xm);
        keys('*');
    }

    @Test
    public void pagesTurn() throws Exception
    {
        fresh();
        String s = "";
        // Twenty short lines, "10°" to "29°", are more than one page holds, so npage[1] gets the
        // offset where page two starts.
        for (int i = 10; i < 30; i++) s += i + "\u00b0";
        type(s);
        command("Menu");
        relayout();
        int next = w.npage[1];
        assertTrue(next > 0);
        keys(-1);
        assertEquals("page up on the first page stays", 0, w.pnum);
        keys(-2);
        assertEquals(1, w.pnum);
        assertEquals(next, w.npage[1]);
        // After turning, the page's first line is the document's text at offset npage[1].
        assertTrue(w.ms[0], w.sbuf.toString().startsWith(w.ms[0], next));
        keys(-1);
        assertEquals(0, w.pnum);
        assertEquals("10\u00b0", w.ms[0]);
    }

    @Test
    public void panelChoosesItems() throws Exception
    {
        menu();
        // Setting mxnum to 0 makes the wrap visible: -3 from item 0 goes to 6, and -4 twice from 6
        // goes through 0 to 1.
        w.mxnum = 0;
        keys(-3);
        assertEquals(6, w.mxnum);
        keys(-4, -4);
        assertEquals(1, w.mxnum);
        // -5 opens the chosen item, here 1, the file list; later -4 three times reaches item 4 and
        // '#' opens the Settings form.
        keys(-5);
        assertEquals("File list", shownList().getTitle());
        command("Back");
        keys(-4, -4, -4, '#');
        assertEquals("Settings", ((Form) MIDlet1.disp.getCurrent()).getTitle());
        command("Back");
        assertSame(w, MIDlet1.disp.getCurrent());
    }

    @Test
    public void newEmptiesTheDocument() throws Exception
    {
        fresh();
        type("text");
        command("Menu");
        keys('1');
        assertEquals("New File", ((Form) MIDlet1.disp.getCurrent()).getTitle());
        // Back on the New File form keeps the text; only "Yes" empties it.
        command("Back");
        assertEquals("text   ", w.sbuf.toString());
        keys('1');
        command("Yes");
        assertEquals("   ", w.sbuf.toString());
        assertEquals(0, w.xm);
        assertEquals("   ", w.ms[0]);
    }

    static void save(String name) throws Exception
    {
        menu();
        keys('3');
        ((TextBox) MIDlet1.disp.getCurrent()).setString(name);
        command("Save");
    }

    /** Opens the file with this name from the file list. */
    static void open(String name) throws Exception
    {
        menu();
        keys('2');
        choose(shownList(), name);
        command("Select");
    }

    @Test
    public void saveAndOpenFiles() throws Exception
    {
        fresh();
        type("first");
        save("one");
        fresh();
        type("second\u00b0line");
        save("two");
        assertSame(w, MIDlet1.disp.getCurrent());
        keys('2');
        // The word-boundary match makes "one" a whole item, and the settings record store never
        // appears among the files.
        assertTrue(items(shownList()).matches(".*\\bone\\b.*") && items(shownList()).contains("two"));
        assertFalse(items(shownList()).contains("settings111222"));
        choose(shownList(), "one");
        command("Select");
        assertEquals("first   ", w.sbuf.toString());
        assertEquals("first   ", w.ms[0]);
        open("two");
        assertEquals("second\u00b0line   ", w.sbuf.toString());
        assertEquals("line   ", w.ms[1]);
        save("one");
        open("one");
        // Record stores hold the files, so saving again as "one" must replace the old content
        // rather than add a second file.
        assertEquals("saving under a name again replaces that file", "second\u00b0line   ", w.sbuf.toString());
    }

    @Test
    public void deleteFiles() throws Exception
    {
        fresh();
        save("gone");
        save("kept");
        keys('4');
        choose(shownList(), "gone");
        command("Delete");
        assertSame(w, MIDlet1.disp.getCurrent());
        // Deleted files are checked in the record stores themselves, not just in the list shown.
        String left = String.join(" ", RecordStore.listRecordStores());
        assertFalse(left.contains("gone"));
        assertTrue(left.contains("kept"));
    }

    /** Fills in the Settings form and saves it. */
    static void settings(int font, String email, String sender, int format) throws Exception
    {
        menu();
        keys('5');
        // Index 2 gives the large font and 1 the medium one, as the tests assert; format 0 gives
        // RTF mail and 1 plain text.
        w.fnt.setSelectedIndex(font, true);
        w.tf1.setString(email);
        w.tf2.setString(sender);
        w.txfm.setSelectedIndex(format, true);
        command("Save");
    }

    @Test
    public void settingsAreStoredAndUsed() throws Exception
    {
        try {
            settings(2, "to@mail.example", "me@mail.example", 1);
            assertSame(w, MIDlet1.disp.getCurrent());
            assertEquals(Font.SIZE_LARGE, w.fn.getSize());
            // Blanking the fields first proves that loadSet reads the values back from the store
            // rather than leaving them.
            w.FONT = w.EMAIL = w.SEMAIL = w.FORMAT = "";
            w.loadSet();
            assertEquals("Large", w.FONT);
            assertEquals("to@mail.example", w.EMAIL);
            assertEquals("me@mail.example", w.SEMAIL);
            assertEquals("Plain text", w.FORMAT);
        } finally {
            // Restores the medium font and empty addresses, since the following tests run on this
            // same MIDlet.
            settings(1, "", "", 0);
        }
        assertEquals(Font.SIZE_MEDIUM, w.fn.getSize());
    }

    @Test
    public void publicCalls() throws Exception
    {
        // read() returns the resource's text with each line break turned into the editor's '°'
        // marker.
        assertEquals("ab\u00b0cd\u00b0", w.read("/jallato/two-lines.txt").toString());
        MIDlet1.disp.callSerially(w::send2);
        sync();
        assertEquals("Setting", shownList().getTitle());
        assertEquals("Settings Exit", items(shownList()));
        command("Select ");
        assertEquals("Settings", ((Form) MIDlet1.disp.getCurrent()).getTitle());
        command("Back");
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        // In menu mode '7' ends the MIDlet, and startOnce then starts a new one.
        keys('7');
        assertFalse(running());
        startOnce();
        MIDlet1.disp.callSerially(w::send2);
        sync();
        choose(shownList(), "Exit");
        command("Select ");
        assertFalse(running());
    }

    /** Starts the gateway's stand-in on the port that the suite's Gateway-URL names. */
    static Process gateway(Path outbox, String... notice) throws Exception
    {
        // The port comes from the JAD's Gateway-URL, so the server listens where Net1 posts.
        int port = new java.net.URL(MIDlet1.midlet.getAppProperty("Gateway-URL")).getPort();
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(
            System.getProperty("java.home") + "/bin/java", "stubs/Gateway.java", "" + port, outbox.toString()));
        cmd.addAll(Arrays.asList(notice));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reading the first output line blocks until the server has printed that it is listening,
        // so no send starts before the port is open.
        assertTrue(new BufferedReader(new InputStreamReader(p.getInputStream())).readLine().startsWith("gateway on"));
        return p;
    }

    static String send(String to, Path outbox) throws Exception
    {
        // Resetting to 0 clears the previous result before a new send; the wait then lasts until
        // the status leaves 5, sending.
        Net1.send = 0;
        menu();
        keys('6');
        ((TextBox) MIDlet1.disp.getCurrent()).setString(to);
        command("Send");
        waitFor(() -> Net1.send != 5);
        File[] mails = outbox.toFile().listFiles();
        // Mail names begin with the time and a counter, so after sorting the last file is the
        // newest.
        Arrays.sort(mails);
        return mails.length == 0 ? "" : Files.readString(mails[mails.length - 1].toPath());
    }

    @Test
    public void sendHandsTheDocumentToTheGateway() throws Exception
    {
        Path outbox = Files.createTempDirectory("outbox");
        Process gateway = gateway(outbox);
        try {
            fresh();
            type("one\u00b0two");
            settings(1, "to@mail.example", "me@mail.example", 0);
            keys('6');
            // The send screen starts with the address saved in the settings.
            assertEquals("to@mail.example", ((TextBox) MIDlet1.disp.getCurrent()).getString());
            command("Back");
            String mail = send("to@mail.example", outbox);
            assertEquals(1, Net1.send);
            assertTrue(mail, mail.contains("From: me@mail.example\r\nTo: to@mail.example\r\nX-Mailer: word 1.10R"));
            // The trailing spaces of sbuf reach the mail, and the '°' marker becomes an RTF
            // paragraph break.
            assertTrue(mail, mail.contains("application/rtf") && mail.contains("one\\par\r\ntwo   }"));

            settings(1, "to@mail.example", "me@mail.example", 1);
            mail = send("to@mail.example", outbox);
            // With plain text chosen the gateway gets a document beginning with '!', its sign for
            // a text/plain body.
            assertTrue(mail, mail.contains("text/plain") && mail.endsWith("\r\n\r\none\r\ntwo   \r\n"));

            // The gateway answers 400 to an address that is not an email address, so Net1 records
            // 2 and no mail is written.
            assertEquals("an empty address", "", send("", Files.createTempDirectory("none")));
            assertEquals(2, Net1.send);
            keys(-3);
            assertEquals("a key clears the status", 0, Net1.send);
        } finally {
            gateway.destroy();
            gateway.waitFor();
        }
        // With a notice the 200 answer has a body, so Net1 sets 7 and leaves the text in
        // word.mess; convert turns its newline into '°'.
        gateway = gateway(outbox, "Read me\nplease");
        try {
            send("to@mail.example", outbox);
            assertEquals(7, Net1.send);
            // The editor empties word.mess once it has stored the message as the file "!Info",
            // which is then opened and checked.
            waitFor(() -> "".equals(word.mess));
            open("!Info");
            assertEquals("Read me\u00b0please", w.sbuf.toString());
        } finally {
            gateway.destroy();
            settings(1, "", "", 0);
        }
    }
}
