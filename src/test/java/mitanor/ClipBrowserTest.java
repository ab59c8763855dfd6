/*
 * Drives the Clip Browser of the main frame through its menus, toolbar, table and dialogs against
 * a recorder serving a directory, then checks the files under root directly. The frame and root
 * come from RecorderSession. Each test calls Browse to connect in Download mode and find the
 * CFileExplorer, then reaches actions through Menu (by item text) or Tool (by action command).
 * Actions that open a modal dialog are started with ClickLater or SwingLater, so this thread stays
 * free to answer the dialog. The tests expect /fixed/music to start with one clip, take1, made of
 * an .mxf and a .wav file.
 */
package mitanor;

import static org.junit.Assert.*;

import com.renberen.fexplorer.CFileExplorer;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.TreeNode;

import org.junit.Test;

/** The Clip Browser against the stand-in recorder. */
public class ClipBrowserTest extends RecorderSession {
    /**
     * Set by Browse; every helper below searches inside it.
     */
    CFileExplorer explorer;

    /** Connects in Download mode and opens the Clip Browser. */
    void Browse() throws Exception {
        // Connects in Download mode; TLAddBtn then places the browser inside BrowserHolder.
        Harness.Connect(frame, frame.DnldRBtn, "127.0.0.1", Harness.Password());
        Harness.Click(frame.TLAddBtn);
        explorer = Harness.Find(frame.BrowserHolder, CFileExplorer.class);
    }

    /**
     * Searches the items of every JMenu by text. getItem gives null for entries that are not menu
     * items, so those are skipped. The test fails if no item matches.
     */
    AbstractButton Menu(String text) {
        for (JMenu m : Harness.FindAll(explorer, JMenu.class))
            for (int i = 0; i < m.getItemCount(); i++)
                if (m.getItem(i) != null && text.equals(m.getItem(i).getText()))
                    return m.getItem(i);
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Toolbar buttons are matched by their action command, not by a label.
     */
    AbstractButton Tool(String command) {
        for (JButton b : Harness.FindAll(explorer, JButton.class))
            if (command.equals(b.getActionCommand()))
                return b;
        throw new AssertionError("no tool " + command);
    }

    /** Answers an input dialog with text. */
    void Type(String title, String text) throws Exception {
        // Waits for the dialog with that title, fills its text field on the event thread and
        // presses OK.
        JDialog d = Harness.Dialog(title);
        Harness.OnEdt(() -> Harness.Find(d, JTextField.class).setText(text));
        Harness.Press(d, "OK");
    }

    JTable Table() {
        return Harness.Find(explorer, JTable.class);
    }

    @Test
    public void TablesShowDisksFoldersClipsAndFiles() throws Exception {
        Browse();
        JTable table = Table();
        // The browser opens on /fixed, whose only row is music; LevelUp goes up to the list of
        // disks.
        assertEquals(Arrays.asList("music"), Harness.Rows(explorer));
        Harness.Click(Tool("LevelUp"));
        assertEquals(Arrays.asList("/fixed"), Harness.Rows(explorer));
        assertTrue(((String) table.getValueAt(0, 1)).endsWith(" MB"));
        // Column 2 of the disk row holds the disk's total size in MB: total bytes shifted right by
        // 20, that is, divided by 1,048,576.
        assertEquals((root.resolve("fixed").toFile().getTotalSpace() >> 20) + " MB", table.getValueAt(0, 2));
        // ClickRow with 2 opens the row; the test uses 1 to select a row.
        Harness.ClickRow(explorer, "/fixed", 2);
        Harness.ClickRow(explorer, "music", 2);
        // In clip view, the two files of take1 appear as one row.
        assertEquals(Arrays.asList("take1"), Harness.Rows(explorer));
        // In file view, each file is its own row with its extension; column 2 of take1.mxf reads
        // "5".
        for (JRadioButton b : Harness.FindAll(frame.BrowserHolder, JRadioButton.class))
            if (b.getText().equals("Show files"))
                Harness.Click(b);
        assertEquals(Arrays.asList("take1.mxf", "take1.wav"), Harness.Rows(explorer));
        assertEquals("5", table.getValueAt(0, 2));
    }

    @Test
    public void NewFolderIsMadeAndShown() throws Exception {
        Browse();
        Harness.Open(explorer, "/fixed/music");
        // New Folder opens a modal input dialog, so the click is posted later and Type answers the
        // dialog from this thread.
        Harness.ClickLater(Menu("New Folder"));
        Type(CFileExplorer.MSG_NEW_FOLDER, "takes");
        assertTrue(Files.isDirectory(root.resolve("fixed/music/takes")));
        // The new folder is listed before the clip.
        assertEquals(Arrays.asList("takes", "take1"), Harness.Rows(explorer));
    }

    @Test
    public void CopyPastesCopyOfAndCutMoves() throws Exception {
        Files.createDirectories(root.resolve("fixed/other"));
        Browse();
        Harness.Open(explorer, "/fixed/music");
        // Copy then Paste in the same folder makes Copy_of_ copies of both files of the clip and
        // keeps the source files.
        Harness.ClickRow(explorer, "take1", 1);
        Harness.Click(Menu("Copy"));
        Harness.Click(Menu("Paste"));
        assertTrue(Files.exists(root.resolve("fixed/music/Copy_of_take1.mxf")));
        assertTrue(Files.exists(root.resolve("fixed/music/Copy_of_take1.wav")));
        assertTrue(Files.exists(root.resolve("fixed/music/take1.mxf")));

        // Cut then Paste in another folder moves both files; after the paste the browser shows the
        // target folder.
        Harness.ClickRow(explorer, "take1", 1);
        Harness.Click(Tool("Cut"));
        Harness.Open(explorer, "/fixed/other");
        Harness.Click(Tool("Paste"));
        assertTrue(Files.exists(root.resolve("fixed/other/take1.mxf")));
        assertFalse(Files.exists(root.resolve("fixed/music/take1.mxf")));
        assertEquals(Arrays.asList("take1"), Harness.Rows(explorer));
    }

    /**
     * Selects the first row, starts in-place editing through Rename, then commits the typed name
     * by firing the editor's action event on the event thread.
     */
    void Rename(String name) throws Exception {
        Harness.ClickRow(explorer, Harness.Rows(explorer).get(0), 1);
        Harness.Click(Menu("Rename"));
        assertTrue(Table().isEditing());
        Harness.OnEdt(() -> {
            JTextField editor = (JTextField) Table().getEditorComponent();
            editor.setText(name);
            editor.postActionEvent();
        });
    }

    @Test
    public void RenameMovesEveryFileOfTheClip() throws Exception {
        Browse();
        Harness.Open(explorer, "/fixed/music");
        Rename("take2");
        assertTrue(Files.exists(root.resolve("fixed/music/take2.mxf")));
        assertTrue(Files.exists(root.resolve("fixed/music/take2.wav")));
        assertEquals(Arrays.asList("take2"), Harness.Rows(explorer));

        // Two single clicks on the row also start editing; the edit is cancelled so the next
        // rename starts from a clean table.
        Harness.ClickRow(explorer, "take2", 1);
        Harness.ClickRow(explorer, "take2", 1);
        assertTrue(Table().isEditing());
        Harness.OnEdt(() -> Table().getCellEditor().cancelCellEditing());

        // The rename stops on a modal warning, so it runs on its own thread while this one answers
        // the dialog; the clip's files keep their name.
        SwingLater(() -> Rename("bad name!"));
        JDialog warning = Harness.Dialog(CFileExplorer.MSG_RENAME_CLIP);
        assertEquals("Illegal characters in the clip name", Harness.Message(warning));
        Harness.Press(warning, "OK");
        assertTrue(Files.exists(root.resolve("fixed/music/take2.mxf")));
    }

    interface Step {
        void Run() throws Exception;
    }

    /**
     * Runs a step on a new thread. An exception is rethrown unchecked and ends only that thread.
     */
    static void SwingLater(Step step) {
        new Thread(() -> {
            try {
                step.Run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    @Test
    public void DeleteRemovesOnlyTheSelectedFolderChildrenFirst() throws Exception {
        // Folders a and ab share a prefix. The test checks that deleting a removes it together
        // with its nested content and leaves ab untouched.
        Files.createDirectories(root.resolve("fixed/a/inner"));
        Files.write(root.resolve("fixed/a/inner/x.mxf"), new byte[1]);
        Files.createDirectories(root.resolve("fixed/ab"));
        Files.write(root.resolve("fixed/ab/y.mxf"), new byte[1]);
        Browse();
        Harness.Open(explorer, "/fixed");
        Harness.ClickRow(explorer, "a", 1);
        Harness.ClickLater(Menu("Delete"));
        Harness.Press(Harness.Dialog(" Delete"), "Yes");
        // Deletion completes after the dialog closes, so the test polls for the folder to vanish.
        Harness.WaitFor(() -> !Files.exists(root.resolve("fixed/a")), 5000);
        assertTrue(Files.exists(root.resolve("fixed/ab/y.mxf")));
        assertTrue(Files.exists(root.resolve("fixed/music/take1.mxf")));
        assertEquals(Arrays.asList("ab", "music"), Harness.Rows(explorer));
    }

    @Test
    public void ProtectedClipRefusesDelete() throws Exception {
        Browse();
        Harness.Open(explorer, "/fixed/music");
        Harness.ClickRow(explorer, "take1", 1);
        // Protected must clear the owner write permission on the clip's files and show as ticked
        // when the clip is selected again.
        Harness.Click(Menu("Protected"));
        assertFalse(Files.getPosixFilePermissions(root.resolve("fixed/music/take1.mxf"))
                    .contains(PosixFilePermission.OWNER_WRITE));
        Harness.ClickRow(explorer, "take1", 1);
        assertTrue(Menu("Protected").isSelected());

        // A protected clip still passes the confirmation, but the delete is then refused with a
        // second dialog.
        Harness.ClickLater(Menu("Delete"));
        Harness.Press(Harness.Dialog(" Delete"), "Yes");
        JDialog refused = Harness.Dialog(" Delete Clip");
        assertTrue(((String) Harness.Message(refused)).startsWith("Cannot delete clip"));
        Harness.Press(refused, "OK");
        assertTrue(Files.exists(root.resolve("fixed/music/take1.mxf")));
    }

    @Test
    public void FindListsClipsStartingWithTextAnywhere() throws Exception {
        // take9 and retake sit in another folder; the search must list only names starting with
        // "take", so retake is not among the results.
        Files.createDirectories(root.resolve("fixed/other"));
        Files.write(root.resolve("fixed/other/take9.mxf"), new byte[1]);
        Files.write(root.resolve("fixed/other/retake.mxf"), new byte[1]);
        Browse();
        Harness.ClickLater(Menu("Find"));
        Type(" Find Clip", "take");
        JDialog results = Harness.Dialog(" Search results");
        JList<?> list = Harness.Find(results, JList.class);
        assertEquals(2, list.getModel().getSize());
        // The order of results can vary, so the index of take9 is found first. Choosing it and
        // pressing OK opens its folder, which lists retake and take9.
        int other = list.getModel().getElementAt(0).equals("/fixed/other/take9") ? 0 : 1;
        assertEquals("/fixed/music/take1", list.getModel().getElementAt(1 - other));
        Harness.OnEdt(() -> list.setSelectedIndex(other));
        Harness.Press(results, "OK");
        assertEquals(Arrays.asList("retake", "take9"), Harness.Rows(explorer));
    }

    /**
     * Returns the child of the tree root with that label, or null when there is none, as before a
     * mount or after an unmount.
     */
    TreeNode Disk(String name) {
        TreeNode top = (TreeNode) Harness.Find(explorer, JTree.class).getModel().getRoot();
        for (int i = 0; i < top.getChildCount(); i++)
            if (top.getChildAt(i).toString().equals(name))
                return top.getChildAt(i);
        return null;
    }

    @Test
    public void NetworkDriveMountsAndUnmounts() throws Exception {
        Browse();
        Path share = Files.createTempDirectory("share");
        Files.createDirectories(share.resolve("shots"));
        Files.write(share.resolve("shots/cam1.mxf"), new byte[1]);
        Harness.ClickLater(Menu("Network Drive..."));
        JDialog mount = Harness.Dialog(" Mount network drive");
        // The share is given as host:path.
        Harness.OnEdt(() -> Harness.Find(mount, JTextField.class).setText("127.0.0.1:" + share));
        Harness.Press(mount, "Mount");
        // The mount adds /remote as a disk whose folder keys start with the folder name and "^".
        Harness.WaitFor(() -> Disk("/remote") != null, 5000);
        assertTrue(Disk("/remote").getChildAt(0).toString().startsWith("shots^"));
        Harness.Open(explorer, "/remote/shots");
        assertEquals(Arrays.asList("cam1"), Harness.Rows(explorer));

        Harness.ClickLater(Menu("Network Drive..."));
        // The same menu item now offers Unmount; afterwards /remote leaves the tree and mnt/mp1
        // under root no longer exists.
        Harness.Press(Harness.Dialog(" Unmount network drive"), "Unmount");
        Harness.WaitFor(() -> Disk("/remote") == null, 5000);
        assertFalse(Files.exists(root.resolve("mnt/mp1")));
    }

    @Test
    public void RightClickPopupActsOnRowUnderPointerAndEditMenuStillOpens() throws Exception {
        // take2 adds a second row, so the popup can target a row other than the selected take1.
        Files.write(root.resolve("fixed/music/take2.mxf"), new byte[1]);
        Browse();
        Harness.Open(explorer, "/fixed/music");
        Harness.ClickRow(explorer, "take1", 1);
        JTable table = Table();
        Rectangle take2 = table.getCellRect(Harness.Rows(explorer).indexOf("take2"), 0, true);
        // A right-button press with the popup-trigger flag is dispatched straight to the table at
        // take2's cell. The popup's Delete must act on take2, not on the selected take1.
        Harness.OnEdt(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, take2.x + 30, take2.y + 5, 1, true, MouseEvent.BUTTON3)));
        // While a popup is open, it is the first element of the menu selection path.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        assertTrue(popup.isShowing());
        assertSame(table, popup.getInvoker());
        for (AbstractButton item : Harness.FindAll(popup, AbstractButton.class))
            if (item.getText().equals("Delete"))
                Harness.ClickLater(item);
        Harness.Press(Harness.Dialog(" Delete"), "Yes");
        Harness.WaitFor(() -> !Files.exists(root.resolve("fixed/music/take2.mxf")), 5000);
        assertTrue(Files.exists(root.resolve("fixed/music/take1.mxf")));

        // After the popup is cleared, a left press on Edit must still open that menu and show
        // Copy.
        Harness.OnEdt(MenuSelectionManager.defaultManager()::clearSelectedPath);
        for (JMenu m : Harness.FindAll(explorer, JMenu.class))
            if (m.getText().equals("Edit"))
                Harness.OnEdt(() -> m.dispatchEvent(new MouseEvent(m, MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
        assertTrue(Menu("Copy").isShowing());
        Harness.OnEdt(MenuSelectionManager.defaultManager()::clearSelectedPath);
    }
}
