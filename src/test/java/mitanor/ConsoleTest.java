/*
 * Checks the FTP console that Ctrl+L opens, and checks that closing the main window ends the JVM.
 * The close test reruns this class's main in a child JVM with the same class path and expects exit
 * status 0. main sends a window-closing event, sleeps ten seconds and then exits with 3. A status
 * of 3 therefore means closing the window did not end the process within that time.
 */
package mitanor;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.Test;

/** The FTP console on Ctrl+L, and closing the main window. */
public class ConsoleTest {

    /**
     * Returns the showing frame titled " FTP console", or null when none is showing.
     */
    static JFrame Console() {
        for (Window w : Window.getWindows())
            if (w instanceof JFrame && " FTP console".equals(((JFrame) w).getTitle()) && w.isShowing())
                return (JFrame) w;
        return null;
    }

    /** Clicks into a control of the window, as a user does, and presses Ctrl+L there. */
    static void CtrlLIn(JComponent control) throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        Point p = control.getLocationOnScreen();
        robot.mouseMove(p.x + control.getWidth() / 2, p.y + control.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Harness.WaitFor(control::isFocusOwner, 5000);
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.keyPress(KeyEvent.VK_L);
        robot.keyRelease(KeyEvent.VK_L);
        robot.keyRelease(KeyEvent.VK_CONTROL);
        robot.waitForIdle();
    }

    @Test
    public void CtrlLOpensFtpConsoleThatLogsControlLines() throws Exception {
        Path root = Harness.RecorderRoot();
        Process recorder = Harness.StartRecorder(root, "127.0.0.1");
        MitaNorMainFrame frame = Harness.StartProgram();
        try {
            Harness.Click(frame.DnldRBtn);
            Harness.OnEdt(frame::toFront);
            CtrlLIn(frame.UserBox);
            Harness.WaitFor(() -> Console() != null, 5000);
            JFrame console = Console();
            // The console's check box turns logging on before the connect, so the FTP control
            // lines appear: the USER command followed by a 331 reply, then a 230 reply.
            Harness.Click(Harness.Find(console, JCheckBox.class));
            Harness.Connect(frame, frame.DnldRBtn, "127.0.0.1", Harness.Password());
            String log = Harness.Find(console, JTextArea.class).getText();
            assertTrue(log.contains("USER rgb\n331"));
            assertTrue(log.contains("\n230"));
            console.dispose();
        } finally {
            frame.dispose();
            Harness.Stop(recorder);
        }
    }

    /** Run in its own JVM by the test below: starts the program and closes its main window. */
    public static void main(String[] args) throws Exception {
        MitaNorMainFrame frame = Harness.StartProgram();
        Harness.OnEdt(() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame,
            java.awt.event.WindowEvent.WINDOW_CLOSING)));
        Thread.sleep(10000);
        System.exit(3);
    }

    @Test
    public void ClosingMainWindowEndsProgram() throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), ConsoleTest.class.getName()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }
}
