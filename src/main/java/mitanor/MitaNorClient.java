package mitanor;

import com.renberen.cmdproc.LogPipe;
import com.renberen.cmdproc.TCmdProcessor;
import com.renberen.cmdproc.WCPFTPClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.UIManager;

//****************************************************************************
//<MITANORClient>
//****************************************************************************
public class MitaNorClient {

    /**
     * Class used as the anchor for resource lookups under F_IMAGES.
     */
    public static final Class BLClass=MitaNorClient.class;
    
    public static final String F_IMAGES="images/";

    private static final boolean fMCM_FRMW_ENABLED = false;

    MitaNorMainFrame frame;
    private static final String INVALID_ARGUMENTS="Invalid arguments";
    /* *** Milo Update Info** */
    public static final ProductUpdateInfo MiloProductInfo=new ProductUpdateInfo(
        "rgb",
        "PASSWORD_PLACEHOLDER",
        "confirmufw",
        "ver",
        "/goform/MiloGoForm/MiloGoForm");
 
    boolean packFrame = false;

    //Construct the application
    public MitaNorClient(String[] argv) {
      frame = new MitaNorMainFrame(BLClass,F_IMAGES);
      //Validate frames that have preset sizes
      //Pack frames that have useful preferred size info, e.g. from their layout
      if (packFrame) frame.pack();
      else frame.validate();

      //Center the window
      CenterFrame(frame);
      frame.setVisible(true);         
    }//MitaNorClient

    // ---------------------------------------------------------------------------
    // <MitaNorClient::CenterFrame>
    // ---------------------------------------------------------------------------
    public static void CenterFrame(JFrame F){
          //Center the window
          Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
          // getSize returns a copy, so clamping it changes only the position computed below, never
          // the frame's real size.
          Dimension frameSize = F.getSize();
          if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
          }
          if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
          }
          // Example: screen 1024x768, frame 730x455 gives location (147,156). A frame larger than
          // the screen is placed at 0 on that axis.
          F.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }//CenterFrame


    // ---------------------------------------------------------------------------
    // <MitaNorClient::main>
    // ---------------------------------------------------------------------------
    public static void main(String[] argv) {
      try  {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }catch(Exception e) {
        e.printStackTrace();
      }

      new MitaNorClient(argv); //Calls constructor, etc.
    }//main

    // ---------------------------------------------------------------------------
    // Firmware update function
    //   host:Address of the device to be updated
    //   FileName:Local path of the new image file
    //   refLogTextBox:Log text box component
    // ---------------------------------------------------------------------------
    protected static boolean FirmwareUpdateProcessor(String Host,String FileName,ProductUpdateInfo ProdInfo,LogPipe refLogTextBox){
        
          WCPFTPClient Client;
          String TmpStr=null;
          String TmpFileName=null;
          boolean res=false;
          
          refLogTextBox.AddLogText("Connecting to "+Host+"...");
          
          TCmdProcessor Proc=new TCmdProcessor(null,null,700);
          Proc.SetBasePath("http://"+Host+ProdInfo.GoFormPath);
          
          /* Connect to server */
          Client=new WCPFTPClient((JFrame)refLogTextBox);
          // The cast needs the LogPipe to be a JFrame, otherwise a ClassCastException is thrown
          // here.
          if(Client.connect(Host,ProdInfo.UserName,ProdInfo.UserPass)==true){
              refLogTextBox.AddLogText("connected.\n");
              
              // Retrieve current firmware version
              ProdInfo.GetVerInfo(Proc,refLogTextBox);
              
              /* Connected: perform auto-sequence */
              refLogTextBox.AddLogText("Uploading firmware...");
              
              // Keeps the last separator-delimited token as the base name, e.g. "fw" +
              // File.separator + "image.bin" gives "image.bin", uploaded as "/rgb/image.bin".
              StringTokenizer FileStrTok=new StringTokenizer(FileName,File.separator);
              while(FileStrTok.hasMoreTokens()){
                 TmpFileName=FileStrTok.nextToken();
              }
              
              
              if(Client.SetRemoteFile(MitaNorMainFrame.REMOTE_UFW_FOLDER+TmpFileName,FileName)!=WCPFTPClient.STATUS_FAILED){ /* Upload the file */
                  refLogTextBox.AddLogText("done.\n");
   
                  /* Proceed only if the device asks for a y/n confirmation */
                  TmpStr=Proc.DirectCmdExecute(ProdInfo.FmwUpdateCmd); 
                  // Length 2 needs exactly one "y/n" with some text after it, because split drops
                  // trailing empty strings. Any other reply is logged as is, and res stays false;
                  // so does no reply at all.
                  String[] Res = (TmpStr==null) ? null : TmpStr.split("y/n");
                  if(Res==null || Res.length!=2){
                      refLogTextBox.AddLogText(TmpStr);
                  }else{
                      refLogTextBox.AddLogText("Updating firmware...");
                      // Answers the device's prompt. res becomes true only on this path.
                      Proc.DirectCmdExecute("y");
                      refLogTextBox.AddLogText("done.\n");
                      refLogTextBox.AddLogText("Rebooting...\n\n");
                      res=true;
                  }
              }else{
                  refLogTextBox.AddLogText(" File transfer failed: "+Client.GetLastError());
              }
              // Disconnects only on the connected branch; a failed connect leaves nothing to
              // close.
              Client.disconnect();
          }else{
              refLogTextBox.AddLogText("Cannot connect: "+Client.GetLastError());
          }
  
          return res;
    }//FirmwareUpdateProcessor

}//MitaNorClient
