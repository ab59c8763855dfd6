package com.renberen.cmdproc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 The SimTerminal class is a class supporting the display of results from
 commands processed by the TCmdProcessor class.  SimTerminal may also
 be able to capture direct commands from the user.
 */
public class SimTerminal extends JFrame implements 
ActionListener,
CaretListener, // to confine the input area to the CurrentLineStartPos...
LogPipe {  

  /**
   * Offset where editable input begins; text before it is kept out of reach by caretUpdate and the
   * key listener, and it must never exceed the document length.
   */
  private int CurrentLineStartPos = 0;	// position of beginning of current line...


  private static final String PROMPT_STR = "> ";

  /**
   * Log text is dropped until enabled; this starts off to match the unchecked box.
   */
  private boolean fLogPipeEnabled = false;           // if collecting data from log pipe...

  TCmdProcessor pCmdProcessor;

  JPanel BackGroundPanel = new JPanel();
  Border border1;
  JScrollPane jScrollPane1 = new JScrollPane();
  BorderLayout borderLayout1 = new BorderLayout();
  JTextArea TermArea = new JTextArea();
  JPanel SouthPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton ClearBtn = new JButton();
  FlowLayout flowLayout1 = new FlowLayout();
  JPanel CheckBoxCont = new JPanel();
  FlowLayout flowLayout2 = new FlowLayout();
  JCheckBox LogEnableChkBox = new JCheckBox();

  //Construct the frame
  public SimTerminal (Class resource_class, String icon_name, String title, TCmdProcessor processor) {
    super();
    try {

      // The icon name is a prefix joined with "logo_icon.gif". A missing icon leaves the default
      // one.
      if (resource_class != null && icon_name != null) {
        byte[] icon_bytes = ResourceManager.GetResource(resource_class, icon_name + "logo_icon.gif");
        if (icon_bytes != null) {
          Image icon = Toolkit.getDefaultToolkit().createImage(icon_bytes);
          setIconImage(icon);
        }
      }
      pCmdProcessor = processor;

      jbInit();

      TermArea.setLineWrap(true);
      TermArea.setWrapStyleWord(true);

      //  To confine caret to the line I'm typing to...
      //
      TermArea.addCaretListener(this);

      // to capture the RETURN key...
      //
      TermArea.addKeyListener(new TermAreaKeyListener());

      ClearBtn.addActionListener(this);
      // actionPerformed(String) matches on these strings, so direct callers must pass the same
      // values.
      ClearBtn.setActionCommand("_clrbtn_");                  // so that actionPerformed can filter

      LogEnableChkBox.addActionListener(this);
      LogEnableChkBox.setActionCommand("_logckbox");          // so that actionPerformed can filter

      if (title != null) {
        setTitle(title);
      }                     // title of the window...

      setSize(630, 470);
      addWindowListener(new LogWindowAdapter());

    }
    catch(Exception e) {
      // Any failure is printed and the frame is still returned, possibly only partly set up.
      e.printStackTrace();
    }
  }

  // just to confine the user to the current line...
  public void caretUpdate( CaretEvent ce ) {

    // Moving the caret here fires caretUpdate again, but the test then fails, so it does not
    // recurse.
    if( TermArea.getCaretPosition() < CurrentLineStartPos ) {
      TermArea.setCaretPosition( CurrentLineStartPos );
    }
  }

  public void SetCheckButtonText(String btn_text) {
    if (btn_text != null) {
      LogEnableChkBox.setText(btn_text);
    }
  }

  public void actionPerformed(ActionEvent ae) {
    actionPerformed(ae.getActionCommand());
  }

  public void actionPerformed(String action_cmd) {


    if (action_cmd.equals(ClearBtn.getActionCommand())) {
      // Reset the line start before clearing, because clearing moves the caret and caretUpdate
      // would otherwise push it to an offset past the end of the now empty text.
      CurrentLineStartPos = 0;
      TermArea.setText(null);
    }
    else if (action_cmd.equals(LogEnableChkBox.getActionCommand())) {
      SetLogPipeEnabled(LogEnableChkBox.isSelected());
    }
  }

  public void SetLogPipeEnabled( boolean b ) {           // ability to temporarily squelch to the terminal..
    fLogPipeEnabled = b;
  }

  public void AddLogText( String log_txt ) {
    if (fLogPipeEnabled && log_txt != null) {
      TermArea.append( log_txt );
      TermArea.append( "\n" );

      // move the caret to the end so the view follows the new text
      TermArea.setCaretPosition( TermArea.getDocument().getLength() );

      // Each log entry freezes everything above it, including any half-typed input, as history.
      CurrentLineStartPos = TermArea.getCaretPosition();
    }
  }

  private void jbInit() throws Exception {
    border1 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white,Color.white,new Color(103, 101, 98),new Color(148, 145, 140)),BorderFactory.createEmptyBorder(4,4,4,4));
    BackGroundPanel.setBorder(border1);
    BackGroundPanel.setLayout(borderLayout1);
    TermArea.setText("");
    SouthPanel.setMinimumSize(new Dimension(10, 50));
    SouthPanel.setPreferredSize(new Dimension(10, 50));
    SouthPanel.setLayout(borderLayout2);
    jPanel1.setMinimumSize(new Dimension(90, 50));
    jPanel1.setPreferredSize(new Dimension(90, 50));
    jPanel1.setLayout(flowLayout1);
    ClearBtn.setText("Clear");
    flowLayout1.setVgap(15);
    CheckBoxCont.setMinimumSize(new Dimension(250, 50));
    CheckBoxCont.setPreferredSize(new Dimension(250, 50));
    CheckBoxCont.setLayout(flowLayout2);
    LogEnableChkBox.setText("Enable command log");
    flowLayout2.setAlignment(FlowLayout.LEFT);
    flowLayout2.setHgap(0);
    flowLayout2.setVgap(15);
    this.getContentPane().add(BackGroundPanel, BorderLayout.CENTER);
    BackGroundPanel.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(TermArea, null);
    BackGroundPanel.add(SouthPanel, BorderLayout.SOUTH);
    SouthPanel.add(jPanel1, BorderLayout.EAST);
    jPanel1.add(ClearBtn, null);
    SouthPanel.add(CheckBoxCont, BorderLayout.WEST);
    CheckBoxCont.add(LogEnableChkBox, null);
  }

  public void SetClearButtonVisible(boolean b) {
    ClearBtn.setVisible(b);
    // Re-layout the panels after a visibility change.
    validate();
  }

  public void SetLogCheckBoxEnabled(boolean b) {
    LogEnableChkBox.setEnabled(b);
  }

  public void SetLogCheckBoxVisible(boolean b) {
    LogEnableChkBox.setVisible(b);
    validate();
  }

  // will go into the TermArea when confined to the present line
  // using the caret feature of the JTextArea...
  private class TermAreaKeyListener extends KeyAdapter {
    public void keyTyped( KeyEvent ke ) {

      // Equal dot and mark mean nothing is selected; with a selection, Enter runs no command.
      int cur_dot = TermArea.getCaret().getDot();
      int cur_mark = TermArea.getCaret().getMark();
      int cur_pos = TermArea.getCaretPosition();

      // A key typed before the input start only moves the caret back and runs no command.
      if (cur_pos < CurrentLineStartPos) {
        TermArea.setCaretPosition( CurrentLineStartPos );
      }
      else if (cur_dot == cur_mark) {

        // only when no text is selected...
        //

        try {
          char key_pushed = ke.getKeyChar();

          if (key_pushed == '\n' || key_pushed == '\r') {

            if (pCmdProcessor != null) {

              // The command is only the text from the line start up to the caret, so anything
              // after the caret on the same line is left out.
              String cmd_str = TermArea.getText( CurrentLineStartPos, cur_pos - CurrentLineStartPos );
              String ret_msg = pCmdProcessor.DirectCmdExecute( cmd_str );

              // finishes updating...
              //
              if (ret_msg != null) {

                // No newline is added here, so the reply itself must end the line before the
                // prompt.
                TermArea.append( ret_msg + PROMPT_STR );

                // move the caret to the end so the view follows the new text
                TermArea.setCaretPosition( TermArea.getDocument().getLength() );

                CurrentLineStartPos = TermArea.getCaretPosition();
              }
              else {
                // With no reply, the typed command becomes fixed history and new input starts at
                // the old caret.
                CurrentLineStartPos = cur_pos;                
              }
            }
          }
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private class LogWindowAdapter extends WindowAdapter {

    // make sure log check box is off when the window goes away...
    //
    public void windowClosed(WindowEvent e) {
      if (LogEnableChkBox.isSelected()) {
        // doClick, not setSelected, so the action listener runs and the log pipe is switched off
        // too.
        LogEnableChkBox.doClick();
      }
    }

    public void windowClosing(WindowEvent e) {
      // Closing reuses the closed handler; the second call finds the box cleared and does not
      // toggle it back.
      windowClosed(e);
    }
  }
}
