/*
 * Shows a CFileExplorer panel in a frame with a bottom strip holding two radio buttons that switch
 * between listing clips and plain files, plus an image close button. The constructor reads the
 * current mode from the panel's FileSystemGateway, wires the listeners, builds the layout in
 * jbInit and then disables the radio buttons, so a caller must call SetFileSelPanelEnabled(true)
 * before the user can switch. A mode change, whether from a click or from SetShowClips, is pushed
 * to the gateway, reported to the panel's event listener when one is set, and applied by
 * refreshing the panel with valueChanged(null). The close button only hides the frame.
 */
package com.renberen.fexplorer;

import com.renberen.cmdproc.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

// ---------------------------------------------------------------------------
// <BrowserContainer>
// ---------------------------------------------------------------------------
public class BrowserContainer extends JFrame implements ActionListener{

  /**
   * Set once in the constructor and used by every other method: jbInit places it in the window,
   * and the mode handlers read its gateway and event listener through it.
   */
  CFileExplorer ExplorerPanel; 
  
  JPanel jPanel1 = new JPanel();
  Border border1;
  /**
   * These initial selections are replaced in the constructor by the gateway's current mode.
   */
  JRadioButton ShowClipsRBtn = new JRadioButton("Show clips",true);
  JRadioButton ShowFilesRBtn = new JRadioButton("Show files",false);
  /**
   * Filled in jbInit so only one of the two buttons can be selected at a time.
   */
  ButtonGroup RBtnGroup = new ButtonGroup();
  JPanel jPanel2 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel jPanel3 = new JPanel();
  JButton CloseBtn = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  FlowLayout flowLayout1 = new FlowLayout();
  
  // ---------------------------------------------------------------------------
  //  <BrowserContainer::BrowserContainer>
  // ---------------------------------------------------------------------------
  public BrowserContainer(Class UsrClass,String ImagePath,CFileExplorer BrowserPanel,Point P){
     // Assigned before the try block because the gateway lookup and jbInit below both use it.
     ExplorerPanel=BrowserPanel;
     // If any step throws, the exception is printed and the remaining steps are skipped, so the
     // frame can be left without layout, icon or the disabled radio state.
     try  {
        setSize(730,455);
        setLocation(P.x,P.y);
        setTitle(" Clip Browser");
        // Compared against the incoming command in actionPerformed to recognise a close click.
        CloseBtn.setActionCommand("_btncls");
        CloseBtn.addActionListener(this);
        CloseBtn.setMargin(new Insets(0,0,0,0));
        CloseBtn.setFocusable(false);
        CloseBtn.setContentAreaFilled(false);
        CloseBtn.setIcon(new ImageIcon(ResourceManager.GetResource(UsrClass,ImagePath+"button_close_unp.gif")));
        CloseBtn.setPressedIcon(new ImageIcon(ResourceManager.GetResource(UsrClass,ImagePath+"button_close_prs.gif")));
        // Keeps the spacing of the button's current insets but draws no visible border, so only
        // the icons show.
        CloseBtn.setBorder(new EmptyBorder(CloseBtn.getInsets()));
        /* Clip/file radio buttons */
        FileSystemGateway GateWayIntrf=ExplorerPanel.GetGateWayCmdManager();
        // Both buttons are set explicitly from the same gateway flag, so the radio pair starts out
        // matching the mode the gateway already uses.
        ShowClipsRBtn.setSelected(GateWayIntrf.IsShowClips());
        ShowFilesRBtn.setSelected(!GateWayIntrf.IsShowClips());
        ShowClipsRBtn.setActionCommand("_rbtcfs");
        ShowClipsRBtn.addActionListener(this);
        // Both buttons share one command, so actionPerformed handles either click in a single
        // branch and reads ShowClipsRBtn to tell which mode was chosen.
        ShowFilesRBtn.setActionCommand(ShowClipsRBtn.getActionCommand());
        ShowFilesRBtn.addActionListener(this);
        // Must run after ExplorerPanel is set, because it adds that panel to the content pane.
        jbInit();
        setIconImage(Toolkit.getDefaultToolkit().createImage(ResourceManager.GetResource(UsrClass,ImagePath+"logo_icon.gif")));
        // The mode buttons start disabled and stay so until SetFileSelPanelEnabled(true) is
        // called.
        SetFileSelPanelEnabled(false);
    } catch(Exception e)  {
        e.printStackTrace();
    }
  }//BrowserContainer
    
  // ---------------------------------------------------------------------------
  //  <BrowserContainer::actionPerformed>
  // ---------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e) { 
        
     // Both checks run on every event; each command matches at most one of them.
     String ActionName = e.getActionCommand();
     if ( ActionName.equals(CloseBtn.getActionCommand())){
       // Hides rather than disposes, so the same frame can be shown again later with its state
       // kept.
       setVisible(false);
     }
     
       
     // By the time this runs the button group has already moved the selection, so
     // ShowClipsRBtn.isSelected gives the new mode. Example: clicking "Show files" deselects the
     // clips button, so the gateway receives false and the listener is told false.
     if ( ActionName.equals(ShowClipsRBtn.getActionCommand())){
     
         CFileExplorerEvent UsrNotif=null;
         FileSystemGateway GateWayIntrf=ExplorerPanel.GetGateWayCmdManager();
         UsrNotif=ExplorerPanel.GetExplorerEventListener();
         if(ShowClipsRBtn.isSelected())
           GateWayIntrf.SetShowClips(true);
         else
           GateWayIntrf.SetShowClips(false);
           
         // The listener is optional; the panel is refreshed whether or not one is set.
         if(UsrNotif!=null)UsrNotif.ClipModeChanged(ShowClipsRBtn.isSelected());
         ExplorerPanel.valueChanged(null);
     }
     
  }//actionPerformed

  // ---------------------------------------------------------------------------
  //  <BrowserContainer::SetFileSelPanelEnabled>
  // ---------------------------------------------------------------------------
  public void SetFileSelPanelEnabled(boolean b){ 
      ShowClipsRBtn.setEnabled(b);
      ShowFilesRBtn.setEnabled(b);
  }//SetFileSelPanelEnabled
  
  // ---------------------------------------------------------------------------
  //  <BrowserContainer::IsShowClips>
  // ---------------------------------------------------------------------------
  public boolean IsShowClips(){ 
      // Reads the button, not the gateway; the two agree as long as mode changes go through this
      // class.
      return ShowClipsRBtn.isSelected();
  }//IsShowClips
    
  // ---------------------------------------------------------------------------
  //  <BrowserContainer::SetShowClips>
  // ---------------------------------------------------------------------------
  public void SetShowClips(boolean s,boolean refresh){
      // Unlike a click, the refresh here is optional and comes before the listener is notified.
      // Calling setSelected does not fire an ActionEvent, so actionPerformed does not run a second
      // time.
      CFileExplorerEvent UsrNotif=null;
      
      ShowClipsRBtn.setSelected(s);
      ShowFilesRBtn.setSelected(!s);
      ExplorerPanel.GetGateWayCmdManager().SetShowClips(s);
      if(refresh)ExplorerPanel.valueChanged(null);
      
      UsrNotif=ExplorerPanel.GetExplorerEventListener();
      if(UsrNotif!=null)UsrNotif.ClipModeChanged(ShowClipsRBtn.isSelected());
  }//SetShowClips
  
  // ---------------------------------------------------------------------------
  //  <BrowserContainer::jbInit>
  // ---------------------------------------------------------------------------
  private void jbInit() throws Exception {
      
      // The bottom strip is 55 pixels tall, with the radio buttons stacked on its west side and
      // the close button on its east side.
      RBtnGroup.add(ShowClipsRBtn);
      RBtnGroup.add(ShowFilesRBtn);
      border1 = BorderFactory.createEmptyBorder();
      
      // Width 10 is only a minimum; BorderLayout stretches the south panel across the frame's full
      // width.
      jPanel1.setMinimumSize(new Dimension(10, 55));
      jPanel1.setPreferredSize(new Dimension(10, 55));
      jPanel1.setLayout(borderLayout1);
      
      ShowClipsRBtn.setMaximumSize(new Dimension(95, 23));
      ShowClipsRBtn.setMinimumSize(new Dimension(95, 23));
      ShowClipsRBtn.setPreferredSize(new Dimension(95, 23));
      ShowFilesRBtn.setMaximumSize(new Dimension(95, 23));
      ShowFilesRBtn.setMinimumSize(new Dimension(95, 23));
      ShowFilesRBtn.setPreferredSize(new Dimension(95, 23));
      jPanel2.setLayout(gridBagLayout1);
      jPanel2.setBorder(null);
      jPanel3.setLayout(flowLayout1);
      flowLayout1.setHgap(5);
      // The vertical gap of 15 pushes the close button down inside the 55-pixel strip.
      flowLayout1.setVgap(15);
      jPanel3.setMinimumSize(new Dimension(90, 55));
      jPanel3.setPreferredSize(new Dimension(90, 55));
      this.getContentPane().add(ExplorerPanel,  BorderLayout.CENTER);
      this.getContentPane().add(jPanel1,  BorderLayout.SOUTH);
      // Row order comes from gridy, not from the order of adding: the clips button at row 0 sits
      // above the files button at row 1.
      jPanel2.add(ShowFilesRBtn, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 9, 7, 0), 0, 0));
      jPanel2.add(ShowClipsRBtn, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 9, 0, 0), 0, 0));
      jPanel1.add(jPanel3, BorderLayout.EAST);
      jPanel3.add(CloseBtn, null);
      jPanel1.add(jPanel2, BorderLayout.WEST);
  }//jbInit
  
}//BrowserContainer
