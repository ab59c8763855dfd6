/*
 * Exercises FTCList on its own, without a window or a recorder. The test marks rows as in transfer
 * and aborted, checks the colour each row is drawn in, and removes a selection that includes the
 * entry in transfer.
 */
package mitanor;

import static org.junit.Assert.*;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The transfer list's rules: the entry in transfer stays, and rows show their state. */
public class TransferListTest {

    @Test
    public void EntryInTransferIsNotRemovedAndKeepsItsPlace() throws Exception {
        FTCList list = new FTCList();
        for (String e : new String[] { "a", "b", "c", "d", "e" })
            list.AddEntry(e);
        // Index 3 ("d") is the entry in transfer and is drawn green. Index 0 is marked aborted and
        // drawn red; later rows are drawn black.
        list.SetTransIndex(3);
        list.AddAbortedFileIndex(0);
        assertEquals(Color.RED, Harness.RowColor(list, 0));
        assertEquals(Color.GREEN, Harness.RowColor(list, 3));
        assertEquals(Color.BLACK, Harness.RowColor(list, 4));

        Harness.OnEdt(() -> list.setSelectedIndices(new int[] { 1, 2, 3 }));
        // invokeLater is used because removal opens a modal warning.
        SwingUtilities.invokeLater(list::RemoveSelectedEntries);
        JDialog warning = Harness.Dialog(" Remove files from list");
        Harness.Press(warning, "OK");
        // Only "b" and "c" go. "d" stays and its transfer index moves from 3 to 1 because two rows
        // above it were removed. Row 0 is then drawn grey rather than red.
        assertEquals(3, list.getModel().getSize());
        assertEquals("d", list.GetCurrentItem());
        assertEquals(1, list.GetTransIndex());
        assertNotEquals(Color.RED, Harness.RowColor(list, 0));
        assertEquals(new Color(161, 161, 161), Harness.RowColor(list, 0));
    }
}
