/*
 * Shows a device's folder and clip store as a Swing panel, with a JTree of folders on the left and
 * a JTable on the right. The tree is built from parent/child name pairs that FolderTreeStructure
 * supplies. Each tree selection goes through valueChanged, which switches the table among disk,
 * clip and stream column layouts and reloads rows from FileSystemGateway. Toolbar buttons, menu
 * items and table clicks all funnel into actionPerformed(String), which calls gateway operations
 * and then refreshes through valueChanged(null). Paths are slash-separated node names with any
 * "^..." suffix stripped; Copy or Cut records a source clip that a later Paste consumes.
 */
package com.renberen.fexplorer;

import com.renberen.cmdproc.ResourceManager;
import com.renberen.cmdproc.TCmdProcessor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CFileExplorer extends JPanel implements TreeSelectionListener, ActionListener
{
	private JScrollPane             tree_scrp, tbl_scrp;
	private JSplitPane              spl_pane;
	private JTree                   CFileTree;
	private JTable                  CFileTable;
	// Folder tree data structure
	private DefaultMutableTreeNode  []CFTreeModel;
	/**
	 * Root of the serialized copy that the JTree shows; GetMatchNode, SetTreePathTo and
	 * BuildClipList all search from here.
	 */
	private DefaultMutableTreeNode  CViewTreeRootNode;
	/**
	 * Kept as a field so valueChanged can clear its remembered row after each reload; it stays
	 * null during the first selection made inside TreeSetup.
	 */
	private MouseEventHandler       CFileTableMouseAdapter;
	private ImageIcon               DGyRootIcon;
	private ImageIcon               FixedDiskIcon;
	private ImageIcon               RemDiskIcon;
	private ImageIcon               NetDiskIcon;
	private ImageIcon               ClipIcon;
	private ImageIcon               ClipProtIcon;
	private ImageIcon               FileIcon;
	private ImageIcon               StreamInDiskIcon;
	private ImageIcon               StreamOutDiskIcon;
	private ImageIcon               StreamInFileIcon;
	private ImageIcon               StreamOutFileIcon;
	/**
	 * Taken from the tree's default renderer and reused as the icon for ordinary folder rows in
	 * the table.
	 */
	private Icon        		    ClosedFolderIcon;
	/**
	 * Every disk, folder, clip and stream operation goes through this gateway. TreeSetup already
	 * calls it, so it must be set before the tree is built.
	 */
	private FileSystemGateway       pCmdManager;
	private FolderTreeStructure     pFTS;
	private DgyFileSystemModel      DGyFmodel;
	// Explorer event listener
	private CFileExplorerEvent      ExplorerEventListener;
	// Tool bar buttons
	private ToolBarAction           TlbNew, TlbCopy, TlbPaste, TlbCut, TlbDelete, TlbLevelUp;
	private JToolBar				CmdToolBar = new JToolBar();
	/**
	 * Disk and stream nodes are drawn in the bold font and all other nodes in the plain one, both
	 * derived from the tree's default font.
	 */
	private Font 					PlainTreeFont, BoldTreeFont;
	/**
	 * CurrentPath is the selected node's path, such as "/fixed/a/", or "" at the root. Clip names
	 * are appended to it directly. ClipName is the clip last picked in the table and is cleared on
	 * every tree selection.
	 */
	private String					CurrentPath, ClipName;
	/**
	 * fAutoPlay is passed to ClipPathChanged. Only a double click, or Select while
	 * fSelectAutoAction is on, sets it true, and the Select branch resets it after dispatching.
	 */
	private boolean			        fAutoPlay = false, fSelectAutoAction;
	private boolean			        fMultiSelAllowed;
	/**
	 * While false, tree selections reload the table but do not report ClipPathChanged to the
	 * listener.
	 */
	private boolean			        fTreeEventAllowed = false;
	/**
	 * These four lists are parallel: the same index in each describes one clip. BuildClipList
	 * fills them, and FindClipByName, FindClipByDate and GetSelectedItems read them.
	 */
	private ArrayList               ClipPathArray    = new ArrayList(100);
	private ArrayList               ClipNameArray    = new ArrayList(100);
	private ArrayList               ClipDateArray    = new ArrayList(100);
	private ArrayList               ClipLengthArray  = new ArrayList(100);
	/**
	 * One path per tree node visited by the last BuildClipList, including the start node itself.
	 */
	private ArrayList               FolderListArray  = new ArrayList(100);
	/**
	 * Results of GetSelectedItems: full clip paths, and folder paths ending in "/".
	 */
	private String                  SelFolders[], SelClips[];
	/**
	 * When true, SetTableData returns at once, so the table gets no rows from the gateway.
	 */
	private boolean                 fTreeViewOnly;

	/**
	 * Its action command is CLIP_PROTECT_ACTION_STR, which actionPerformed uses to set or clear
	 * protection on ClipName.
	 */
	private JCheckBoxMenuItem ClipProtectBox = new JCheckBoxMenuItem("Protected");
	private final static String CLIP_PROTECT_ACTION_STR  	= "_prtctcl_ ";
	private final static String ACTION_NONE_STR          	= "_none_";
	private JTextField          NetDriveBox = new JTextField();
	private JMenuItem           NewFolderMI = new JMenuItem("New Folder");
	private JMenuItem           FindMI = new JMenuItem("Find");
	private JMenuItem           NetDriveMI = new JMenuItem("Network Drive...");
	private JMenuItem 			CopyMI = new JMenuItem("Copy");
	private JMenuItem 			PasteMI = new JMenuItem("Paste");
	private JMenuItem 			DeleteMI = new JMenuItem("Delete");
	private JMenuItem           RenameMI = new JMenuItem("Rename");

	private JMenuBar            TopMenuBar = new JMenuBar();
	private JMenu				FileMenu = new JMenu("File");
	private JMenu				EditMenu = new JMenu("Edit");
//-------------------------------------------------------------------------------------
	private static final String CL_ACTION_COMMAND = "_cl1act";
	/**
	 * CLIP_NOP, CLIP_COPY or CLIP_MOVE. ConPathName and ConClipName record the source folder and
	 * clip that Cut or Copy picked for Paste.
	 */
	private int 				ConClipMode;
	private String				ConPathName, ConClipName;
//-------------------------------------------------------------------------------------
	private JLabel				PathLabel = new JLabel(" Path:");
	/**
	 * Shows CurrentPath, or CurrentPath plus the picked clip. The Select branch reads it back and
	 * splits it at the last "/".
	 */
	private JTextField			PathBox = new JTextField();
	private JButton				SelectBtn = new JButton("Select");
//-------------------------------------------------------------------------------------
	private final int           CLIP_COLUMN_WIDTHS [] = { 160, 140, 85, 30, 70, 55, 65, 50 };
	private final int           DISK_COLUMN_WIDTHS [] = { 130, 130, 90 };
	private final int           STREAM_COLUMN_WIDTHS [] = { 230, 60, 60 };

	/**
	 * Column layouts of the table. valueChanged picks one from the selected node, and the model
	 * and SetColumnWidth switch on it.
	 */
	public static final int     CLIPINFO_MODE   = 0;
	public static final int     DISKINFO_MODE   = 1;
	public static final int     STREAMINFO_MODE = 2;

	/**
	 * Column indexes read by getValueAt and by the cell renderer; in stream mode columns 0 to 2
	 * hold name, IP address and port instead.
	 */
	private final int           NAME_COL0  	= 0;
	private final int           DATE_COL1  	= 1;
	private final int           LEN_COL2   	= 2;
	private final int           RFR_COL3   	= 3;
	private final int           RES_COL4   	= 4;
	private final int           RATE_COL5  	= 5;
	private final int           AUDIO_COL6 	= 6;
	private final int           CHNLS_COL7 	= 7;

	/**
	 * States of ConClipMode; Paste does nothing in CLIP_NOP.
	 */
	private final int           CLIP_NOP        = 0;
	private final int           CLIP_COPY       = 1;
	private final int           CLIP_MOVE       = 2;

	private static final String SEP_CHAR = "/";
	/**
	 * Node names compared after the "^" suffix is stripped. The disk and stream names begin with
	 * "/", so path segments built from them start with a slash.
	 */
	public  static final String DGY_ROOT_NAME   = "#DGy";
	public  static final String FIXED_DISK_NAME = "/fixed";
	public  static final String REM_DISK_NAME   = "/remov";
	public  static final String NET_DISK_NAME   = "/remote";
	public  static final String NET_DISK_PATH   = "/mnt/mp1";
	public  static final String RGB_PATH        = "/rgb";
	public  static final String STREAM_IN_NAME  = "/streamin";
	public  static final String STREAM_OUT_NAME = "/streamout";

	public static final String MSG_NEW_FOLDER = " Create New Folder";
	public static final String MSG_RENAME_CLIP = " Rename clip";
	public static final String MSG_COPY_CLIP = " Copy clip";


//-------------------------------------------------------------------------------------
	public CFileExplorer ( FolderTreeStructure pFTS, FileSystemGateway pCmdManager, Class cls, 
				String ICON_PATH_PREFIX, CFileExplorerEvent ExplorerEventListener )
	{
//-------------------------------------------------------------------------------------
		DGyRootIcon         = new ImageIcon (ResourceManager.GetResource(cls, ICON_PATH_PREFIX + "dgy_root.gif" ));
		FixedDiskIcon       = new ImageIcon (ResourceManager.GetResource(cls, ICON_PATH_PREFIX + "fixed_disk.gif" ));
		RemDiskIcon         = new ImageIcon (ResourceManager.GetResource(cls, ICON_PATH_PREFIX + "rem_disk.gif" ));
		NetDiskIcon         = new ImageIcon (ResourceManager.GetResource(cls, ICON_PATH_PREFIX + "net_disk.gif" ));
		ClipIcon            = new ImageIcon (ResourceManager.GetResource(cls, ICON_PATH_PREFIX + "expl_clip_icon.gif" ));
		ClipProtIcon        = new ImageIcon (ResourceManager.GetResource(cls, ICON_PATH_PREFIX + "expl_clip_icon_locked.gif" ));
		FileIcon            = new ImageIcon (ResourceManager.GetResource(cls, ICON_PATH_PREFIX + "expl_file_icon.gif" ));
		StreamInDiskIcon    = new ImageIcon (ResourceManager.GetResource(cls, ICON_PATH_PREFIX + "streamin_disk.gif" ));
		StreamOutDiskIcon   = new ImageIcon (ResourceManager.GetResource(cls, ICON_PATH_PREFIX + "streamout_disk.gif" ));
		StreamInFileIcon    = new ImageIcon (ResourceManager.GetResource(cls, ICON_PATH_PREFIX + "expl_streamin_img.gif" ));
		StreamOutFileIcon   = new ImageIcon (ResourceManager.GetResource(cls, ICON_PATH_PREFIX + "expl_streamout_img.gif" ));

//	    Tool bar buttons
//---------------------------------------------------------------------------------------------------
		TlbNew = new ToolBarAction ("NewFolder", "New folder",
                                    new ImageIcon(ResourceManager.GetResource(cls, ICON_PATH_PREFIX+"expl_newfolder_img.gif")));
		TlbCopy = new ToolBarAction("Copy", "Copy clip to clipboard",
									new ImageIcon(ResourceManager.GetResource(cls, ICON_PATH_PREFIX+"expl_copy_img.gif")));
		TlbPaste = new ToolBarAction("Paste", "Paste clip from clipboard",
									new ImageIcon(ResourceManager.GetResource(cls, ICON_PATH_PREFIX+"expl_paste_img.gif")));
		TlbCut = new ToolBarAction("Cut", "Cut clip",
									new ImageIcon(ResourceManager.GetResource(cls, ICON_PATH_PREFIX+"expl_cut_img.gif")));
		TlbDelete = new ToolBarAction("Delete", "Delete clip or folder",
									new ImageIcon(ResourceManager.GetResource(cls, ICON_PATH_PREFIX+"expl_delete_img.gif")));
		TlbLevelUp = new ToolBarAction("LevelUp", "Level up",
									new ImageIcon(ResourceManager.GetResource(cls, ICON_PATH_PREFIX+"expl_levelup_img.gif")));

		// The Protected check box reports into actionPerformed like the other menu items, under
		// its own command string.
		ClipProtectBox.addActionListener(this);
		ClipProtectBox.setActionCommand(CLIP_PROTECT_ACTION_STR);

		TopMenuBar.add(FileMenu);
		TopMenuBar.add(EditMenu);
		TopMenuBar.setBorderPainted(true);

//----------------------------------------------------------------------------------------------------
		this.ExplorerEventListener = ExplorerEventListener;
//----------------------------------------------------------------------------------------------------
		ConClipMode = CLIP_NOP;
		fSelectAutoAction = false;
		fMultiSelAllowed = false;
		setLayout(new BorderLayout(0, 5));

		JPanel p = new JPanel(new BorderLayout(0,5));
		p.add(TopMenuBar, BorderLayout.NORTH);
		p.add(CmdToolBar, BorderLayout.CENTER);
		add(p, BorderLayout.NORTH);

		// Paste stays disabled until Cut or Copy records a source clip.
		TlbPaste.setEnabled(false);
		// The menu items reuse the toolbar actions' command strings, so a menu click and a toolbar
		// click reach the same branch of actionPerformed.
		NewFolderMI.setActionCommand((String) TlbNew.getValue(Action.ACTION_COMMAND_KEY));
		CopyMI.setActionCommand((String) TlbCopy.getValue(Action. ACTION_COMMAND_KEY));
		PasteMI.setActionCommand((String) TlbPaste.getValue(Action.ACTION_COMMAND_KEY));
		DeleteMI.setActionCommand((String) TlbDelete.getValue(Action.ACTION_COMMAND_KEY));
		RenameMI.setActionCommand("_cliprnmstr_");
		NetDriveMI.setActionCommand("_netdrvmnt_");
		FindMI.setActionCommand("_findmnit_");

		NewFolderMI.addActionListener(this);
		FindMI.addActionListener(this);
		CopyMI.addActionListener(this);
		PasteMI.addActionListener(this);
		DeleteMI.addActionListener(this);
		RenameMI.addActionListener(this);
		NetDriveMI.addActionListener(this);

		FileMenu.add(NewFolderMI);
		FileMenu.add(FindMI);
		FileMenu.addSeparator();
		FileMenu.add(NetDriveMI);

		EditMenu.add(CopyMI);
		PasteMI.setEnabled(false);
		EditMenu.add(PasteMI);
		EditMenu.add(DeleteMI);
		EditMenu.add(RenameMI);
		EditMenu.addSeparator();
		EditMenu.add(ClipProtectBox);

		// JToolBar.add(Action) returns the JButton it creates, and CstmTlbButton flattens each
		// one.
		CstmTlbButton(CmdToolBar.add(TlbNew));
		CstmTlbButton(CmdToolBar.add(TlbCopy));
		CstmTlbButton(CmdToolBar.add(TlbCut));
		CstmTlbButton(CmdToolBar.add(TlbPaste));
		CstmTlbButton(CmdToolBar.add(TlbDelete));
		CstmTlbButton(CmdToolBar.add(TlbLevelUp));
		CmdToolBar.addSeparator();

		PathBox.setPreferredSize(new Dimension(80, 21));
		PathBox.setMinimumSize(new Dimension(80, 21));
		PathLabel.setPreferredSize(new Dimension(45, 21));
		PathLabel.setMinimumSize(new Dimension(45, 21));
		PathLabel.setMaximumSize(new Dimension(45, 21));
		SelectBtn.setPreferredSize(new Dimension(50, 21));
		SelectBtn.setMinimumSize(new Dimension(50, 21));
		SelectBtn.setMaximumSize(new Dimension(50, 21));
		SelectBtn.addActionListener(this);
		SelectBtn.setActionCommand(SelectBtn.getName());
		CmdToolBar.setRollover(true);
		CmdToolBar.setFloatable(false);
		CmdToolBar.add(PathLabel);
		CmdToolBar.add(PathBox);
		CmdToolBar.addSeparator(new Dimension(5,0));
		// SelectBtn sits inside a fixed 51x22 panel so the toolbar does not stretch it.
		JPanel EmptyButtonPanel = new JPanel(new BorderLayout());
		EmptyButtonPanel.setPreferredSize(new Dimension(51, 22));
		EmptyButtonPanel.setMinimumSize(new Dimension(51, 22));
		EmptyButtonPanel.setMaximumSize(new Dimension(51, 22));
		EmptyButtonPanel.add(SelectBtn,BorderLayout.CENTER);
		CmdToolBar.add(EmptyButtonPanel);
		CmdToolBar.addSeparator(new Dimension(5,0));
		SelectBtn.setMargin(new Insets(2, 2,2, 2));

		// This must be assigned before TreeSetup, which reads disk info and folder data through
		// the gateway.
		this.pCmdManager = pCmdManager;
		// With no structure passed in, the gateway's folder tree is used and the table is live. A
		// supplied structure sets tree-view-only mode, in which SetTableData loads nothing.
		if ( pFTS == null )
		{
			this.pFTS = this.pCmdManager.GetFolderTree();
			fTreeViewOnly = false;
		}
		else
		{
			this.pFTS = pFTS;
			fTreeViewOnly = true;
		}
		// TreeSetup creates CFileTree and CFileTable, so the scroll panes can only be built after
		// it.
		TreeSetup(this.pFTS);
		tree_scrp        = new JScrollPane(CFileTree);
		tbl_scrp         = new JScrollPane(CFileTable);
		// Colors the table scroll pane's first child white, so the space below the last row
		// matches the rows.
		tbl_scrp.getComponent(0).setBackground(Color.WHITE);
		spl_pane         = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree_scrp, tbl_scrp);
		// The tree side starts 155 pixels wide.
		spl_pane.setDividerLocation(155);
		add(spl_pane, BorderLayout.CENTER);
	}

//----------------------------------------------------------------------
// Build tree structure for JTree
//----------------------------------------------------------------------
	protected int BuildTreeStructure(FolderTreeStructure pFTS)
	{
		// Treats ParentStrBuff[i] and ChildStrBuff[i] as one edge. It makes a node for each name
		// not seen earlier, links children to parents, and returns the CFTreeModel index of the
		// parent named at RootIndex.
		String ParentStrBuff [];
		String ChildStrBuff  [];
		int    RootNodeIndex = 0;
		int    RootIndex;

		// With no structure, the result is a lone root that does not allow children, and index 0
		// is returned.
		if ( pFTS == null )
		{
			CFTreeModel = new DefaultMutableTreeNode [1];
			CFTreeModel [0] = new DefaultMutableTreeNode(DGY_ROOT_NAME, false);
			return RootNodeIndex;
		}
		this.pFTS = pFTS;

		ParentStrBuff = pFTS.GetParentStrBuffer();
		ChildStrBuff = pFTS.GetChildStrBuffer();
		RootIndex = pFTS.GetRootIndex();

		int i, j, k;
		boolean dup;
		int nodeCount = 0;
		int BufferSize = ParentStrBuff.length;
		// Each pair adds at most two new names, so 2*BufferSize slots are enough. Slots past the
		// last node stay null.
		CFTreeModel = new DefaultMutableTreeNode [2 * BufferSize];

		k = 0;

		// The first null parent ends the valid data. For example, a 10-slot buffer whose entries
		// from index 4 on are null gives BufferSize 4.
		for ( i = 0; i < BufferSize; i++ )
		{
			if ( ParentStrBuff [i] == null )
			{
				BufferSize = i;
				break;
			}
		}
		// A name gets a node only if no earlier pair used it as parent or child. Pairs (A,B),
		// (A,C), (B,D) give nodes A and B at i=0, C at i=1 and D at i=2.
		for ( i = 0; i < BufferSize; i++ )
		{
			dup = false;
			for ( j = 0; j < i; j++ )
			{
				if (ParentStrBuff[i].equals(ParentStrBuff[j]) || ParentStrBuff[i].equals(ChildStrBuff[j]))
				{
					dup = true;
					break;
				}
			}
			if ( dup == false )
			{
				nodeCount++;
				CFTreeModel [k++] = new DefaultMutableTreeNode(ParentStrBuff[i], true);
				// The root index is recorded only when the RootIndex pair's parent is first seen
				// in that same pair.
				if ( i == RootIndex )
					RootNodeIndex = nodeCount - 1;
			}

			dup = false;
			for ( j = 0; j < i; j++ )
			{
				if (ChildStrBuff[i].equals(ParentStrBuff[j]) || ChildStrBuff[i].equals(ChildStrBuff[j]))
				{
					dup = true;
					break;
				}
			}

			if ( dup == false )
			{
				nodeCount++;
				CFTreeModel [k++] = new DefaultMutableTreeNode(ChildStrBuff[i], true);
			}
		}

		// For each pair, the first node named like the parent gets the first node named like the
		// child appended. In the example, A gets B and C, and B gets D. DefaultMutableTreeNode.add
		// detaches a child from any earlier parent.
		for ( i = 0; i < BufferSize; i++ )
		{
			for ( k = 0; k < CFTreeModel.length; k++ )
			{
				if (ParentStrBuff[i].equals(CFTreeModel[k].getUserObject()))
				{
					for ( j = 0; j < CFTreeModel.length; j++)
					{
						if (ChildStrBuff[i].equals(CFTreeModel[j].getUserObject()))
						{
							CFTreeModel[k].add(CFTreeModel[j]);
							break;
						}
					}
					break;
				}
			}
		}
		return RootNodeIndex;
	}

//------------------------------------------------------------------------------
	protected void TreeSetup(FolderTreeStructure pFTS)
	{
		// The tree copy is made by serialization, so edits to the view tree never reach
		// CFTreeModel.
		int RootNodeIndex = BuildTreeStructure(pFTS);
		CViewTreeRootNode = ModelReplicator(CFTreeModel[RootNodeIndex]);
		// asksAllowsChildren makes the tree use getAllowsChildren to decide leaves, so an empty
		// folder is still drawn as a folder.
		CFileTree = new JTree(new DefaultTreeModel(CViewTreeRootNode, true));
		PlainTreeFont = new Font(CFileTree.getFont().getName(), Font.PLAIN, CFileTree.getFont().getSize());
		BoldTreeFont = new Font(CFileTree.getFont().getName(), Font.BOLD, CFileTree.getFont().getSize());

		CFileTree.setExpandsSelectedPaths(true);
		CFileTree.addTreeSelectionListener(this);
		CFileTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

//		Get default cell renderer
		DefaultTreeCellRenderer cr = (DefaultTreeCellRenderer)CFileTree.getCellRenderer();
		// Taken from the default renderer before it is replaced at the end of this method.
		ClosedFolderIcon = cr.getClosedIcon();

//		Create table model for JTable and build data
		DGyFmodel = new DgyFileSystemModel();
		// The root's path is "", so SetTableData stops after counting the root's children and the
		// first table lists only disks.
		TreePath path = new TreePath(CViewTreeRootNode);
		// The disk info string splits into flat triples of name, free space and capacity, which
		// getValueAt reads in steps of 3.
		DGyFmodel.SetDiskInfo(pCmdManager.GetDiskInfo().split(";"));
		DGyFmodel.SetTableData(CViewTreeRootNode, BuildPathToNode(path));
		CFileTable = new JTable(DGyFmodel);

		CFileTable.setDefaultEditor(Object.class, new CFileTableCellEditor());
		CFileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Cell selection matters here: the selection handlers and the Cut and Copy branches act
		// only when column 0 is selected.
		CFileTable.setCellSelectionEnabled(true);

//		Set column width in CFileTable
		CFileTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		CFileTable.setShowGrid(false);
		CFileTable.setFocusable(false);
		CFileTable.setDefaultRenderer(Object.class, new CFileTableCellRenderer());
		CFileTable.setIntercellSpacing(new Dimension(0, 0));

//		React without the need of pressing Enter key
		CFileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting())
					return;
				// This acts once the selection settles on a column-0 row. For a clip it sets
				// ClipName and shows the clip's full path in PathBox; folder rows are ignored.
				int r = CFileTable.getSelectedRow();
				if (r < 0 || CFileTable.getSelectedColumn() != 0)
					return;
				// The raw name, with its "^" suffix, is read because IsFolder compares against the
				// full tree node strings.
				String name = (String) DGyFmodel.getValueAt(false, r, 0);
				if (!DGyFmodel.IsFolder(name)) {
					// For clip rows the plain read returns the same ClipName array entry, which
					// becomes the picked clip.
					ClipName = (String) DGyFmodel.getValueAt(r, 0);
					PathBox.setText(CurrentPath+ClipName);
				}
			}
		});

		CFileTable.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		// Typing into the table does not start an edit; edits start only through editCellAt.
		CFileTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);

		Font ListFont = CFileTable.getFont();
		// The row height is the font size, but at least 16, plus 3: a 12-point font gives 19 and a
		// 20-point font gives 23.
		CFileTable.setRowHeight(Math.max(ListFont.getSize(),16)+3);

		// Selecting the root fires valueChanged, which sets disk mode, CurrentPath and PathBox. It
		// runs before the mouse handler exists, which is why valueChanged checks for null.
		CFileTree.setSelectionPath(path);

		CFileTable.getTableHeader().setDefaultRenderer(new CFileTableHeaderRenderer());
		CFileTableMouseAdapter = new MouseEventHandler();
		CFileTable.addMouseListener( CFileTableMouseAdapter );
		// The tree renderer is installed last, replacing the default renderer whose closed-folder
		// icon was kept above.
		CFileTree.setCellRenderer(new CFileTreeCellRenderer());
		repaint();
	}

//---------------------------------------------------------------------------------------------
	public FileSystemGateway GetGateWayCmdManager()
	{
		return pCmdManager;
	}

//---------------------------------------------------------------------------------------------
	public void SetTreeViewOnlyModeEnabled ( boolean pTreeViewOnly  )
	{
		this.fTreeViewOnly = pTreeViewOnly;
	}

//	Set panel to specific path. At the moment - just tree navigation. Table not used
//---------------------------------------------------------------------------------------------
	public String SetTreePathTo( String PathStr )
	{
		if ( PathStr == null )
			return null;

		// Walks down from the root one "/" segment at a time. GetMatchNode also searches deeper
		// than direct children and strips "^" suffixes. The path is selected and returned only if
		// every segment matched; otherwise the result is null.
		StringTokenizer Tk = new StringTokenizer ( PathStr, SEP_CHAR );
		boolean fFirst = false;
		DefaultMutableTreeNode CurrentNode = CViewTreeRootNode;
		while ( Tk.hasMoreTokens() && CurrentNode != null )
		{
			String NodeStr = Tk.nextToken();
			if ( !fFirst )
			{
				fFirst = true;
				// Only the first segment gets its slash back, because disk node names start with
				// one. "/fixed/a" looks up "/fixed" and then "a".
				NodeStr = SEP_CHAR + NodeStr;
			}
			CurrentNode = GetMatchNode(CurrentNode, NodeStr, false);
		}

		if ( CurrentNode != null )
		{
			TreePath path = new TreePath(CurrentNode.getPath());
			if ( path != null )
			{
				CFileTree.setSelectionPath(path);
			}
			return PathStr;
		}
		return null;
	}

///	------------------------------------------------------------------------------
///	------------------------------------------------------------------------------
	protected void CstmTlbButton(JButton b)
	{
		// Removes margins and fill for a flat look; the empty border copies the current insets so
		// the button keeps its size.
		b.setMargin(new Insets(0, 0, 0, 0));
		b.setContentAreaFilled(false);
		b.setBorder(new EmptyBorder(b.getInsets()));
	}

///	------------------------------------------------------------------------------
	protected void SetColumnWidth ()
	{
		// Applies the width array of the current mode column by column. Calls follow
		// fireTableStructureChanged, which recreates the columns at default widths.
		TableColumnModel jtcm = CFileTable.getColumnModel();
		int ColumnCount = DGyFmodel.getColumnCount();
		int ClmnMode = DGyFmodel.GetClmnMode();
		TableColumn Clmn [] = new TableColumn [ColumnCount];
		for ( int i = 0; i < Clmn.length; i++ )
		{
			Clmn [i] = jtcm.getColumn(i);
			switch (ClmnMode)
			{
			case CLIPINFO_MODE:
				Clmn[i].setPreferredWidth(CLIP_COLUMN_WIDTHS[i]);
				break;
			case DISKINFO_MODE:
				Clmn[i].setPreferredWidth(DISK_COLUMN_WIDTHS[i]);
				break;
			case STREAMINFO_MODE:
				Clmn[i].setPreferredWidth(STREAM_COLUMN_WIDTHS[i]);
				break;
			}
		}
	}

///	=======================================================================================
///	Control clip explorer panel functions
///	=======================================================================================

//---------------------------------------------------------------------------------------------
	public void SetTreeEventAllowed ( boolean EventFlag )
	{
		fTreeEventAllowed = EventFlag;
	}

//---------------------------------------------------------------------------------------------
	public void SetMultiSelectionAllowed ( boolean MultiSelection )
	{
		// Also decides whether GetSelectedItems reads all selected rows or only the single
		// selected row.
		fMultiSelAllowed = MultiSelection;
		if ( fMultiSelAllowed )
			CFileTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else
			CFileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

//---------------------------------------------------------------------------------------------
	public void SetSelectAutoAction ( boolean fSelAction )
	{
		// When on, the Select button asks the listener to auto-play the chosen clip.
		fSelectAutoAction = fSelAction;
	}

//---------------------------------------------------------------------------------------------
	public void EditSelectedClipName ()
	{
		// A row counts as a folder only if IsFolder accepts its raw name and an exact tree node of
		// that name exists. Any other row has the selected cell opened for editing.
		int r = CFileTable.getSelectedRow();
		int c = CFileTable.getSelectedColumn();
		String name = (String) DGyFmodel.getValueAt(false, r, c);
		DefaultMutableTreeNode value_node = GetMatchNode(CViewTreeRootNode, name, true);
		boolean isFolder        = DGyFmodel.IsFolder(name) && (value_node != null);
		if ( !isFolder )
		{
			CFileTable.editCellAt(r, c);
		}
	}

//---------------------------------------------------------------------------------------------
	public boolean IsClipDualChannel ( String ClipName )
	{
		// Answers only for clips of the folder currently loaded in the table.
		return DGyFmodel.IsClipDualChannel(ClipName);
	}

//-----------------------------------------------------------------
	public JMenuBar GetTopMenu ()
	{
		return (TopMenuBar);
	}

//-----------------------------------------------------------------
	public JScrollPane GetTreePanel ()
	{
		return ( tree_scrp );
	}

//-----------------------------------------------------------------
	public JScrollPane GetTablePanel ()
	{
		return ( tbl_scrp );
	}

//-----------------------------------------------------------------
	public String GetCurrentPath ()
	{
		return ( CurrentPath );
	}

//-----------------------------------------------------------------
	public CFileExplorerEvent GetExplorerEventListener ()
	{
		return ( ExplorerEventListener );
	}

//-----------------------------------------------------------------
	public void SetExplorerEventListener ( CFileExplorerEvent EventListener )
	{
		ExplorerEventListener = EventListener;
	}

//------------------------------------------------------------------------------
	public void SetPathBox ( String NewPath )
	{
		// A null path leaves the box unchanged.
		if ( NewPath != null )
			PathBox.setText(NewPath);
	}

//	------------------------------------------------------------------------------------------------------------------
//	Button event handling
//	------------------------------------------------------------------------------------------------------------------
	public void actionPerformed (ActionEvent e)
	{
		// Every button, menu item and toolbar action lands here and is dispatched by its command
		// string.
		actionPerformed(e.getActionCommand());
	}

	public void actionPerformed ( String cmd )
		{
		// The Select button and CL_ACTION_COMMAND both publish the PathBox contents; the table
		// click handler sends CL_ACTION_COMMAND after setting fAutoPlay itself.
		if ( cmd.equals (SelectBtn.getActionCommand()) || cmd.equals (CL_ACTION_COMMAND) )
		{
			String pathname = PathBox.getText();

			try
			{
			// The URI is parsed only to check the text. A path containing a space fails, and the
			// dialog shows the parser's reason.
			new URI(pathname);
			}
			catch(URISyntaxException e1)
			{
				JOptionPane.showMessageDialog(this, e1.getReason(), " Can not parse the path", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Splits at the last "/": "/fixed/a/take1" gives folder "/fixed/a", without the
			// trailing slash.
			int i = pathname.lastIndexOf('/');
			// A path with no "/" has no folder part, so it is refused.
			if ( i == -1 )
			{
				JOptionPane.showMessageDialog(this, "Invalid path", " Can not parse the path",
										JOptionPane.WARNING_MESSAGE);
				return;
			}
			String p    = pathname.substring(0, i);
			if (ExplorerEventListener != null)
				{
				// Only the Select button can switch auto-play on here; table clicks arrive with
				// fAutoPlay already set.
				if ( cmd.equals (SelectBtn.getActionCommand()) && fSelectAutoAction )
					fAutoPlay = true;
				// In single-selection mode this sets SelClips to the typed path, whichever folder
				// it names. With multi-selection the table selection is read and the path is not
				// used.
				GetSelectedItems(pathname);
				ExplorerEventListener.ClipPathChanged(p, SelClips, fAutoPlay);
				fAutoPlay  = false;
			}
			return;
		}
		if (cmd.equals (FindMI.getActionCommand()))
		{
			SearchClip();
			return;
		}
		// If the gateway reports a mounted drive, the dialog offers to unmount it; otherwise it
		// asks for an address to mount.
		if (cmd.equals (NetDriveMI.getActionCommand()))
		{
			JPanel rp = new JPanel();
			String nd = pCmdManager.GetNetDriveInfo();
			if ( nd != null )
			{
				JLabel rt = new JLabel("Network drive is mounted: ");
				JLabel rd = new JLabel(nd);
				rp.add(rt);
				rp.add(rd);
				rd.setForeground(new Color(0, 0, 164));
				Object [] options = { "Unmount", "Cancel" };
				int action = JOptionPane.showOptionDialog(this, rp, " Unmount network drive",
									JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE,
									NetDiskIcon, options, options[1] );
				// Unmount is offered with Cancel as the default button; Mount below defaults to
				// Mount.
				if ( action == JOptionPane.YES_OPTION )
				{
					pCmdManager.CD(RGB_PATH);
					if (!pCmdManager.UnmountNetworkDrive())
					{
						JOptionPane.showMessageDialog(this, "Can not unmount network drive", " Error",
								JOptionPane.ERROR_MESSAGE);
					}
					else
						ResetFolderTree(pCmdManager.GetFolderTree());
				}
			}
			else
			{
				rp.setLayout(new BorderLayout ());
				Object [] options = { "Mount", "Cancel" };
				rp.add(new JLabel("Enter address of the network drive to mount, for example:  \"192.168.1.123:/usr/dgy\""), BorderLayout.NORTH);
				// NetDriveBox is a field, so the last address entered is shown again next time.
				rp.add(NetDriveBox, BorderLayout.SOUTH);
				// After a successful mount or unmount the tree is rebuilt from the gateway, so the
				// remote disk node appears or disappears.
				int action = JOptionPane.showOptionDialog(this, rp, " Mount network drive",
									JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE,
									NetDiskIcon, options, options[0] );
				if ( action == JOptionPane.YES_OPTION)
				{
					if (!pCmdManager.MountNetworkDrive(NetDriveBox.getText()))
					{
						JOptionPane.showMessageDialog(this,
							"Can not mount network drive: " + NetDriveBox.getText(),
								" Error", JOptionPane.ERROR_MESSAGE);
					}
					else
						ResetFolderTree(pCmdManager.GetFolderTree());
				}
			}
			// DiskInfoChanged is reported whatever the dialog outcome, including Cancel.
			if (ExplorerEventListener != null)
				ExplorerEventListener.DiskInfoChanged();
		}
		if (cmd.equals (RenameMI.getActionCommand()))
		{
			EditSelectedClipName ();
		}
		if ( cmd.equals (CLIP_PROTECT_ACTION_STR) )
		{
			// Uses the same folder test as EditSelectedClipName, but the protection change goes to
			// ClipName, the clip last picked through the table selection.
			int r = CFileTable.getSelectedRow();
			int c = CFileTable.getSelectedColumn();
			String name = (String) DGyFmodel.getValueAt(false, r, c);
			DefaultMutableTreeNode value_node = GetMatchNode(CViewTreeRootNode, name, true);
			boolean isFolder        = DGyFmodel.IsFolder(name) && (value_node != null);

			if ( !isFolder )
			{
				pCmdManager.SetClipProtected(ClipName, ClipProtectBox.isSelected());
				// Reloading the table redraws the clip with the locked or unlocked icon.
				valueChanged(null);
			}
			return;
		}
		else if (cmd.equals(TlbLevelUp.getValue(Action.ACTION_COMMAND_KEY)))
		{
			// Selecting the parent path fires valueChanged, which reloads the table for the parent
			// folder.
			TreePath parentPath = CFileTree.getSelectionPath();
			if (parentPath != null)
				CFileTree.setSelectionPath(parentPath.getParentPath());
			return;
		}
		else if (cmd.equals(TlbNew.getValue(Action.ACTION_COMMAND_KEY)))
		{
			DefaultTreeModel model = (DefaultTreeModel)CFileTree.getModel();
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)CFileTree.getLastSelectedPathComponent();
			// New folders cannot be created directly under the root, whose children are disks.
			if (node == null || node.isRoot()) return;

			String nodename = (String)JOptionPane.showInputDialog(this, "Enter new folder name:", MSG_NEW_FOLDER,
				JOptionPane.WARNING_MESSAGE, null, null, "NewFolder");
			if (nodename == null)
				return;

			if (pCmdManager.CreateFolder(CurrentPath + nodename))
			{
				// The new node's suffix is derived from the selected node's last "^" token: a
				// number followed by one character. For the parent "a^12F", string becomes "12"
				// and capstring "F", giving "NewFolder^13F".
				StringTokenizer tk = new StringTokenizer( (String) node.getUserObject(), "^" );
				while ( tk.countTokens() > 1 )
					tk.nextToken();
				String string = tk.nextToken();
				String capstring = string.substring (string.length() - 1);
				string = string.substring(0, string.length()-1);
				int num;
				try	{
					// If the part before the last character is not a number, 1000 is used. A
					// parent "/fixed" without "^" gives "/fixe" and "d", so the result is
					// "NewFolder^1000d".
					num = Integer.parseInt(string) + 1;
				}
				catch(Exception e1)	{
					num = 1000;
				}
				nodename = nodename + "^" + num + capstring;
				// insertNodeInto tells the tree model, so the new child shows without rebuilding
				// the tree.
				model.insertNodeInto(new DefaultMutableTreeNode(nodename), node, node.getChildCount());
				// Refreshes the stored structure from the gateway, while the view tree keeps its
				// own inserted node.
				pFTS = pCmdManager.GetFolderTree();
				valueChanged(null);
			}
			else
			{
				JOptionPane.showMessageDialog(this,
					"Cannot create folder: " + nodename,
					MSG_NEW_FOLDER, JOptionPane.WARNING_MESSAGE);
			}
		}
		else if (cmd.equals(TlbCut.getValue(Action.ACTION_COMMAND_KEY)))
		{
			// Only a column-0 clip row is recorded; folders cannot be cut or copied.
			int r = CFileTable.getSelectedRow();
			if (r >= 0 && CFileTable.getSelectedColumn() == 0)
			{
				String name = (String) DGyFmodel.getValueAt(false, r, 0);
				if (!DGyFmodel.IsFolder(name))
				{
					// The clip is not moved yet. Paste moves it from ConPathName into the folder
					// that is current at that time.
					ConClipMode = CLIP_MOVE;
					ConPathName = CurrentPath;
					ConClipName = (String) DGyFmodel.getValueAt(r, 0);
					PasteMI.setEnabled(true);
					TlbPaste.setEnabled(true);
				}
			}
			return;
		}
		else if (cmd.equals(TlbCopy.getValue(Action.ACTION_COMMAND_KEY)))
		{
			int r = CFileTable.getSelectedRow();
			if (r >= 0 && CFileTable.getSelectedColumn() == 0)
			{
				String name = (String) DGyFmodel.getValueAt(false, r, 0);
				if (!DGyFmodel.IsFolder(name))
				{
					ConClipMode = CLIP_COPY;
					ConPathName = CurrentPath;
					ConClipName = (String) DGyFmodel.getValueAt(r, 0);
					PasteMI.setEnabled(true);
					TlbPaste.setEnabled(true);
				}
			}
			return;
		}
		else if (cmd.equals(TlbPaste.getValue(Action.ACTION_COMMAND_KEY)))
		{
			// A move resets the mode, so one Cut pastes once. A copy keeps its mode, so the same
			// clip can be pasted again.
			if (ConClipMode == CLIP_NOP)
				return;
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			String NewPath, OldPath;
			if (ConClipMode == CLIP_MOVE)
			{
				ConClipMode = CLIP_NOP;
				OldPath = ConPathName + ConClipName;
				NewPath = CurrentPath + ConClipName;
				if (!pCmdManager.MoveClip(OldPath, NewPath))
				{
					JOptionPane.showMessageDialog(this,
						"Cannot move clip: " + ConClipName,
							" Move Clip", JOptionPane.WARNING_MESSAGE);
				}
			}
			else
			{
				// Copying into the source folder adds "Copy_of_". "take1" copied within
				// "/fixed/a/" targets "/fixed/a/Copy_of_take1".
				if (CurrentPath.equals(ConPathName))
				{
					OldPath = ConPathName + ConClipName;
					NewPath = CurrentPath + "Copy_of_" + ConClipName;
				}
				else
				{
					OldPath = ConPathName + ConClipName;
					NewPath = CurrentPath + ConClipName;
				}
				if (!pCmdManager.CopyClip(OldPath, NewPath))
				{
					JOptionPane.showMessageDialog(this,
						"Cannot copy clip: " + ConClipName,
							MSG_COPY_CLIP, JOptionPane.WARNING_MESSAGE);
				}
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// Reloads the table whether or not the gateway call succeeded.
			valueChanged(null);

			// DiskCapacityChanged is reported after every paste attempt, including failed ones.
			if (ExplorerEventListener != null)
				ExplorerEventListener.DiskCapacityChanged();

			return;
		}
		else if (cmd.equals(TlbDelete.getValue(Action.ACTION_COMMAND_KEY)))
		{
			// Gathers the table selection, expanding each selected folder into every clip and
			// subfolder below it.
			GetSelectedItems(null);
			if ((SelClips.length > 0) || (SelFolders.length > 0))
			{
				int a = JOptionPane.showConfirmDialog(this,
					"Are you sure you want to delete these selected items?", " Delete", JOptionPane.YES_NO_OPTION);
				if (a == JOptionPane.YES_OPTION)
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					for (int i = 0; i < SelClips.length; i++)
					{
						String error = pCmdManager.RemoveClip( SelClips [i] );
						if (error != null)
						{
							JOptionPane.showMessageDialog(this,
								"Cannot delete clip : " + SelClips[i] +
								". " + error,
								" Delete Clip", JOptionPane.WARNING_MESSAGE);
						}
						else
						if (ExplorerEventListener != null)
							ExplorerEventListener.ClipDeleted(SelClips[i]);
					}

					if (SelFolders.length > 0)
					{
						// After an ascending sort a folder comes before its subfolders. Deleting
						// from the end therefore removes "/fixed/a/b/" before "/fixed/a/".
						Arrays.sort(SelFolders);

						TreePath tp = CFileTree.getSelectionPath();
						for ( int i = SelFolders.length-1; i >= 0; i-- )
						{
							String error = pCmdManager.RemoveFolder(SelFolders[i]);
							if (error != null)
							{
								JOptionPane.showMessageDialog(this,
									"Cannot delete folder: " + SelFolders[i] +
									". " + error,
									" Delete Directory", JOptionPane.WARNING_MESSAGE);
								// At the first folder failure the tree is rebuilt from the gateway
								// and the remaining folders are left alone.
								ResetFolderTree(pCmdManager.GetFolderTree());
								break;
							}
							else
							{
								if ( tp != null )
								{
									// After a folder is removed, the selected node's subtree is
									// scanned and any node whose built path equals the removed
									// folder is taken out of the view tree.
									DefaultMutableTreeNode nd = (DefaultMutableTreeNode) tp.getLastPathComponent();
									Enumeration e = nd.breadthFirstEnumeration();
									while (e.hasMoreElements())
									{
										nd  = (DefaultMutableTreeNode) e.nextElement();
										TreePath nodePath = new TreePath(nd.getPath());
										if ( nodePath != null )
										{
											String path = BuildPathToNode(nodePath);
											if ( RemoveCap(path).equals(SelFolders[i]) )
												((DefaultTreeModel) CFileTree.getModel()).removeNodeFromParent(nd);
										}
									}
								}
							}

						}
					}
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					valueChanged(null);
				}
			}
		}
	}

//-----------------------------------------------------------------------------------------------------
// Return -  true  -  if clips inside the selected folders were collected
//-----------------------------------------------------------------------------------------------------
    protected boolean GetSelectedItems (String ClipName)
    {
		// Selected clips go into SelClips as full paths, and selected folders go into SelFolders
		// as paths ending in "/". Each folder then adds every clip and folder below it.
		boolean     ad = false;
		int			i, r[];
		ArrayList   ClipArray  = new ArrayList();
		ArrayList	FolderArray = new ArrayList();
		String      name;
		if (!fMultiSelAllowed)
		{
			// When a clip's full path is given in single-selection mode, the table is not consulted.
			if (ClipName != null)
			{
				SelClips = new String[] { ClipName };
				return false;
			}
			r = new int[1];
			r[0] = CFileTable.getSelectedRow();
		}
		else
			r = CFileTable.getSelectedRows();

		// Each selected row is tested against the one selected column, so nothing is collected
		// unless column 0 is selected.
		for (i = 0; i < r.length; i++)
		{
			if ( (r[i] < 0) || (CFileTable.getSelectedColumn() != 0))
				continue;
			name = (String) DGyFmodel.getValueAt(false, r[i], 0);
			// Folders are recorded with a trailing slash, the form BuildClipList gives, for example
			// "/fixed/a/", so that the prefix match below leaves a sibling such as "/fixed/ab/" alone.
			if (!DGyFmodel.IsFolder(name))
				ClipArray.add(CurrentPath + name);
			else
				FolderArray.add(CurrentPath + DGyFmodel.getValueAt(r[i], 0) + SEP_CHAR);
		}
		SelFolders = (String[]) FolderArray.toArray(new String[FolderArray.size()]);
		// Folders can only be expanded through the tree node selected at the time, which is the
		// folder the table shows.
		if ( SelFolders.length != 0 )
		{
			TreePath parentPath = CFileTree.getSelectionPath();
			if ( parentPath != null )
			{
				// Refills the clip and folder lists from the selected node down, asking the
				// gateway once for each node.
				BuildClipList ((DefaultMutableTreeNode) parentPath.getLastPathComponent());
				String []AllClips = (String []) ClipPathArray.toArray(new String[ClipPathArray.size()]);
				String []AllNames = (String []) ClipNameArray.toArray(new String[ClipNameArray.size()]);
				// From here FolderArray holds only folders found in the tree walk, and each
				// selected folder is found there too.
				FolderArray.clear();
				for ( i = 0; i < SelFolders.length; i++ )
				{
					for ( int j = 0; j < AllClips.length; j++ )
					{
						// A clip whose folder path starts with a selected folder is inside it:
						// "/fixed/a/b/" under "/fixed/a/" adds "/fixed/a/b/take1".
						if ( AllClips [j].startsWith(SelFolders[i]) )
						{
							ClipArray.add(AllClips [j] + AllNames[j]);
							ad = true;
						}
					}
					// FolderListArray holds the selected folder's own path, so the folder and all
					// of its descendants end up in SelFolders.
					for ( int k = 0; k < FolderListArray.size(); k++ )
					{
						if ( ((String)FolderListArray.get(k)).startsWith(SelFolders[i]) )
							FolderArray.add(FolderListArray.get(k));
					}
				}
			}
		}
		SelClips = (String[]) ClipArray.toArray(new String[ClipArray.size()]);
		SelFolders = (String[]) FolderArray.toArray(new String[FolderArray.size()]);
		return ad;
	}

//	------------------------------------------------------------------------------------------------------------------
//	Clip explorer functions (user access methods)
//	------------------------------------------------------------------------------------------------------------------
//	------------------------------------------------------------------------------------------------------------------
//	Rebuild folder tree
//	------------------------------------------------------------------------------------------------------------------
	protected void ResetFolderTree ( FolderTreeStructure pFTS )
	{
		// Rebuilds CFTreeModel, copies its root into a new tree model, collapses it and selects
		// the root. The selection fires valueChanged, which reloads the table in disk mode.
		int RootNodeIndex = BuildTreeStructure(pFTS);
		CViewTreeRootNode = ModelReplicator(CFTreeModel[RootNodeIndex]);
		CFileTree.setModel(new DefaultTreeModel(CViewTreeRootNode, true));
		// Row 0 is the root row.
		CFileTree.collapseRow(0);
		CFileTree.setSelectionPath(new TreePath(CViewTreeRootNode));
	}

//	------------------------------------------------------------------------------------------------------------------
//	Set new root node for JTree
//	------------------------------------------------------------------------------------------------------------------
	public void SetTreeRootNode ( DefaultMutableTreeNode RootNode )
	{
		// Replaces only the view tree; CFTreeModel and pFTS stay as they are. A null node is
		// ignored.
		if ( RootNode != null )
		{
			CViewTreeRootNode = RootNode;
			CFileTree.setModel(new DefaultTreeModel(CViewTreeRootNode, true));
			CFileTree.collapseRow(0);
			CFileTree.setSelectionPath(new TreePath(CViewTreeRootNode));
		}
	}

//	------------------------------------------------------------------------------------------------------------------
//	------------------------------------------------------------------------------------------------------------------
	public DefaultMutableTreeNode GetTreeRootNode ()
	{
		return (CViewTreeRootNode);
	}

	public void SetFolderTreeStructure(FolderTreeStructure pFTS)
	{
		// Stores the structure and then rebuilds the tree from it.
		this.pFTS = pFTS;
		ResetFolderTree(this.pFTS);
	}

	public FolderTreeStructure GetFolderTreeStructure ()
	{
		return (pFTS);
	}

//---------------------------------------------------------------------------------------------
// Find node matching specified name
//---------------------------------------------------------------------------------------------
	protected DefaultMutableTreeNode GetMatchNode ( DefaultMutableTreeNode Node, String NodeName, boolean OnlySelNode )
	{
		// Checks all direct children first and then recurses into each child that has children, so
		// a direct child beats any deeper match. OnlySelNode true compares full names including
		// the "^" suffix; false compares stripped names. Node itself is never compared, and null
		// means no match.
		DefaultMutableTreeNode AnchorNode = null;
		int ChildCount = Node.getChildCount();
		for (int i = 0; i < ChildCount; i++)
		{
			if ( OnlySelNode )
			{
				if ( Node.getChildAt(i).toString().equals(NodeName) )	//exact name matching
				{
					AnchorNode = (DefaultMutableTreeNode) Node.getChildAt(i);
					return ( AnchorNode );
				}
			}
			else
			{
				if (RemoveCap(Node.getChildAt(i).toString()).equals(NodeName))	//optimistic name matching
				{
					AnchorNode = (DefaultMutableTreeNode) Node.getChildAt(i);
					return ( AnchorNode );
				}
			}
		}

		// The first match found in child order, searching each subtree depth-first, is returned.
		for (int i = 0; i < ChildCount; i++)
		{
			if ( Node.getChildAt(i).getChildCount() != 0 )
			{
				AnchorNode = GetMatchNode ( (DefaultMutableTreeNode) Node.getChildAt(i), NodeName, OnlySelNode );
				if ( AnchorNode != null )
					return ( AnchorNode );
			}
		}
		return ( AnchorNode );
	}

//	------------------------------------------------------------------------------------------------------------------
	private void RemoveLeafNodes ( DefaultMutableTreeNode Node )
	{
		// Recurses into children that have children first. Among childless children it records the
		// names of those that do not allow children, that is file leaves rather than empty
		// folders.
		int     ChildCount = Node.getChildCount();
		String  []Names = new String [ChildCount];
		for ( int i = 0; i < ChildCount; i++ )
		{
			Names [i] = null;
			if ( Node.getChildAt(i).getChildCount() != 0 )
				RemoveLeafNodes ((DefaultMutableTreeNode) Node.getChildAt(i));
			else
			{
				if ( !Node.getChildAt(i).getAllowsChildren() )
					Names [i] = Node.getChildAt(i).toString();
			}
		}

		// Every remaining child whose text equals a recorded name is removed from this node.
		for ( int i = 0; i < ChildCount; i++ )
		{
			for ( int j = 0; j < Node.getChildCount(); j++ )
			{
				if ( Names [i] != null && Names [i].equals(Node.getChildAt(j).toString()) )
					Node.remove(j);
			}
		}
	}

//	------------------------------------------------------------------------------------------------------------------
	public DefaultMutableTreeNode ModelReplicator (DefaultMutableTreeNode RootNode)
	{
		try
		{
		// Deep-copies the node by a Java serialization round trip, copying the node and its user
		// objects. Any failure returns null.
		ByteArrayOutputStream boas = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(boas);
		oos.writeObject(RootNode);
		oos.close();
		ByteArrayInputStream bias = new ByteArrayInputStream(boas.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bias);
		return ((DefaultMutableTreeNode) ois.readObject());
		}
		catch(Exception e)
		{
			return (null);
		}
	}

//	------------------------------------------------------------------------------------------------------------------
//	Tree selection changed - switch table mode and reload table data
//	------------------------------------------------------------------------------------------------------------------
	public void valueChanged ( TreeSelectionEvent e )
	{
		// Runs on tree selection, and also on the internal valueChanged(null) refresh calls, which
		// read the current selection the same way.
		TreePath path = CFileTree.getSelectionPath();
		if ( path == null )
			return;

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		// The root shows disks, a node whose own name begins with a stream name shows streams, and
		// every other node shows clips.
		if ( node.isRoot() )
		{
			// SetClmnMode returns true only on a change, so columns and widths are rebuilt only
			// when the layout actually switches.
			if ( DGyFmodel.SetClmnMode(DISKINFO_MODE) )
			{
				DGyFmodel.fireTableStructureChanged();
				SetColumnWidth();
				// Disk info is fetched again only on entering disk mode, not when the root is
				// reselected while already in that mode.
				DGyFmodel.SetDiskInfo(pCmdManager.GetDiskInfo().split(";"));
			}
		}
		else if ( !node.toString().startsWith(STREAM_IN_NAME) && !node.toString().startsWith(STREAM_OUT_NAME) )
		{
			// A folder below a stream node does not match the prefix test and is shown in clip
			// mode.
			if ( DGyFmodel.SetClmnMode(CLIPINFO_MODE) )
			{
				DGyFmodel.fireTableStructureChanged();
				SetColumnWidth();
			}
		}
		else if ( DGyFmodel.SetClmnMode(STREAMINFO_MODE) )
		{
			DGyFmodel.fireTableStructureChanged();
			SetColumnWidth();
		}

		// For "#DGy > /fixed^.. > a^.." this gives "/fixed/a/".
		CurrentPath = BuildPathToNode(path);
		// The listener gets the folder path with its trailing slash and no clip list.
		if ( fTreeEventAllowed && ExplorerEventListener != null )
			ExplorerEventListener.ClipPathChanged(CurrentPath, null, fAutoPlay);
		// Cleared so a protection toggle cannot apply to a clip from the previous folder.
		ClipName = null;
		PathBox.setText(CurrentPath);
		DGyFmodel.SetTableData(node, CurrentPath);
		DGyFmodel.fireTableDataChanged();
		// After a reload, the next click on any row counts as a new selection rather than as a
		// second click on the same row.
		if ( CFileTableMouseAdapter != null )
			CFileTableMouseAdapter.ResetPreviousRow();
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Clip-only actions stay disabled until a clip row is clicked.
		ReduceMenuForFolders();
	}

//	------------------------------------------------------------------------------------------------------------------
//	Strip the "^..." suffix from a node name
//	------------------------------------------------------------------------------------------------------------------
	protected String RemoveCap ( String NodeStr )
	{
		// Splits on the caret "^": "take^12F" gives "take", and "a^b^c" gives "a". A name without
		// "^" is returned unchanged. "a^" splits into one part and also comes back unchanged.
		String []Parts = NodeStr.split("\\x5E");
		if ( Parts != null && Parts.length >= 2 )
			return ( Parts[0] );
		return ( NodeStr );
	}

//	------------------------------------------------------------------------------------------------------------------
//	Collect clips and folders below the node (whole tree if null)
//	------------------------------------------------------------------------------------------------------------------
	public void BuildClipList ( DefaultMutableTreeNode Node )
	{
		// Each call empties all five lists before refilling them, so they only ever describe the
		// most recent walk.
		ClipPathArray.clear();
		ClipNameArray.clear();
		ClipDateArray.clear();
		ClipLengthArray.clear();
		FolderListArray.clear();

		// A depth-first enumeration visits descendants before the node itself and includes the
		// start node; a null node means the whole view tree.
		Enumeration e;
		if ( Node == null )
			e = CViewTreeRootNode.depthFirstEnumeration();
		else
			e = Node.depthFirstEnumeration();

		while ( e.hasMoreElements() )
		{
			TreePath path = new TreePath(((DefaultMutableTreeNode) e.nextElement()).getPath());
			if ( path == null )
				continue;
			String PathStr = BuildPathToNode(path);
			FolderListArray.add(PathStr);
			// The gateway returns one ";"-separated record per entry in that folder.
			String []ClipBuf = pCmdManager.GetClipList(PathStr, null, false);
			if ( ClipBuf == null )
				continue;
			for ( int i = 0; i < ClipBuf.length; i++ )
			{
				if ( ClipBuf[i] == null )
					continue;
				String []Fields = ClipBuf[i].split(";");
				// Only records with at least 9 fields are kept; field 1 is the name, field 2 the
				// creation date and field 3 the length.
				if ( Fields != null && Fields.length >= 9 )
				{
					ClipPathArray.add(PathStr);
					ClipNameArray.add(Fields[1]);
					ClipDateArray.add(Fields[2]);
					ClipLengthArray.add(Fields[3]);
				}
			}
		}
	}

//	------------------------------------------------------------------------------------------------------------------
	public void ReduceMenuForFolders ()
	{
		// Cut, Paste and Delete stay enabled for folders. The Protected box is also unchecked so
		// no folder appears protected.
		CopyMI.setEnabled(false);
		RenameMI.setEnabled(false);
		ClipProtectBox.setEnabled(false);
		ClipProtectBox.setSelected(false);
		TlbCopy.setEnabled(false);
	}

//	------------------------------------------------------------------------------------------------------------------
	public void RestoreMenu ()
	{
		// The box's checked state is not set here; ClipPropertiesUpdate sets it from the clicked
		// clip.
		CopyMI.setEnabled(true);
		RenameMI.setEnabled(true);
		ClipProtectBox.setEnabled(true);
		TlbCopy.setEnabled(true);
	}

//	------------------------------------------------------------------------------------------------------------------
	public void SearchClip ()
	{
		// Cancel returns null and ends the search.
		String name = JOptionPane.showInputDialog(this, "Enter all or part of the clip name to find", " Find Clip",
								JOptionPane.QUESTION_MESSAGE);
		if ( name == null )
			return;

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The whole tree is walked on each search, asking the gateway for every folder's clip
		// list.
		BuildClipList(null);
		String [][]Found = FindClipByName(name);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		// FindClipByName packs its matches at the front and leaves the rest null, so the matches
		// are counted up to the first null.
		int count = 0;
		for ( int i = 0; i < Found[0].length && Found[0][i] != null; i++ )
			count++;

		String []Items = new String [count];
		for ( int i = 0; i < Items.length; i++ )
			Items[i] = Found[0][i] + Found[1][i];

		JList list = new JList(Items);
		JScrollPane sp = new JScrollPane(list);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// With OK and a picked entry, the tree moves to the clip's folder and the listener gets
		// that folder, with its trailing slash, plus the full clip path.
		if ( JOptionPane.showConfirmDialog(this, sp, " Search results", JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.PLAIN_MESSAGE, ClipIcon) == JOptionPane.OK_OPTION && count > 0 )
		{
			int sel = list.getSelectedIndex();
			if ( sel < 0 )
				return;
			SetTreePathTo(Found[0][sel]);
			PathBox.setText(Items[sel]);
			if ( ExplorerEventListener != null )
				ExplorerEventListener.ClipPathChanged(Found[0][sel], new String[] { Items[sel] }, false);
		}
	}

//	------------------------------------------------------------------------------------------------------------------
//	Returns [0] - paths, [1] - names of clips whose name starts with the given string
//	------------------------------------------------------------------------------------------------------------------
	public String [][] FindClipByName ( String NamePart )
	{
		// Matching is a case-sensitive prefix test over the lists from the last BuildClipList.
		// Both result arrays are as long as the clip list. Searching "take" among take1, shot,
		// take2 gives paths and names for take1 and take2, then null.
		int count = 0;
		String []Paths = (String []) ClipPathArray.toArray(new String[ClipPathArray.size()]);
		String []Names = (String []) ClipNameArray.toArray(new String[ClipNameArray.size()]);
		String [][]Result = new String [2][Names.length];
		for ( int i = 0; i < Names.length; i++ )
		{
			if ( Names[i].startsWith(NamePart) )
			{
				Result[0][count] = Paths[i];
				Result[1][count] = Names[i];
				count++;
			}
		}
		return ( Result );
	}

//	------------------------------------------------------------------------------------------------------------------
//	Find the clip whose recording interval contains the time stamp (seconds)
//	------------------------------------------------------------------------------------------------------------------
	public String [] FindClipByDate ( long TimeStamp )
	{
		// Returns the path and name of the first clip, in list order, whose recording interval
		// contains TimeStamp, or null if none does.
		String []Result = null;
		String []Paths = (String []) ClipPathArray.toArray(new String[ClipPathArray.size()]);
		String []Names = (String []) ClipNameArray.toArray(new String[ClipNameArray.size()]);
		String []Dates = (String []) ClipDateArray.toArray(new String[ClipDateArray.size()]);
		String []Lengths = (String []) ClipLengthArray.toArray(new String[ClipLengthArray.size()]);
		for ( int i = 0; i < Dates.length; i++ )
		{
			// The date must split on "/", " " and ":" into six numbers: year, month, day, hour,
			// minute, second. The length must be h:m:s; other records are skipped.
			StringTokenizer DateTk = new StringTokenizer(Dates[i], "/ :");
			StringTokenizer LenTk = new StringTokenizer(Lengths[i], ":");
			if ( DateTk.countTokens() != 6 || LenTk.countTokens() != 3 )
				continue;

			int year, month, day, hour, min, sec, lenHour, lenMin, lenSec;
			try
			{
				year = Integer.parseInt(DateTk.nextToken());
				month = Integer.parseInt(DateTk.nextToken());
				day = Integer.parseInt(DateTk.nextToken());
				hour = Integer.parseInt(DateTk.nextToken());
				min = Integer.parseInt(DateTk.nextToken());
				sec = Integer.parseInt(DateTk.nextToken());
				lenHour = Integer.parseInt(LenTk.nextToken());
				lenMin = Integer.parseInt(LenTk.nextToken());
				lenSec = Integer.parseInt(LenTk.nextToken());
			}
			catch (NumberFormatException e)
			{
				continue;
			}
			// Calendar months are zero-based, hence month - 1. The calendar uses the default time
			// zone, and dividing by 1000 gives seconds.
			long Start = new GregorianCalendar(year, month - 1, day, hour, min, sec).getTimeInMillis() / 1000L;
			// Both ends are inclusive: a length of "0:01:30" covers Start to Start + 90.
			if ( TimeStamp >= Start && TimeStamp <= Start + lenHour * 3600 + lenMin * 60 + lenSec )
			{
				Result = new String [2];
				Result[0] = Paths[i];
				Result[1] = Names[i];
				return ( Result );
			}
		}
		return ( Result );
	}

//	------------------------------------------------------------------------------------------------------------------
//	Build "/a/b/" style path from tree path (root node excluded)
//	------------------------------------------------------------------------------------------------------------------
	public String BuildPathToNode ( TreePath path )
	{
		// Relies on TreePath.toString giving "[root, a, b]". Brackets become spaces, the text is
		// split on commas, the root token is skipped, and each remaining name is stripped and
		// followed by "/".
		String PathStr = "";
		char []chars = path.toString().toCharArray();
		for ( int i = 0; i < chars.length; i++ )
		{
			if ( chars[i] == '[' || chars[i] == ']' )
				chars[i] = ' ';
		}
		String []Nodes = new String [path.getPathCount()];
		// "[#DGy, /fixed^3X, a^5Y]" gives "/fixed/a/"; a path holding only the root gives "".
		String []Tokens = new String(chars).split(",");
		for ( int i = 1; i < Tokens.length; i++ )
			PathStr = PathStr + RemoveCap(Tokens[i].trim()) + SEP_CHAR;
		return ( PathStr );
	}

//	Mouse actions. Catch double click
//	------------------------------------------------------------------------------------------------------------------
	private class MouseEventHandler extends MouseAdapter implements ActionListener
	{
		/**
		 * Counts clicks on editable cells inside a 320 ms window and handles them together, so a
		 * single click and a double click on the same row act differently.
		 */
		private long                    PressedTS;
		private long                    ClickTime = 0;
		DefaultMutableTreeNode          value_node;
	    /**
	     * The timer starts at the first counted click; when it fires, ClickProcessor sees the
	     * number of clicks made in that window.
	     */
	    private Timer                   MultiClickCatcher = new Timer(320, this);
	    private int                     ClickCount = 0;
	    private int                     PreviousRow = -1, PreviousCol = -1;
	    /**
	     * A row remembered here lets a second single click on the same row start a rename.
	     */
	    public void ResetPreviousRow () { PreviousRow = -1; }

		public void actionPerformed(ActionEvent e)
		{
			// A Swing Timer repeats by default, so it is stopped to fire once per burst. Bursts of
			// three or more clicks match neither case in ClickProcessor.
			MultiClickCatcher.stop();
			ClickProcessor ();
			ClickCount  = 0;
		}

	    protected boolean IsSelCellEditable ()
	    {
	    	// Outside stream mode only column 0 is editable, so clicks in other columns are
	    	// ignored.
	    	return ( CFileTable.isCellEditable(CFileTable.getSelectedRow(), CFileTable.getSelectedColumn()) );
	    }

	    public void mouseClicked(MouseEvent e)
	    {
	    	// The table moves its selection on press, so by the time of the click this tests the
	    	// clicked cell. Only editable cells take part; a right click opens the popup instead.
	    	if ( !IsSelCellEditable() || (e.getButton() == MouseEvent.BUTTON3) )
	    			return;
	    	ClickCount++;
	    	if (!MultiClickCatcher.isRunning())
	    		MultiClickCatcher.start();
	    }

	    protected void ClickProcessor ()
	    {
			// Folder detection matches EditSelectedClipName: the raw name must pass IsFolder and
			// an exact tree node must exist.
			int r = CFileTable.getSelectedRow();
			int c = CFileTable.getSelectedColumn();
			String name = (String) DGyFmodel.getValueAt(false, r, c);
			value_node = GetMatchNode(CViewTreeRootNode, name, true);
			boolean isFolder        = DGyFmodel.IsFolder(name) && (value_node != null);

	    	// A single click on a clip either starts a rename, when the row was already selected
	    	// alone, or picks the row and publishes it.
	    	if ( ClickCount == 1 )
	    	{

				if ( !isFolder )
				{
					RestoreMenu();
					// For example, clicking row 3 and then, after the window closes, clicking row
					// 3 again sees PreviousRow 3 and opens the editor.
					if ( (PreviousRow == r) && (CFileTable.getSelectedRowCount() == 1) ) // single and already selected
					{
						// Stream rows have several editable cells, so the same cell must be
						// clicked twice before it opens.
						if ( DGyFmodel.GetClmnMode() == STREAMINFO_MODE )
						{
							if ( PreviousCol == c )
							{
								CFileTable.editCellAt(r, c);
								// Both are reset so the next click on that cell is treated as a
								// new pick.
								PreviousCol = PreviousRow = -1;
							}
							else
							{
								PreviousRow = r;
								PreviousCol = c;
							}
						}
						else
						{
							CFileTable.editCellAt(r, c);
							PreviousRow = -1;
						}
					}
					else // selecting the new line (not selected before or multiselect)
					{
						// Disk and clip rows refresh the Protected box and publish the path
						// without auto-play. Stream rows publish only from the name column.
						if ( DGyFmodel.GetClmnMode() == DISKINFO_MODE )
						{
							ClipPropertiesUpdate(name);
							fAutoPlay = false;
							CFileExplorer.this.actionPerformed(CL_ACTION_COMMAND);
						}
						else if ( DGyFmodel.GetClmnMode() == STREAMINFO_MODE )
						{
							if ( c == 0 )
							{
								fAutoPlay = false;
								CFileExplorer.this.actionPerformed(CL_ACTION_COMMAND);
							}
						}
						else
						{
							ClipPropertiesUpdate(name);
							fAutoPlay = false;
							CFileExplorer.this.actionPerformed(CL_ACTION_COMMAND);
						}
						PreviousRow = r;
						PreviousCol = c;
					}
				}
				else
				{
					ReduceMenuForFolders();
				}
	    	}

	    	// A double click plays a clip, or opens a folder by selecting its node below the
	    	// current tree selection.
	    	if ( ClickCount == 2 )
	    	{
				if ( !isFolder )
				{
					RestoreMenu();
					fAutoPlay = true;
					CFileExplorer.this.actionPerformed(CL_ACTION_COMMAND);
				}
				else
				{
					// value_node is the first exact-name match found from the root, which
					// pathByAddingChild appends to the current path.
					TreePath parentPath = CFileTree.getSelectionPath();
					if (parentPath != null)
						CFileTree.setSelectionPath(parentPath.pathByAddingChild(value_node));
				}
	    	}
	    }

	    public void mousePressed(MouseEvent e)
	    {
			// The popup trigger comes on press on some platforms and on release on others, so both
			// handlers check it.
			if(e.isPopupTrigger())
				ShowClipPopupMenu(e);
	    	else if ( IsSelCellEditable() )
	    		PressedTS = e.getWhen();
	    }

	    public void mouseReleased(MouseEvent e)
	    {
	    	if(e.isPopupTrigger())
				ShowClipPopupMenu(e);
	    	else if ( IsSelCellEditable() )
	    		ClickTime = e.getWhen() - PressedTS;
	    }

	    protected void ClipPropertiesUpdate (String name)
	    {
	    	ClipProtectBox.setSelected(DGyFmodel.GetClipProtectionStatus(name));
	    }

	    protected void ShowClipPopupMenu(MouseEvent e)
	    {
	    	// A row outside the selection becomes the selection first, as a left click makes it, so
	    	// the items act on the row under the pointer and are enabled for it.
	    	int r = CFileTable.rowAtPoint(e.getPoint());
	    	if ( (r >= 0) && !CFileTable.isRowSelected(r) )
	    	{
	    		// Selecting column 0 matters because the menu actions act only on name-column
	    		// selections.
	    		CFileTable.changeSelection(r, 0, false, false);
	    		PreviousRow = -1;
	    		// A forced count of 1 runs the single-click handling at once, without the timer,
	    		// and then clears the count.
	    		ClickCount  = 1;
	    		ClickProcessor ();
	    		ClickCount  = 0;
	    	}
	    	// The popup has items of its own, each clicking its Edit menu twin, so the Edit menu
	    	// keeps its popup and the Protected box keeps its state.
	    	JPopupMenu ClipPopupMenu = new JPopupMenu();
	    	for ( int i = 0; i < EditMenu.getItemCount(); i++ )
	    	{
	    		final JMenuItem EditItem = EditMenu.getItem(i);
	    		// JMenu.getItem returns null for a separator, which is copied as a popup
	    		// separator.
	    		if ( EditItem == null )
	    		{
	    			ClipPopupMenu.addSeparator();
	    			continue;
	    		}
	    		JMenuItem PopupItem = (EditItem == ClipProtectBox) ?
	    			new JCheckBoxMenuItem(EditItem.getText(), EditItem.isSelected()) : new JMenuItem(EditItem.getText());
	    		PopupItem.setEnabled(EditItem.isEnabled());
	    		PopupItem.addActionListener(new ActionListener() {
	    			// doClick(0) fires the Edit item's own listeners, so the popup item reaches
	    			// the same branch of actionPerformed.
	    			public void actionPerformed(ActionEvent ev) { EditItem.doClick(0); }
	    		});
	    		ClipPopupMenu.add(PopupItem);
	    	}
	    	ClipPopupMenu.show(e.getComponent(), e.getX(), e.getY());
	    }
	}

//	------------------------------------------------------------------------------------------------------------------
	class ToolBarAction extends AbstractAction
    {
    public ToolBarAction (String command, String hint, Icon icon)
        {
        // The command string becomes the toolbar button's action command; actionPerformed compares
        // it against this value.
        putValue(Action.ACTION_COMMAND_KEY , command);
        putValue(Action.SMALL_ICON, icon);
        putValue(Action.SHORT_DESCRIPTION, hint);
        }
    public void actionPerformed (ActionEvent e) {	CFileExplorer.this.actionPerformed(e); }
    }

//	 Rendering classes
///	 ---------------------------------------------------------------------------------------------
//	 Tree renderer for folder hierarchy
///	 ---------------------------------------------------------------------------------------------
	class CFileTreeCellRenderer extends DefaultTreeCellRenderer
    {
    public Component getTreeCellRendererComponent
            (
            JTree       tree,
            Object      value,
            boolean     selected,
            boolean     expanded,
            boolean     leaf,
            int         row,
            boolean     hasFocus)
        {
        	String  NodeStr;

			// Nodes are drawn with the "^" suffix stripped. The same renderer component is reused
			// for every node, so the icon and font are set on every call.
			NodeStr = RemoveCap(value.toString());
			super.getTreeCellRendererComponent(
                tree, NodeStr, selected, expanded, leaf, row, hasFocus);
			if ( NodeStr.equals(DGY_ROOT_NAME) )
			{
				setIcon(DGyRootIcon);
				// The root's name is shown without its leading "#".
				setText(DGY_ROOT_NAME.substring(1));
			}

			boolean fSpecialNode = false;
			if ( NodeStr.equals(STREAM_IN_NAME) )
			{
				// Stream nodes are shown without their leading slash, while disk nodes keep it.
				setText(STREAM_IN_NAME.substring(1));
				fSpecialNode = true;
				setIcon(StreamInDiskIcon);
			}
			else if ( NodeStr.equals(STREAM_OUT_NAME) )
			{
				setText(STREAM_OUT_NAME.substring(1));
				fSpecialNode = true;
				setIcon(StreamOutDiskIcon);
			}

			boolean fFixedDisk = NodeStr.equals(FIXED_DISK_NAME);
			boolean fRemDisk = NodeStr.equals(REM_DISK_NAME);
			boolean fNetDisk = NodeStr.equals(NET_DISK_NAME);
			if (fFixedDisk)
                setIcon(FixedDiskIcon);
            if (fRemDisk)
            	setIcon(RemDiskIcon);
            if (fNetDisk)
                setIcon(NetDiskIcon);

            // Disk and stream nodes are drawn bold and all others plain.
            if ( fFixedDisk | fRemDisk | fNetDisk | fSpecialNode )
				setFont(BoldTreeFont);
			else
				setFont(PlainTreeFont);
		return (this);
			}
	}

///	 ---------------------------------------------------------------------------------------------
//	 Cell renderer class for CFileTable
///	 ---------------------------------------------------------------------------------------------
	class CFileTableCellRenderer extends DefaultTableCellRenderer
    {
    public Component getTableCellRendererComponent
            (
            JTable          table,
            Object          value,
            boolean         isSelected,
            boolean         hasFocus,
            int             row,
	        int             column
            )
        {
        	// The raw value at this cell decides folder rows. Only column 0 holds node names, so
        	// folder icons appear only in the name column.
        	if (DGyFmodel.IsFolder((String) DGyFmodel.getValueAt(false, row, column)))
        	{
	        	// Disk and stream folders get their own icons, and stream names lose their leading
	        	// slash; other folders use the closed-folder icon.
	        	String name = RemoveCap((String)value);
        		Icon DiskIconImage;
        		DiskIconImage = ClosedFolderIcon;
        		if ( FIXED_DISK_NAME.equals(name) )
	    			DiskIconImage = FixedDiskIcon;
        		if ( REM_DISK_NAME.equals(name) )
	    			DiskIconImage = RemDiskIcon;
	    		if ( NET_DISK_NAME.equals(name) )
	    			DiskIconImage = NetDiskIcon;
	    		if ( STREAM_IN_NAME.equals(name) )
	    		{
	    			DiskIconImage = StreamInDiskIcon;
	    			name = STREAM_IN_NAME.substring(1);
	    		}
	    		if ( STREAM_OUT_NAME.equals(name) )
	    		{
	    			DiskIconImage = StreamOutDiskIcon;
	    			name = STREAM_OUT_NAME.substring(1);
	    		}

	            // The superclass returns this renderer, so alignment and icon must be set again on
	            // every call.
	            JLabel c =  (JLabel) super.getTableCellRendererComponent(
	                table, name, isSelected, hasFocus, row, column);
	            c.setHorizontalAlignment(JLabel.LEFT);
	            c.setIcon(DiskIconImage);
	        	return (c);
        	}

			// The name column is leading-aligned and the other columns trailing, matching the
			// header renderer.
			switch ( column )
			{
			case NAME_COL0:
				setHorizontalAlignment(SwingConstants.LEADING);
				break;

			default:
				setHorizontalAlignment(SwingConstants.TRAILING);
				break;
			}

			ImageIcon icon = null;
			if ( column == NAME_COL0 )
			{
				String FileType = DGyFmodel.GetFileTypeName((String)value);
				if ( FileType.equals(FileSystemGateway.TYPE_CLIP_DESC) )
				{
					boolean fProtected = DGyFmodel.GetClipProtectionStatus((String)value);
					if ( fProtected )
						icon = ClipProtIcon;
					else
						icon = ClipIcon;
				}
				if ( FileType.equals(FileSystemGateway.TYPE_FILE_DESC) )
					icon = FileIcon;

				if ( FileType.equals(FileSystemGateway.TYPE_STREAMIN_DESC) )
					icon = StreamInFileIcon;

				if ( FileType.equals(FileSystemGateway.TYPE_STREAMOUT_DESC) )
					icon = StreamOutFileIcon;

				// A name whose type has no icon is right-aligned and never drawn as selected.
				if ( icon == null )
				{
					setHorizontalAlignment(SwingConstants.TRAILING);
					isSelected = false;
				}
				setIcon(icon);
			}
			else
			{
				setIcon(null);
				// Outside stream mode, non-name cells are not editable and are drawn without the
				// selection highlight.
				if ( !( DGyFmodel.GetClmnMode() == STREAMINFO_MODE ) )
					isSelected = false;
			}
            return (super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column));
		}
	}

//	////////////////////////////////////////////////////////////////////////
	class CFileTableHeaderRenderer extends DefaultTableCellRenderer
    {
    public Component getTableCellRendererComponent
            (
            JTable          table,
            Object          value,
            boolean         isSelected,
            boolean         hasFocus,
            int             row,
	        int             column
            )
        {
		// Builds a new raised-bevel label for each header cell; column 0 is leading-aligned and
		// the rest trailing, like the cells.
		JLabel l = new JLabel(value.toString());
		l.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.WHITE, new Color(212, 208, 199), new Color(64, 64, 64), Color.GRAY));
		if ( column == 0 )
			l.setHorizontalAlignment(SwingConstants.LEADING);
		else
			l.setHorizontalAlignment(SwingConstants.TRAILING);
		return ( l );
		}
	}

///	 ---------------------------------------------------------------------------------------------
//	 Cell editor class for CFileTable
///	 ---------------------------------------------------------------------------------------------
	class CFileTableCellEditor extends DefaultCellEditor
	{
	    public CFileTableCellEditor()
	    {
	    	// editCellAt passes no event, which DefaultCellEditor accepts whatever
	    	// clickCountToStart is, so renames go through ClickProcessor and EditSelectedClipName.
	    	// The committed text reaches setValueAt.
	    	super(new JTextField());
	    	// editing is started programmatically, not by clicking
	        clickCountToStart = 4;
	    }
	}

///	 ---------------------------------------------------------------------------------------------
//	 Model for CFileTable
///	 ---------------------------------------------------------------------------------------------
	class DgyFileSystemModel extends AbstractTableModel
	{
		/**
		 * Table rows are the tree children of CurrentNode first, then the clip records. A clip
		 * record's index is the row minus the child count. In stream mode the rows are stream
		 * records only.
		 */
		DefaultMutableTreeNode  CurrentNode;
		private int             RowCount;
		/**
		 * The number of non-null records from the last clip list, which is also the length of
		 * every clip array.
		 */
		private int             FileCount;
		private int             ColumnCount;
		private String          ClipName [];
		private String          ClipDate [];
		private String          ClipLength [];
		private String          ClipRFR [];
		private String          ClipRes [];
		/**
		 * A value of "P" in either case marks a protected clip.
		 */
		private String          ClipProt [];
		private String          ClipQual [];
		private String          ClipRate [];
		private String          FileType [];
		private String          AudioSet [];
		private String          ClipChannels [];
		/**
		 * Flat triples of disk name, free space and capacity, split from the gateway's disk info
		 * string.
		 */
		private String          DiskInfoBuf [];
		private String          StreamNames [];
		private String          StreamIPs [];
		private String          StreamPorts [];
		private int             ClmnMode;

		private final String    CLIPINFO_CLMN_NAMES [] = 	{
                                    " Name",
                                    "Date Created ",
                                    "Length ",
                                    "Fps ",
                                    "Resolution ",
                                    "Bit Rate ",
                                    "Audio ",
                                    "Channels "
                                    };
		private final String    DISKINFO_CLMN_NAMES [] = 	{
                                    " Disk",
                                    "Free Space ",
                                    "Capacity "
                                    };
		private final String    STREAMINFO_CLMN_NAMES [] =	{
                                    " Name",
                                    "IP Address ",
                                    "Port Number "
                                    };

		private String          pClmNames [];
		private final int       COLCOUNT_DISK   = 3;
		private final int       COLCOUNT_CLIP   = 8;
		private final int       COLCOUNT_STREAM = 3;
		/**
		 * getValueAt(false, ...) clears this so the next column-0 read of a folder row returns the
		 * raw name with its "^" suffix. Only that folder read sets it back to true.
		 */
		private boolean         fRemCap = true;

		/**
		 * Shown in every field of a record that cannot be parsed.
		 */
		private static final String FATAL_NAMING_ERROR_LABEL   = "@???";
		private static final String MSG_CLIP_CRPT              = "Clip corrupted";
		private static final String MSG_SUBST_CRPT             = "???";

		/**
		 * Starts in clip mode with no rows; the first tree selection, the root, switches it to
		 * disk mode.
		 */
		public DgyFileSystemModel()
		{
			pClmNames = CLIPINFO_CLMN_NAMES;
			ClmnMode = CLIPINFO_MODE;
			ColumnCount = COLCOUNT_CLIP;
			RowCount = 0;
		}

		public boolean GetClipProtectionStatus(String ClipName)
		{
			// Stream rows are never protected. Otherwise the first clip with a matching name in
			// the loaded folder decides, and an unknown name counts as unprotected.
			boolean fProtected = false;
			if ( GetClmnMode() == STREAMINFO_MODE ) return ( fProtected );

			int i = 0;
			for ( ; i < this.ClipName.length; i++)
			{
				if (this.ClipName[i].equals(ClipName))
				{
					if (this.ClipProt[i].toUpperCase().equals("P"))
						fProtected = true;
					break;
				}
			}

			return ( fProtected );
		}

		public int GetClmnMode () { return ( ClmnMode ); }

		public boolean SetClmnMode ( int Mode )
		{
			// Returning false on no change lets callers skip fireTableStructureChanged and the
			// width reset.
			if ( ClmnMode == Mode )
				return false;

			ClmnMode = Mode;
			switch ( ClmnMode )
			{
			case CLIPINFO_MODE:
				pClmNames = CLIPINFO_CLMN_NAMES;
				ColumnCount = COLCOUNT_CLIP;
				break;
			case DISKINFO_MODE:
				pClmNames = DISKINFO_CLMN_NAMES;
				ColumnCount = COLCOUNT_DISK;
				break;
			case STREAMINFO_MODE:
				pClmNames = STREAMINFO_CLMN_NAMES;
				ColumnCount = COLCOUNT_STREAM;
			break;
			}
			return true;
		}

		public void SetDiskInfo ( String pDiskInfoBuf [] )
		{
			DiskInfoBuf = pDiskInfoBuf;
		}

		public void SetTableData ( DefaultMutableTreeNode Node, String NodePath )
		{
			int i;

			// In tree-view-only mode nothing is loaded and the previous node and counts stay in
			// place.
			if ( fTreeViewOnly )
				return;

			CurrentNode = Node;
			// Folder rows come first: one row per tree child.
			RowCount    = CurrentNode.getChildCount();
			// The root path "" shows only the disk nodes.
			if ( NodePath.equals("") )
				return;

			// A stream folder's rows are its stream records alone. The type follows the path
			// prefix, and each record must be "name;ip;port".
			if ( NodePath.startsWith(STREAM_IN_NAME) || NodePath.startsWith(STREAM_OUT_NAME) )
			{
				String StrmBuf [] = pCmdManager.GetClipList(NodePath, null, false);
				if ( StrmBuf == null ) return;
				StringTokenizer Tk;
				StreamNames = new String[StrmBuf.length];
				StreamIPs = new String[StrmBuf.length];
				StreamPorts = new String[StrmBuf.length];
				FileType = new String[StrmBuf.length];
				RowCount = StrmBuf.length;

				for ( i = 0; i < StrmBuf.length; i++ )
				{
					Tk = new StringTokenizer(StrmBuf[i], ";");
					if ( NodePath.startsWith(STREAM_IN_NAME) )
						FileType[i] = FileSystemGateway.TYPE_STREAMIN_DESC;
					else if ( NodePath.startsWith(STREAM_OUT_NAME) )
						FileType[i] = FileSystemGateway.TYPE_STREAMOUT_DESC;
					else
						FileType[i] = FATAL_NAMING_ERROR_LABEL;

					// A record that does not split into exactly three fields shows the placeholder
					// in every column.
					if ( Tk.countTokens() == 3 )
					{
						StreamNames[i] = Tk.nextToken();
						StreamIPs[i] = Tk.nextToken();
						StreamPorts[i] = Tk.nextToken();
					}
					else
					{
						StreamNames[i] = FATAL_NAMING_ERROR_LABEL;
						StreamIPs[i] = FATAL_NAMING_ERROR_LABEL;
						StreamPorts[i] = FATAL_NAMING_ERROR_LABEL;
						FileType[i] = FATAL_NAMING_ERROR_LABEL;
					}
				}
				return;
			}

			// Unlike BuildClipList, which passes false, this call passes true as its last
			// argument.
			String ClipBuf [] = pCmdManager.GetClipList(NodePath, null, true);
			if ( ClipBuf == null )
				return;

			StringTokenizer Tk;
			// Null entries are left out of the count, so RowCount covers only real records.
			FileCount = 0;
			for ( i = 0; i < ClipBuf.length; i++ )
			{
				if ( ClipBuf[i] != null )
					FileCount++;
			}

			// For example, 3 subfolders and 5 clips give 8 rows, with rows 3 to 7 being clips.
			RowCount += FileCount;
			ClipName = new String [FileCount];
			ClipDate = new String [FileCount];
			ClipLength = new String [FileCount];
			ClipRFR = new String [FileCount];
			ClipRes = new String [FileCount];
			ClipProt = new String [FileCount];
			ClipQual = new String [FileCount];
			ClipRate = new String [FileCount];
			FileType = new String [FileCount];
			AudioSet = new String [FileCount];
			ClipChannels = new String [FileCount];

			for ( i = 0; i < FileCount; i++ )
			{
				if ( ClipBuf[i] != null )
				{
					Tk = new StringTokenizer(ClipBuf[i], ";");
					switch ( Tk.countTokens() )
					{
						// Eleven fields: type, name, date, length, fps, resolution, protection,
						// quality, bit rate, audio and channels.
						case 11 :
							FileType[i] = Tk.nextToken();
							ClipName[i] = Tk.nextToken();
							ClipDate[i] = Tk.nextToken();
							ClipLength[i] = Tk.nextToken();
							ClipRFR[i] = Tk.nextToken();
							// One leading zero is dropped for display: "025" becomes "25".
							if (ClipRFR[i].startsWith("0"))
								ClipRFR[i] = ClipRFR[i].substring(1);
							ClipRes[i] = Tk.nextToken();
							if (ClipRes[i].startsWith("0"))
								ClipRes[i] = ClipRes[i].substring(1);
							ClipProt[i] = Tk.nextToken();
							ClipQual[i] = Tk.nextToken();
							ClipRate[i] = Tk.nextToken();
							AudioSet[i] = Tk.nextToken();
							ClipChannels[i] = Tk.nextToken();
							// "D" in either case shows as "2 " and anything else as "1 ";
							// IsClipDualChannel tests for the leading "2".
							if (ClipChannels[i].equalsIgnoreCase("D"))
								ClipChannels[i] = "2 ";
							else
								ClipChannels[i] = "1 ";
							continue;

						// A two-field record of the corrupted type is shown as a clip with
						// messages in its other fields. A two-field record of any other type falls
						// through to the placeholders.
						case 2 :
							FileType[i] = Tk.nextToken();
							if ( FileType[i].equals(FileSystemGateway.TYPE_CRPT_DESC) )
							{
								FileType[i] = FileSystemGateway.TYPE_CLIP_DESC;
								ClipName[i] = Tk.nextToken();
								ClipDate[i] = MSG_CLIP_CRPT;
								ClipLength[i] = MSG_SUBST_CRPT;
								ClipRFR[i] = MSG_SUBST_CRPT;
								ClipRes[i] = MSG_SUBST_CRPT;
								ClipProt[i] = MSG_SUBST_CRPT;
								ClipQual[i] = MSG_SUBST_CRPT;
								ClipRate[i] = MSG_SUBST_CRPT;
								AudioSet[i] = MSG_SUBST_CRPT;
								ClipChannels[i] = MSG_SUBST_CRPT;
								continue;
							}
					}

					// Reached by any record that is neither an 11-field record nor a corrupted
					// two-field record.
					FileType[i] = FATAL_NAMING_ERROR_LABEL;
					ClipName[i] = FATAL_NAMING_ERROR_LABEL;
					ClipDate[i] = FATAL_NAMING_ERROR_LABEL;
					ClipLength[i] = FATAL_NAMING_ERROR_LABEL;
					ClipRFR[i] = FATAL_NAMING_ERROR_LABEL;
					ClipRes[i] = FATAL_NAMING_ERROR_LABEL;
					ClipProt[i] = FATAL_NAMING_ERROR_LABEL;
					ClipQual[i] = FATAL_NAMING_ERROR_LABEL;
					ClipRate[i] = FATAL_NAMING_ERROR_LABEL;
					AudioSet[i] = FATAL_NAMING_ERROR_LABEL;
					ClipChannels[i] = FATAL_NAMING_ERROR_LABEL;
				}
			}
		}

		public void setValueAt(Object val, int r, int c)
		{
			// Called when an edit is committed; an unchanged value does nothing.
			String name = (String) getValueAt(r, c);
			if (name.equals(val) )
				return;

			// A stream edit sends only the edited field and passes null for the others. A rejected
			// value also stays null, and the gateway call and table reload follow in both cases.
			if (GetClmnMode() == STREAMINFO_MODE)
			{
				String sp = null, sa = null, sn = null;
				switch (c)
				{
				case 0:
					// Only letters, digits, "_" and "/" are allowed, with at least one character;
					// the same rule applies to clip renames below.
					if (!Pattern.matches("[a-z_A-Z0-9/]+", (String) val))
					{
						JOptionPane.showMessageDialog(CFileExplorer.this,
									"Illegal characters in the multicast node's name", " Edit multicast node",
									JOptionPane.WARNING_MESSAGE);
						break;
					}
					sn = (String) val;
					break;
				case 1:
					// TCmdProcessor.IPAddressParser returns null for text it cannot parse.
					if (TCmdProcessor.IPAddressParser((String) val) == null)
					{
						JOptionPane.showMessageDialog(CFileExplorer.this, "Invalid IP address", " Edit multicast node",
															JOptionPane.WARNING_MESSAGE);
						break;
					}
					sa = (String) val;
					break;
				case 2:
					try
					{
						// Any text that Integer.parseInt accepts passes as a port.
						Integer.parseInt((String) val);
					}
					catch (Exception e1)
					{
						JOptionPane.showMessageDialog(CFileExplorer.this, "Invalid port number",
															" Edit multicast node", JOptionPane.WARNING_MESSAGE);
						break;
					}
					sp = (String) val;
				}
				// The stream is identified by its type string and its row index.
				pCmdManager.SetStreamProperties(FileType[r], r, sn, sa, sp);
				valueChanged(null);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}

			// A rename is a move within the current folder: "take1" renamed to "take2" moves
			// CurrentPath + "take1" to CurrentPath + "take2".
			if (!Pattern.matches("[a-z_A-Z0-9/]+", (String) val))
			{
				JOptionPane.showMessageDialog(CFileExplorer.this, "Illegal characters in the clip name", " Rename clip",
														JOptionPane.WARNING_MESSAGE);
				return;
			}

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The old name comes from the display value, which for clip rows is the ClipName
			// entry.
			if (!pCmdManager.MoveClip(CurrentPath + name,
										CurrentPath + val))
			{
				JOptionPane.showMessageDialog(null,
										"Clip " + name + " can not be renamed",
										MSG_RENAME_CLIP, JOptionPane.WARNING_MESSAGE);
			}
			valueChanged(null);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		public String GetFileTypeName(String FileName)
		{
			// Searches stream names in stream mode and clip names otherwise; a name that is not
			// found gives null.
			String FName = null;
			String p [] = GetClmnMode() == STREAMINFO_MODE ? StreamNames : ClipName;
			for ( int i = 0; i < p.length; i++ )
			{
				if ( p[i].equals(FileName) )
				{
					FName = FileType[i];
					break;
				}
			}
			return ( FName );
		}

		public int getColumnCount() { return ( ColumnCount ); }

		public int getRowCount() { return ( RowCount ); }

		public String getColumnName(int col) { return pClmNames[col]; }

		public boolean isCellEditable(int row, int col)
		{
			// In stream mode every cell can be edited; otherwise only the name column can.
			if (GetClmnMode() == STREAMINFO_MODE)
				return (true);
			return (col == 0);
		}

		public boolean IsClipDualChannel(String pClipName)
		{
			boolean isDualStr = false;
			int i;
			if ( ClipName != null )
			{
				for ( i = 0; i < ClipName.length; i++ )
				{
					if ( pClipName.equals(ClipName[i]) )
					{
						// The "2 " set in SetTableData marks a dual-channel clip; a name that is
						// not found gives false.
						if ( ClipChannels[i].startsWith("2") )
							isDualStr = true;
						break;
					}
				}
			}
			return ( isDualStr );
		}

		public boolean IsFolder ( String name )
		{
			// Compares full child strings, including the "^" suffix, so callers pass raw names.
			// The first match's allowsChildren is returned, and clip names, which are never tree
			// children, give false.
			for ( int i = 0; i < CurrentNode.getChildCount(); i++ )
			{
				if (CurrentNode.getChildAt(i).toString().equals(name))
					return (CurrentNode.getChildAt(i).getAllowsChildren());
			}

			return (false);
		}

		public Object getValueAt(boolean remCapFlag, int row, int col)
		{
	        // The flag affects the next column-0 read of a folder row.
	        fRemCap = remCapFlag;
			return getValueAt(row, col);
		}

		/**
		 * Folder rows fill the name column and, in disk mode, the free-space and capacity columns;
		 * their other cells are "".
		 */
		public Object getValueAt(int row, int col)
		{
			Object Value = null;
	        String str;
			switch (col)
			{
			case NAME_COL0:

				if ( GetClmnMode() == STREAMINFO_MODE )
				{
					Value = StreamNames[row];
					break;
				}

				// With 3 folder rows, row 5 reads ClipName[2].
				if ( row >= CurrentNode.getChildCount() )
				{
					int IndexRow = row - CurrentNode.getChildCount();
					Value = ClipName[IndexRow];
					break;
				}

				// The raw name is needed by IsFolder and by the folder lookups that compare full
				// node strings.
				if ( !fRemCap )
				{
					Value = CurrentNode.getChildAt(row).toString();
	                fRemCap = true;
					break;
				}
				Value = RemoveCap(CurrentNode.getChildAt(row).toString());
				break;

			case DATE_COL1:
				if ( GetClmnMode() == STREAMINFO_MODE )
				{
					Value = StreamIPs[row];
					break;
				}

				if ( row >= CurrentNode.getChildCount() )
				{
					int IndexRow = row - CurrentNode.getChildCount();
					Value = ClipDate[IndexRow];
					break;
				}

				str = CurrentNode.getChildAt(row).toString();

				// Stream nodes show blank disk columns, and so do folders with no matching disk
				// name.
				Value = "";
				if ( !str.equals(STREAM_IN_NAME) && !str.equals(STREAM_OUT_NAME) )
				{
					try
					{
						// The buffer is read in steps of 3. A short final group throws an index
						// error that is caught, leaving whatever value was set before.
						for (int i = 0; i < DiskInfoBuf.length; i += 3)
						{
							if (str.equals(DiskInfoBuf[i]))
							{
								Value = DiskInfoBuf[i+1];
								break;
							}
						}
					}
					catch (ArrayIndexOutOfBoundsException e)
					{}
				}
				break;

			case LEN_COL2:
				if ( GetClmnMode() == STREAMINFO_MODE )
				{
					Value = StreamPorts[row];
					break;
				}

				if ( row >= CurrentNode.getChildCount() )
				{
					int IndexRow = row - CurrentNode.getChildCount();
					Value = ClipLength[IndexRow];
					break;
				}

				str = CurrentNode.getChildAt(row).toString();

				Value = "";
				if ( !str.equals(STREAM_IN_NAME) && !str.equals(STREAM_OUT_NAME) )
				{
					try
					{
						for (int i = 0; i < DiskInfoBuf.length; i += 3)
						{
							if (str.equals(DiskInfoBuf[i]))
							{
								Value = DiskInfoBuf[i+2];
								break;
							}
						}
					}
					catch (ArrayIndexOutOfBoundsException e)
					{}
				}
				break;

			case RFR_COL3:
				// For columns 3 to 7 only clip rows have data; folder rows show "".
				if ( row >= CurrentNode.getChildCount() )
				{
					int IndexRow = row - CurrentNode.getChildCount();
					Value = ClipRFR[IndexRow];
					break;
				}
				Value = "";
				break;

			case RES_COL4:
				if ( row >= CurrentNode.getChildCount() )
				{
					int IndexRow = row - CurrentNode.getChildCount();
					Value = ClipRes[IndexRow];
					break;
				}
				Value = "";
				break;

			case RATE_COL5:
				if ( row >= CurrentNode.getChildCount() )
				{
					int IndexRow = row - CurrentNode.getChildCount();
					Value = ClipRate[IndexRow];
					break;
				}
				Value = "";
				break;

			case AUDIO_COL6:
				if ( row >= CurrentNode.getChildCount() )
				{
					int IndexRow = row - CurrentNode.getChildCount();
					Value = AudioSet[IndexRow];
					break;
				}
				Value = "";
				break;

			case CHNLS_COL7:
				if ( row >= CurrentNode.getChildCount() )
				{
					int IndexRow = row - CurrentNode.getChildCount();
					Value = ClipChannels[IndexRow];
					break;
				}
				Value = "";
				break;
			}
			return (Value);
		}
	}

///	////////////////////////////////////////////////////////////////////////
}
