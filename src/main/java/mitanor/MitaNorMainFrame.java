/*
 * Main window of a desktop FTP client for DGy units, with three modes: downloading files from a
 * unit, uploading local files to it, and a two-step firmware update sent to a list of IP
 * addresses. The constructor builds the widgets, wires every control to actionPerformed and starts
 * a worker thread running run(), which idles until Start sets fFTPTaskRun. The worker then takes
 * one item per loop pass from TFList (transfers) or IPAddressList (firmware), clears the flag at
 * the end and re-enables the mode buttons. Connecting builds the explorer windows whose callbacks,
 * ClipPathChanged and the ACT_STR_SELDONE command, fill the transfer list and destination box.
 * CurrentFunction and fFTPTaskRun are shared between the event thread and the worker.
 */
package mitanor;

import com.renberen.cmdmngr.DGyFSGCommandManager;
import com.renberen.cmdproc.LogPipe;
import com.renberen.cmdproc.TCmdProcessor;
import com.renberen.cmdproc.WCPFTPClient;
import com.renberen.fexplorer.BrowserContainer;
import com.renberen.fexplorer.CFileExplorer;
import com.renberen.fexplorer.CFileExplorerEvent;
import com.renberen.fexplorer.CTreeContainer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * One object serves as the button and toolbar handler, the explorer event sink, the key handler,
 * the worker thread body and the object handed to WCPFTPClient and the firmware update calls.
 */
public class MitaNorMainFrame extends JFrame implements ActionListener,CFileExplorerEvent,KeyListener,Runnable,LogPipe {
    /**
     * Appended to the window title in jbInit.
     */
    public static final String VERSION_INFO = " v 1.31";

    /**
     * Background of ConStatusPanel after a successful connect; DISCONNECTED_PCOLOR is set at
     * startup, after a failed connect and after a disconnect.
     */
    private static final Color CONNECTED_PCOLOR = Color.GREEN;
    private static final Color DISCONNECTED_PCOLOR = Color.RED;

    /**
     * Browser window and remote folder tree window, created anew on each successful connect and
     * null until the first one; BrowserHolder is set back to null on disconnect and on a failed
     * connect.
     */
    BrowserContainer BrowserHolder;
    CTreeContainer TreeContainer;
    /**
     * file_explorer backs BrowserHolder and allows multiple selections for picking download files;
     * dest_file_explorer is tree-only and backs TreeContainer for picking an upload folder.
     */
    private CFileExplorer file_explorer = null;
    private CFileExplorer dest_file_explorer = null;

    /**
     * DgyCmdID and DgySerCmd are static, so both arrays are already filled when this instance
     * field is initialized.
     */
    TCmdProcessor tcmd_proc = new TCmdProcessor(DgyCmdID,DgySerCmd,700);
    /**
     * Wraps tcmd_proc; used here to convert paths with SetTrueRemotePath, list clip group files
     * and serve both explorer windows.
     */
    DGyFSGCommandManager dgy_cmng = new DGyFSGCommandManager(tcmd_proc);

    private Thread FTPTask; //Processor for long-time task of FTP interaction
    /**
     * Set to true only by the Start button, and only while it is false; the worker sets it back to
     * false when a run ends, stops or is interrupted.
     */
    private volatile boolean fFTPTaskRun; //Long-time task flag, set on the event thread, read by the worker
    /**
     * Milliseconds the worker sleeps while idle and after each transferred file.
     */
    private static final int SleepTime = 5; //Sleep time for processor
    public static final String REMOTE_UFW_FOLDER = "/rgb/";
    /**
     * Shown at startup and again whenever the firmware mode is reselected, which also resets the
     * update to its first step.
     */
    private static final String INSR_STEP1_STR =
        "Step 1 of 2: Specify IP address(es), select file with firmware code(FWDGY file), press \"Start\" to update\n\n";

    /**
     * Twelve IDs here and twelve command strings below, in matching order, both handed to
     * TCmdProcessor. Edit the two arrays together.
     */
    public static final int[] DgyCmdID = { TCmdProcessor.TCMD_LISTCLIPS,TCmdProcessor.TCMD_VOLINFO,
                                           TCmdProcessor.TCMD_REMOVE_DIR,TCmdProcessor.TCMD_CHANGE_DIR,
                                           TCmdProcessor.TCMD_CREATE_DIR,TCmdProcessor.TCMD_COPY_CLIP,
                                           TCmdProcessor.TCMD_REMOVE_CLIP,TCmdProcessor.TCMD_MOVE_CLIP,
                                           TCmdProcessor.TCMD_SET_CLIP_PROTECT,TCmdProcessor.TCMD_SET_CLIP_UNPROTECT,
                                           TCmdProcessor.TCMD_MOUNT_NETDRIVE,TCmdProcessor.TCMD_UNMOUNT_NETDRIVE };

    public static final String[] DgySerCmd = { "LISTCLIPS ","VOLINFO ","DELDIR ",
                                               "CD ","MKDIR ","CPCLIP ","DELCLIP ",
                                               "RENCLIP ","PROTECTCLIP ","UNPROTECTCLIP ",
                                               "MOUNT ","UMOUNT " };
    /**
     * Decides whether a press of the Connect toggle connects or disconnects; it holds the result
     * of the last connect call.
     */
    private boolean fFTPConnected;
    WCPFTPClient FtpClient;
    /**
     * Entries are the SetTrueRemotePath form of every added path; the worker walks it by its
     * transfer index, one entry per loop pass.
     */
    FTCList TFList = new FTCList(); //List of file transfers
    IPAddressBoxHandler IPBoxHandler;
    JScrollPane TLScrollPane = new JScrollPane(TFList);
    /**
     * DestSelector picks a local folder for downloads. SourceSelector picks upload files and also
     * the firmware file, of which only the first selected one is used.
     */
    JFileChooser DestSelector = new JFileChooser();
    JFileChooser SourceSelector = new JFileChooser();
    /**
     * Created in jbInit, not here, because it is built after the toolbar; it shows the step
     * instructions, the log text from AddLogText and the unit's version text after a connect.
     */
    JTextArea SysInfoArea;

    JPanel AddressListPanel = new JPanel();
    /**
     * Target addresses for the firmware update, filled by the Add button, by Enter in FrmwIPBox
     * and by loading a saved list; every entry has passed IPAddressParser.
     */
    FTCList IPAddressList = new FTCList();
    JScrollPane FrmwScrollPane = new JScrollPane(IPAddressList);
    JPanel ConnectPanel = new JPanel();
    Border border2;
    JLabel jLabel1 = new JLabel();
    JComboBox IPAddrBox = new JComboBox();
    JLabel jLabel2 = new JLabel();
    JTextField UserBox = new JTextField();
    JLabel jLabel3 = new JLabel();
    JPasswordField PasswordBox = new JPasswordField();
    JToggleButton ConnectBtn = new JToggleButton();
    JPanel ConStatusPanel = new JPanel();
    Border border3;
    JPanel DestContainer = new JPanel();
    JPanel FmwUpdContainer = new JPanel();
    Border border4;
    TitledBorder titledBorder1;
    TitledBorder FmwUpdBorder;
    JTextField DestBox = new JTextField();
    JTextField FmwSrcBox = new JTextField();
    JButton DestSelBtn = new JButton();
    JButton FmwSelBtn = new JButton();
    JPanel SrcContainer = new JPanel();
    Border border5;
    TitledBorder titledBorder2;
    Border border6;
    JButton TLAddBtn = new JButton();
    JButton TLResetBtn = new JButton();
    /**
     * False means the next firmware run sends the archive (step one), true means it sends the FPGA
     * file (step two). Only the worker arms step two; reselecting firmware mode returns to step
     * one.
     */
    private boolean fFrmwSecondFile;
    /**
     * Cleared at each Start in firmware mode and read by the worker when the run reaches the end
     * of the address list.
     */
    private boolean fFrmwRunFailed; //An address of the current firmware run failed
    /**
     * The class and folder used to resolve image resources; both are also passed on to the
     * explorer windows.
     */
    private Class BLClass;
    private String ImgFolder;
    JLabel jLabel4 = new JLabel();
    JButton TLDelBtn = new JButton();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    JPanel TrnsfStartContainer = new JPanel();
    /**
     * Starts with a maximum of 0; each file added to TFList raises the maximum by one and each
     * processed transfer raises the value by one.
     */
    JProgressBar TotalPrgBar = new JProgressBar(JProgressBar.HORIZONTAL,0,0);
    JButton FtpStartBtn = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    JPanel FuncSelectPanel = new JPanel();
    JRadioButton DnldRBtn = new JRadioButton();
    JRadioButton UpldRBtn = new JRadioButton();
    JRadioButton FwupRBtn = new JRadioButton();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    FlowLayout flowLayout2 = new FlowLayout();
    FlowLayout flowLayout1 = new FlowLayout();
    private ButtonGroup FnSelectRBtnGroup = new ButtonGroup();
    private JToolBar FrmwCmdToolBar = new JToolBar();
    /**
     * Toolbar actions for the IP address list; actionPerformed tells them apart by their
     * ACTION_COMMAND_KEY strings.
     */
    ToolBarAction TlbLoad;
    ToolBarAction TlbSave;
    ToolBarAction TlbCut;
    ToolBarAction TlbReset;

    /**
     * Values of CurrentFunction, which is set only in the constructor and by the mode radio
     * buttons, and read by the worker to pick what a run does.
     */
    private static final int FUNC_DWNLD = 0;
    private static final int FUNC_UPLD = 1;
    private static final int FUNC_FWUPD = 2;
    private int CurrentFunction;

    TitledBorder titledBorder3;
    JButton FrmwLoadBtn = new JButton();
    JButton FrmwSaveBtn = new JButton();
    JButton FrmwAddBtn = new JButton();
    JTextField FrmwIPBox = new JTextField();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    GridBagLayout gridBagLayout8 = new GridBagLayout();
    FlowLayout flowLayout3 = new FlowLayout();

    /**
     * The worker thread is started before any widget exists. That is harmless because fFTPTaskRun
     * is false, so it only sleeps until Start is pressed.
     */
    public MitaNorMainFrame(Class baseClass,String imgFolder) {
        CurrentFunction = FUNC_FWUPD;
        BLClass = baseClass;
        ImgFolder = imgFolder;

        //Start processor
        fFTPTaskRun = false;
        FTPTask = new Thread(this);
        FTPTask.start();

        // Needed for processWindowEvent to receive the close event, which ends the program.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // An exception anywhere in this block, for example while loading an image resource, is
        // printed and ends the setup early, so the listeners after that point are not attached.
        try {
            setIconImage(Toolkit.getDefaultToolkit().createImage(baseClass.getResource(imgFolder +
                        "logo_icon.gif")));
            // The command strings given here are the ones actionPerformed compares against to
            // identify toolbar clicks.
            TlbLoad = new ToolBarAction("_frmw_ldlst_","Load list from file",
                new ImageIcon(baseClass.getResource(imgFolder + "expl_open_img.gif")));
            TlbSave = new ToolBarAction("_frmw_svlst_","Save list to file",
                new ImageIcon(baseClass.getResource(imgFolder + "expl_save_img.gif")));
            TlbCut = new ToolBarAction("_frmw_cutitm_","Remove selected items from list",
                new ImageIcon(baseClass.getResource(imgFolder + "expl_cut_img.gif")));
            TlbReset = new ToolBarAction("_frmw_clrlst_","Clear list",
                new ImageIcon(baseClass.getResource(imgFolder + "expl_delete_img.gif")));
            // add() wraps each action in a JButton, which CstmTlbButton then flattens.
            CstmTlbButton(FrmwCmdToolBar.add(TlbLoad));
            CstmTlbButton(FrmwCmdToolBar.add(TlbSave));
            CstmTlbButton(FrmwCmdToolBar.add(TlbCut));
            CstmTlbButton(FrmwCmdToolBar.add(TlbReset));
            FrmwCmdToolBar.setRollover(true);
            FrmwCmdToolBar.setFloatable(false);
            // jbInit sizes and fills the sub-panels; UpdateContentPane then places them for the
            // starting firmware mode.
            jbInit();
            UpdateContentPane();

            // Dropping a file on the firmware path box puts its path into the box, through
            // FrmwFileNameDropAdapter.
            new DropTarget(FmwSrcBox,new FrmwFileNameDropAdapter()).setDefaultActions(DnDConstants.ACTION_LINK);
            DestSelector.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            DestSelector.setDialogTitle(" Select destination folder to save files to");

            SourceSelector.setFileSelectionMode(JFileChooser.FILES_ONLY);
            SourceSelector.setMultiSelectionEnabled(true);

            // Matches the starting CurrentFunction of FUNC_FWUPD; the ButtonGroup keeps exactly
            // one mode selected.
            FwupRBtn.setSelected(true);
            FnSelectRBtnGroup.add(DnldRBtn);
            FnSelectRBtnGroup.add(UpldRBtn);
            FnSelectRBtnGroup.add(FwupRBtn);
            // All three mode buttons share one command string, and actionPerformed reads which one
            // is selected to set the mode.
            DnldRBtn.addActionListener(this);
            UpldRBtn.addActionListener(this);
            FwupRBtn.addActionListener(this);
            FrmwAddBtn.addActionListener(this);
            FrmwLoadBtn.addActionListener(this);
            FrmwSaveBtn.addActionListener(this);
            // Enter in the IP box fires the Add button's command, so typing an address and
            // pressing Enter adds it.
            FrmwIPBox.addActionListener(this);
            FrmwAddBtn.setActionCommand("_frmwupd_addbtn_");
            FrmwIPBox.setActionCommand(FrmwAddBtn.getActionCommand());
            FrmwLoadBtn.setActionCommand("_frmwupd_loadbtn_");
            FrmwSaveBtn.setActionCommand("_frmwupd_savebtn_");
            DnldRBtn.setActionCommand("_funselbtn_");
            UpldRBtn.setActionCommand(DnldRBtn.getActionCommand());
            FwupRBtn.setActionCommand(DnldRBtn.getActionCommand());
            fFrmwSecondFile = false;

            fFTPConnected = false;
            // The client is given this frame when it is built; connection state is tracked
            // separately in fFTPConnected.
            FtpClient = new WCPFTPClient(this);
            ConnectBtn.setActionCommand("cntbtn");
            ConnectBtn.addActionListener(this);
            DestSelBtn.setActionCommand("destsbtn");
            DestSelBtn.addActionListener(this);
            TLAddBtn.setActionCommand("tladdbtn");
            // The firmware Browse button shares the transfer list Browse command; actionPerformed
            // chooses what to do by CurrentFunction.
            FmwSelBtn.setActionCommand(TLAddBtn.getActionCommand());
            TLAddBtn.addActionListener(this);
            FmwSelBtn.addActionListener(this);
            TLResetBtn.setActionCommand("tlrstbtn");
            TLResetBtn.addActionListener(this);
            TLDelBtn.setActionCommand("tldelbtn");
            TLDelBtn.addActionListener(this);
            FtpStartBtn.setActionCommand("ftpstbtn");
            FtpStartBtn.addActionListener(this);
            IPBoxHandler = new IPAddressBoxHandler(IPAddrBox);
            ConStatusPanel.setBackground(DISCONNECTED_PCOLOR);

            // Starts the firmware address list empty.
            IPAddressList.ClearList();

            // keyPressed hears the Ctrl+L shortcut whichever control of this window, or the window
            // itself, has the focus.
            setFocusable(true);
            // The dispatcher returns false, so every key event is still delivered as usual after
            // keyPressed has seen it.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
                if (e.getID() == KeyEvent.KEY_PRESSED && SwingUtilities.isDescendingFrom(e.getComponent(), this))
                    keyPressed(e);
                return false;
            });
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void jbInit() throws Exception {
        // Builds the borders, fixes widget sizes and fills the sub-panels. The sub-panels
        // themselves are added to the content pane by UpdateContentPane, which moves them for each
        // mode.
        border2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)),
            " Connect ");
        border3 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(103,101,98),
            new Color(148,145,140));
        border4 = BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140));
        titledBorder1 = new TitledBorder(border4," Destination ");
        FmwUpdBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)),
            " Select or drag and drop file name ");
        border5 = BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140));
        titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)),
            " Source ");
        border6 = BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140));
        titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)),
            " IP Address List");
        setTitle(" DGy FTP Client" + VERSION_INFO);
        ConnectPanel.setBorder(border2);
        ConnectPanel.setLayout(gridBagLayout1);
        jLabel1.setText("IP Address:");
        jLabel2.setText("User:");
        UserBox.setMaximumSize(new Dimension(90, 21));
        UserBox.setMinimumSize(new Dimension(90, 21));
        UserBox.setPreferredSize(new Dimension(90, 21));
        UserBox.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText("Password:");
        PasswordBox.setMaximumSize(new Dimension(90, 21));
        PasswordBox.setMinimumSize(new Dimension(90, 21));
        PasswordBox.setPreferredSize(new Dimension(90, 21));
        PasswordBox.setHorizontalAlignment(SwingConstants.RIGHT);
        ConnectBtn.setMaximumSize(new Dimension(70, 25));
        ConnectBtn.setMinimumSize(new Dimension(70, 25));
        ConnectBtn.setPreferredSize(new Dimension(70, 25));
        ConnectBtn.setMargin(new Insets(2, 5, 2, 5));
        ConnectBtn.setText("Connect");
        ConStatusPanel.setBorder(border3);
        ConStatusPanel.setMaximumSize(new Dimension(14, 14));
        DestContainer.setBorder(titledBorder1);
        FmwUpdContainer.setBorder(FmwUpdBorder);
        DestContainer.setLayout(new GridBagLayout());
        FmwUpdContainer.setLayout(new GridBagLayout());
        DestBox.setMaximumSize(new Dimension(1000, 21));
        DestBox.setMinimumSize(new Dimension(280, 21));
        DestBox.setPreferredSize(new Dimension(280, 21));
        // The path boxes start holding one space, so their trimmed text is empty until a path is
        // chosen.
        DestBox.setText(" ");
        FmwSrcBox.setMaximumSize(DestBox.getMaximumSize());
        FmwSrcBox.setMinimumSize(DestBox.getMinimumSize());
        FmwSrcBox.setPreferredSize(DestBox.getPreferredSize());
        FmwSrcBox.setText(" ");
        DestSelBtn.setMaximumSize(new Dimension(70, 25));
        DestSelBtn.setMinimumSize(new Dimension(70, 25));
        DestSelBtn.setPreferredSize(new Dimension(70, 25));
        DestSelBtn.setMargin(new Insets(2, 10, 2, 10));
        DestSelBtn.setText("Browse");
        FmwSelBtn.setMaximumSize(DestSelBtn.getMaximumSize());
        FmwSelBtn.setMinimumSize(DestSelBtn.getMinimumSize());
        FmwSelBtn.setPreferredSize(DestSelBtn.getPreferredSize());
        FmwSelBtn.setMargin(DestSelBtn.getMargin());
        FmwSelBtn.setText(DestSelBtn.getText());
        SrcContainer.setBorder(titledBorder2);
        SrcContainer.setLayout(gridBagLayout3);
        TLAddBtn.setMaximumSize(new Dimension(70, 25));
        TLAddBtn.setMinimumSize(new Dimension(70, 25));
        TLAddBtn.setPreferredSize(new Dimension(70, 25));
        TLAddBtn.setMargin(new Insets(2, 10, 2, 10));
        TLAddBtn.setText("Browse");
        // Browse for the transfer list is enabled only while connected; the connect and disconnect
        // paths toggle it.
        TLAddBtn.setEnabled(false);
        TLResetBtn.setText("Reset");
        TLResetBtn.setPreferredSize(new Dimension(70, 25));
        TLResetBtn.setMargin(new Insets(2, 10, 2, 10));
        TLResetBtn.setMinimumSize(new Dimension(70, 25));
        TLResetBtn.setMaximumSize(new Dimension(70, 25));
        jLabel4.setText("Transfer List:");
        TLDelBtn.setMaximumSize(new Dimension(70, 25));
        TLDelBtn.setMinimumSize(new Dimension(70, 25));
        TLDelBtn.setPreferredSize(new Dimension(70, 25));
        TLDelBtn.setMargin(new Insets(2, 10, 2, 10));
        TLDelBtn.setText("Remove");
        FtpStartBtn.setMaximumSize(new Dimension(70, 25));
        FtpStartBtn.setMinimumSize(new Dimension(70, 25));
        FtpStartBtn.setPreferredSize(new Dimension(70, 25));
        FtpStartBtn.setText("Start");
        TrnsfStartContainer.setLayout(gridBagLayout5);
        TrnsfStartContainer.setBorder(null);
        IPAddrBox.setMaximumSize(new Dimension(86, 21));
        IPAddrBox.setMinimumSize(new Dimension(86, 21));
        IPAddrBox.setPreferredSize(new Dimension(86, 21));
        FuncSelectPanel.setBorder(BorderFactory.createEtchedBorder());
        FuncSelectPanel.setMinimumSize(new Dimension(398, 37));
        FuncSelectPanel.setPreferredSize(new Dimension(398, 37));
        FuncSelectPanel.setLayout(flowLayout2);
        DnldRBtn.setText("Download from DGy");
        UpldRBtn.setText("Upload to DGy");
        FwupRBtn.setText("Update Firmware");
        // The layout is set a second time, so flowLayout1 with its 10 pixel gap is the one in
        // effect.
        FuncSelectPanel.setLayout(flowLayout1);
        flowLayout1.setHgap(10);
        AddressListPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148,145,140)),
            " IP Address List"));
        AddressListPanel.setMinimumSize(new Dimension(363, 127));
        AddressListPanel.setPreferredSize(new Dimension(363, 127));
        AddressListPanel.setLayout(gridBagLayout8);
        FrmwLoadBtn.setMaximumSize(new Dimension(59, 25));
        FrmwLoadBtn.setPreferredSize(new Dimension(70, 23));
        FrmwLoadBtn.setText("Load");
        FrmwSaveBtn.setPreferredSize(new Dimension(70, 23));
        FrmwSaveBtn.setText("Save");
        FrmwAddBtn.setMaximumSize(new Dimension(50, 21));
        FrmwAddBtn.setMinimumSize(new Dimension(50, 21));
        FrmwAddBtn.setPreferredSize(new Dimension(50, 21));
        FrmwAddBtn.setMargin(new Insets(2, 5, 2, 5));
        FrmwAddBtn.setText("Add");
        FrmwIPBox.setMaximumSize(new Dimension(96, 21));
        FrmwIPBox.setMinimumSize(new Dimension(98, 21));
        FrmwIPBox.setOpaque(true);
        FrmwIPBox.setPreferredSize(new Dimension(110, 21));
        FrmwIPBox.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanel1.setLayout(gridBagLayout6);
        jPanel2.setLayout(flowLayout3);
        jPanel2.setMaximumSize(new Dimension(200, 66));
        jPanel2.setMinimumSize(new Dimension(200, 66));
        jPanel2.setPreferredSize(new Dimension(200, 66));
        FrmwScrollPane.setMinimumSize(new Dimension(100, 50));
        FrmwScrollPane.setPreferredSize(new Dimension(100, 50));
        jPanel1.setMinimumSize(new Dimension(258, 34));
        jPanel1.setPreferredSize(new Dimension(358, 34));
        flowLayout3.setHgap(12);
        flowLayout3.setVgap(1);
        // ConnectPanel grid: column 0 holds the IP label, box and Connect button; column 1 the
        // status light; column 2 the User and Password labels; column 3 their fields.
        ConnectPanel.add(PasswordBox,
            new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                          new Insets(14, 5, 4, 19), 0, 0));
        ConnectPanel.add(UserBox, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 19), 0, 0));
        ConnectPanel.add(ConStatusPanel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 28, 10, 0), 0, 0));
        ConnectPanel.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 8, 0, 14), 0, 0));
        ConnectPanel.add(IPAddrBox, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
        ConnectPanel.add(ConnectBtn, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 8, 6, 0), 0, 0));
        ConnectPanel.add(jLabel3, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(17, 76, 4, 0), 0, 0));
        ConnectPanel.add(jLabel2, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 103, 0, 0), 0, 0));
        // Tab order cycles IP box, user, password, Connect, then back to the IP box.
        IPAddrBox.setNextFocusableComponent(UserBox);
        UserBox.setNextFocusableComponent(PasswordBox);
        PasswordBox.setNextFocusableComponent(ConnectBtn);
        ConnectBtn.setNextFocusableComponent(IPAddrBox);
        DestContainer.add(DestBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 8, 8, 0), -10, 0));
        DestContainer.add(DestSelBtn, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(11, 21, 8, 19), 0, 0));
        FmwUpdContainer.add(FmwSrcBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 8, 5, 0), -10, 0));
        FmwUpdContainer.add(FmwSelBtn, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 21, 5, 19), 0, 0));
        FuncSelectPanel.add(FwupRBtn, null);
        FuncSelectPanel.add(DnldRBtn, null);
        FuncSelectPanel.add(UpldRBtn, null);
        // The transfer list spans rows 1 to 3, beside the Browse, Remove and Reset buttons stacked
        // in column 1.
        SrcContainer.add(TLScrollPane, new GridBagConstraints(0, 1, 1, 3, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 6, 0), 256, 135));
        SrcContainer.add(jLabel4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0,
            196), 0, 0));
        SrcContainer.add(TLAddBtn, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 20, 0, 19), 0, 0));
        SrcContainer.add(TLDelBtn, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(11, 20, 0, 19), 0, 0));
        SrcContainer.add(TLResetBtn, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(11, 20, 55, 19), 0, 0));
        // The Add button and IP entry box sit to the right of the address list, below the toolbar
        // that spans both columns.
        AddressListPanel.add(jPanel2, new GridBagConstraints(1, 1, 1, 1, 0.0
                ,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 8, 8), 3, 49));
        jPanel2.add(FrmwAddBtn, null);
        jPanel2.add(FrmwIPBox, null);
        AddressListPanel.add(FrmwScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0
                ,1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 6, 8, 0)
                , 64, 66));
        AddressListPanel.add(FrmwCmdToolBar, new GridBagConstraints(0, 0, 2, 1, 1.0
                ,0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 0)
                , 363, 0));
        // Read-only, with word wrap, and painted in the window background so it reads as a message
        // area rather than an input field.
        SysInfoArea = new JTextArea();
        SysInfoArea.setBackground(this.getContentPane().getBackground());
        SysInfoArea.setEditable(false);
        SysInfoArea.setLineWrap(true);
        SysInfoArea.setWrapStyleWord(true);
        SysInfoArea.setText(INSR_STEP1_STR);
        SysInfoArea.setForeground(new Color(0,0,164));
    }

    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
        // The event is handed to the superclass first so normal window handling runs; closing then
        // exits the JVM, which also ends the worker thread.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            System.exit(0);
        }
    }

    protected void UpdateSysInfoArea() {
        // Replaces the whole info text with the reply to the "ver" command; called after each
        // successful connect.
        SysInfoArea.setText(tcmd_proc.DirectCmdExecute("ver"));
    }

    /**
     * Rebuilds the content pane for CurrentFunction. The same component objects are removed and
     * re-added, so list contents and typed text survive a mode switch.
     */
    protected void UpdateContentPane() {
        JPanel main_panel = (JPanel)getContentPane();

        // Both containers are emptied first because FtpStartBtn and TrnsfStartContainer's children
        // are re-added in a different arrangement for each mode.
        main_panel.removeAll();
        TrnsfStartContainer.removeAll();
        // Download and upload share one layout: rows 0 to 4 hold the mode buttons, connect panel,
        // destination, transfer list, and then the progress bar with Start.
        if (CurrentFunction != FUNC_FWUPD) {
            setSize(new Dimension(510, 496));
            main_panel.setLayout(gridBagLayout4);
            SourceSelector.setDialogTitle(" Select files to upload to DGy");
            TrnsfStartContainer.add(FtpStartBtn, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 17, 10, 25), 0, 0));
            TrnsfStartContainer.add(TotalPrgBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(8, 0, 10, 0), 133, 9));
            main_panel.add(DestContainer, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 0, 6), -3, 5));
            main_panel.add(FuncSelectPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(7, 9, 0, 8), 0, 0));
            main_panel.add(SrcContainer, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 0, 6), 10, 26));
            main_panel.add(ConnectPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 7, 0, 6), 22, 5));
            main_panel.add(TrnsfStartContainer, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 9, 0, 9), -11, 2));
        }
        else {
            // Firmware layout: rows 0 to 3 hold the mode buttons, address list, firmware file box,
            // and then the info area with Start. The info area gets a new scroll pane on each
            // call.
            setSize(new Dimension(520, 430));
            main_panel.setLayout(gridBagLayout4);
            SourceSelector.setDialogTitle(" Select firmware archive file");
            JScrollPane scroll_area = new JScrollPane(SysInfoArea);
            scroll_area.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            scroll_area.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            TrnsfStartContainer.add(scroll_area,new GridBagConstraints(0,0,1,1,1.0,1.0,
                GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(8,0,5,0),133,9));
            JPanel btn_panel = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
            btn_panel.add(FtpStartBtn);
            TrnsfStartContainer.add(btn_panel,new GridBagConstraints(0,1,1,1,1.0,0.0,
                GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(4,0,5,0),0,0));

            main_panel.add(FuncSelectPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(7, 9, 0, 8), 0, 0));
            main_panel.add(AddressListPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 7, 0, 6), 22, 5));
            main_panel.add(FmwUpdContainer, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 0, 6), -3, 5));
            main_panel.add(TrnsfStartContainer, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 9, 0, 9), 10, 26));
        }
        // Lays out the replaced children at once, without waiting for the next resize.
        validate();
    }

    /**
     * Appends text and moves the caret to the end, so the info area scrolls to show the newest
     * line.
     */
    public void AddLogText(String log_text) {
        SysInfoArea.append(log_text);
        SysInfoArea.setCaretPosition(SysInfoArea.getDocument().getLength());
    }

    /**
     * With the margin set to zero first, the empty border takes the button's remaining insets, so
     * the icon button keeps its size but draws no border or fill.
     */
    protected static void CstmTlbButton(JButton tb_btn) {
        tb_btn.setMargin(new Insets(0,0,0,0));
        tb_btn.setContentAreaFilled(false);
        tb_btn.setBorder(new EmptyBorder(tb_btn.getInsets()));
    }

    /**
     * Worker body. The outer loop polls every SleepTime ms until interrupted. While fFTPTaskRun is
     * set, each inner pass handles one item of the mode's list. When IncTransIndex reports no
     * further item, the run ends: the flag is cleared and the mode buttons are enabled again.
     */
    public void run() {
        int rc;

        try {
            while(!Thread.interrupted()) {
                while(fFTPTaskRun) {
                    // Reset on every pass, so a mode that does no transfer falls through the
                    // status switch with no action.
                    rc = WCPFTPClient.STATUS_OK;
                    if (CurrentFunction == FUNC_FWUPD) {
                        // As used here, true means GetCurrentItem now names the next address; the
                        // firmware branch then goes straight to the next pass without sleeping.
                        if (IPAddressList.IncTransIndex()) {
                            boolean frc;

                            // The firmware update takes two Start presses, each run sending one
                            // step to every address: the archive with DGyFrmwUpdateInfo, then, after
                            // a first run in which every address succeeded, the FPGA file with
                            // DGyFPGAUpdateInfo.
                            if (!fFrmwSecondFile) {
                                frc = MitaNorClient.FirmwareUpdateProcessor(IPAddressList.GetCurrentItem(),
                                                                           FmwSrcBox.getText().trim(),
                                                                           new DGyFrmwUpdateInfo(),
                                                                           this);
                            }
                            else {
                                frc = MitaNorClient.FirmwareUpdateProcessor(IPAddressList.GetCurrentItem(),
                                                                           FmwSrcBox.getText().trim(),
                                                                           new DGyFPGAUpdateInfo(),
                                                                           this);
                            }
                            // A failure records the address as aborted; the step switches only
                            // when the run ends.
                            if (!frc) {
                                // Example: with three addresses where the second fails, its index
                                // is marked aborted, the other two are still sent, and at the end
                                // the step stays at one, so the next Start resends the archive to
                                // all three.
                                IPAddressList.AddAbortedFileIndex(IPAddressList.GetTransIndex());
                                fFrmwRunFailed = true;
                            }
                        }
                        else {
                            // At the end of a run over a non-empty list: a first-step run in which
                            // every address succeeded arms step two, a second-step run rearms step
                            // one.
                            if (IPAddressList.getModel().getSize() > 0) {
                                // Step two always returns to step one at run end, and reports
                                // completion only if no address failed.
                                if (fFrmwSecondFile) {
                                    if (!fFrmwRunFailed)
                                        SysInfoArea.append("Firmware update complete");
                                    fFrmwSecondFile = false;
                                }
                                else if (!fFrmwRunFailed) {
                                    SysInfoArea.append(
                                        "Step 2 of 2: Wait until DGy reboots, select file with FPGA code, press \"Start\" to update\n\n");
                                    fFrmwSecondFile = true;
                                }
                            }
                            fFTPTaskRun = false;
                            SetControlPanelEnabled(true);
                        }
                    }
                    else {
                        if (TFList.IncTransIndex()) {
                            String cur_item = TFList.GetCurrentItem();

                            //Process current file transfer
                            switch(CurrentFunction) {
                                case FUNC_DWNLD :
                                    // The last "/"-separated token is the file name; for example
                                    // "/a/b/clip.mov" is saved as DestBox text + File.separator +
                                    // "clip.mov".
                                    StringTokenizer tokenizer = new StringTokenizer(cur_item,"/");
                                    String file_name = null;
                                    while(tokenizer.hasMoreTokens())
                                        file_name = tokenizer.nextToken();
                                    rc = FtpClient.GetRemoteFile(cur_item,DestBox.getText() + File.separator + file_name);
                                    break;
                                case FUNC_UPLD :
                                    // The file name is the last token of the local path split on
                                    // File.separator; it is appended to the converted destination
                                    // folder, with "/" added if missing, so a folder of "/x" and
                                    // file "a.mov" give "/x/a.mov".
                                    tokenizer = new StringTokenizer(cur_item,File.separator);
                                    file_name = null;
                                    while(tokenizer.hasMoreTokens()) {
                                        file_name = tokenizer.nextToken();
                                    }
                                    String remote_folder = dgy_cmng.SetTrueRemotePath(DestBox.getText());
                                    if (!remote_folder.endsWith("/"))
                                        remote_folder += "/";
                                    String remote_file = remote_folder + file_name;
                                    rc = FtpClient.SetRemoteFile(remote_file,cur_item);
                                    break;
                            }
                            // Only the abort and failure codes change the run; any other code
                            // leaves the item counted as done.
                            switch(rc) {
                                // Abort all has no break: after stopping the run it falls into
                                // abort current, so the current item is also marked aborted.
                                case WCPFTPClient.STATUS_USER_ABORT_ALL : //File transfer aborted, stop processing
                                    fFTPTaskRun = false;
                                    SetControlPanelEnabled(true);
                                case WCPFTPClient.STATUS_USER_ABORT_CURRENT : //File transfer aborted
                                    TFList.AddAbortedFileIndex(TFList.GetTransIndex());
                                    break;
                                // A failure stops the run and shows the error, but also marks the
                                // item aborted, so one failed item counts like an aborted one.
                                case WCPFTPClient.STATUS_FAILED : //Error has occured
                                    // A failed item is marked aborted too, so after an error the
                                    // list shows it the same way as a user abort.
                                    JOptionPane.showMessageDialog(this,FtpClient.GetLastError(),
                                                                  " File transfer failed",
                                                                  JOptionPane.ERROR_MESSAGE);
                                    TFList.AddAbortedFileIndex(TFList.GetTransIndex());
                                    fFTPTaskRun = false;
                                    SetControlPanelEnabled(true);
                            }
                            // Advances for every processed item, whether it finished, was aborted
                            // or failed, so the value tracks the position in the list.
                            TotalPrgBar.setValue(TotalPrgBar.getValue() + 1);
                            Thread.sleep(SleepTime);
                        }
                        else {
                            // The completion message is shown on every run end over a list with
                            // items, including runs where some items were aborted.
                            fFTPTaskRun = false;
                            SetControlPanelEnabled(true);
                            JOptionPane.showMessageDialog(this,"File transfer is complete",
                                                          " DGy FTP client",JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
                // Idle polling interval between checks of fFTPTaskRun.
                Thread.sleep(SleepTime);
            }
        }
        catch(InterruptedException e) {
            // An interrupt ends the worker; the flag is cleared and the mode buttons are enabled
            // so the window does not stay locked in a run.
            fFTPTaskRun = false;
            SetControlPanelEnabled(true);
        }
    }

    //Key Listener interface method -------------
    public void keyTyped(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}

    /**
     * Ctrl+L opens the client's log window; it reaches here through the key dispatcher installed
     * in the constructor.
     */
    public void keyPressed(KeyEvent e) {
        switch(e.getKeyCode()) {
            case KeyEvent.VK_L :
                if (e.isControlDown()) FtpClient.ShowLogWindow();
                break;
        }
    }
    //--------------------------------------------- Key listener

    //CFileExplorer Event interface method -------------
    public void ClipPathChanged(String clip_path,String []sel_paths,boolean is_added) {
        // Download mode: each added path contributes its folder prefix up to the last "/". In clip
        // view, the clip is expanded into its files, read from ';'-separated entries whose second
        // field is a short name. For example "/d/c/a.clip" with entry "x;a1.dat;y" adds
        // "/d/c/a1.dat". Otherwise the path itself is added. Upload mode moves the folder tree to
        // the chosen path.
        String target_folder = null;

        switch(CurrentFunction) {
            case FUNC_DWNLD :
                if (is_added) {
                    for(int i = 0;i < sel_paths.length;i++) {
                        int found = sel_paths[i].lastIndexOf('/');
                        // A path with no "/" keeps the folder from the previous path, or null if
                        // there was none, and in that case its clip files are skipped.
                        if (found != -1)
                            target_folder = sel_paths[i].substring(0,found + 1);
                        if (BrowserHolder.IsShowClips()) {
                            // Clip display is switched off around GetClipList and switched back on
                            // afterwards, so the listing returns file entries.
                            dgy_cmng.SetShowClips(false);
                            String group_files[] = dgy_cmng.GetClipList(null,sel_paths[i],false);
                            if (group_files != null) {
                                for(int j = 0;j < group_files.length;j++) {
                                    StringTokenizer tokenizer = new StringTokenizer(group_files[j],";");
                                    // Entries with two fields or fewer are skipped, since the
                                    // short name is read from the second field only when a third
                                    // field exists.
                                    if (tokenizer.countTokens() > 2) {
                                        tokenizer.nextToken();
                                        if (target_folder != null)
                                            //Convert short name to full file name with path
                                            AddFileToList(target_folder + tokenizer.nextToken());
                                    }
                                }
                            }
                            dgy_cmng.SetShowClips(true);
                        }
                        else
                            AddFileToList(sel_paths[i]);
                    }
                }
                break;
            case FUNC_UPLD :
                TreeContainer.SetPath(clip_path); //Set current remote folder for upload
                break;
        }
    }

    /**
     * Adds one converted path to the transfer list, warning instead on a duplicate. Each accepted
     * entry raises the progress maximum by one, keeping it equal to the list size.
     */
    protected void AddFileToList(String file_path) {
        boolean already_in_list = false;
        String true_path = dgy_cmng.SetTrueRemotePath(file_path);
        // The duplicate check compares the SetTrueRemotePath form, the form the list stores.
        for (int i = 0; i < TFList.getModel().getSize(); i++) {
            if (true_path.equals(TFList.getModel().getElementAt(i))) {
                JOptionPane.showMessageDialog(this,"The file: " + file_path + " is already in the list",
                                              " Add file to transfer list ",JOptionPane.WARNING_MESSAGE);
                already_in_list = true;
                break;
            }
        }
        if (!already_in_list) {
            TFList.AddEntry(true_path);
            TotalPrgBar.setMaximum(TotalPrgBar.getMaximum() + 1);
        }
    }

    /**
     * Explorer events this window does not act on.
     */
    public void ClipModeChanged(boolean isClipModeOn) {}
    public void DiskCapacityChanged() {}
    public void DiskInfoChanged() {}
    public void ClipDeleted(String del_path) {}

    /**
     * Only the three mode buttons are toggled: disabled when a run starts, enabled at every run
     * end, stop or interrupt, so the mode cannot change while the worker is using it.
     */
    public void SetControlPanelEnabled(boolean is_enabled) {
        DnldRBtn.setEnabled(is_enabled);
        UpldRBtn.setEnabled(is_enabled);
        FwupRBtn.setEnabled(is_enabled);
    }
    //ActionListener interface method --------------------------------------------
    public void actionPerformed(ActionEvent e) {
        // Commands are matched by string equality in three separate chains. The second and third
        // chains are checked even after the first has matched, and TLResetBtn.doClick re-enters
        // this method with the reset command.
        String cmd = e.getActionCommand();

        // Clearing the list also empties the info area, including the step instructions.
        if (cmd.equals(TlbReset.getValue(Action.ACTION_COMMAND_KEY))) {
            IPAddressList.ClearList();
            SysInfoArea.setText(null);
        }
        else if (cmd.equals(TlbSave.getValue(Action.ACTION_COMMAND_KEY))) {
            // Addresses are saved as IP_Address_1, IP_Address_2 and so on in list order; three
            // entries give keys 1 to 3.
            Properties prop_ref = new Properties();
            int i = 1;
            Enumeration introw = ((DefaultListModel)IPAddressList.getModel()).elements();

            while(introw.hasMoreElements())
                prop_ref.put("IP_Address_" + String.valueOf(i++),introw.nextElement());

            JFileChooser file_dlg = new JFileChooser();
            file_dlg.setDialogTitle(" Save DGy IP address list");
            file_dlg.setMultiSelectionEnabled(false);
            file_dlg.setDialogType(JFileChooser.SAVE_DIALOG);
            if (file_dlg.showDialog(this,"Save") == JFileChooser.APPROVE_OPTION) {
                try (FileOutputStream list_file = new FileOutputStream(file_dlg.getSelectedFile())) {
                    prop_ref.store(list_file,
                        "DGy IP Addresses List");
                }
                catch(Exception ex) {
                    JOptionPane.showMessageDialog(this,"Can not save IP adresses list: " + ex.getMessage(),
                        " Parsing Error ",JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        else if (cmd.equals(TlbLoad.getValue(Action.ACTION_COMMAND_KEY))) {
            JFileChooser file_dlg = new JFileChooser();
            file_dlg.setDialogTitle(" Load DGy IP address list");
            file_dlg.setMultiSelectionEnabled(false);
            if (file_dlg.showDialog(this,"Load") == JFileChooser.APPROVE_OPTION) {
                File fstrm = file_dlg.getSelectedFile();

                // Loaded addresses are added to the current list, not in place of it. Keys come
                // back in Hashtable order, not file order, and the first value that fails
                // IPAddressParser stops the load, leaving the entries already added in the list.
                try (FileInputStream list_file = new FileInputStream(fstrm)) {
                    Properties prop_ref = new Properties();
                    prop_ref.load(list_file);
                    Enumeration introw = prop_ref.keys();
                    String ip,name;
                    while(introw.hasMoreElements()) {
                        name = (String)introw.nextElement();
                        ip = TCmdProcessor.IPAddressParser((String)prop_ref.get(name));
                        if (ip == null)
                            throw new Exception("Unable to process the list file");
                        IPAddressList.AddEntry(ip);
                    }
                }
                catch(Exception ex) {
                    JOptionPane.showMessageDialog(this,"Can not load IP adresses list: " +
                        fstrm.getName() + ". " + ex.getMessage(),
                        " Parsing Error ",JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        else if (cmd.equals(TlbCut.getValue(Action.ACTION_COMMAND_KEY))) {
            IPAddressList.RemoveSelectedEntries();
        }
        else if (cmd.equals(FrmwAddBtn.getActionCommand())) { //Add 1 IP address
            // IPAddressParser returns null for text it cannot read as an address, and nothing is
            // added then.
            String ip = TCmdProcessor.IPAddressParser(FrmwIPBox.getText());
            if (ip == null)
                JOptionPane.showMessageDialog(null,"Invalid IP address"," Parsing Error ",JOptionPane.WARNING_MESSAGE);
            else
                IPAddressList.AddEntry(ip);
        }
        else if (cmd.equals(CTreeContainer.ACT_STR_SELDONE)) {
            DestBox.setText(TreeContainer.GetPath());
        }
        else if (cmd.equals(DnldRBtn.getActionCommand())) { //Check function selection: dwnld, upld
            // The mode comes from whichever radio button is selected. Reselecting firmware also
            // returns the update to step one and restores the step one text.
            if (DnldRBtn.isSelected())
                CurrentFunction = FUNC_DWNLD;
            else if (UpldRBtn.isSelected())
                CurrentFunction = FUNC_UPLD;
            else {
                CurrentFunction = FUNC_FWUPD;
                fFrmwSecondFile = false;
                SysInfoArea.setText(INSR_STEP1_STR);
            }
            UpdateContentPane();
            // doClick runs the reset branch at once, so the transfer list and progress bar are
            // empty before the new mode is used.
            TLResetBtn.doClick(); //Clear up the list of transfers
            DestBox.setText(null);
        }
        else if (cmd.equals(FtpStartBtn.getActionCommand())) {  //Check start FTP processor
            // Start does nothing while a run is active. In firmware mode it always restarts from
            // the top of the address list; in transfer modes it needs a non-empty list.
            if (!fFTPTaskRun) {
                if (CurrentFunction == FUNC_FWUPD) {
                    IPAddressList.ResetList();
                    fFrmwRunFailed = false;
                    fFTPTaskRun = true;
                }
                else if (TFList.getModel().getSize() != 0) {
                    // After a full pass, Start transfers the whole list again from zero; otherwise
                    // the list is not reset and the progress bar keeps its value.
                    if (TFList.GetTransIndex() == -2) { //Full list has been transfered
                        TFList.ResetList(); //Retransfer full list, aborted marks cleared
                        TotalPrgBar.setValue(0);
                    }
                    fFTPTaskRun = true;
                }
                // The flag is set before the buttons are disabled; the worker picks the run up
                // within one SleepTime poll.
                if (fFTPTaskRun)
                    SetControlPanelEnabled(false);
            }
        }

        // Connect presses are ignored during a run.
        if (cmd.equals(ConnectBtn.getActionCommand()) && !fFTPTaskRun) {
            if (!fFTPConnected) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String ip_addr = (String)IPAddrBox.getSelectedItem();
                // The connect result is stored in fFTPConnected and tested in the same step, so
                // the flag is true only after a successful connect.
                if (fFTPConnected = FtpClient.connect(ip_addr,UserBox.getText(),
                        new String(PasswordBox.getPassword())))
                {
                    TLAddBtn.setEnabled(true);
                    ConStatusPanel.setBackground(CONNECTED_PCOLOR);
                    // Commands sent through tcmd_proc use an HTTP base path built from the chosen
                    // address.
                    tcmd_proc.SetBasePath("http://" + ip_addr + "/goform/DGyGoForm/DGyGoForm");
                    // Both explorers share dgy_cmng and report to this frame; new ones are built
                    // on every connect.
                    file_explorer = new CFileExplorer(null,dgy_cmng,BLClass,ImgFolder,this);
                    file_explorer.SetSelectAutoAction(true);
                    file_explorer.SetMultiSelectionAllowed(true);
                    dest_file_explorer = new CFileExplorer(null,dgy_cmng,BLClass,ImgFolder,this);
                    dest_file_explorer.SetSelectAutoAction(true);
                    dest_file_explorer.SetTreeEventAllowed(true);
                    dest_file_explorer.SetTreeViewOnlyModeEnabled(true);
                    TreeContainer = new CTreeContainer(BLClass,ImgFolder,dest_file_explorer,new Point(0,0),this);
                    MitaNorClient.CenterFrame(TreeContainer);
                    // Opens the removable disk first and falls back to the fixed disk when
                    // SetTreePathTo returns null.
                    if (file_explorer.SetTreePathTo(CFileExplorer.REM_DISK_NAME) == null)
                        file_explorer.SetTreePathTo(CFileExplorer.FIXED_DISK_NAME);
                    // The browser window is placed 5 pixels to the right of this frame, level with
                    // its top.
                    BrowserHolder = new BrowserContainer(BLClass,ImgFolder,file_explorer,
                        new Point(getX()+getWidth()+5,getY()));
                    BrowserHolder.SetFileSelPanelEnabled(true);
                    // The version text replaces the info area, including the step instructions in
                    // firmware mode.
                    UpdateSysInfoArea();
                }
                else {
                    // The client is disconnected even after a failed connect, and the toggle is
                    // unselected so it shows Connect again.
                    FtpClient.disconnect();
                    BrowserHolder = null;
                    TLAddBtn.setEnabled(false);
                    ConnectBtn.setSelected(false);
                    ConStatusPanel.setBackground(DISCONNECTED_PCOLOR);
                    JOptionPane.showMessageDialog(this,"Cannot connect: " + FtpClient.GetLastError(),
                                                  " Connection failed ",
                                                  JOptionPane.WARNING_MESSAGE);
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            else {
                // The explorer windows are disposed; the next connect builds new ones. The
                // transfer list is cleared, since its paths belong to this connection.
                FtpClient.disconnect();
                fFTPConnected = false;
                TLAddBtn.setEnabled(false);
                // The windows built for this connection go; the next connect builds new ones.
                if (BrowserHolder != null) BrowserHolder.dispose();
                if (TreeContainer != null) TreeContainer.dispose();
                BrowserHolder = null;
                ConStatusPanel.setBackground(DISCONNECTED_PCOLOR);
                TLResetBtn.doClick(); //Clear up the list of transfers
            }
        }
        else if (cmd.equals(TLResetBtn.getActionCommand())) { //Check clear transfer list command
            // Empties the transfer list and sets the progress bar back to 0 of 0.
            TFList.ClearList();
            TotalPrgBar.setValue(0);
            TotalPrgBar.setMaximum(0);
        }
        if (cmd.equals(TLDelBtn.getActionCommand())) { //Remove selected entries from list
            // After removal, the maximum is the remaining count and the value is the current
            // transfer index, or 0 before any transfer; 5 items at index 2 with one removed give 2
            // of 4.
            TFList.RemoveSelectedEntries();
            TotalPrgBar.setMaximum(((DefaultListModel)TFList.getModel()).size());
            int curIndex = TFList.GetTransIndex();
            if (curIndex >= 0) TotalPrgBar.setValue(curIndex);
            else TotalPrgBar.setValue(0);
        }
        else if (cmd.equals(DestSelBtn.getActionCommand())) { //Check destination folder selection command
            // Download picks a local folder; upload shows the remote folder tree only while
            // connected. Firmware mode has no destination.
            switch (CurrentFunction) {
                case FUNC_DWNLD:
                    if (DestSelector.showDialog(this,"Select") == JFileChooser.APPROVE_OPTION)
                        DestBox.setText(DestSelector.getSelectedFile().getPath());
                    break;
                case FUNC_UPLD:
                    if (BrowserHolder != null && fFTPConnected) {
                        TreeContainer.setVisible(true);
                        TreeContainer.setExtendedState(Frame.NORMAL);
                    }
                    break;
            }
        }
        else if (cmd.equals(TLAddBtn.getActionCommand())) { //Check add files to File/Directory transfer list command
            // Show file chooser and add file to the list
            switch(CurrentFunction) {
                // Files picked in the browser window reach the list through ClipPathChanged and
                // AddFileToList.
                case FUNC_DWNLD:
                    if (BrowserHolder != null) {
                        BrowserHolder.setVisible(true);
                        BrowserHolder.setExtendedState(Frame.NORMAL);
                    }
                    break;
                case FUNC_UPLD:
                    // Every chosen file is added, each checked against duplicates by
                    // AddFileToList.
                    if (SourceSelector.showDialog(this,"Select") == JFileChooser.APPROVE_OPTION) {
                        File sel_files[] = SourceSelector.getSelectedFiles();

                        if (sel_files != null) {
                            for(int i = 0;i < sel_files.length;i++)
                                AddFileToList(sel_files[i].getPath());
                        }
                    }
                    break;
                case FUNC_FWUPD:
                    // Multiple selection is on, but only the first chosen file becomes the
                    // firmware path.
                    if (SourceSelector.showDialog(this,"Select") == JFileChooser.APPROVE_OPTION) {
                        File sel_files[] = SourceSelector.getSelectedFiles();

                        if (sel_files != null) {
                            FmwSrcBox.setText(sel_files[0].getPath());
                        }
                    }
                    break;
            }
        }
    }
    //--------------------------------------------- Action Listener

    class ToolBarAction extends AbstractAction {
        /**
         * The command string stored here is what actionPerformed compares against; the description
         * becomes the button tooltip.
         */
        public ToolBarAction(String ActionCMD,String DspMess,Icon image) {
            putValue(Action.ACTION_COMMAND_KEY,ActionCMD);
            putValue(Action.SMALL_ICON,image);
            putValue(Action.SHORT_DESCRIPTION,DspMess);
        }

        public void actionPerformed(ActionEvent e) {
            // Passes the event to the frame's handler, so toolbar buttons go through the same
            // command matching as every other control.
            MitaNorMainFrame.this.actionPerformed(e);
        }
    }

    class FrmwFileNameDropAdapter extends DropTargetAdapter {
        /**
         * The drop is accepted as a link, and completion is reported as successful even when the
         * file list cannot be read.
         */
        public void drop(DropTargetDropEvent event) {
            event.acceptDrop(DnDConstants.ACTION_LINK);
            try {
                Transferable tr = event.getTransferable();

                // The dropped files are read as a list of File, whatever flavor is offered first.
                // Content with no files throws and leaves the box unchanged.
                List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
                // Only the first dropped file is used; an empty list leaves the box unchanged.
                if (!fileList.isEmpty())
                    FmwSrcBox.setText(((File)fileList.get(0)).toString());
            }
            catch (Exception ex) {}
            event.dropComplete(true);
        }
    }
}
