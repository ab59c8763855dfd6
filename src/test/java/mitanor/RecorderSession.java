package mitanor;

import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;

/** Each test gets a stand-in recorder on 127.0.0.1 over a fresh folder, and the program's main window. */
public abstract class RecorderSession {
    Path root;
    Process recorder;
    MitaNorMainFrame frame;

    @Before
    public void Up() throws Exception {
        root = Harness.RecorderRoot();
        recorder = Harness.StartRecorder(root, "127.0.0.1");
        frame = Harness.StartProgram();
    }

    @After
    public void Down() {
        frame.dispose();
        Harness.Stop(recorder);
    }
}
