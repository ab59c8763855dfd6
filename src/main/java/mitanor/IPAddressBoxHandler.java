/*
 * Takes over an editable combo box of IP addresses by giving it a new model and listening to it.
 * Each action event that passes the command filter has its text checked by
 * TCmdProcessor.IPAddressParser: a parsed address that is not yet listed is added to the model,
 * one already listed is skipped, and a null result brings up a warning dialog.
 */
package mitanor;

import com.renberen.cmdproc.TCmdProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

// ---------------------------------------------------------------------------
// <IPAddressBoxHandler>
// ---------------------------------------------------------------------------
class IPAddressBoxHandler implements ActionListener{
 
     // Combo box holding the IP addresses
     private JComboBox pAddrBox;
     /**
      * Replaces any model the combo box had, so entries already in it are not kept.
      */
     private DefaultComboBoxModel AddrBoxModel=new DefaultComboBoxModel();
     private static final String CHANGE_EVENT_ACTSTR="box_change_event";

     // ---------------------------------------------
     // <IPAddressBoxHandler::IPAddressBoxHandler>
     // ---------------------------------------------
     public IPAddressBoxHandler(JComboBox addrBox){ 
         this.pAddrBox=addrBox;
         pAddrBox.setModel(AddrBoxModel);
         pAddrBox.setEditable(true);
         // Picking an item fires an event with this command, which actionPerformed ignores;
         // committing edited text fires the box's separate edit command, which is the one that
         // gets validated.
         pAddrBox.setActionCommand(CHANGE_EVENT_ACTSTR);
         pAddrBox.addActionListener(this);
     }//IPAddressBoxHandler


     // ---------------------------------------------------------------------------
     // <IPAddressBoxHandler::actionPerformed>
     //  Used to react to events from (editable) IP address combo boxes.
     //  Each valid IP address not yet in the list is added to the combo box.
     // ---------------------------------------------------------------------------
     public void actionPerformed(ActionEvent e) {
         if(!e.getActionCommand().equals(CHANGE_EVENT_ACTSTR)){
            // The event source is cast to JComboBox, so this handler only works on events coming
            // from a combo box.
            String parseStr=TCmdProcessor.IPAddressParser((String)((JComboBox)e.getSource()).getSelectedItem());
           
            if(parseStr!=null){
                int i=0;
                for(i=0;i<AddrBoxModel.getSize();i++){
                   if(parseStr.equals(AddrBoxModel.getElementAt(i))){
                       i=-1;
                       break;
                   }
                }
                
                if(i!=-1)AddrBoxModel.addElement(parseStr);
            }else{
                JOptionPane.showMessageDialog(null, "Invalid IP address"," Parsing Error ",JOptionPane.WARNING_MESSAGE);
            }
         }
     }//actionPerformed
               
}//IPAddressBoxHandler
