/*
 * Drives the command console and the multi-channel processor against recorder processes that
 * Harness starts on loopback addresses. One test types "ver" into a SimTerminal with a Robot and
 * checks the echoed reply and the new prompt. Another checks that the terminal is built even when
 * its icon is absent. The last sets up two channels whose recorders report different firmware
 * names. It checks that a command reaches both channels, that the selected channel's reply is
 * returned, and that the other channel still answers after one is stopped.
 */
package com.renberen.cmdproc;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import mitanor.Harness;

import org.junit.Test;

/** The command console and several recorders at once. */
public class LibraryTest {
    static final String GOFORM = "/goform/DGyGoForm/DGyGoForm";

    /**
     * Builds and shows the terminal on the event thread and waits for that to finish; the
     * one-element array carries the frame out of the lambda.
     */
    static SimTerminal ShowTerminal(TCmdProcessor proc) throws Exception {
        SimTerminal[] term = new SimTerminal[1];
        SwingUtilities.invokeAndWait(() -> {
            term[0] = new SimTerminal(null, null, " DGy terminal", proc);
            term[0].setVisible(true);
        });
        return term[0];
    }

    @Test
    public void TerminalShowsReplyToTypedCommandAndNewPrompt() throws Exception {
        Process recorder = Harness.StartRecorder(Harness.RecorderRoot(), "127.0.0.1");
        TCmdProcessor proc = new TCmdProcessor(null, null, 700);
        proc.SetBasePath("http://127.0.0.1" + GOFORM);
        SimTerminal term = ShowTerminal(proc);
        try {
            Robot robot = new Robot();
            robot.setAutoDelay(30);
            // Robot input goes to the screen, so the area must be showing, and after the click it
            // must own the focus, before any key is sent.
            Harness.WaitFor(term.TermArea::isShowing, 5000);
            Point p = term.TermArea.getLocationOnScreen();
            robot.mouseMove(p.x + 20, p.y + 10);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            Harness.WaitFor(term.TermArea::isFocusOwner, 5000);
            // Types v, e, r and Enter as real key events.
            for (int key : new int[] { KeyEvent.VK_V, KeyEvent.VK_E, KeyEvent.VK_R, KeyEvent.VK_ENTER }) {
                robot.keyPress(key);
                robot.keyRelease(key);
            }
            // The trailing "> " prompt marks that the whole reply has been written.
            Harness.WaitFor(() -> term.TermArea.getText().endsWith("> "), 5000);
            assertEquals("ver\nFirmware version none (stand-in)\nFPGA version none\n> ", term.TermArea.getText());
        } finally {
            term.dispose();
            Harness.Stop(recorder);
        }
    }

    @Test
    public void TerminalWithoutItsIconIsStillBuilt() {
        // A resource prefix with no icon behind it must not stop the frame from being built.
        SimTerminal term = new SimTerminal(LibraryTest.class, "missing_", " DGy terminal", null);
        assertTrue(SwingUtilities.isDescendingFrom(term.TermArea, term));
        term.dispose();
    }

    /**
     * Puts a one-byte file, named after version, under firmware/; the test below expects each
     * recorder's version reply to start with that name.
     */
    static Path RootWithFirmware(String version) throws Exception {
        Path root = Harness.RecorderRoot();
        Files.createDirectories(root.resolve("firmware"));
        Files.write(root.resolve("firmware").resolve(version), new byte[1]);
        return root;
    }

    @Test
    public void EveryChannelGetsCommandSelectedChannelAnswers() throws Exception {
        Process a = Harness.StartRecorder(RootWithFirmware("fw_a"), "127.0.0.6");
        Process b = Harness.StartRecorder(RootWithFirmware("fw_b"), "127.0.0.7");
        // No processor is given: this terminal only shows the multi-channel log.
        SimTerminal term = ShowTerminal(null);
        try {
            // Ticks the command log so that each channel's reply is written to the terminal.
            SwingUtilities.invokeAndWait(term.LogEnableChkBox::doClick);
            Path list = Files.createTempFile("channels", ".properties");
            Files.writeString(list, "ch1=127.0.0.6\nch2=127.0.0.7\n");
            MultiChannelProcessor mc = new MultiChannelProcessor(term);
            assertTrue(mc.SetupMCProcessor(list.toString(), GOFORM));
            mc.SetConnectionTestEnabled(true);
            // Waits until the connection test has marked both channels connected before one is
            // selected.
            Harness.WaitFor(() -> mc.GetChannelList().length == 2 && mc.GetChannelList()[0].IsChannelConnected()
                                  && mc.GetChannelList()[1].IsChannelConnected(), 10000);
            assertTrue(mc.SetSelChannel("ch2"));

            TCmdProcessor proc = new TCmdProcessor(null, null, 700);
            proc.SetMCProcessor(mc);
            proc.SetMCEnaled(true);
            // The command goes to every channel but only ch2's reply is returned; the log holds
            // both replies, each after a "*** name: " header.
            assertTrue(proc.DirectCmdExecute("ver").startsWith("Firmware version fw_b"));
            String log = term.TermArea.getText();
            assertTrue(log.contains("*** ch1: \nFirmware version fw_a"));
            assertTrue(log.contains("*** ch2: \nFirmware version fw_b"));

            // Stops ch1 to check that the remaining channel still answers. The next call runs on
            // another thread with a ten-second limit, so a hang fails the test instead of blocking
            // it.
            for (ChannelCommander channel : mc.GetChannelList())
                if (channel.GetChannelName().equals("ch1"))
                    channel.StopChannel();
            Thread.sleep(200);
            String reply = CompletableFuture.supplyAsync(() -> proc.DirectCmdExecute("ver")).get(10, TimeUnit.SECONDS);
            assertTrue(reply.startsWith("Firmware version fw_b"));
        } finally {
            term.dispose();
            Harness.Stop(a);
            Harness.Stop(b);
        }
    }
}
