/*
 * Drives the main window's firmware panel from the test thread. It covers adding addresses with
 * the Add button or Enter, saving and loading the address list as a properties file, and removing
 * and clearing entries. It also runs the two-step update, which sends a firmware image and then an
 * FPGA image to every listed address. Each test gets a fresh window from Harness.StartProgram. The
 * update tests also start recorder processes on loopback addresses and read back the installed
 * versions by sending "ver" over HTTP. Modal dialogs are opened with ClickLater and then found by
 * their title, because a blocking click would not return while the dialog shows.
 */
package mitanor;

import static org.junit.Assert.*;

import com.renberen.cmdproc.TCmdProcessor;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JToolBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The firmware address list and the two-step firmware update. */
public class FirmwareTest {
    /**
     * Replaced before every test by Up and disposed by Down, so no address list or log text
     * carries over between tests.
     */
    MitaNorMainFrame frame;

    @Before
    public void Up() throws Exception {
        frame = Harness.StartProgram();
    }

    @After
    public void Down() {
        frame.dispose();
    }

    /**
     * Both branches block until the event thread has run them. With enter true, the text field
     * fires its action event as if Enter were pressed; otherwise the Add button is clicked.
     */
    void Add(String address, boolean enter) throws Exception {
        Harness.OnEdt(() -> frame.FrmwIPBox.setText(address));
        if (enter)
            Harness.OnEdt(frame.FrmwIPBox::postActionEvent);
        else
            Harness.Click(frame.FrmwAddBtn);
    }

    /**
     * The caller must already have opened the chooser with ClickLater. Harness.Dialog then waits
     * up to 20 seconds for a showing dialog with exactly this title, spaces included.
     */
    void ChooseFile(String title, File file) throws Exception {
        JFileChooser fc = Harness.Find(Harness.Dialog(title), JFileChooser.class);
        Harness.OnEdt(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    Object Entry(int i) {
        return frame.IPAddressList.getModel().getElementAt(i);
    }

    @Test
    public void AddressListAddSaveLoadRemoveClear() throws Exception {
        Add("10.0.0.1", false);
        Add("10.0.0.2", true);
        // 300 is outside an octet's 0..255 range. ClickLater is used because the warning is modal,
        // so a blocking click would wait for ever.
        Harness.OnEdt(() -> frame.FrmwIPBox.setText("10.0.0.300"));
        Harness.ClickLater(frame.FrmwAddBtn);
        JDialog warning = Harness.Dialog(" Parsing Error ");
        assertEquals("Invalid IP address", Harness.Message(warning));
        Harness.Press(warning, "OK");
        // The rejected address is not added, so only the two valid entries remain.
        assertEquals(2, frame.IPAddressList.getModel().getSize());

        // The test relies on the toolbar's component order. Button 0 opens the load chooser, 1 the
        // save chooser, 2 removes the selected address and 3 clears the list.
        List<JButton> tools = Harness.FindAll(Harness.Find(frame.AddressListPanel, JToolBar.class), JButton.class);
        File list = File.createTempFile("ips", ".properties");
        Harness.ClickLater(tools.get(1));
        ChooseFile(" Save DGy IP address list", list);
        // The test waits for content rather than for the file to exist, because createTempFile has
        // already made it empty.
        Harness.WaitFor(() -> list.length() > 0, 5000);
        Properties saved = new Properties();
        saved.load(new FileInputStream(list));
        // Keys are numbered from 1 in list order.
        assertEquals("10.0.0.1", saved.get("IP_Address_1"));
        assertEquals("10.0.0.2", saved.get("IP_Address_2"));

        Harness.OnEdt(() -> frame.IPAddressList.setSelectedIndex(0));
        Harness.Click(tools.get(2));
        assertEquals(1, frame.IPAddressList.getModel().getSize());
        assertEquals("10.0.0.2", Entry(0));
        Harness.Click(tools.get(3));
        assertEquals(0, frame.IPAddressList.getModel().getSize());

        Harness.ClickLater(tools.get(0));
        ChooseFile(" Load DGy IP address list", list);
        Harness.WaitFor(() -> frame.IPAddressList.getModel().getSize() == 2, 5000);

        // The file is overwritten with one unparsable address. The load below must show the error
        // and leave the two loaded entries in place.
        Files.writeString(list.toPath(), "IP_Address_1=not.an.address\n");
        Harness.ClickLater(tools.get(0));
        ChooseFile(" Load DGy IP address list", list);
        JDialog error = Harness.Dialog(" Parsing Error ");
        assertTrue(((String) Harness.Message(error)).startsWith("Can not load IP adresses list"));
        Harness.Press(error, "OK");
        assertEquals(2, frame.IPAddressList.getModel().getSize());
    }

    /**
     * The return of FwupRBtn to the enabled state is taken as the end of a step. The wait allows
     * up to 60 seconds for every address to be served.
     */
    void RunStep(File image) throws Exception {
        Harness.OnEdt(() -> frame.FmwSrcBox.setText(image.getPath()));
        Harness.Click(frame.FtpStartBtn);
        Harness.WaitFor(frame.FwupRBtn::isEnabled, 60000);
    }

    /**
     * A processor of its own posts "ver" straight to the address. The reply text is returned
     * unchanged, so the checks below see the recorder's answer and not the window's log.
     */
    static String Version(String address) {
        TCmdProcessor proc = new TCmdProcessor(null, null, 700);
        proc.SetBasePath("http://" + address + "/goform/DGyGoForm/DGyGoForm");
        return proc.DirectCmdExecute("ver");
    }

    @Test
    public void ShortVersionReplyIsUnknown() throws Exception {
        // doPost is overridden to return a reply without any version line, so no network is used.
        TCmdProcessor proc = new TCmdProcessor(null, null, 700) {
            public String doPost(Properties p) {
                return "0;Busy;\n";
            }
        };
        // The window is passed so that the result is written to its SysInfoArea.
        new DGyFrmwUpdateInfo().GetVerInfo(proc, frame);
        assertTrue(frame.SysInfoArea.getText().endsWith("Current version: unknown\n"));
    }

    @Test
    public void TwoStepsUpdateEveryAddress() throws Exception {
        // Each recorder binds its own loopback address, so both can use ports 21 and 80 at once.
        Process a = Harness.StartRecorder(Harness.RecorderRoot(), "127.0.0.2");
        Process b = Harness.StartRecorder(Harness.RecorderRoot(), "127.0.0.3");
        try {
            Add("127.0.0.2", false);
            Add("127.0.0.3", false);
            Path dir = Files.createTempDirectory("fw");
            // The contents are zeros; only the file names matter, because the recorder reports the
            // installed image's file name as its version.
            File firmware = Files.write(dir.resolve("fw_2_0.fwdgy"), new byte[2048]).toFile();
            File fpga = Files.write(dir.resolve("fpga_3_1.bit"), new byte[1024]).toFile();

            RunStep(firmware);
            String log = frame.SysInfoArea.getText();
            // Occurrences are counted by splitting with limit -1, which keeps trailing empty
            // pieces. For example, "xAyA" split on "A" gives x, y and an empty string: three
            // pieces, so two occurrences. Each address logs "none" once, and "Step 2 of 2" appears
            // once for the whole run.
            assertEquals(2, log.split("Current Firmware version none", -1).length - 1);
            assertEquals(1, log.split("Step 2 of 2", -1).length - 1);
            RunStep(fpga);
            log = frame.SysInfoArea.getText();
            assertEquals(2, log.split("Current FPGA version none", -1).length - 1);
            assertEquals(1, log.split("Firmware update complete", -1).length - 1);
            for (String address : new String[] { "127.0.0.2", "127.0.0.3" }) {
                // Each check sends its own "ver" request to that address.
                assertTrue(Version(address).startsWith("Firmware version fw_2_0.fwdgy"));
                assertTrue(Version(address).endsWith("FPGA version fpga_3_1.bit\n"));
            }
        } finally {
            // The stops are in the finally block, so the ports are freed even when an assertion
            // fails.
            Harness.Stop(a);
            Harness.Stop(b);
        }
    }

    @Test
    public void SilentAddressTurnsRedOthersUpdatedStepOneStays() throws Exception {
        Process a = Harness.StartRecorder(Harness.RecorderRoot(), "127.0.0.4");
        try {
            // Nothing listens on 127.0.0.5. It is added first, so it is row 0.
            Add("127.0.0.5", false);
            Add("127.0.0.4", false);
            // The temporary name is fw_2_1 with random digits and .fwdgy, so the expected version
            // is built from getName.
            File firmware = File.createTempFile("fw_2_1", ".fwdgy");
            RunStep(firmware);
            assertEquals(Color.RED, Harness.RowColor(frame.IPAddressList, 0));
            assertNotEquals(Color.RED, Harness.RowColor(frame.IPAddressList, 1));
            assertTrue(Version("127.0.0.4").startsWith("Firmware version " + firmware.getName()));
            // One failed address keeps the program at step one.
            assertFalse(frame.SysInfoArea.getText().contains("Step 2 of 2"));
            File second = File.createTempFile("fw_2_2", ".fwdgy");
            // Running step one again installs the newer image on the reachable address.
            RunStep(second);
            assertTrue(Version("127.0.0.4").startsWith("Firmware version " + second.getName()));
        } finally {
            Harness.Stop(a);
        }
    }
}
