package com.renberen.fexplorer;

// ---------------------------------------------------------------------------
// <CFileExplorerEvent>
// Notifications sent by the FILE EXPLORER package to its user
// ---------------------------------------------------------------------------
public interface CFileExplorerEvent{

  // ---------------------------------------------------------------------------
  //  <CFileExplorerEvent::ClipPathChanged>
  //  post: the folder Path was selected, or the clips SelPaths were picked;
  //        AutoAction is true when they were picked to be acted upon at once
  // ---------------------------------------------------------------------------
  public void ClipPathChanged(String Path,String[] SelPaths,boolean AutoAction);

  // ---------------------------------------------------------------------------
  //  <CFileExplorerEvent::ClipModeChanged>
  //  post: clips (true) or plain files (false) are listed now
  // ---------------------------------------------------------------------------
  public void ClipModeChanged(boolean ClipModeOn);

  // ---------------------------------------------------------------------------
  //  <CFileExplorerEvent::DiskCapacityChanged>
  //  <CFileExplorerEvent::DiskInfoChanged>
  // ---------------------------------------------------------------------------
  public void DiskCapacityChanged();
  public void DiskInfoChanged();

  // ---------------------------------------------------------------------------
  //  <CFileExplorerEvent::ClipDeleted>
  //  post: the clip with the full path ClipPath was deleted
  // ---------------------------------------------------------------------------
  public void ClipDeleted(String ClipPath);

}//CFileExplorerEvent
