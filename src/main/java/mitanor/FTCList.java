/*
 * Shows the files queued for transfer in a list, colouring each row by where it sits relative to
 * the file being transferred. A transfer loop steps through the queue with IncTransIndex, which
 * returns false and marks the list complete once it runs past the end, and reads the current name
 * with GetCurrentItem. Failed rows are recorded by index in AbortedFiles and shown in red. The
 * inner renderer reads both TransIndex and AbortedFiles each time a row is painted, so every
 * change to them is followed by a repaint.
 */
package mitanor;

import java.awt.Color;
import java.awt.Component;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;

// ---------------------------------------------------------------------------
// <FTCList>
// ---------------------------------------------------------------------------
class FTCList extends JList{
        
        // the data model: every element of the model is a file to be transfered.
        DefaultListModel FTCModel=new DefaultListModel(); 
        
        // Keeps track of the current transfering file. -1 TRANSFER NOT STARTED, -2 TRANSFER COMPLETED
        private int TransIndex;
        /**
         * Aborted indices kept as text such as "0;2;", which the renderer splits on ";" for every
         * row it paints.
         */
        private StringBuffer AbortedFiles=new StringBuffer();
        
        // ---------------------------------------------------------------------------
        // <FTCList::FTCList>
        // ---------------------------------------------------------------------------
        public FTCList(){
            super();
            setModel(FTCModel );
            setCellRenderer(new FTCListCellRenderer());
            TransIndex=-1;
        }//FTCList
        
        // ---------------------------------------------------------------------------
        // <FTCList::ClearList>
        // ---------------------------------------------------------------------------
        public void ClearList(){
            // Clearing the entries also resets the progress state, since old indices would no
            // longer point at the same files.
            FTCModel.clear();
            ResetList();
        }//ClearList
        
        // ---------------------------------------------------------------------------
        // <FTCList::ResetList>
        // ---------------------------------------------------------------------------
        public void ResetList(){
            TransIndex=-1;
            AbortedFiles.setLength(0);
        }//ResetList
        
        // ---------------------------------------------------------------------------
        // <FTCList::GetCurrentItem>
        // ---------------------------------------------------------------------------
        public String GetCurrentItem(){
            // Valid only while TransIndex is 0 or more; at -1 or -2 the model lookup throws
            // ArrayIndexOutOfBoundsException.
            return (String)FTCModel.get(TransIndex);
        }//GetCurrentItem
        
        // ---------------------------------------------------------------------------
        // <FTCList::SetListAborted>
        // ---------------------------------------------------------------------------
        public void SetListAborted(){
            // Marks every entry as aborted; each index added also triggers a repaint.
            AbortedFiles.setLength(0);
            
            for(int i=0;i<FTCModel.getSize();i++)
               AddAbortedFileIndex(i);
            
        }//SetListAborted
        
        // ---------------------------------------------------------------------------
        // <FTCList::AddAbortedFileIndex>
        // ---------------------------------------------------------------------------
        public void AddAbortedFileIndex(int index){
            // Indices are not checked for duplicates; adding the same index twice just repeats it
            // in the string.
            AbortedFiles.append(index);
            AbortedFiles.append(";");
            repaint();
        }//AddAbortedFileIndex
        
        // ---------------------------------------------------------------------------
        // <FTCList::IncTransIndex>
        // ---------------------------------------------------------------------------
        public boolean IncTransIndex(){
           // Example: with 3 entries, the first call from -1 moves to 0 and returns true; a call
           // at index 2 asks for 3, which sets -2 and returns false.
           return SetTransIndex(TransIndex+1);
        }//IncTransIndex
        
        // ---------------------------------------------------------------------------
        // <FTCList::SetTransIndex>
        // ---------------------------------------------------------------------------
        public boolean SetTransIndex(int index){
            boolean ret=false;
            
            // Any index at or beyond the size means the transfer is complete; a negative index is
            // stored as given, so -1 puts the list back in the not-started state.
            if(index>=FTCModel.getSize()){
                TransIndex=-2;
            }else{
                TransIndex=index;   
                ret=true;
            }
            
            repaint();
            return ret;
        }//SetTransIndex
        
        // ---------------------------------------------------------------------------
        // <FTCList::GetTransIndex>
        // ---------------------------------------------------------------------------
        public int GetTransIndex(){
            return TransIndex;
        }//GetTransIndex
        
        // ---------------------------------------------------------------------------
        // <FTCList::AddEntry>
        // ---------------------------------------------------------------------------
        public void AddEntry(String Entry){
            FTCModel.addElement(Entry);
        }//AddEntry
        
        // ---------------------------------------------------------------------------
        // <FTCList::RemoveSelectedEntries>
        // ---------------------------------------------------------------------------
        public void RemoveSelectedEntries(){
            
            // With nothing selected this is an empty array, so nothing is removed but the aborted
            // marks are still reset below.
            int selIndices[]=getSelectedIndices();
            String currSelEntry=null;
            
            if(selIndices!=null){ 
                // The name of the file in transfer is saved so that its new index can be found
                // after the removals shift positions.
                if(TransIndex>=0)currSelEntry=(String)FTCModel.get(TransIndex); /* Selected entry string */
                
                /* Remove entries from list. We first read the file names from the indices in order to avoid NullPointers..*/
                boolean showMsgBox=false;
                // Names are collected before any removal, because removing by index would shift
                // the later indices. The slot of the entry being transferred stays null, so that
                // entry is kept.
                String[] remList=new String[selIndices.length];
                for(int i=0;i<selIndices.length;i++){
                    if(selIndices[i]!=TransIndex){
                        remList[i]=(String)FTCModel.get(selIndices[i]);
                    }else{
                        showMsgBox=true;
                    }
                }
                
                if(showMsgBox)JOptionPane.showMessageDialog(this,"The file currently being transferred cannot be removed from the list"," Remove files from list",JOptionPane.WARNING_MESSAGE);
                
                for(int i=0;i<remList.length;i++){
                    // Removes the first entry equal to each name, so when names repeat, an earlier
                    // copy can be the one removed.
                    FTCModel.removeElement(remList[i]);
                }
                
                // Example: entries A, B, C with C in transfer at index 2; removing A gives
                // indexOf(C) = 1, so C stays green.
                if(currSelEntry!=null)TransIndex=FTCModel.indexOf(currSelEntry); /* Update current transfer index */
                
                // Recorded aborted indices no longer match the shifted rows, so they are dropped.
                AbortedFiles.setLength(0);  /* Reset aborted entries */
            }
        }//RemoveSelectedEntries
        
        // ---------------------------------------------------------------------------
        //  <FTCList::FTCListCellRenderer>
        //   Subclassed in order to provide a custom color-paint for every rows, depending
        //   on its index with respect to the file currently being transfered
        // ---------------------------------------------------------------------------
        class FTCListCellRenderer implements ListCellRenderer{
            
            private final Color DONE_ENTRY_COLOR=new Color(161, 161, 161);
            private final Color INPROGRESS_ENTRY_COLOR=Color.GREEN;
            private final Color ABORT_ENTRY_COLOR=Color.RED;
            private final Color STANDARD_ENTRY_COLOR=Color.BLACK;
            
            public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
                    // A new label is built for each call, so no colour or background carries over
                    // between rows.
                    JLabel label = new JLabel((String)value);
                    label.setBackground(list.getBackground());
                    label.setOpaque(true);
                    
                    // 1st check: remaining/done entries.. 
                    if(TransIndex==index)label.setForeground(INPROGRESS_ENTRY_COLOR);
                    else if(TransIndex==-2)label.setForeground(DONE_ENTRY_COLOR);
                    else{ 
                      // Rows after the current index are still waiting; while TransIndex is -1
                      // every row falls here and shows black.
                      if(index>TransIndex) label.setForeground(STANDARD_ENTRY_COLOR);
                      else label.setForeground(DONE_ENTRY_COLOR);
                    }
                    
                    // 2nd check: aborted file transfers
                    for(StringTokenizer strTok=new StringTokenizer(AbortedFiles.toString(),";");strTok.hasMoreTokens()==true;){
                        try{
                            if(index==Integer.parseInt(strTok.nextToken())){
                                label.setForeground(ABORT_ENTRY_COLOR);
                                break;
                            }
                        }catch(NumberFormatException e){
                            break;
                        }   
                    }
                    
                    // Selection colours are applied last and override both the progress colour and
                    // the aborted colour.
                    if(isSelected!=false){
                       label.setForeground(list.getSelectionForeground());
                       label.setBackground(list.getSelectionBackground());
                    }
                    
                    return label;
            }//getListCellRendererComponent
            
        }//FTCListCellRenderer

}//FTCList
