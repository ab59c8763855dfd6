/*
 * Shows a folder picker in a small frame built from parts of a CFileExplorer, with its tree scroll
 * pane in the center and its top menu above, plus a path text field and an Ok button below. The Ok
 * button reports to two listeners: this frame, which hides itself, and the listener supplied by
 * the caller, which can recognise ACT_STR_SELDONE and read the chosen path with GetPath. Callers
 * fill the path field through SetPath.
 */
package com.renberen.fexplorer;

import com.renberen.cmdproc.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

// ---------------------------------------------------------------------------
// <CTreeContainer>
// ---------------------------------------------------------------------------
public class CTreeContainer extends JFrame implements ActionListener{

  /**
   * Public so the caller's listener can tell the Ok click apart from its other events.
   */
  public static final String ACT_STR_SELDONE="_destselct_";
  JScrollPane TreePane;
  JTextField PathBox;
  JButton SelBtn;
 
  // ---------------------------------------------------------------------------
  //  <CTreeContainer::CTreeContainer>
  // ---------------------------------------------------------------------------
  public CTreeContainer(Class UsrClass,String ImagePath,CFileExplorer BrowserPanel,Point P,ActionListener TheListener,String title){
      // A null title keeps the default title set by the delegated constructor.
      this(UsrClass,ImagePath,BrowserPanel,P,TheListener);
      
      if(title!=null)
       setTitle(title);   
  }
  
  // ---------------------------------------------------------------------------
  //  <CTreeContainer::CTreeContainer>
  // ---------------------------------------------------------------------------
  
  public CTreeContainer(Class UsrClass,String ImagePath,CFileExplorer BrowserPanel,Point P,ActionListener TheListener){
     setSize(250,400);
     setLocation(P.x,P.y);
     setTitle(" Select destination folder");
     setIconImage(Toolkit.getDefaultToolkit().createImage(ResourceManager.GetResource(UsrClass,ImagePath+"logo_icon.gif")));
     // The tree pane and top menu belong to the explorer; adding them here takes them out of any
     // container they already sit in, because a Swing component can have only one parent.
     TreePane=BrowserPanel.GetTreePanel();
     
     Container ContentPane=this.getContentPane();
     ContentPane.setLayout(new BorderLayout());
     ContentPane.add(TreePane,BorderLayout.CENTER);
     JPanel DownPanel=new JPanel(new GridBagLayout());
     PathBox=new JTextField();
     SelBtn=new JButton("Ok");
     // Both listeners get the same Ok event: this one hides the frame, and the caller's listener
     // handles the chosen path.
     SelBtn.addActionListener(this);
     SelBtn.addActionListener(TheListener);
     SelBtn.setActionCommand(ACT_STR_SELDONE);
     // Only the preferred height counts for the field; its weight of 1.0 and fill BOTH let it take
     // all spare width, while the button keeps its 55 by 21 size.
     PathBox.setPreferredSize(new Dimension(100,21));
     SelBtn.setPreferredSize(new Dimension(55,21));
     DownPanel.add(PathBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(7, 5, 7, 5), 0, 0));
     DownPanel.add(SelBtn, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 5, 7, 5), 0, 0));
     ContentPane.add(BrowserPanel.GetTopMenu(),BorderLayout.NORTH);
     ContentPane.add(DownPanel,BorderLayout.SOUTH);
    
  }//CTreeContainer

  // ---------------------------------------------------------------------------
  //  <CTreeContainer::SetPath>
  // ---------------------------------------------------------------------------
  public void SetPath(String P){
       PathBox.setText(P);
  }//SetPath
  
  // ---------------------------------------------------------------------------
  //  <CTreeContainer::GetPath>
  // ---------------------------------------------------------------------------
  public String GetPath(){
      // Returns the text exactly as set or typed, without any check that it names a folder.
      return PathBox.getText();
  }//GetPath
  
  // ---------------------------------------------------------------------------
  //  <CTreeContainer::actionPerformed>
  // ---------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e) { 
     String ActionName = e.getActionCommand();
     // The Ok button is the only source this frame listens to, so a match hides the frame.
     if ( ActionName.equals(SelBtn.getActionCommand())){
          setVisible(false);
     }
  }

}//CTreeContainer
