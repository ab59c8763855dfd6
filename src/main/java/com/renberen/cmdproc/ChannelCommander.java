/*
 * Drives one remote command endpoint over HTTP POST from its own worker thread. A caller queues a
 * form with SetBufferToSend and blocks in GetResponse, while run posts the form through
 * CGIPostMethod with up to three attempts and hands the reply back through the volatile
 * ResponseStr and the fHasResponse and fCmdBufSet flags. When no command is pending and the
 * class-wide connection test is on, the worker periodically posts a status request and decodes the
 * reply into MStatus. fLocked marks the wait for the reply stream, so an outside monitor can spot
 * a stuck post and call ChannelReset, which starts a replacement worker on the same object.
 */
package com.renberen.cmdproc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;

/*
 =============================================================================

 Channel Class Module.

 =============================================================================
 */



class ChannelCommander implements Runnable {
    
    /**
     * Pause between worker loop passes and between retries; GetResponse polls at the same
     * interval.
     */
    private static final int SLEEP_TIME = 1; // ms.
    /**
     * Counted in idle worker passes, not milliseconds; each pass sleeps at least SLEEP_TIME, so
     * status tests are at least about a second apart.
     */
    private static final int CNCT_TEST_PERIOD = 1000; // loop cycles
    
    /**
     * The flags and the response below pass between the caller and the worker thread, so they
     * are volatile.
     */
    private volatile boolean fRunning          = false;
    /**
     * Set by SetBufferToSend and cleared by the worker on success or by GetResponse on return;
     * while it is set, no further command is accepted.
     */
    private volatile boolean fCmdBufSet;
    private volatile boolean fHasResponse;
    private volatile boolean fChannelEnabled   = false;
    /**
     * Becomes true only when a post completes, and SetBufferToSend refuses commands until then, so
     * a new channel can take commands only after a connection-test post has succeeded.
     */
    private volatile boolean fConnected        = false;
    /**
     * Reset before each attempt and set by CGIPostMethod's outer catch; run uses it to decide
     * whether to retry.
     */
    private volatile boolean fTransFailed      = false;
    /**
     * True only while CGIPostMethod waits for the reply stream to open; a value that stays true
     * tells the monitor the post is stuck.
     */
    private volatile boolean fLocked           = false;
    /**
     * Static, so enabling the test turns it on for every channel at once.
     */
    private static volatile boolean fConnectionTest = false;
    
    /**
     * Starts at 0, so the first idle pass with the test enabled posts at once.
     */
    private int ConnectionTestCounter = 0;
    
    /**
     * Identity of the current worker; each worker compares itself with it and stops once
     * ChannelReset swaps it.
     */
    private volatile Thread ChannelThread;
    private String ChannelName;
    private volatile String ResponseStr;
    private volatile Properties CmdBuffer;
    
    private String  TargetURLHostStr;
    /**
     * Kept so ChannelReset can rebuild TargetURL; TargetURLHostStr holds only the host, which is
     * what GetChannelURL returns.
     */
    private String  TargetURLFullStr;
    private URL     TargetURL;
    private URLConnection PostURLCnct;
    
    private int CmdExeTime = 0;
    /**
     * Holds -1 until the first status poll, then the code decoded by GetMachineStatus(String).
     */
    private int MStatus = -1;
    
    private static final String LATENCY_TEST_CMDKEY = "SREQ1";
    private static final String LATENCY_TEST_CMDVALUE = "mstat";
    
    /**
     * Shared by all instances; each constructor puts the same pair again, so it holds a single
     * entry.
     */
    private static Properties LatencyTestProperties = new Properties();
    
    private SimTerminal pTerminal;
    
    /**
     * A malformed URL throws before fRunning is set, so no thread starts and IsChannelRunning
     * stays false; CreateChannel relies on that to drop the channel.
     */
    public ChannelCommander(String ChannelNameStr, String UrlStr, SimTerminal Terminal){
        
        pTerminal = Terminal;
        
        LatencyTestProperties.put(LATENCY_TEST_CMDKEY, LATENCY_TEST_CMDVALUE);
        
        ChannelName = ChannelNameStr;
        
        try {
            
            TargetURLFullStr = UrlStr;
            
            TargetURL = new URL(TargetURLFullStr);
            
            TargetURLHostStr = TargetURL.getHost();
            
            ChannelThread = new Thread(this,ChannelName);
            
            fCmdBufSet = false;
            fRunning = true;
            fConnected = false;
            fChannelEnabled = true;
            ChannelThread.start();
            
            
        }
        catch(Exception e) {
            
            System.out.println("Cannot create channel: " + ChannelNameStr);
            
        }
    }

    public boolean IsChannelLocked(){
        return fLocked;
    }
    
    public static void SetConnectionTestEnabled(boolean bEnable){
        fConnectionTest = bEnable;
    }

    
    /**
     * Disabling makes SetBufferToSend refuse new commands; a command already queued is still
     * posted by the worker.
     */
    public void SetChannelEnabled(boolean bEnabled){
        fChannelEnabled = bEnabled;
    }

    public int GetLastCmdExeTime(){
        return CmdExeTime;
    }

    public boolean IsChannelConnected(){
        return fConnected;
    }

    public boolean IsChannelEnabled(){
        return fChannelEnabled;
    }

    public boolean IsChannelRunning(){
        return fRunning;
    }

    /**
     * Host only, without scheme, port or path; MultiChannelProcessor compares and saves channels
     * by this value.
     */
    public String GetChannelURL(){
        return TargetURLHostStr;
    }

    public  String GetChannelName(){
        return ChannelName;
    }
    
    /**
     * Accepted only when the channel is connected, enabled and has no pending command; otherwise
     * returns false and queues nothing.
     */
    public boolean SetBufferToSend(Properties CmdStr){
        
        String Key;
        
        if(fConnected && fChannelEnabled  && (! fCmdBufSet )){
            
            // Copies CmdStr into a fresh buffer, so later changes by the caller do not reach the
            // pending post; the buffer is filled before fCmdBufSet is set, so the worker never
            // sees the flag ahead of the full buffer.
            CmdBuffer = new Properties();

            Enumeration menum = CmdStr.propertyNames();

            while(menum.hasMoreElements()){

                Key = (String) menum.nextElement();

                CmdBuffer.put(Key, CmdStr.get(Key));

            }
            
            // Cleared so GetResponse waits for the reply to this command, not the previous one;
            // before the command is marked pending, so the worker's reply is never wiped.
            fHasResponse = false;
            fCmdBufSet = true;
            
            return true;
            
        }
        
        return false;
    }

    /**
     * Only clears fRunning; the worker exits after its current pass or post.
     */
    public void  StopChannel(){
        fRunning = false;
    }

    /**
     * Replaces the worker thread. Setting fHasResponse releases any caller blocked in GetResponse,
     * which then gets null. The new thread starts before the old one is interrupted; the old one
     * ends at its next check or, if blocked in a post, when that post returns, and leaves the
     * new one's response alone. Returns false only if the URL cannot be rebuilt.
     */
    public boolean ChannelReset(){
        
        Thread OldThread;
        
        try {
            
            ResponseStr = null;
            
            fHasResponse = true; // release command acceptor
            fLocked = false;
            
            OldThread  = ChannelThread;
            
            ChannelThread = new Thread(this,ChannelName);
            
            TargetURL = new URL(TargetURLFullStr);
            
            fRunning = true;
            ChannelThread.start();
            
            OldThread.interrupt();

            return true;
         
        }
        catch(Exception e){
            return false;
        }
    }
    
    /**
     * Polls every SLEEP_TIME ms until the worker marks a response. Returns null once the channel
     * is both disconnected and disabled, or stopped with no response. Clearing fCmdBufSet frees
     * the channel for the next SetBufferToSend.
     */
    public String GetResponse(){
        
        // Checked before each sleep, so a reply already marked is still returned after
        // StopChannel.
        while((fConnected || fChannelEnabled) && (fRunning || fHasResponse)){
            
            try {
                
                Thread.sleep(SLEEP_TIME);
            
            }
            catch(InterruptedException iEx) {
                // Restores the interrupt flag and keeps polling instead of giving up on the reply.
                Thread.currentThread().interrupt();
            }
            
            if(fHasResponse){
                
                fCmdBufSet = false;
                
                return ResponseStr;
                
            }
        }
        
        return null;
    }
    
    public int GetMachineStatus(){
        return MStatus;
    }

    /**
     * Decodes a status reply into a code. With a ';' present, the second field is split on
     * whitespace; otherwise the whole string is one token. Each token maps case-insensitively
     * through NamesLUT to CodesLUT, unknown ones to -1. One token gives its code; two give -1 if
     * either is unknown, the second if the first is STOP, else the first; any other count gives
     * -1. Example: "ok;stop play" yields STOP and PLAY, codes 0 and 1, result 1.
     */
    protected int GetMachineStatus(String rstr){
        
        String [] NamesLUT = { "RECORD", "RECPAUSE", "PLAY", "PLAYPAUSE" , "STOP", "SENDSTREAM","RECEIVESTREAM" };
        
        // Parallel to NamesLUT by index: RECORD 3, RECPAUSE and PLAYPAUSE 2, PLAY 1, STOP 0, both
        // stream modes -1.
        int [] CodesLUT = {3,2,1,2,0,-1,-1};
        
        String [] tkstr = null;
        int [] SValues = null;
        int i;
        int ix = 0;
        int result = -1;
        String cs = null;
        
        if(rstr == null) return result;
        
        tkstr = rstr.split(";");
        
        if(tkstr == null)return result;
        
        if(tkstr.length >= 2){
                
            StringTokenizer st = new StringTokenizer(tkstr[1]);

            // Replaces the split result, so from here tkstr holds only the status words.
            tkstr = new String[st.countTokens()];

            while (st.hasMoreTokens()){
                tkstr[ix++] = st.nextToken();
            }
        }
        
        SValues = new int [tkstr.length];
        
        for(i = 0 ; i < SValues.length ; i++){

            SValues[i] = -1; // by default is not processable status
            
            cs = tkstr[i].toUpperCase();
            
            for(ix = 0 ; ix < CodesLUT.length ; ix++){
                
                if(cs.equals(NamesLUT[ix])){
                    SValues[i] = CodesLUT[ix];
                    break;
                }
            }
        }
        
        switch(SValues.length){
            
            case 1: 
                return SValues[0];

            case 2:
                if(SValues[0] == -1 || SValues[1] == -1) return result;
                // A leading STOP defers to the second word, so "STOP RECORD" and "RECORD STOP"
                // both give 3.
                if(SValues[0] == 0) return SValues[1];
                return SValues[0];
                
            default:
                return result;
            
        }
   
    }
    

    /**
     * Captures ChannelThread as me, so after ChannelReset installs a new thread this one leaves
     * the loop at its next check.
     */
    public void run(){
        
        int i;
        long start_time;
        
        Thread me = ChannelThread; 
        
        try {
            
            while(!Thread.interrupted() && fRunning && (me == ChannelThread)){

                if(fCmdBufSet){ // Send to writer device
                    
                    // Up to three attempts. If all three fail, fCmdBufSet stays set, so the next
                    // loop pass retries the same command while GetResponse keeps waiting.
                    for(i = 3 ; i > 0 ; i--){

                        fTransFailed = false;
                        
                        start_time = System.currentTimeMillis();

                        String Response = CGIPostMethod(CmdBuffer);
                        
                        // A worker that ChannelReset replaced while it was blocked in the post
                        // ends here, without touching the new worker's command.
                        if(me != ChannelThread) return;
                        
                        ResponseStr = Response;
                        
                        // Time of the last attempt, failed or not, as reported by
                        // GetLastCmdExeTime.
                        CmdExeTime = (int)(System.currentTimeMillis() - start_time);
                       
                        if(pTerminal != null){
                            
                            GregorianCalendar Gcal = new GregorianCalendar();

                            Gcal.setTime(new Date(start_time));

                            // The start time is logged as the second-of-minute and millisecond
                            // fields joined by a dot, without zero padding.
                            pTerminal.AddLogText( "*** Sent to: \"" + ChannelThread.getName() + "\" at: " +
                                Gcal.get(Calendar.SECOND)+ "." + Gcal.get(Calendar.MILLISECOND) +
                                " sec.   in: " + CmdExeTime + " ms.");
                            
                        }

                        if(!fTransFailed){
                            // ResponseStr is written before this volatile flag, so a caller that
                            // sees the flag also sees this reply.
                            fHasResponse = true; // Command complete 
                            fCmdBufSet = false;
                            break;
                        }
                        
                        Thread.sleep(SLEEP_TIME);

                    }
                    
                    // fTransFailed is still true here only when all three attempts failed.
                    if(fTransFailed &&  (pTerminal != null)){
                       
                        pTerminal.AddLogText( "*** Failed to send command to: " + ChannelThread.getName());
                        
                    }
   
                }
                else if(fConnectionTest){
                    
                    // Counts idle passes only; while a command is pending this branch is skipped
                    // and the counter is left unchanged.
                    ConnectionTestCounter--;
               
                    if(ConnectionTestCounter <= 0){
                        
                        start_time = System.currentTimeMillis();
                        
                        // A failed post returns null, which GetMachineStatus maps to -1.
                        MStatus = GetMachineStatus(CGIPostMethod(LatencyTestProperties));
                        
                        CmdExeTime = (int)(System.currentTimeMillis() - start_time);
                        
                        ConnectionTestCounter = CNCT_TEST_PERIOD;
                        
                    }
                    
                }

                // Each pass sleeps, so an interrupt, including the one ChannelReset sends, ends
                // the loop through the catch below.
                Thread.sleep(SLEEP_TIME);
                
            }
        }
        catch(InterruptedException iEx) {
        }
    }
    
    /**
     * Posts pdata as a form body of key=value pairs joined by '&', URL-encoding values as UTF-8
     * but writing keys as they are; the status test sends "SREQ1=mstat". Returns the reply with
     * "\n" after each line, or null on failure. Failing to open the output stream clears
     * fConnected; any later failure sets fTransFailed instead; success sets fConnected.
     */
    public String CGIPostMethod(Properties pdata){
        
        String Key;
        String Value;
        
        StringBuffer rbuf;
        
        try {
            
            // PostURLCnct is a field, so it holds the connection of the latest post.
            PostURLCnct = TargetURL.openConnection();
            PostURLCnct.setDoOutput(true);
            
            PrintWriter out;
            
            try {
                
                out = new PrintWriter(PostURLCnct.getOutputStream());
                
            } 
            catch (Exception ioEx) {
                
                fConnected = false;
                return null;
            }
            
            Enumeration menum = pdata.keys();

            while(menum.hasMoreElements()){

                Key = (String) menum.nextElement();

                Value =  pdata.getProperty(Key);

                out.print(Key);
                out.print('=');
                
                out.print(URLEncoder.encode(Value, "UTF-8"));
                
                if(menum.hasMoreElements()){
                    
                    out.print('&');
                    
                }
                
            }
            
            // Closing the writer sends the body before the reply stream is requested.
            out.close();
            
            BufferedReader in;
            String line;
          
            rbuf = new StringBuffer();

            // Brackets only the wait for the reply stream; an exception here skips the reset,
            // leaving fLocked true until ChannelReset clears it.
            fLocked = true;
            
            in = new BufferedReader (
                    new InputStreamReader(PostURLCnct.getInputStream()));
            
            fLocked = false;
            
            // Closed in finally, so a read error does not leave the reply stream open.
            try {
                
                while ((line = in.readLine()) != null){ 
                    
                    rbuf.append(line);
                    rbuf.append("\n");
                    
                }
            }
            finally {
                
                in.close();
                
            }
            
            fConnected = true;
            
        }
        catch(Exception e){ 
            
            fTransFailed = true;
            
            return null; 
            
        }
        
        return rbuf.toString();
        
     }  // CGIPostMethod
    
    /**
     * Sleeps aTime ms; on interrupt returns early with the interrupt flag restored.
     */
    protected static void TDelay(int aTime)
    {
       try{
           Thread.sleep(aTime);
       }
       catch(InterruptedException iEx) {
           Thread.currentThread().interrupt();
       }
       
    }


    
}
