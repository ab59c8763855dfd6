package com.renberen.fexplorer;

// ---------------------------------------------------------------------------
// <FileSystemGateway>
// Lightweight interface used by the FILE EXPLORER package to realise commands
// on the device
// ---------------------------------------------------------------------------
public interface FileSystemGateway{
  
  // ----------------------------------------------
  // Clip types
  // ----------------------------------------------
  public static final String TYPE_CLIP_DESC="_clip";
  /**
   * Type descriptors are plain string tags; they are compared by value, so each must stay
   * distinct.
   */
  public static final String TYPE_FILE_DESC="_file";
  public static final String TYPE_CRPT_DESC="_crpt";
  /**
   * The stream tags carry a direction of their own, separate from the integer streamType taken by
   * SetStreamProperties.
   */
  public static final String TYPE_STREAMIN_DESC="_strm_in";
  public static final String TYPE_STREAMOUT_DESC="_strm_out";
  
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::CreateFolder>
  // ---------------------------------------------------------------------------
  public boolean CreateFolder(String Path);
  
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::RemoveFolder>
  //  pre: Path contains the entire FULL PATH of the folder to delete
  //  post: the folder/subfolders/clips/files referenced by Path are deleted.
  //        The function returns the remove report (list of files which couldn't be deleted,too long to be shown on a message box)
  // ---------------------------------------------------------------------------
  public String RemoveFolder(String Path);
  
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::RemoveClip>
  //  pre:  clipname contains the FULL PATH of the clip to delete
  //  post: all the files referenced by that clip are deleted.
  // ---------------------------------------------------------------------------
  public String RemoveClip(String ClipName);
  
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::MoveClip>
  //  pre:  source/target contains the FULL PATH of the source/target clip 
  //  post: all the files referenced by source clip are renamed referencing target clip
  // ---------------------------------------------------------------------------
  public boolean MoveClip(String SrcClip,String TgtClip);
  
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::CopyClip>
  //  pre:  source/target contains the FULL PATH of the source/target clip 
  //  post: all the files referenced by source clip are copied into target clip
  // ---------------------------------------------------------------------------
  public boolean CopyClip(String SrcClip,String TgtClip);
  
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::SetClipProtected>
  //  pre:  Clip contains the FULL PATH of the clip 
  //  post: all the files referenced by the clip are made protected/unprotected according to Prot
  // ---------------------------------------------------------------------------
  public void SetClipProtected(String Clip,boolean Prot);
               
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::SetStreamProperties>
  //  pre:  Clip: full path of the clip to which we want to associate the input/output stream
  //        streamType: 0 input stream, 1 output stream
  //        name: stream name
  //        destip:destination IP
  //        activationUrl: stream url
  //  post: the stream properties are associated to the clip
  // ---------------------------------------------------------------------------
  public void SetStreamProperties(String Clip,int streamType,String Name,String destIp,String activationUrl);
    
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::GetNetDriveInfo>
  //  pre: 
  //  post: return the list of files saved in the folder associated to the net drive
  // ---------------------------------------------------------------------------
  public String GetNetDriveInfo();
  
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::GetFolderTree>
  //  pre: 
  //  post: return the folder tree: the nodes are subfolders.
  //         files are not reported here, since they can be viewed while the tree view is
  //         being under exploring
  // ---------------------------------------------------------------------------
  public FolderTreeStructure GetFolderTree();
  
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::MountNetworkDrive>
  //  <FileSystemGateway::UnmountNetworkDrive>
  // ---------------------------------------------------------------------------
  public boolean MountNetworkDrive(String strPath);
  /**
   * Takes no path, unlike MountNetworkDrive, so the caller does not name which drive is released.
   */
  public boolean UnmountNetworkDrive();
    
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::GetDiskInfo>
  //  pre: 
  //  post: return disk info
  // ---------------------------------------------------------------------------
  public String GetDiskInfo();
  
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::CD>
  //  pre: 
  //  post: changes the current folder to Path
  // ---------------------------------------------------------------------------
  public void CD(String Path);
  
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::GetClipList>
  //  pre: 
  //  post: returns the clip list 
  // ---------------------------------------------------------------------------
  public String[] GetClipList(String strPath,String filter,boolean bIgnoreFolder);
  
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::SetShowClips>
  //  pre: 
  //  post: selects whether clips or plain files are listed
  // ---------------------------------------------------------------------------
  public void SetShowClips(boolean show);
    
  // ---------------------------------------------------------------------------
  //  <FileSystemGateway::IsShowClips>
  //  pre: 
  //  post: returns true if clips are listed
  // ---------------------------------------------------------------------------
  public abstract boolean IsShowClips();
  
           
}//FileSystemGateway
