// ---------------------------------------------------------------------------
// <Console>
// Example: the command console (SimTerminal with a TCmdProcessor) on one recorder, or on several
// recorders at once through a MultiChannelProcessor. Closing the console ends it.
//   java -cp target/dgy-ftp-client-1.31.jar examples/Console.java ADDRESS
//   java -cp target/dgy-ftp-client-1.31.jar examples/Console.java CHANNEL_LIST_FILE   (name=address lines)
// ---------------------------------------------------------------------------
import com.renberen.cmdproc.MultiChannelProcessor;
import com.renberen.cmdproc.SimTerminal;
import com.renberen.cmdproc.TCmdProcessor;

import java.io.File;

import javax.swing.JFrame;

public class Console {

    private static final String GOFORM_PATH = "/goform/DGyGoForm/DGyGoForm";

    public static void main(String[] argv) throws Exception {
        TCmdProcessor CmdProc = new TCmdProcessor(null, null, 700);
        SimTerminal Terminal = new SimTerminal(null, null, " DGy command console", CmdProc);
        Terminal.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        if (new File(argv[0]).isFile()) {
            // Every channel gets a typed command; the selected channel's reply follows the prompt
            // and, with "Enable command log" ticked, each channel's reply is logged.
            MultiChannelProcessor MCProc = new MultiChannelProcessor(Terminal);
            MCProc.SetConnectionTestEnabled(true);
            if (!MCProc.SetupMCProcessor(argv[0], GOFORM_PATH))
                System.exit(1);
            // The connection test marks the reachable channels connected on its first poll.
            for (int i = 0; (i < 100) && !MCProc.ChooseSelectedChannel(); i++)
                Thread.sleep(100);
            CmdProc.SetMCProcessor(MCProc);
            CmdProc.SetMCEnaled(true);
        }
        else
            CmdProc.SetBasePath("http://" + argv[0] + GOFORM_PATH);
        Terminal.setVisible(true);
    }
}
