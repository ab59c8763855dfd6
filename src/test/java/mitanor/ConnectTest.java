/*
 * Tests start-up, connecting and the direct command path against one recorder process that the
 * whole class shares. The first test starts the program through its main entry and inspects the
 * shown frame. The second connects, disconnects, reconnects and then tries a wrong password. The
 * third posts "ver" with no window at all.
 */
package mitanor;

import static org.junit.Assert.*;

import com.renberen.cmdproc.TCmdProcessor;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Start, connect and disconnect; the go-form command path. */
public class ConnectTest {
    static Path root;
    static Process recorder;

    /**
     * One recorder serves every test in the class; Down stops it after the last test.
     */
    @BeforeClass
    public static void Up() throws Exception {
        root = Harness.RecorderRoot();
        recorder = Harness.StartRecorder(root, "127.0.0.1");
    }

    @AfterClass
    public static void Down() {
        Harness.Stop(recorder);
    }

    @Test
    public void StartShowsFirmwareModeWithToolbarAndStepOne() throws Exception {
        MitaNorClient.main(new String[0]);
        MitaNorMainFrame frame = null;
        // main returns no frame, so the showing MitaNorMainFrame is looked up among all frames.
        for (Frame f : Frame.getFrames())
            if (f instanceof MitaNorMainFrame && f.isShowing())
                frame = (MitaNorMainFrame) f;
        assertNotNull(frame);
        assertEquals(" DGy FTP Client v 1.31", frame.getTitle());
        assertTrue(frame.FwupRBtn.isSelected());
        JToolBar bar = Harness.Find(frame.AddressListPanel, JToolBar.class);
        // The address toolbar has four buttons, each with an icon 16 pixels wide.
        assertEquals(4, Harness.FindAll(bar, JButton.class).size());
        for (JButton b : Harness.FindAll(bar, JButton.class))
            assertEquals(16, b.getIcon().getIconWidth());
        assertTrue(frame.SysInfoArea.getText().startsWith("Step 1 of 2"));
        MitaNorMainFrame shown = frame;
        // The Upload radio button must lie fully within the mode panel, both before and after
        // switching to Download.
        Runnable uploadInsideModePanel = () -> assertTrue(shown.UpldRBtn.isShowing()
            && new Rectangle(shown.FuncSelectPanel.getSize()).contains(shown.UpldRBtn.getBounds()));
        Harness.OnEdt(uploadInsideModePanel);
        Harness.Click(frame.DnldRBtn);
        Harness.OnEdt(uploadInsideModePanel);
        frame.dispose();
    }

    @Test
    public void ConnectBuildsClipBrowserAndDisconnects() throws Exception {
        MitaNorMainFrame frame = Harness.StartProgram();
        Harness.Connect(frame, frame.DnldRBtn, "127.0.0.1", Harness.Password());
        // After one connect, the address list holds one entry and the status panel is green.
        assertEquals(1, frame.IPAddrBox.getItemCount());
        assertEquals(Color.GREEN, frame.ConStatusPanel.getBackground());
        assertTrue(frame.SysInfoArea.getText().startsWith("Firmware version"));
        TreeNode disk = (TreeNode) Harness.Find(frame.BrowserHolder, JTree.class).getModel().getRoot();
        assertEquals("/fixed", disk.getChildAt(0).toString());
        assertTrue(disk.getChildAt(0).getChildAt(0).toString().startsWith("music^"));

        // ConnectBtn toggles: clicking it while connected disconnects, turns the panel red and
        // removes the browser.
        Harness.Click(frame.ConnectBtn);
        assertEquals(Color.RED, frame.ConStatusPanel.getBackground());
        assertNull(frame.BrowserHolder);

        Harness.Connect(frame, frame.DnldRBtn, "127.0.0.1", Harness.Password());
        assertEquals(Color.GREEN, frame.ConStatusPanel.getBackground());
        // Reconnecting to the same address must not add a second entry.
        assertEquals(1, frame.IPAddrBox.getItemCount());
        Harness.Click(frame.ConnectBtn);

        Harness.OnEdt(() -> frame.PasswordBox.setText("wrong"));
        // The failure dialog is modal, so the click is posted later and the dialog is answered
        // here; afterwards the toggle must be unselected.
        Harness.ClickLater(frame.ConnectBtn);
        JDialog d = Harness.Dialog(" Connection failed ");
        assertTrue(((String) Harness.Message(d)).startsWith("Cannot connect"));
        Harness.Press(d, "OK");
        assertEquals(Color.RED, frame.ConStatusPanel.getBackground());
        assertFalse(frame.ConnectBtn.isSelected());
        frame.dispose();
    }

    @Test
    public void DirectCommandReturnsVersionLines() {
        TCmdProcessor proc = new TCmdProcessor(null, null, 700);
        proc.SetBasePath("http://127.0.0.1/goform/DGyGoForm/DGyGoForm");
        // The reply to "ver" is exactly two lines: the firmware version, then the FPGA version.
        String[] lines = proc.DirectCmdExecute("ver").split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("Firmware version"));
        assertTrue(lines[1].startsWith("FPGA version"));
    }
}
