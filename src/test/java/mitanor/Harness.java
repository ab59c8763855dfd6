package mitanor;

import com.renberen.fexplorer.CFileExplorer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helpers: the stand-in recorder as a process, the program's main window, and its dialogs.
 */
public class Harness {

    /** Starts stubs/DGyDevice.java over root on address with the firmware step's own account. */
    public static Process StartRecorder(Path root, String address) throws Exception {
        DGyFrmwUpdateInfo account = new DGyFrmwUpdateInfo();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/DGyDevice.java", root.toString(), address, account.UserName, account.UserPass)
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("DGy stand-in ready"))
            throw new IllegalStateException("stand-in did not start: " + line);
        return p;
    }

    /** Stops a stand-in and waits until its ports are free. */
    public static void Stop(Process recorder) {
        recorder.destroy();
        try {
            recorder.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A recorder folder holding fixed/music/take1.mxf and take1.wav. */
    public static Path RecorderRoot() throws Exception {
        Path root = Files.createTempDirectory("dgy");
        Files.createDirectories(root.resolve("fixed/music"));
        Files.write(root.resolve("fixed/music/take1.mxf"), new byte[] { 1, 2, 3, 4, 5 });
        Files.write(root.resolve("fixed/music/take1.wav"), new byte[] { 6, 7, 8 });
        return root;
    }

    /** Starts the program as MitaNorClient.main does and returns its main window. */
    public static MitaNorMainFrame StartProgram() throws Exception {
        MitaNorClient[] client = new MitaNorClient[1];
        SwingUtilities.invokeAndWait(() -> client[0] = new MitaNorClient(new String[0]));
        return client[0].frame;
    }

    /** Picks a mode, enters the address (Enter adds it to the box), the account, and connects. */
    public static void Connect(MitaNorMainFrame frame, AbstractButton mode, String address, String password)
            throws Exception {
        Click(mode);
        OnEdt(() -> {
            JTextField box = (JTextField) frame.IPAddrBox.getEditor().getEditorComponent();
            box.setText(address);
            box.postActionEvent();
            frame.UserBox.setText(new DGyFrmwUpdateInfo().UserName);
            frame.PasswordBox.setText(password);
        });
        Click(frame.ConnectBtn);
    }

    public static String Password() {
        return new DGyFrmwUpdateInfo().UserPass;
    }

    /** Opens a device folder in an explorer, as a click on its tree node does. */
    public static void Open(CFileExplorer explorer, String folder) throws Exception {
        OnEdt(() -> explorer.SetTreePathTo(folder));
    }

    /** Selects the row named name in the explorer's table and clicks it clicks times. */
    public static void ClickRow(CFileExplorer explorer, String name, int clicks) throws Exception {
        JTable table = Find(explorer, JTable.class);
        OnEdt(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                if (name.equals(Shown(table, r)))
                    table.changeSelection(r, 0, false, false);
            }
            for (int i = 0; i < clicks; i++)
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                                   5, 5, i + 1, false, MouseEvent.BUTTON1));
        });
        Thread.sleep(800);
        OnEdt(() -> {});
    }

    /** The name that row r of the table shows in column 0. */
    static String Shown(JTable table, int r) {
        return ((JLabel) table.prepareRenderer(table.getCellRenderer(r, 0), r, 0)).getText();
    }

    /** The names shown in column 0 of the explorer's table. */
    public static java.util.List<String> Rows(CFileExplorer explorer) throws Exception {
        JTable table = Find(explorer, JTable.class);
        java.util.List<String> rows = new java.util.ArrayList<>();
        OnEdt(() -> {
            for (int r = 0; r < table.getRowCount(); r++)
                rows.add(Shown(table, r));
        });
        return rows;
    }

    /** The colour a row of a transfer or address list is drawn in. */
    static java.awt.Color RowColor(FTCList list, int i) {
        return list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i,
                                                                   false, false).getForeground();
    }

    public static void OnEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    public static void Click(AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /** Clicks without waiting, for actions that open a modal dialog. */
    public static void ClickLater(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    public static void WaitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** Waits for a showing dialog whose title is title. */
    public static JDialog Dialog(String title) throws Exception {
        JDialog[] found = new JDialog[1];
        WaitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    found[0] = (JDialog) w;
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    /** The message of the option pane in a dialog. */
    public static Object Message(JDialog d) {
        return Find(d, JOptionPane.class).getMessage();
    }

    /** Presses the button labelled text in a dialog. */
    public static void Press(JDialog d, String text) throws Exception {
        for (AbstractButton b : FindAll(d, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                ClickLater(b);
                WaitFor(() -> !d.isShowing(), 20000);
                if (!SwingUtilities.isEventDispatchThread())
                    OnEdt(() -> {});
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static <T> T Find(Container c, Class<T> type) {
        java.util.List<T> all = FindAll(c, type);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T> java.util.List<T> FindAll(Container c, Class<T> type) {
        java.util.List<T> all = new java.util.ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                all.add(type.cast(child));
            if (child instanceof Container)
                all.addAll(FindAll((Container) child, type));
        }
        return all;
    }
}
