/*
 * Checks how DGyFSGCommandManager turns recorder replies into clip rows, disk info, a folder tree
 * and network-drive info, with no network involved. Each test builds an Answering processor that
 * uses the program's command table. Its doPost answers every command in a post from a lambda and
 * records what was sent. A test can then assert both the commands issued and the parsed result.
 */
package com.renberen.cmdmngr;

import static org.junit.Assert.*;

import com.renberen.cmdproc.TCmdProcessor;
import com.renberen.fexplorer.FolderTreeStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

import mitanor.MitaNorMainFrame;

import org.junit.Test;

/** The rules by which the command manager reads the recorder's replies. */
public class ReplyParsingTest {

    /** A processor with the program's command table whose post answers each command from a table. */
    static class Answering extends TCmdProcessor {
        /**
         * Maps one command string to its reply text; the same function answers every command of
         * every post.
         */
        final Function<String, String> Reply;
        /**
         * Every command posted so far, in order, across all posts; tests count and inspect these.
         */
        final List<String> Sent = new ArrayList<>();

        Answering(Function<String, String> reply) {
            super(MitaNorMainFrame.DgyCmdID, MitaNorMainFrame.DgySerCmd, 700);
            Reply = reply;
        }

        /**
         * Commands arrive as SCMD1, SCMD2 and so on, then SREQ1 and so on, and each loop stops at
         * the first missing number. The reply starts with "0;" and each answer is followed by ';'.
         * For example, two commands answered "a" and "b" give "0;a;b;\n".
         */
        public String doPost(Properties p) {
            StringBuilder sb = new StringBuilder("0;");
            for (String kind : new String[] { "SCMD", "SREQ" })
                for (int n = 1; p.containsKey(kind + n); n++) {
                    Sent.add(p.getProperty(kind + n));
                    sb.append(Reply.apply(p.getProperty(kind + n))).append(';');
                }
            return sb.append('\n').toString();
        }
    }

    @Test
    public void ClipLinesGiveElevenFieldsForEitherAudioFlag() {
        Answering proc = new Answering(cmd -> "Clips\n"
            + "c1 2026/01/02 03:04:05 0:01:30 25 1920x1080 P HQ 50 N D -\n"
            + "c2 2026/01/02 03:04:06 0:00:10 30 1280x720 U LQ 20 Y 48k S");
        // The remote path /remote/a/ must go out as /mnt/mp1/a/ inside the LISTCLIPS command.
        String[] clips = new DGyFSGCommandManager(proc).GetClipList("/remote/a/", null, false);
        assertEquals("LISTCLIPS  -l /mnt/mp1/a/ ", proc.Sent.get(0));
        // Both twelve-word lines give _clip plus ten fields, with the date and time merged. On the
        // first line, "N" becomes "No", "D" is the last field and the trailing "-" is dropped; on
        // the second, "Y" takes the next word as "Y 48k".
        assertArrayEquals(new String[] {
            "_clip;c1;2026/01/02 03:04:05;0:01:30;25;1920x1080;P;HQ;50;No;D",
            "_clip;c2;2026/01/02 03:04:06;0:00:10;30;1280x720;U;LQ;20;Y 48k;S" }, clips);
    }

    @Test
    public void MalformedListingIsTriedThreeTimesThenMarkedCorrupt() {
        Answering proc = new Answering(cmd -> "Clips\nbad 2026/01/02");
        String[] clips = new DGyFSGCommandManager(proc).GetClipList("/fixed/a/", null, false);
        // A line with too few words makes the manager resend the listing. After three sends it
        // gives one _crpt row named by the line's first word.
        assertEquals(3, proc.Sent.size());
        assertArrayEquals(new String[] { "_crpt;bad;" }, clips);
    }

    @Test
    public void EmptyClipListingInFileViewGivesNoEntries() {
        DGyFSGCommandManager manager = new DGyFSGCommandManager(new Answering(cmd -> ""));
        // With clips off (file view), an empty listing for the folder must give null rather than
        // an empty array.
        manager.SetShowClips(false);
        assertNull(manager.GetClipList(null, "/fixed/a/gone", false));
    }

    @Test
    public void FolderTreeKeysLinkRootsAndNestedFolders() {
        // Both VOLINFO -f and -n report 500 total and 120 free MB, and the listing returns three
        // folder paths ending in "/.".
        Answering proc = new Answering(cmd -> {
            if (cmd.equals("VOLINFO  -f") || cmd.equals("VOLINFO  -n"))
                return "Disk\nMB\n500 120";
            if (cmd.startsWith("LISTCLIPS"))
                return "/fixed/music/.\n/fixed/music/rock/.\n/mnt/mp1/shots/.";
            return cmd.startsWith("VOLINFO") ? "No disk" : "";
        });
        DGyFSGCommandManager manager = new DGyFSGCommandManager(proc);
        // Each disk shows free then total size, and the /mnt/mp1 mount is reported as /remote.
        assertEquals("/fixed;120 MB;500 MB;/remote;120 MB;500 MB;", manager.GetDiskInfo());
        FolderTreeStructure tree = manager.GetFolderTree();
        List<String> pairs = new ArrayList<>();
        for (int i = 0; i < tree.GetParentStrBuffer().length; i++)
            if (tree.GetParentStrBuffer()[i] != null)
                pairs.add(tree.GetParentStrBuffer()[i] + ">" + tree.GetChildStrBuffer()[i]);
        // A folder key is name^hash of its ancestor names joined without slashes, so rock under
        // /fixed/music hashes "fixedmusic". Disk roots keep their plain path and hang under #DGy.
        String music = "music^" + "fixed".hashCode();
        assertTrue(pairs.containsAll(Arrays.asList("#DGy>/fixed", "#DGy>/remote", "/fixed>" + music,
            music + ">rock^" + "fixedmusic".hashCode(), "/remote>shots^" + "remote".hashCode())));
    }

    @Test
    public void NetDriveInfoNeedsSixteenWords() {
        // This reply has sixteen words and must yield its fourth word, the share; a reply without
        // those words must yield null.
        String mounted = "Network drive mounted: 10.0.0.5:/share on /mnt/mp1\nMount point size in MB (total free) below:\n500 120";
        assertEquals("10.0.0.5:/share", new DGyFSGCommandManager(new Answering(cmd -> mounted)).GetNetDriveInfo());
        assertNull(new DGyFSGCommandManager(new Answering(cmd -> "No network drive")).GetNetDriveInfo());
    }
}
