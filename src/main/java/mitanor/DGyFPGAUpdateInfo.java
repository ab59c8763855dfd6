package mitanor;

import com.renberen.cmdproc.LogPipe;
import com.renberen.cmdproc.TCmdProcessor;

import java.util.StringTokenizer;

class DGyFPGAUpdateInfo extends DGyFrmwUpdateInfo{

    // ---------------------------------------------
    // <DGyFPGAUpdateInfo::DGyFPGAUpdateInfo>
    // ---------------------------------------------
    public DGyFPGAUpdateInfo(){ 
         super();
         // Reuses the parent's credentials, go-form and version command; only the update command
         // differs.
         FmwUpdateCmd="ufpga";
    }//DGyFPGAUpdateInfo
  
    // ---------------------------------------------
    // <DGyFPGAUpdateInfo::GetVerInfo>
    // ---------------------------------------------
    public void GetVerInfo(TCmdProcessor Proc,LogPipe LogTextBox){
      String cmdRes=Proc.DirectCmdExecute(VerInfoCmd);
      
      StringTokenizer strTok=new  StringTokenizer(cmdRes==null ? "" : cmdRes,"\n");
      try{
          // Any reply with fewer than two lines, or none, throws out of nextToken and is logged as
          // unknown.
          strTok.nextToken(); /* Skip the first line */
          LogTextBox.AddLogText("Current "+strTok.nextToken().trim()+"\n");
      }catch(Exception e){
         LogTextBox.AddLogText("Current version: unknown\n");
      }
      
    }//GetVerInfo

}//DGyFPGAUpdateInfo
