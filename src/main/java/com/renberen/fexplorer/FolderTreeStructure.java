/*
 * Stores a folder tree as parent and child name pairs in two parallel arrays whose size is fixed
 * by the constructor. AddTreePair fills one slot by index, and the getters hand back the arrays
 * themselves, so a caller sees slots that were never filled as null and any change it makes
 * reaches the stored data. RootIndex starts at 0 and nothing here changes it.
 */
package com.renberen.fexplorer;

//*****************************************************************************
// <FolderTreeStructure>
//*****************************************************************************
public class FolderTreeStructure{

  private String ParentStr[];
  private String ChildStr[];
  private int RootIndex=0;
  
  // ---------------------------------------------------------------------------
  //  <FolderTreeStructure::FolderTreeStructure>
  // ---------------------------------------------------------------------------
  public FolderTreeStructure(int NbFolders){
     // NbFolders fixes the capacity; a negative value makes array creation throw.
     ParentStr=new String[NbFolders];
     ChildStr=new String[NbFolders];
  }//FolderTreeStructure
    
  // ---------------------------------------------------------------------------
  //  <FolderTreeStructure::AddTreePair>
  // ---------------------------------------------------------------------------
  public void AddTreePair(String Parent,String Child,int Index){
    // A null name or an index at or past the end is ignored without error, but a negative index
    // throws. Example: with NbFolders 3, index 3 is skipped, while index -1 raises
    // ArrayIndexOutOfBoundsException.
    if((Parent!=null)&&(Child!=null)&&(Index<ParentStr.length)){
       // The pair is stored as new String objects built from the arguments.
       ParentStr[Index]=new String(Parent);
       ChildStr[Index]=new String(Child);
    }
  }//AddTreePair

  // ---------------------------------------------------------------------------
  //  <FolderTreeStructure::GetParentStrBuffer>
  // ---------------------------------------------------------------------------
  public String[] GetParentStrBuffer(){return ParentStr;}
  
  // ---------------------------------------------------------------------------
  //  <FolderTreeStructure::GetChildStrBuffer>
  // ---------------------------------------------------------------------------
  public String[] GetChildStrBuffer(){return ChildStr;}
  
  // ---------------------------------------------------------------------------
  //  <FolderTreeStructure::GetRootIndex>
  // ---------------------------------------------------------------------------
  public int GetRootIndex(){return RootIndex;}
    
}//FolderTreeStructure
