/*
 * Covers transfers against a recorder process on 127.0.0.1. RecorderSession gives that recorder a
 * fresh folder holding fixed/music/take1.mxf (5 bytes) and take1.wav (3 bytes) for each test. The
 * tests connect in download or upload mode and fill the transfer list through the browser, a file
 * chooser or direct calls. They start the transfer and compare the files on both sides. To abort,
 * a transfer is held mid-way through a listener on the progress monitor's bar while the Abort
 * button and its confirmation are pressed, and then released.
 */
package mitanor;

import static org.junit.Assert.*;

import com.renberen.fexplorer.CFileExplorer;
import com.renberen.fexplorer.CTreeContainer;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** Download, upload, the transfer list and aborting a transfer. */
public class TransferTest extends RecorderSession {

    /**
     * In download mode the Add button shows the device browser in BrowserHolder instead of a file
     * chooser.
     */
    CFileExplorer Browser() throws Exception {
        Harness.Click(frame.TLAddBtn);
        assertTrue(frame.BrowserHolder.isShowing());
        return Harness.Find(frame.BrowserHolder, CFileExplorer.class);
    }

    Object Entry(int i) {
        return frame.TFList.getModel().getElementAt(i);
    }

    /**
     * "Show files" makes the explorer list single files with their extensions rather than clips
     * grouped by base name.
     */
    void ShowFiles() throws Exception {
        for (JRadioButton b : Harness.FindAll(frame.BrowserHolder, JRadioButton.class))
            if (b.getText().equals("Show files"))
                Harness.Click(b);
    }

    /**
     * Click returns once the start action has run. The end is recognised by the modal completion
     * dialog, which must be closed before the next step.
     */
    void StartAndWaitForEnd() throws Exception {
        Harness.Click(frame.FtpStartBtn);
        JDialog done = Harness.Dialog(" DGy FTP client");
        assertEquals("File transfer is complete", Harness.Message(done));
        Harness.Press(done, "OK");
    }

    @Test
    public void DownloadClipAndFile() throws Exception {
        Harness.Connect(frame, frame.DnldRBtn, "127.0.0.1", Harness.Password());
        CFileExplorer explorer = Browser();
        Harness.Open(explorer, "/fixed/music");
        // A double-click on the clip row adds every file of the clip, in name order.
        Harness.ClickRow(explorer, "take1", 2);
        assertEquals(2, frame.TFList.getModel().getSize());
        assertEquals("/fixed/music/take1.mxf", Entry(0));
        assertEquals("/fixed/music/take1.wav", Entry(1));

        Path dest = Files.createTempDirectory("dl");
        Harness.OnEdt(() -> frame.DestBox.setText(dest.toString()));
        StartAndWaitForEnd();
        assertArrayEquals(Files.readAllBytes(root.resolve("fixed/music/take1.mxf")), Files.readAllBytes(dest.resolve("take1.mxf")));
        assertArrayEquals(Files.readAllBytes(root.resolve("fixed/music/take1.wav")), Files.readAllBytes(dest.resolve("take1.wav")));

        // Reset empties the list. In file view a double-click on "take1.wav" then adds only that
        // one file.
        Harness.Click(frame.TLResetBtn);
        ShowFiles();
        assertTrue(Harness.Rows(explorer).contains("take1.wav"));
        Harness.ClickRow(explorer, "take1.wav", 2);
        assertEquals(1, frame.TFList.getModel().getSize());
        assertEquals("/fixed/music/take1.wav", Entry(0));
    }

    @Test
    public void UploadIntoPickedFolder() throws Exception {
        Harness.Connect(frame, frame.UpldRBtn, "127.0.0.1", Harness.Password());
        File local = File.createTempFile("upload", ".mxf");
        Files.write(local.toPath(), new byte[] { 9, 8, 7 });
        // ClickLater is used because upload mode opens a modal file chooser.
        Harness.ClickLater(frame.TLAddBtn);
        JFileChooser fc = Harness.Find(Harness.Dialog(" Select files to upload to DGy"), JFileChooser.class);
        Harness.OnEdt(() -> {
            fc.setSelectedFiles(new File[] { local });
            fc.approveSelection();
        });
        Harness.WaitFor(() -> frame.TFList.getModel().getSize() == 1, 5000);

        Harness.Click(frame.DestSelBtn);
        assertTrue(frame.TreeContainer.isShowing());
        JTree tree = Harness.Find(frame.TreeContainer, JTree.class);
        // Relies on the tree order root, then fixed, then music.
        DefaultMutableTreeNode music = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot())
            .getChildAt(0).getChildAt(0);
        Harness.OnEdt(() -> tree.setSelectionPath(new TreePath(music.getPath())));
        for (JButton b : Harness.FindAll(frame.TreeContainer, JButton.class))
            if (CTreeContainer.ACT_STR_SELDONE.equals(b.getActionCommand()))
                Harness.Click(b);
        // The chosen folder is shown with a trailing slash.
        assertEquals("/fixed/music/", frame.DestBox.getText());
        StartAndWaitForEnd();
        assertArrayEquals(new byte[] { 9, 8, 7 }, Files.readAllBytes(root.resolve("fixed/music/" + local.getName())));
    }

    @Test
    public void TransferListRemoveResetAndDuplicates() throws Exception {
        Harness.Connect(frame, frame.DnldRBtn, "127.0.0.1", Harness.Password());
        ShowFiles();
        // The third path, under /remote/, appears in the list under /mnt/mp1/ instead.
        // TotalPrgBar's maximum follows the list size.
        Harness.OnEdt(() -> frame.ClipPathChanged("/fixed/music/", new String[] {
            "/fixed/music/take1.mxf", "/fixed/music/take1.wav", "/remote/a/b.mxf" }, true));
        assertEquals(3, frame.TotalPrgBar.getMaximum());
        assertEquals("/mnt/mp1/a/b.mxf", Entry(2));

        // A path already in the list opens a modal warning and is not added a second time.
        SwingUtilities.invokeLater(() -> frame.ClipPathChanged("/remote/a/", new String[] { "/remote/a/b.mxf" }, true));
        JDialog twice = Harness.Dialog(" Add file to transfer list ");
        Harness.Press(twice, "OK");
        assertEquals(3, frame.TFList.getModel().getSize());

        Harness.OnEdt(() -> frame.TFList.setSelectedIndex(0));
        Harness.Click(frame.TLDelBtn);
        assertEquals(2, frame.TFList.getModel().getSize());
        assertEquals(2, frame.TotalPrgBar.getMaximum());
        assertEquals("/fixed/music/take1.wav", Entry(0));
        Harness.Click(frame.TLResetBtn);
        assertEquals(0, frame.TFList.getModel().getSize());
        assertEquals(0, frame.TotalPrgBar.getMaximum());
    }

    /** Holds the transfer once its bar reaches 1 MB, so that Abort is pressed while it runs. */
    CountDownLatch HoldTransfer(CountDownLatch reached) {
        // Only JWindows existing at this call get the listener, so the monitor window must already
        // exist before the transfer starts. Otherwise reached never counts down and Abort waits
        // for ever.
        CountDownLatch go = new CountDownLatch(1);
        for (Window w : Window.getWindows()) {
            if (w instanceof JWindow) {
                JProgressBar bar = Harness.Find((JWindow) w, JProgressBar.class);
                bar.addChangeListener(e -> {
                    // The first change to a value of 1 or more, while the window shows, blocks the
                    // thread that set the value until go is released.
                    if (w.isShowing() && bar.getValue() >= 1 && reached.getCount() > 0) {
                        reached.countDown();
                        try {
                            go.await();
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                    }
                });
            }
        }
        return go;
    }

    /**
     * Order matters. The button is pressed only after the transfer is held, and go is released
     * only after "Yes" closes the confirmation, so the transfer cannot end before the abort is
     * confirmed.
     */
    void Abort(String button) throws Exception {
        CountDownLatch reached = new CountDownLatch(1);
        CountDownLatch go = HoldTransfer(reached);
        Harness.Click(frame.FtpStartBtn);
        reached.await();
        JWindow monitor = null;
        for (Window w : Window.getWindows())
            if (w instanceof JWindow && w.isShowing())
                monitor = (JWindow) w;
        for (JButton b : Harness.FindAll(monitor, JButton.class))
            if (b.getText().equals(button))
                Harness.ClickLater(b);
        Harness.Press(Harness.Dialog(" Transfer Abort "), "Yes");
        go.countDown();
    }

    @Test
    public void AbortCurrentDownloadGoesOnWithNext() throws Exception {
        Files.createDirectories(root.resolve("fixed/big"));
        try (RandomAccessFile big = new RandomAccessFile(root.resolve("fixed/big/big.mxf").toFile(), "rw")) {
            // 64L << 20 is 67,108,864 bytes, large enough to still be running when held. setLength
            // makes it without writing the data.
            big.setLength(64L << 20);
        }
        Harness.Connect(frame, frame.DnldRBtn, "127.0.0.1", Harness.Password());
        // Two clips give three entries: big.mxf, take1.mxf and take1.wav.
        Harness.OnEdt(() -> frame.ClipPathChanged("/fixed/", new String[] { "/fixed/big/big", "/fixed/music/take1" }, true));
        assertEquals(3, frame.TFList.getModel().getSize());
        Path dest = Files.createTempDirectory("dl");
        Harness.OnEdt(() -> frame.DestBox.setText(dest.toString()));
        // " Abort " stops only the current file. The remaining files still run and the completion
        // dialog still appears.
        Abort(" Abort ");
        JDialog done = Harness.Dialog(" DGy FTP client");
        Harness.Press(done, "OK");
        assertEquals(Color.RED, Harness.RowColor(frame.TFList, 0));
        assertNotEquals(Color.RED, Harness.RowColor(frame.TFList, 1));
        assertTrue(Files.exists(dest.resolve("take1.wav")));

        // Starting again sends the aborted file too, so all three rows end unmarked and the bar
        // reaches 3.
        StartAndWaitForEnd();
        for (int i = 0; i < 3; i++)
            assertNotEquals(Color.RED, Harness.RowColor(frame.TFList, i));
        assertEquals(3, frame.TotalPrgBar.getValue());
    }

    @Test
    public void AbortAllUploadLeavesNothingOnDevice() throws Exception {
        Harness.Connect(frame, frame.UpldRBtn, "127.0.0.1", Harness.Password());
        File big = File.createTempFile("big", ".mxf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(64L << 20);
        }
        File small = File.createTempFile("small", ".mxf");
        Harness.OnEdt(() -> {
            frame.AddFileToList(big.getPath());
            frame.AddFileToList(small.getPath());
            frame.DestBox.setText("/fixed/music");
        });
        // " Abort All " stops the whole list. The re-enabled download button is taken as the sign
        // that the transfer has ended.
        Abort(" Abort All ");
        Harness.WaitFor(frame.DnldRBtn::isEnabled, 20000);
        assertEquals(Color.RED, Harness.RowColor(frame.TFList, 0));
        // The partly sent big file is deleted on the recorder, and the small one was never sent.
        assertFalse(Files.exists(root.resolve("fixed/music/" + big.getName())));
        assertFalse(Files.exists(root.resolve("fixed/music/" + small.getName())));
    }
}
