/*
 * Bundles what a firmware update needs for one product: login credentials, the command that starts
 * the update, the command that reports the version, and the form path used to send commands.
 * Callers read the public fields directly, and GetVerInfo runs the version command and logs the
 * first three words of the reply. Subclasses change the command values or override GetVerInfo to
 * parse a different reply.
 */
package mitanor;

import com.renberen.cmdproc.LogPipe;
import com.renberen.cmdproc.TCmdProcessor;

import java.util.StringTokenizer;

class ProductUpdateInfo{

    public String UserName; /* Used for authentication */
    public String UserPass; /* Used for authentication */
    /**
     * Sent to the device after the image upload to start the update.
     */
    public String FmwUpdateCmd;
    /**
     * Appended to the device address to form the base path for commands.
     */
    public String GoFormPath;
    public String VerInfoCmd;
    
    // ---------------------------------------------
    // <ProductUpdateInfo::ProductUpdateInfo>
    // ---------------------------------------------
    public ProductUpdateInfo(String username,String password,String fmwCmd,String verCmd,String goForm){ 
        UserName=username;
        UserPass=password;
        FmwUpdateCmd=fmwCmd;
        GoFormPath=goForm;
        VerInfoCmd=verCmd;
    }//ProductUpdateInfo
  
    // ---------------------------------------------
    // <ProductUpdateInfo::GetVerInfo>
    // ---------------------------------------------
    public void GetVerInfo(TCmdProcessor Proc,LogPipe LogTextBox){
      String cmdRes=Proc.DirectCmdExecute(VerInfoCmd);
      
      // Needs at least three space-separated words; a shorter reply, or none, takes the unknown
      // branch.
      StringTokenizer strTok=new  StringTokenizer(cmdRes==null ? "" : cmdRes," ");
      if(strTok.countTokens()>=3){
          // Example: a reply of "Version 1.2 build 7" logs "Current Version 1.2 build"; any words
          // after the third are dropped.
          LogTextBox.AddLogText("Current "+strTok.nextToken());
          LogTextBox.AddLogText(" "+strTok.nextToken());
          LogTextBox.AddLogText(" "+strTok.nextToken()+"\n");
      }else{
         LogTextBox.AddLogText("Current version: unknown\n");
      }
      
    }//GetVerInfo

}//ProductUpdateInfo
