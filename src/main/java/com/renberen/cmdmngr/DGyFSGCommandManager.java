/*
 * Turns file-explorer requests about folders, clips, network drives, disk space and streaming
 * nodes into commands queued on a TCmdProcessor, then parses the text replies. Each operation
 * queues one or more commands with AddTCommand and runs them with CmdExecute. It then reads reply
 * n with SResponseParser, GetRespBuf or GetRespBufNLR, taking reply n to be the answer to the n-th
 * command queued. Outgoing paths pass through SetTrueRemotePath and incoming ones through
 * RemotePathFilter, which swap the network disk's display name and its real path. GetFolderTree
 * combines GetDiskInfo's list, a CD and a recursive listing per disk, and BuildNodePairs to fill a
 * FolderTreeStructure, while the node filter and show-clips flag change what GetDiskInfo and
 * GetClipList return.
 */
package com.renberen.cmdmngr;

import com.renberen.cmdproc.TCmdProcessor;
import com.renberen.fexplorer.CFileExplorer;
import com.renberen.fexplorer.FileSystemGateway;
import com.renberen.fexplorer.FolderTreeStructure;

import java.util.StringTokenizer;

/**
 * Its only state is the processor and two caller-set options; no listing or disk result is kept
 * between calls, so each call queries again.
 */
public class DGyFSGCommandManager implements FileSystemGateway {

    /**
     * Field separator for every string built here; GetFolderTree splits GetDiskInfo's result on it
     * and expects exactly three fields per node.
     */
    private static final String DELMS_SCOLON = ";";
    private static final String REGEX_TIME_FORMAT = "\\d\\d\\x3A\\d\\d\\x3A\\d\\d";
    private static final String REGEX_DATE_FORMAT =
                                            "\\d\\d\\d\\d\\x2F\\d\\d\\x2F\\d\\d";
  //":"
  //"/"
  
    private TCmdProcessor pCmdProcessor;
    /**
     * Joined between a folder name and the hash of its parent path in BuildNodePairs, so that
     * folders with the same name under different parents get different tree keys.
     */
    public final static String DIRNAME_SEPARATOR = "^";

    public static final String FIXED_DISK_SFX = "F";
    public static final String REM_DISK_SFX = "R";

    /**
     * True by default; when false, GetClipList replaces its clip entries with the per-clip details
     * from "-P" queries.
     */
    private boolean fShowClips;

    /**
     * Values for NodeFilter read by GetDiskInfo: 0 reports disks only, 1 streaming nodes only, 2
     * both.
     */
    public static final int DISK_NODES_ONLY      = 0;
    public static final int STREAMING_NODES_ONLY = 1;
    public static final int ALL_NODES            = 2;

    /**
     * Any value other than the three constants makes GetDiskInfo send nothing and return "", so
     * GetFolderTree then returns null.
     */
    private int NodeFilter;

    /**
     * Starts with clips shown and only disk nodes reported; the processor is kept for every later
     * call.
     */
    public DGyFSGCommandManager (TCmdProcessor pCmdProcessor) {
	this.pCmdProcessor = pCmdProcessor;
	fShowClips = true;
	NodeFilter = DISK_NODES_ONLY;
    }

    /**
     * No range check is made; see the note on the field for what an unknown value does.
     */
    public void SetNodeFilter (int NodeFilter) {
	this.NodeFilter = NodeFilter;
    }

    /**
     * The path goes through SetTrueRemotePath, so a null strCmdParam throws NullPointerException
     * before anything is queued.
     */
    public void SetClipProtected (String strCmdParam, boolean protect) {
        int iTCmd;

        if (protect)
            iTCmd = TCmdProcessor.TCMD_SET_CLIP_PROTECT;
        else
            iTCmd = TCmdProcessor.TCMD_SET_CLIP_UNPROTECT;

        // The protect flag chooses the protect or unprotect command. The reply is not read, so the caller gets no
        // result.
        pCmdProcessor.AddTCommand(TCmdProcessor.PSET, iTCmd,
                                SetTrueRemotePath(strCmdParam));
        pCmdProcessor.CmdExecute();
    }

        /**
         * Creates folder.
         *
         * @param folderName Name of the folder being created.
         * @return True if specified has been created, false otherwise.
         */
    public boolean CreateFolder (String folderName) {
        // A null name returns false without queuing a command.
        if (folderName != null) {
            pCmdProcessor.AddTCommand(TCmdProcessor.PGET, TCmdProcessor.TCMD_CREATE_DIR,
                                        SetTrueRemotePath(folderName));
            pCmdProcessor.CmdExecute();

            // Index 1 is the only command queued; an empty reply means success, while any reply
            // text or a null reply is reported as false.
            String strResp = pCmdProcessor.SResponseParser(1);

            if (strResp != null && strResp.equals(""))
                return true;
            else
                return false;
        }

        return false;
    }

        /**
         * Removes folder.
         *
         * @param strCmdParam Name of the folder being removed.
         * @return Message, describing the appropriate TRS response.
         */
    public String RemoveFolder (String strCmdParam) {
        // Unlike CreateFolder, the result is text: null on success, otherwise the reply, which is
        // taken to be the error message.
        if (strCmdParam != null) {
            pCmdProcessor.AddTCommand(TCmdProcessor.PGET, TCmdProcessor.TCMD_REMOVE_DIR,
                                        SetTrueRemotePath(strCmdParam));
            pCmdProcessor.CmdExecute();

            String strResp = pCmdProcessor.SResponseParser(1);

            // A null reply also falls through to return null, the same value as success.
            if (strResp != null && strResp.equals("")) {
                return null;
            } else {
                return strResp;
            }
        }

        // Returned without contacting the processor when no name is given.
        return "Folder name is not specified";
    }


        /**
         * Removes clip.
         *
         * @param strCmdParam Name of the clip being removed.
         * @return Message, describing the appropriate TRS response.
         */
    public String RemoveClip (String strCmdParam) {
        // Works like RemoveFolder: null means removed, any other reply text is handed back to the
        // caller.
        if (strCmdParam != null) {
            pCmdProcessor.AddTCommand(TCmdProcessor.PGET, TCmdProcessor.TCMD_REMOVE_CLIP,
                                        SetTrueRemotePath(strCmdParam));
            pCmdProcessor.CmdExecute();

            String strResp = pCmdProcessor.SResponseParser(1);

            // A null reply also yields null, the same as success.
            if (strResp != null && strResp.equals("")) {
                return null;
            } else {
                return strResp;
            }
        }

        return "Clip name is not specified";
    }

        /**
         * Moves clip.
         *
         * @param strCmdParamS Source clip path.
         * @param strCmdParamD Destination clip path.
         * @return True if specified has been moved, false otherwise.
         */
    public boolean MoveClip (String strCmdParamS, String strCmdParamD) {
        // Both paths are needed; if either is null nothing is sent and false is returned.
        if (strCmdParamS != null && strCmdParamD != null) {
            // Each path is mapped by SetTrueRemotePath, and the two are sent as one argument
            // separated by a single space.
            pCmdProcessor.AddTCommand(TCmdProcessor.PGET, TCmdProcessor.TCMD_MOVE_CLIP,
                                      SetTrueRemotePath(strCmdParamS) + " " +
                                      SetTrueRemotePath(strCmdParamD));
            pCmdProcessor.CmdExecute();

            String strResp = pCmdProcessor.SResponseParser(1);

            if (strResp != null && strResp.equals("")) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

        /**
         * Copies clip.
         *
         * @param strCmdParamS Source clip path.
         * @param strCmdParamD Destination clip path.
         * @return True if specified has been copied, false otherwise.
         */
    public boolean CopyClip (String strCmdParamS, String strCmdParamD) {
        // Same shape as MoveClip: both paths required, one space-separated argument, and an empty
        // reply means success.
        if (strCmdParamS != null && strCmdParamD != null) {
            pCmdProcessor.AddTCommand(TCmdProcessor.PGET, TCmdProcessor.TCMD_COPY_CLIP,
                                      SetTrueRemotePath(strCmdParamS) + " " +
                                      SetTrueRemotePath(strCmdParamD));
            pCmdProcessor.CmdExecute();

            String strResp = pCmdProcessor.SResponseParser(1);

            if (strResp != null && strResp.equals("")) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

        /**
         * Unmounts network drive(s).
         *
         * @return True, if the command returned no response lines, false otherwise.
         */
    public boolean UnmountNetworkDrive () {
        // No argument is sent, so the command applies to whatever network drive(s) the processor
        // acts on by default.
        pCmdProcessor.AddTCommand(TCmdProcessor.PGET, TCmdProcessor.TCMD_UNMOUNT_NETDRIVE, null);
        pCmdProcessor.CmdExecute();

        // Success means zero reply lines; the array is read without a null check, so a null reply
        // throws NullPointerException.
        String strArray[] = pCmdProcessor.GetRespBuf(1);

        if (strArray.length == 0) {
            return true;
        }

        return false;
    }

        /**
         * Mounts network drive.
         * @param strCmdParm Drive name.
         * @return True, if the command returned no response lines, false otherwise.
         */
    public boolean MountNetworkDrive (String strCmdParm) {
        // The drive name is passed as given, without SetTrueRemotePath, unlike the path-taking
        // methods.
        pCmdProcessor.AddTCommand(TCmdProcessor.PGET, TCmdProcessor.TCMD_MOUNT_NETDRIVE, strCmdParm);
        pCmdProcessor.CmdExecute();

        String strArray[] = pCmdProcessor.GetRespBuf(1);

        if (strArray.length == 0) {
            return true;
        }

        return false;
    }

    public String GetNetDriveInfo () {
        String strResult = null;

        // Uses the same "-n" volume query that GetDiskInfo pairs with the network disk name.
        pCmdProcessor.AddTCommand(TCmdProcessor.PGET, TCmdProcessor.TCMD_VOLINFO, "-n");
        pCmdProcessor.CmdExecute();

        String strArray[] = pCmdProcessor.GetRespBuf(1);

        // Only a reply of exactly 16 words is accepted, and its fourth word is returned. Any other
        // shape returns null.
        if (strArray != null && (strArray.length == 16)) {
            strResult = strArray[3];
        }

        return strResult;
    }

        /**
         * Collects information about storages using System Information TRS(s).
         *
         * @return Semicolon-delimited string of node entries, each consisting
         *         of the node path followed by two memory values in MB.
         */
    public String GetDiskInfo () {
        // Entries are name;free MB;total MB; joined end to end. For example, a third reply line
        // "120000 45000" for the first query gives FIXED_DISK_NAME;45000 MB;120000 MB;.
        String strDiskInfo="", strDiskInfoPart="";

        // Order matches the three queued queries: "-f" for the fixed disk, no flag for the
        // removable disk, "-n" for the network disk.
        String strDiskNames[] = {CFileExplorer.FIXED_DISK_NAME,
                                 CFileExplorer.REM_DISK_NAME,
                                 CFileExplorer.NET_DISK_NAME};
        int i;

        if (NodeFilter==ALL_NODES || NodeFilter==DISK_NODES_ONLY) {
            /*-----------------------------------------------------------------
            Get system information for hard disk(s).
            -----------------------------------------------------------------*/
            pCmdProcessor.AddTCommand(TCmdProcessor.PGET, TCmdProcessor.TCMD_VOLINFO, "-f");

            pCmdProcessor.AddTCommand(TCmdProcessor.PGET, TCmdProcessor.TCMD_VOLINFO, null);
            
            pCmdProcessor.AddTCommand(TCmdProcessor.PGET, TCmdProcessor.TCMD_VOLINFO, "-n");

            // All three queries run in one execution, so replies 1 to 3 are read back in the order
            // they were queued.
            pCmdProcessor.CmdExecute();

            for (i=1; i<=3; i++) {
                String strArray[] = pCmdProcessor.GetRespBufNLR(i);

                // Only a reply of exactly three lines whose third line has at least two words is
                // used; any other reply adds nothing, so a disk can silently be missing from the
                // result.
                if (strArray != null && (strArray.length == 3)) {
                    StringTokenizer strToken = 
                                    new StringTokenizer(strArray[2]);

                    if (strToken.countTokens() >= 2) {
                        // counting "Total Memory"
                        String strTotalMem = strToken.nextToken();

                        strDiskInfoPart = strDiskNames[i-1] + DELMS_SCOLON;

                        // The second word comes first as the free value, then the first word as
                        // the total, so field order differs from reply order.
                        strDiskInfoPart = strDiskInfoPart +
                                            strToken.nextToken() + " MB" +
                                            DELMS_SCOLON +
                                            strTotalMem + " MB" + DELMS_SCOLON;
                        strDiskInfo = strDiskInfo + strDiskInfoPart;
                    }
                }
            }
        }

        // Streaming status is a separate execution, and its reply is again read as index 1.
        if (NodeFilter==ALL_NODES || NodeFilter==STREAMING_NODES_ONLY) {
            pCmdProcessor.AddTCommand(TCmdProcessor.PGET, TCmdProcessor.TCMD_MULTICAST_STATUS, null);
            pCmdProcessor.CmdExecute();

            String strArray[] = pCmdProcessor.GetRespBufNLR(1);

            if (strArray != null && strArray.length >= 1) {
                // When the first reply line starts with "STREAM" in any case, two nodes with zero
                // sizes are added; the last entry has no trailing separator, which GetFolderTree's
                // split does not need.
                if (strArray[0].toUpperCase().startsWith("STREAM")) {
                    strDiskInfo = strDiskInfo + CFileExplorer.STREAM_IN_NAME + DELMS_SCOLON +
                                    "0" + DELMS_SCOLON + "0" + DELMS_SCOLON+
                                    CFileExplorer.STREAM_OUT_NAME + DELMS_SCOLON +
                                    "0" + DELMS_SCOLON + "0";
                }
            }
        }

        return strDiskInfo;
    }

        /**
         * Gets show clips value.
         * @return  Show clips value.
         */
    public boolean IsShowClips () {
        return fShowClips;
    }

        /**
         * Sets show clips value.
         * @param fShowClips Show clips value.
         */
    public void SetShowClips (boolean fShowClips) {
	this.fShowClips = fShowClips;
    }

    public void SetStreamProperties (String strRoot,
                                     int iIdx,
                                     String strProp,
                                     String strAddress,
                                     String strPort) {
        int iTCmdAddress, iTCmdPort;

        // Any root other than TYPE_STREAMIN_DESC is treated as the output stream; a null root
        // throws NullPointerException.
        if (strRoot.equals(TYPE_STREAMIN_DESC)) {
            iTCmdAddress = TCmdProcessor.TCMD_MULTICAST_IN_ADDRESS;
            iTCmdPort = TCmdProcessor.TCMD_MULTICAST_IN_PORT;
        } else { // _strm_out
            iTCmdAddress = TCmdProcessor.TCMD_MULTICAST_OUT_ADDRESS;
            iTCmdPort = TCmdProcessor.TCMD_MULTICAST_OUT_PORT;
        }

        // A null address or port skips that command, and CmdExecute still runs even when nothing
        // was queued.
        if (strAddress != null)
            pCmdProcessor.AddTCommand(TCmdProcessor.PSET, iTCmdAddress, strAddress);

        if (strPort != null)
            pCmdProcessor.AddTCommand(TCmdProcessor.PSET, iTCmdPort, strPort);

        pCmdProcessor.CmdExecute();
    }

        /**
         * Returns clip list.
         *
         * @param dirName Directory of the clip(s).
         * @param clipName Name of the clip(s).
         * @param isCd Use CD or not.
         *
         * @return Array of strings. Each string contains the single entry
         *         details delimited by semicolon (";"), or null if the
         *         directory name is empty or the streaming query fails.
         */
    public String[] GetClipList (String dirName,
                                 String clipName,
                                 boolean isCd) {
            String[] clipArray = null;
            String[] names = null;
            // The listing argument begins with "-l ", and the directory path (when not using CD)
            // and then the clip name are appended to it.
            String command = "-l ";
            String pathPrefix = null;
            boolean wrongValues = false;
            // The listing is sent at most three times while it keeps returning malformed lines.
            int retries = 3;
        
            StringBuffer sBuf = new StringBuffer ();
            
            if (dirName != null) {
                // An empty directory name returns null, while a null one skips directory handling
                // and lists the current directory.
                if (dirName.length() == 0)
                    return null;
                    
                // Streaming nodes have no clips, so they return one pseudo entry built from the
                // multicast address and port instead of a listing.
                if (dirName.startsWith(CFileExplorer.STREAM_IN_NAME) ||
                    dirName.startsWith(CFileExplorer.STREAM_OUT_NAME) ) {
                    int iTCmdAddress = TCmdProcessor.TCMD_MULTICAST_IN_ADDRESS,
                        iTCmdPort = TCmdProcessor.TCMD_MULTICAST_IN_PORT;

                    if (dirName.startsWith(CFileExplorer.STREAM_OUT_NAME)) {
                        iTCmdAddress = TCmdProcessor.TCMD_MULTICAST_OUT_ADDRESS;
                        iTCmdPort = TCmdProcessor.TCMD_MULTICAST_OUT_PORT;
                    }

                    pCmdProcessor.AddTCommand(TCmdProcessor.PGET,
                                              iTCmdAddress,
                                              null);
                    pCmdProcessor.AddTCommand(TCmdProcessor.PGET,
                                              iTCmdPort,
                                              null);

                    // Address and port are queued together, so reply 1 is the address and reply 2
                    // the port.
                    pCmdProcessor.CmdExecute();

                    // Any failure while reading the replies, such as a null or empty reply array,
                    // is caught and returns null.
                    try {
                        String strArray[] = pCmdProcessor.GetRespBufNLR(1);
                        
                        StringTokenizer strToken = new
                                                  StringTokenizer(strArray[0], ".");
                        
                        String strName = "";

                        while (strToken.hasMoreTokens()) {
                            strName = strName + "_" + strToken.nextToken();
                        }

                        String strAlias = strName.substring(1);

                        // The entry is "StreamingNode1;address;port", using the first line of each
                        // reply.
                        String strPseudo =  "StreamingNode1" + ";" +
                                             pCmdProcessor.GetRespBufNLR(1)[0] + ";" +
                                             pCmdProcessor.GetRespBufNLR(2)[0];

                        return new String [] {strPseudo};
                    } catch (Exception ex) {
                        return null;
                    }
                }
                
                // With isCd the directory is changed first and the listing argument carries no
                // path; otherwise the mapped path is put into the argument.
                if (isCd) {
                    this.CD(dirName);
                } else {
                    command = command + SetTrueRemotePath(dirName) + " ";
                }
                
                // Keeps the text up to and including the last '/', e.g. "/a/b/clips" gives
                // "/a/b/", as the prefix for the "-P" queries; a name without '/' leaves the
                // prefix null.
                int sep = dirName.lastIndexOf('/');
                
                if (sep != -1) {
                    dirName = dirName.substring(0,sep+1);
                    
                    dirName = SetTrueRemotePath(dirName);
                    
                    pathPrefix = dirName;
                }
            }

            // A clip name is mapped and appended; if it has a '/', its directory part replaces any
            // prefix taken from dirName.
            if (clipName != null) {
                clipName = SetTrueRemotePath(clipName);

                command = command + clipName;
                
                int sep = clipName.lastIndexOf('/');
                
                if (sep != -1) {
                    clipName = clipName.substring(0,sep+1);
                    
                    pathPrefix = clipName;
                }
            }
            
            // Retry the listing while malformed entries are returned
            do {
                pCmdProcessor.AddTCommand(TCmdProcessor.PGET,
                                          TCmdProcessor.TCMD_LISTCLIPS,
                                          command);
                pCmdProcessor.CmdExecute();

                String strArray[] = pCmdProcessor.GetRespBufNLR(1);

                // The first reply line is skipped, so n lines give n-1 entries; a reply of one
                // line gives empty arrays.
                if (strArray != null && strArray.length > 0) {
                    int i;

                    clipArray = new String[strArray.length - 1];
                    names     = new String[strArray.length - 1];
                    
                    // Reset on each pass that has a reply, so the loop condition reflects only the
                    // latest listing; a pass with a null or empty reply leaves the previous flag
                    // and arrays in place.
                    wrongValues = false;
                    
                    for (i = 0; i < clipArray.length; i++) {
                        StringTokenizer strToken = new
                                                  StringTokenizer(strArray[i+1]);
                        
                        // A well-formed line has twelve words. The output is
                        // TYPE_CLIP_DESC;name;date time;six fields;flag text;last field, giving
                        // eleven fields.
                        if (strToken.countTokens() == 12) {
                            names[i]   = strToken.nextToken();
                            clipArray[i] = TYPE_CLIP_DESC + DELMS_SCOLON +
                                                        names[i];

                            // counting date
                            clipArray[i] = clipArray[i] + DELMS_SCOLON +
                                                        strToken.nextToken() + " " +
                                                        strToken.nextToken() + DELMS_SCOLON;

                            // counting flags
                            clipArray[i] = clipArray[i] +
                                                        strToken.nextToken() + DELMS_SCOLON;
                            clipArray[i] = clipArray[i] +
                                                        strToken.nextToken() + DELMS_SCOLON;
                            clipArray[i] = clipArray[i] +
                                                        strToken.nextToken() + DELMS_SCOLON;
                            clipArray[i] = clipArray[i] +
                                                        strToken.nextToken() + DELMS_SCOLON;
                            clipArray[i] = clipArray[i] +
                                                        strToken.nextToken() + DELMS_SCOLON;
                            clipArray[i] = clipArray[i] +
                                                        strToken.nextToken() + DELMS_SCOLON;
                            
                            String flag = strToken.nextToken();
                            
                            // An "N" flag is written as "No" and the next word becomes the last
                            // field; any other flag is joined with the next word and the word
                            // after that becomes the last field.
                            if (flag.toUpperCase().equals("N")) {
                                clipArray[i] = clipArray[i] + "No";
                            } else {
                                clipArray[i] = clipArray[i] +
                                                          flag   + " " +
                                                          strToken.nextToken();
                            }

                            clipArray[i] = clipArray[i] +
                                                        DELMS_SCOLON +
                                                        strToken.nextToken();
                        } else {
                            // Any other word count marks the pass for retry and records a corrupt
                            // entry with the first word; a blank line leaves that element null.
                            wrongValues = true;
                            
                            if (strToken.countTokens() >= 1) {
                                clipArray[i] = TYPE_CRPT_DESC + DELMS_SCOLON +
                                                         strToken.nextToken() +
                                                         DELMS_SCOLON;
                            }
                        }
                    } // for (i = 0; i < clipArray.length; i++)
                } // if (strArray != null && strArray.length > 0)
            } while (wrongValues == true && --retries > 0);

            // This runs only when the listing was well formed and named at least one clip. The "-P"
            // details for each name then replace the _clip entries entirely.
            if (!wrongValues && !fShowClips && names != null) {
                // Each name gets its own "-P" query, prefixed with pathPrefix when one was found,
                // and every reply line after the first is collected with a trailing separator.
                for (int i = 0; i < names.length; i++) {
                    String name = names[i];
                    if (pathPrefix != null)
                        name = pathPrefix + name;
                    
                    pCmdProcessor.AddTCommand(TCmdProcessor.PGET,TCmdProcessor.TCMD_LISTCLIPS,"-P " + name);
                    pCmdProcessor.CmdExecute();
                    
                    String[] strArray = 
                        pCmdProcessor.GetRespBufNLR(1);
                    
                    if( strArray!=null && strArray.length>1 ) {
                        for(int j=1; j<strArray.length; j++) {
                            sBuf.append(strArray[j]+DELMS_SCOLON);
                        }
                    }
                }
                
                // The collected details are split on the separator, so there is one entry per
                // detail line and none if no details came back.
                StringTokenizer t = 
                    new StringTokenizer(sBuf.toString(),DELMS_SCOLON);
                
                clipArray = new String [t.countTokens()];
                
                int i = 0;
                
                while (t.hasMoreTokens()) {
                    StringTokenizer strToken = 
                        new StringTokenizer(t.nextToken());
                    
                    switch (strToken.countTokens()) {
                        // A four-word line becomes file;name;date time;value; followed by seven
                        // blank fields, so it has the same eleven fields as the twelve-word
                        // layout.
                        case (4): {
                            clipArray[i] = TYPE_FILE_DESC + DELMS_SCOLON + 
                                           strToken.nextToken() + DELMS_SCOLON;
                            
                            clipArray[i] = clipArray[i] + 
                                           strToken.nextToken() + " " + 
                                           strToken.nextToken()+ DELMS_SCOLON;
                            
                            clipArray[i] = clipArray[i] + 
                                           strToken.nextToken() + DELMS_SCOLON;
                            
                            clipArray[i] = clipArray[i] + " ; ; ; ; ; ; ;";
                            break;
                        }
                        
                        // Parsed exactly like the listing above, but tagged TYPE_FILE_DESC instead
                        // of TYPE_CLIP_DESC.
                        case (12): {
                            // counting clip names
                            clipArray[i] = TYPE_FILE_DESC + DELMS_SCOLON +
                                           strToken.nextToken();
                            
                            // counting date
                            clipArray[i] = clipArray[i] + DELMS_SCOLON + 
                                           strToken.nextToken() + " " + 
                                           strToken.nextToken() + DELMS_SCOLON;
                            
                            // counting flags
                            clipArray[i] = clipArray[i] + 
                                           strToken.nextToken() + DELMS_SCOLON;
                            clipArray[i] = clipArray[i] + 
                                           strToken.nextToken() + DELMS_SCOLON;
                            clipArray[i] = clipArray[i] + 
                                           strToken.nextToken() + DELMS_SCOLON;
                            clipArray[i] = clipArray[i] + 
                                           strToken.nextToken() + DELMS_SCOLON; 
                            clipArray[i] = clipArray[i] +
                                           strToken.nextToken() + DELMS_SCOLON;
                            clipArray[i] = clipArray[i] + 
                                           strToken.nextToken() + DELMS_SCOLON;
                                           
                            String flag = strToken.nextToken();
                            
                            if (flag.toUpperCase().equals("N")) {
                                clipArray[i] = clipArray[i] + "No";
                            } else {
                                clipArray[i] = clipArray[i] + flag + " " + 
                                               strToken.nextToken();
                            }
                            
                            clipArray[i] = clipArray[i] + DELMS_SCOLON +
                                           strToken.nextToken();
                            break;
                        }
                        
                        default: {
                            // Any other word count gives a corrupt entry with no name, which keeps
                            // the array the same length as the number of detail lines.
                            clipArray[i] = TYPE_CRPT_DESC + DELMS_SCOLON;
                            break;
                            }
                    } // switch (strToken.countTokens())
                    
                    i++;
                } // while (t.hasMoreTokens())
            } // if (!wrongValues && !fShowClips)
            
            // Null when every pass had a null or empty reply, as well as in the early-return
            // cases.
            return clipArray;
    }

        /**
         * Executes change directory TC.
         * @param pCmd Directory name.
         */
    public void CD (String pCmd) {
        // Sets the current directory that the listings without a path argument use.
        pCmdProcessor.AddTCommand(TCmdProcessor.PSET, TCmdProcessor.TCMD_CHANGE_DIR,
                                  SetTrueRemotePath(pCmd));
        pCmdProcessor.CmdExecute();
    }

    /**
     * Only a path that starts with the network disk's display name is changed, by replacing that
     * leading part with the real path; all other paths come back unchanged, and null throws
     * NullPointerException.
     */
    public String SetTrueRemotePath (String strDirName) {
        String strResult = strDirName;

        if (strDirName.startsWith(CFileExplorer.NET_DISK_NAME)) {
            strResult = strDirName.replaceFirst(CFileExplorer.NET_DISK_NAME, CFileExplorer.NET_DISK_PATH);
        }

        return strResult;
    }

    /**
     * For example, "F;1 MB;2 MB;IN;0;0;OUT;0;0" gives three nodes, so root pairs use indexes 0 to
     * 2 and folder pairs start at 3.
     */
    public FolderTreeStructure GetFolderTree () {
        String strDiskInfo = GetDiskInfo(),
               strArray[], strArrays[][];
        int iTotalNodes = 0,
            iAbsIndex = 0,
            i;

        // Empty when no disk reply could be parsed and no streaming node was found, or when the
        // filter has an unknown value.
        if (strDiskInfo.equals(""))
            return null;

        strArray = strDiskInfo.split(DELMS_SCOLON);

        // One slot per node; this relies on every GetDiskInfo entry having exactly three fields.
        strArrays = new String[strArray.length/3][];

        /*-----------------------------------------------------------------
        Execute appropriate CD(s), obtain number of nodes in tree.
        -----------------------------------------------------------------*/
        for (i=0; i<strArray.length; i+=3) {
            if (strArray[i].equals(CFileExplorer.STREAM_IN_NAME) ||
                strArray[i].equals(CFileExplorer.STREAM_OUT_NAME)) {
                // A streaming node counts as one tree node and leaves its slot null, which
                // BuildNodePairs skips.
                iTotalNodes++;
            } else {
                // Each disk is made the current directory so that the recursive "-F -R" listing
                // covers that disk.
                CD(strArray[i]);

                pCmdProcessor.AddTCommand(TCmdProcessor.PGET,
                                          TCmdProcessor.TCMD_LISTCLIPS,
                                          "-F -R");
                pCmdProcessor.CmdExecute();
                strArrays[i/3] = pCmdProcessor.GetRespBuf(1);

                // The extra one is the disk's own root pair; the lines starting with "/" are
                // counted as its possible folder pairs.
                iTotalNodes += GetLinkCount(strArrays[i/3]) + 1;
            }
        }

        FolderTreeStructure Folder = new FolderTreeStructure(iTotalNodes);

        for (i=0; i<strArray.length; i+=3) {
            // Every node, disk or stream, is linked under the root name at its position in the
            // list.
            Folder.AddTreePair(CFileExplorer.DGY_ROOT_NAME,
                               strArray[i],
                               (i/3));
        }

        // Folder pairs are numbered after all root pairs, and each BuildNodePairs call returns the
        // next free index for the following disk.
        iAbsIndex = strArrays.length;

        for (i=0; i<strArray.length; i+=3) {
            iAbsIndex = this.BuildNodePairs(Folder,
                                            iAbsIndex,
                                            strArrays[i/3]);  
        }

        return Folder;
    }

    /**
     * Reverses SetTrueRemotePath: a leading real network path is replaced with its display name so
     * that tree names match GetDiskInfo's names.
     */
    public String RemotePathFilter (String strSrc) {
        String strRes = strSrc;

        if (strSrc.startsWith(CFileExplorer.NET_DISK_PATH)) {
            strRes = strSrc.replaceFirst(CFileExplorer.NET_DISK_PATH, CFileExplorer.NET_DISK_NAME);
        }

        return strRes;
    }

    /**
     * The caller's array is changed in place, since each line is replaced by its RemotePathFilter
     * result.
     */
    protected int BuildNodePairs (FolderTreeStructure Folder,
                                   int iOffset,
                                   String strArray[]) {
        int i, j;
        
        if (strArray == null)
            return iOffset;

        for (j=0; j<strArray.length; j++) {           
            strArray[j] = RemotePathFilter(strArray[j]);
          
            // Only lines starting with "/" with at least three split parts are used; each one adds
            // a single parent-child pair and moves the offset on by one.
            if (strArray[j].startsWith("/")) {
                String strFolderNames[] = strArray[j].split("/");
                int iAddSuffix;
                
                if (strFolderNames != null && strFolderNames.length >= 3) {
                    // Split leaves an empty first part, so "/p/q/r" gives ["","p","q","r"]: the
                    // parent is "p", the child is "q", and the last part is not used.
                    String strFirstName =
                    strFolderNames[strFolderNames.length - 3];
                    String strSecondName =
                    strFolderNames[strFolderNames.length - 2];
                    
                    iAddSuffix = 1;

                    // With exactly three parts after the leading slash, a parent equal to a node
                    // name without its first character is a top-level folder, so it takes that
                    // node's full name with no suffix.
                    if (strFirstName.equals(CFileExplorer.FIXED_DISK_NAME.substring(1)) &&
                    (strFolderNames.length-1) == 3) {
                        strFirstName = CFileExplorer.FIXED_DISK_NAME;
                        iAddSuffix = 0;
                    }
                    
                    if (strFirstName.equals(CFileExplorer.REM_DISK_NAME.substring(1)) &&
                    (strFolderNames.length-1) == 3) {
                        strFirstName = CFileExplorer.REM_DISK_NAME;
                        iAddSuffix = 0;
                    }
                    
                    if (strFirstName.equals(CFileExplorer.NET_DISK_NAME.substring(1)) &&
                    (strFolderNames.length-1) == 3) {
                        strFirstName = CFileExplorer.NET_DISK_NAME;
                        iAddSuffix = 0;
                    }
                    
                    if (strFirstName.equals(CFileExplorer.STREAM_IN_NAME.substring(1)) &&
                       (strFolderNames.length-1) == 3) {
                        strFirstName = CFileExplorer.STREAM_IN_NAME;
                        iAddSuffix = 0;
                    }

                    if (strFirstName.equals(CFileExplorer.STREAM_OUT_NAME.substring(1)) &&
                       (strFolderNames.length-1) == 3) {
                        strFirstName = CFileExplorer.STREAM_OUT_NAME;
                        iAddSuffix = 0;
                    }
                    
                    // A deeper parent gets the hash of the parts above it, e.g. "/p/q/r/s" makes
                    // parent "q^" plus the hash of "p", which is the same key "q" received as a
                    // child on the line "/p/q/r", so the pairs link up.
                    if (iAddSuffix != 0) {
                        String strPrefix = "";
                        
                        for (i=1; i<strFolderNames.length-3; i++) {
                            strPrefix = strPrefix + strFolderNames[i];
                        }
                        
                        strFirstName = strFirstName + DIRNAME_SEPARATOR +
                        strPrefix.hashCode();
                    }
		    
                    String strPrefix = "";

                    // The child's suffix hashes every part above it, e.g. "q" under "/p/q/r" gets
                    // the hash of "p".
                    for (i=1; i<strFolderNames.length-2; i++) {
                        strPrefix = strPrefix + strFolderNames[i];
                    }

                    strSecondName = strSecondName + DIRNAME_SEPARATOR +
                                    strPrefix.hashCode();
                    
                    Folder.AddTreePair(strFirstName,
                                       strSecondName,
                                       iOffset);

                    iOffset++;
                }
            }
        }
        
        return iOffset;
    }

    /**
     * Gives an upper bound for BuildNodePairs on the same lines, since that method also needs at
     * least three parts per line; a null array counts zero.
     */
    protected int GetLinkCount (String strArray[]) {
        int i, iCtr=0;

        if (strArray != null) {
            for (i=0; i<strArray.length; i++) {
                if (strArray[i].startsWith("/")) {
                    iCtr++;
                }
            }
            
            return iCtr;
        }

        return iCtr;
    }
}
