/*
 * Manages a set of ChannelCommander channels, one per remote host, and fans a command out to all
 * of them. Channels are created from a properties file of name-to-host entries and can be written
 * back in the same form. MCCmdExecute queues a command on every ready channel before collecting
 * any reply, logs each reply and returns the selected channel's one; the selection is kept by name
 * in SelChannelName. A LockMonitor thread started by the constructor scans the channels every five
 * seconds and resets any whose post stays stuck.
 */
package com.renberen.cmdproc;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;

/*
 =============================================================================

 Multi Channel Command Processor Class.

 =============================================================================
 */


public class MultiChannelProcessor implements Runnable
{
   
    /**
     * Every reader takes a toArray snapshot and iterates over that copy, while the monitor thread
     * reads alongside callers that add; the list copies itself on each add, so a snapshot never
     * holds a half-added entry.
     */
    CopyOnWriteArrayList<ChannelCommander> ChannelBuffer = new CopyOnWriteArrayList<>();

    /**
     * Matched by name in GetSelChannelAttributes and MCCmdExecute; null until a channel is chosen,
     * which matches no channel.
     */
    private String SelChannelName = null;
    
    /**
     * Only stored and returned here; volatile, as callers on other threads wait for its release.
     */
    private volatile boolean fCmdLock = false;
    
    private SimTerminal pTerminal;
    
    private Thread LockMonitor;
    
    /**
     * Pause between monitor scans, so a stuck post can go unnoticed for about this long plus the
     * 200 ms settle check.
     */
    private static final int LOCK_MONITOR_SLEEP = 5000; // ms
    
    /**
     * Prepended to each host read from the list; SaveChannelList writes the host back without it.
     */
    private static final String URI_SCHEME = "http://";
	
    /**
     * Starts the monitor at once; it scans whatever channels exist, starting with none.
     */
    public MultiChannelProcessor(SimTerminal Terminal){
        
        pTerminal = Terminal;
        
        LockMonitor = new Thread(this,"LockMonitor");
        
        LockMonitor.start();
        
    }
    
    public boolean SetupMCProcessor(String aProperty,String aCnctStr){
        
        String Key;
        
        boolean fSuccess = true;
        
        Properties LocalBuffer = new Properties();

        try (FileInputStream ListFile = new FileInputStream(aProperty)) {
            
            LocalBuffer.load(ListFile);
            
            Enumeration menum = LocalBuffer.keys();
 
            while (menum.hasMoreElements()) {
                
                Key = (String) menum.nextElement();
                
                CreateChannel(Key,URI_SCHEME + LocalBuffer.get(Key) + aCnctStr);
                
            }
            
        }
        catch(Exception e){
            
           JOptionPane.showMessageDialog(null,
                    "Cannot create a channel: " + e.getMessage(),
                    " Fatal Error", JOptionPane.ERROR_MESSAGE);
           
           fSuccess = false;
           
        }
        
        return fSuccess;
	  
    }
    
    public void SetConnectionTestEnabled(boolean bEnable){
        
        ChannelCommander.SetConnectionTestEnabled(bEnable);
        
    }
    
    
    /**
     * Selects the first channel, in insertion order, that has completed a post; if none has,
     * returns false and keeps the old selection.
     */
    public boolean ChooseSelectedChannel(){
        
        boolean bFound = false;
      
        ChannelCommander[] Channels = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);
	
        int i;
        
        for(i = 0 ; i < Channels.length ; i++) {

            if(Channels[i].IsChannelConnected()){ // Pick up connected channel
                
                SelChannelName = Channels[i].GetChannelName();
                
                bFound = true;
                
                break;
                
            }
        }

        return bFound;
    }
    
    /**
     * Rejects a host already used by another channel, whatever the name, and a channel whose
     * worker failed to start. If aHostVector is malformed, NewHost stays null, no stored host
     * equals it, and the ChannelCommander constructor fails as well, so nothing is added.
     */
    public boolean CreateChannel(String aChannelName,String aHostVector){
        
	boolean fSuccess = false;
	
        boolean fExistVector = false;
	
        String OldHost = null;
        
        String NewHost = null;
        
        int i;

        try { // Channels are told apart by host, the form GetChannelURL returns
            
            NewHost = new URL(aHostVector).getHost();
            
        }
        catch(Exception e){
        }

        ChannelCommander[] Channels = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);

        for(i = 0 ; i < Channels.length ; i++){ // Check if vector already exist in current configuration
            
            OldHost = Channels[i].GetChannelURL();
            
            if(OldHost.equals(NewHost)){
                
                fExistVector = true;
                
                break;
                
            }
        }
        
        if(!fExistVector){
            
            ChannelCommander NewChannel = new ChannelCommander(aChannelName,aHostVector,pTerminal);
            
            // False when the constructor could not parse the URL, since fRunning is set only after
            // parsing.
            if(NewChannel.IsChannelRunning()){ // Thread success
                
                ChannelBuffer.add(NewChannel);
		
                fSuccess = true;
		
            }
        }
        
        return fSuccess;
	
    }
	
    /**
     * Each pass checks a snapshot of channels for fLocked; a set flag is rechecked every 5 ms for
     * up to 40 tries, about 200 ms, and if it never clears the channel is reset. Interrupting
     * LockMonitor ends the loop.
     */
    public void run(){    
            
    	ChannelCommander[] Channels;
        
        try {
            
        	
            while(!Thread.interrupted()){ // Check all resources locks
            	
        	Channels = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);
		
		for(int ix = 0 ; ix < Channels.length ; ix++){ 
		    
            if(Channels[ix].IsChannelLocked()){ // Validate lock condition
		    	
		     	boolean fLock = true;
		     		
		    	for(int i = 0 ; i < 40 ; i++) { // allow to settle 
		    		
                   Thread.sleep(5);
                   
                   if(!Channels[ix].IsChannelLocked()){
		 	 		  
                     fLock = false;
                     break;
		
                   }
		        }
		    	
                if(fLock){
                    if(!Channels[ix].ChannelReset()){
            		  System.out.println("Fatal error: Cannot reload a blocked channel" + 
            			                    Channels[ix].GetChannelName());
		  	      }
		    	  else {
		    	      System.out.println("Blocked channel detected: " +
                                Channels[ix].GetChannelName() +
                                " Reloaded.");
		    	      
		    	  }
		         }

		     }

		   }
               
               Thread.sleep(LOCK_MONITOR_SLEEP);
            
            }

        }
	catch(InterruptedException iEx) {
	}
        
    }
	
    public boolean GetLock(){
                       
	return fCmdLock;

    }
	
    public void SetLock(boolean bLock){
		
	fCmdLock = bLock;
		
    }

    /**
     * Writes name=host pairs in the format SetupMCProcessor reads; reloading needs the same
     * aCnctStr suffix, since only the host is saved. Returns false on any error.
     */
    public boolean SaveChannelList(String aFilename){
        
        boolean fSuccess = true;
	    ChannelCommander[] Channels;
        
        try {
			
            Properties ChannelProperties = new Properties();
			
            Channels = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);
			
            for(int i = 0 ; i < Channels.length ; i++) {
                
                ChannelProperties.put(Channels[i].GetChannelName(),Channels[i].GetChannelURL());
				
            }
			
            try (FileOutputStream ListFile = new FileOutputStream(aFilename)) {
                
                ChannelProperties.store(ListFile,"DGy network");
                
            }
		
        }
        catch(Exception e){
		
            fSuccess = false;
		
        }
        
        return fSuccess;
   
    }

    /**
     * Returns a new array on each call; the channels in it are the live objects.
     */
    public ChannelCommander[] GetChannelList(){
        
        ChannelCommander[] Channels;
        
	    Channels = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);

        return Channels;
	  
    }

    /**
     * Returns the selected channel's name and host, or two nulls if no channel has that name.
     */
    public String[] GetSelChannelAttributes(){
        
	String[] Attributes = new String[2];
      
	ChannelCommander[] Channels;
      
    int i;

    Channels = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);

    for(i = 0 ; i < Channels.length ; i++) {
        
        if(Channels[i].GetChannelName().equals(SelChannelName)){
            
            Attributes[0] = Channels[i].GetChannelName();
            Attributes[1] = Channels[i].GetChannelURL();
            
            break;
            
        }
      }
    
      return Attributes;
	  
    }

    /**
     * Changes the selection only if a channel with that name exists; otherwise keeps the old one
     * and returns false.
     */
    public boolean SetSelChannel(String aChannelName){
        
      boolean fSuccess = false;
	    ChannelCommander[] Channels;
      
      int i;
        
      Channels = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);
      
      for(i = 0 ; i < Channels.length ; i++) {
        
            if(Channels[i].GetChannelName().equals(aChannelName)){
                
                SelChannelName = aChannelName;
                
                fSuccess = true;
                
                break;
                
            }
      }
		
      return fSuccess;
		
    }

    /**
     * All channels are queued first and only then awaited, so their posts run in parallel on their
     * own workers and the wait is set by the slowest one, not the sum. Only channels that accepted
     * the command are awaited. Returns the selected channel's reply, or null if it did not accept
     * the command or gave none.
     */
    public String MCCmdExecute(Properties CmdFromFile){
        
        int i;
        ChannelCommander[] Channels;
        boolean[] fChannelOk;
        
        String [] logstr;
        String ResponseForMain = null;
        
        Channels = ChannelBuffer.toArray(new ChannelCommander[ChannelBuffer.size()]);
        
        fChannelOk = new boolean[Channels.length];
        
        for(i = 0 ; i < Channels.length ; i++) { // Send command buffer to all connected channels
            
            fChannelOk[i] = Channels[i].SetBufferToSend(CmdFromFile);
          
        }

        for(i = 0 ; i < Channels.length ; i++){ // Write response to terminal
            
            if(fChannelOk[i]){ // Writer respond has to collect 
                
                String rr = Channels[i].GetResponse();
                
                if(pTerminal != null){ // Log Terminal exist
                    
                    if (rr == null){
                      
                        pTerminal.AddLogText( "*** " + Channels[i].GetChannelName()
                            + ": invalid response");
                      
                    }
                    else {
                        
                      // Logs only the second ';' field, e.g. "OK;PLAY" logs "PLAY"; a reply
                      // without ';' is logged as an internal error.
                      logstr = rr.split(";");
                      
                      if(logstr != null){
                          
                        if(logstr.length >= 2){
                        
                            pTerminal.AddLogText( "*** " + Channels[i].GetChannelName() +
                                ": \n" + logstr[1] + "\n");
                            
                        }
                        else {
                            
                            pTerminal.AddLogText( "# internal error");
                            
                        }
                      }
                    }
                }
                
                // Applied even when rr is null, so a failed selected channel yields null.
                if(Channels[i].GetChannelName().equals(SelChannelName)){ // Main channel detection
                    
                  ResponseForMain = rr;
                  
                }
   
            }
        }
        
        return ResponseForMain;
        
    }
   
}
