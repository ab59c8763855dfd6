/*
 * Builds text commands for a networked unit, batches them under numbered keys, sends the batch as
 * an HTTP form POST or hands it to a multi-channel processor, and keeps the reply for later
 * parsing. A command ID is looked up in the two parallel arrays given to the constructor, which
 * turn IDs into command text. Callers queue entries with AddTCommand or AddDirectCommand, then
 * call CmdExecute, which sends the buffer, stores the reply in RespStr and empties the buffer. The
 * response readers then split that stored reply on ";". DirectCmdExecute sends one request at once
 * and leaves both the queue and the stored reply alone. doPost keeps the fConnected flag up to
 * date.
 */
package com.renberen.cmdproc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class TCmdProcessor
{
	/**
	 * Raw base address string, stored even when it could not be parsed into SBaseURL.
	 */
	private String BasePath = null;
	/**
	 * Target of every doPost call, so SetBasePath must succeed before anything is sent over HTTP.
	 */
	private URL SBaseURL;
	private MultiChannelProcessor pMCProc = null;
	private String ProcName = null;
	/**
	 * CmdIDPtr[i] and SerCmdPtr[i] form one pair, an ID and its command text, so both arrays must
	 * line up index for index. The constructor stores the caller's arrays without copying them.
	 */
	private int [] CmdIDPtr = null;
	private String [] SerCmdPtr = null;

	public static final int PGET = 0;			// queued as SREQ request
	public static final int PSET = 1;			// queued as SCMD request
	public static final int NSET = 2;			// queued as NCMD request

	private static final String SCMD = "SCMD";
	private static final String SREQ = "SREQ";
	private static final String NCMD = "NCMD";
	public static final String CMD_SEPARATOR = ";";
	
	/**
	 * Pending commands keyed by prefix plus counter, e.g. "SREQ1" or "SCMD2". Properties is a
	 * Hashtable, so doPost sends them in hash order rather than in the order they were added.
	 */
	private Properties TCommandBuffer = new Properties();
	/**
	 * One counter per prefix, so each key series starts at 1. CmdExecute resets all three to 0
	 * after every send.
	 */
	private int SetCmdCount = 0;
	private int ReqCmdCount = 0;
	private int NcdCmdCount = 0;
	
	/**
	 * Reply from the last CmdExecute, read by SResponseParser, GetRespLine, GetRespBuf and
	 * GetRespBufNLR.
	 */
	private String RespStr;
	/**
	 * Starts true so the first CmdExecute tries to send. doPost clears it before each attempt and
	 * sets it again only once the server answers with a content type.
	 */
	private boolean fConnected = true;
	/**
	 * When false, CmdExecute sends nothing, drops the stored reply and still empties the queue.
	 */
	private boolean fComEnabled = true;
	private boolean fMCEnabled = false;
	/**
	 * When set, doPost drops the reply after connecting and CmdExecute shows no connection-failure
	 * dialog.
	 */
	private boolean fForcePostAbort = false;
	/**
	 * Maximum length of one assembled command, description plus parameter, checked in AddTCommand.
	 */
	private int CmdMaxBufLen;
	
	// LOG Terminal pipe connector object
	private LogPipe pTerminal = null;
	
	// Command IDs...
	public static final int TCMD_BRI			=1;
	public static final int TCMD_CON			=2;
	public static final int TCMD_SAT			=3;
	public static final int TCMD_HUE			=4;
	public static final int TCMD_TIMING_LIST	=5;
	public static final int TCMD_INPUT_LOAD		=6;
	public static final int TCMD_INPUT_NAME		=7;
	public static final int TCMD_INPUT_SAVE		=8;
	/**
	 * These values only need to match entries in the cmdIDs array given to the constructor; no
	 * constant here uses 9.
	 */
	public static final int TCMD_INPUT_TIMING	=10;
	public static final int TCMD_INPUT_TYPE		=11;
	public static final int TCMD_INPUT_FORMAT	=12;
	public static final int TCMD_AUDIO_MODE		=13;
	public static final int TCMD_AUDIO_SOURCE	=14;
	public static final int TCMD_AUDIO_FREQ		=15;
	public static final int TCMD_PLAYBACK		=16;
	public static final int TCMD_RECORD			=17;
	public static final int TCMD_STOP			=18;
	public static final int TCMD_PAUSE			=19;
	public static final int TCMD_NEXT_CLIP		=20;
	public static final int TCMD_PREV_CLIP		=21;
	public static final int TCMD_PLAYSPEED		=22;
	public static final int TCMD_BITRATE		=23;
	public static final int TCMD_LISTCLIPS		=24;
	public static final int TCMD_VOLINFO		=25;
	public static final int TCMD_SERPORT_REC	=26;
	public static final int TCMD_TTLPIN_REC		=27;
	public static final int TCMD_CLIP_TIMECODE	=28;
	public static final int TCMD_GET_CLOCK		=29;
	public static final int TCMD_REMOVE_CLIP	=30;
	public static final int TCMD_MSTATUS		=31;
	public static final int TCMD_CLIP_NAME		=32;
	public static final int TCMD_FRAMERATE		=33;
	public static final int TCMD_OUTPUT_FORMAT	=34;
	public static final int TCMD_OUTPUT_MODE	=35;
	public static final int TCMD_NETWORK_HOSTNAME	    =36;
	public static final int TCMD_NETWORK_IPADDRESS	    =37;
	public static final int TCMD_NETWORK_SUBNETMASK	    =38;
	public static final int TCMD_NETWORK_GATEWAY	    =39;
	public static final int TCMD_SERPORT_BAUDRATE	    =40;
	public static final int TCMD_SET_CLOCK			    =41;
	public static final int TCMD_INTR_POS			    =42;
	public static final int TCMD_INTR_MODULUS		    =43;
	public static final int TCMD_INTR_PHASE			    =44;
	public static final int SCRTCMD_INPUT_SAVE		    =45;
	public static final int SCRTCMD_OUTPUT_SAVE		    =46;
	public static final int SCRTCMD_ENTRY_DELETE	    =47;
	public static final int TCMD_OUTPUT_LOAD			           =48;
	public static final int TCMD_OUTPUT_NAME		               =49;
	public static final int TCMD_OUTPUT_TIMING		               =50;
	public static final int TCMD_SERPORT_ECHO		               =51;
	public static final int TCMD_CHANGE_DIR			               =52;
	public static final int TCMD_REMOVE_DIR		                   =53;
	public static final int TCMD_CREATE_DIR		                   =54;
	public static final int TCMD_MOVE_CLIP			               =55;
	public static final int TCMD_COPY_CLIP			               =56;
	public static final int TCMD_STATE_FLAGS		               =57;
	public static final int TCMD_LIST_MARKS		                   =58;
	public static final int TCMD_EDIT_MARK			               =59;
	public static final int TCMD_DELETE_MARK		               =60;
	public static final int TCMD_SEEKTO_MARK		               =61;
	public static final int TCMD_CREATE_MARK		               =62;
	public static final int TCMD_REALTIME_SEEK		               =63;
	public static final int TCMD_GET_ID				               =64;
	public static final int TCMD_GET_MACADDRESS		               =65;
	public static final int TCMD_GET_CURRENT_PATH	               =66;
	public static final int TCMD_SET_CLIP_PROTECT	               =67;
    public static final int TCMD_SET_CLIP_UNPROTECT	               =68;
    public static final int TCMD_GAMMA							   =69;
    public static final int TCMD_TEST_PATTERN					   =70;
	public static final int TCMD_CLOCK_SYNC						   =71;
	public static final int TCMD_IRIG_SYNC_MODE					   =72;
	public static final int TCMD_NTS_IPADDRESS					   =73;
	public static final int TCMD_BUZZER_FUNCTION				   =74;
	public static final int TCMD_BUZZER_RESET					   =75;
	public static final int TCMD_RECORD_LOOP					   =76;
	public static final int TCMD_PLAY_LOOP						   =77;
	public static final int SCRTCMD_REBOOT						   =78;
	public static final int SCRTCMD_SET_TIMEZONE				   =79;
	public static final int SCRTCMD_SET_IPADDRESS				   =80;
	public static final int SCRTCMD_SET_SUBNMASK				   =81;
	public static final int SCRTCMD_SET_GATEWAY					   =82;
	public static final int TCMD_TIME_ZONE						   =83;
	public static final int TCMD_AUDIO_MIC_PHANTOM				   =84;
	public static final int TCMD_WIN_PROPERTIES					   =85;
	public static final int TCMD_WIN_WDR						   =86;
	public static final int TCMD_WIN_WSR						   =87;
	public static final int TCMD_WIN_ENABLE						   =88;
	public static final int TCMD_WIN_PRIORITY					   =89;
	public static final int TCMD_INPUT_PROPERTIES				   =90;
	public static final int TCMD_UNDERSCAN						   =91;
	public static final int TCMD_OVERSCAN						   =92;
	public static final int TCMD_VAR							   =93;
	public static final int TCMD_SHARPNESS						   =94;
	public static final int TCMD_WIN_BORDER_WIDTH				   =95;
	public static final int TCMD_WIN_BORDER_COLOR				   =96;
	public static final int TCMD_WIN_LABELBG_COLOR				   =97;
	public static final int TCMD_WIN_LABELFNT_COLOR				   =98;
	public static final int TCMD_WIN_LABEL_ENABLE				   =99;
	public static final int TCMD_WIN_LABEL_NAME					   =100;
	public static final int TCMD_WIN_LABEL_POSITION				   =101;
	public static final int TCMD_WIN_LABEL_JUSTIFY				   =102;
	public static final int TCMD_BGSRC_COLOR					   =103;
	public static final int TCMD_BGSRC_IMAGE_LIST				   =104;
	public static final int TCMD_BGSRC_IMAGE_LOAD				   =105;	
	public static final int TCMD_OUTPUT_PROPERTIES				   =106;
	public static final int TCMD_SYSTEM_PROPERTIES				   =107;
	public static final int TCMD_WIN_PRESET_LOAD				   =108;
	public static final int TCMD_WIN_LABEL_SIZE					   =109;
	public static final int TCMD_WALL_CONFIG					   =110;
	public static final int TCMD_WIN_PRESET_SAVE				   =111;
	public static final int TCMD_WIN_PRESET_NAME				   =112;
	public static final int TCMD_WIN_PRESET_LIST				   =113;
	public static final int TCMD_MOUNT_NETDRIVE				       = 114;
	public static final int TCMD_UNMOUNT_NETDRIVE				   = 115;
	public static final int TCMD_SYNC_UPDATE_PERIOD				   = 116;
	public static final int TCMD_FRGD_IMAGE_LIST				   = 117; 
	public static final int TCMD_FRGD_IMAGE_LOAD				   = 118; 
	public static final int TCMD_FRGD_IMAGE_ENABLE				   = 119;
	public static final int TCMD_FRGD_IMAGE_POSITION			   = 120;
	public static final int TCMD_WIN_UNZOOM         			   = 121;
	public static final int TCMD_STREAM_START         		       = 122;
	public static final int TCMD_STREAM_STOP         			   = 123;
	public static final int TCMD_FULL_SCREEN		               = 124;
	public static final int TCMD_FREEZE         			       = 125;
	public static final int TCMD_WIN_ID				               = 126;
	public static final int TCMD_INTR_UPPER_LEFT			       = 127;
	public static final int TCMD_INTR_BOTTOM_RIGHT			       = 128;
	public static final int TCMD_NEXT_FRAME			               = 129;
	public static final int TCMD_PREV_FRAME			               = 130;

	public static final int TCMD_STREAM_STATUS                     = 131;
	public static final int TCMD_TIMER_PLAY                        = 132;
	public static final int TCMD_TIMER_RECORD                      = 133;
	public static final int TCMD_TIMER_STATUS                      = 134;
	public static final int TCMD_TIMER_CANCEL                      = 135;
	public static final int TCMD_WALL_MULLIONS                     = 136;
	public static final int TCMD_ADC_PHASE                         = 137;
	public static final int TCMD_WALL_HORIZ_OVERLAP                = 138;
	public static final int TCMD_LOAD_WINDOW_LAYOUT                = 139;
	public static final int TCMD_LIST_WINDOW_LAYOUT                = 140;
	public static final int TCMD_CLOCK_COLOR                       = 141;
	public static final int TCMD_CLOCK_FORMAT                      = 142;
	public static final int TCMD_CLOCK_SIZE                        = 143;
	public static final int TCMD_QUAD_VIEW_MODE                    = 144;
	public static final int TCMD_ASPECT_RATIO                      = 145;
	public static final int TCMD_INPUT_INTR_UPPER_LEFT             = 146;
	public static final int TCMD_INPUT_INTR_BOTTOM_RIGHT           = 147;
	public static final int TCMD_OUTPUT_INTR_UPPER_LEFT            = 148;
	public static final int TCMD_OUTPUT_INTR_BOTTOM_RIGHT          = 149;
	public static final int TCMD_NEXT_MARK                         = 150;
	public static final int TCMD_PREV_MARK                         = 151;
	public static final int TCMD_INTR_BORDER                       = 152;
	public static final int TCMD_BGSRC_IMAGE_SAVE                  = 153;
	public static final int TCMD_FRGD_IMAGE_SAVE                   = 154;
	public static final int TCMD_BGSRC_IMAGE_DELETE                = 155;
	public static final int TCMD_FRGD_IMAGE_DELETE                 = 156;
	public static final int TCMD_MULTICAST_IN_START                = 157;
	public static final int TCMD_MULTICAST_OUT_START               = 158;
	public static final int TCMD_MULTICAST_IN_STOP                 = 159;
	public static final int TCMD_MULTICAST_OUT_STOP                = 160;
	public static final int TCMD_MULTICAST_STATUS                  = 161;
	public static final int TCMD_MULTICAST_IN_ADDRESS              = 162;
	public static final int TCMD_MULTICAST_OUT_ADDRESS             = 163;
	public static final int TCMD_MULTICAST_IN_PORT                 = 164;
	public static final int TCMD_MULTICAST_OUT_PORT                = 165;
	public static final int TCMD_INPUT_DEINTRL_TYPE                = 166;
	public static final int TCMD_INPUT_DEINTRL_FIELD_REVERSAL      = 167;
	public static final int TCMD_DUAL_VIEW_MODE                    = 168;
	public static final int TCMD_WCP_DATA                          = 169;
	public static final int TCMD_MACHINE_MODE                      = 170;
	public static final int TCMD_SWITCH_PROPERTIES                 = 171;
	public static final int TCMD_SWITCH_OUTPUT_ROUTE               = 172;
	public static final int TCMD_SWITCH_OUTPUT_ENABLE              = 173;
	public static final int TCMD_SWITCH_OUTPUT_NAME                = 174;
	public static final int TCMD_SWITCH_INPUT_NAME                 = 175;
	public static final int TCMD_SWITCH_PRESET_NAMES_LIST          = 176;
	public static final int TCMD_SWITCH_PRESET_ROUTES              = 177;
	public static final int TCMD_SWITCH_PRESET_SAVE                = 178;
	public static final int TCMD_SWITCH_PRESET_DELETE_OUTPUTS      = 179;
	public static final int TCMD_SWITCH_PRESET_NAME                = 180;
	public static final int TCMD_SWITCH_PRESET_LOAD                = 181;
	public static final int TCMD_SWITCH_PRESET_DELETE_FULL         = 182;
	public static final int TCMD_IFRC_ENABLE                       = 183;
	public static final int TCMD_IFRC_MINFPS                       = 184;
	public static final int TCMD_IFRC_SENSITIVITY                  = 185;
	public static final int TCMD_IFRC_THRESHOLD                    = 186;


	/**
	 * A null in either array makes AddTCommand do nothing, because it checks both before
	 * searching.
	 */
	public TCmdProcessor(int [] cmdIDs, String [] serialCommands ,int maxBufLen)
	{
		CmdIDPtr = cmdIDs;
		SerCmdPtr = serialCommands;
		CmdMaxBufLen = maxBufLen;
	}

	/**
	 * Returns the same array the constructor received, so changing it changes later lookups in
	 * AddTCommand.
	 */
	public String [] GetCmdDescList()
	{
		return SerCmdPtr;
	}
	
	public int [] GetCmdIDList()
	{
		return CmdIDPtr;
	}
	
	public void SetProcName(String pName)
	{
		ProcName = pName;
	}
	
	public void SetLogPipe(LogPipe term)
	{
		pTerminal = term;
	}
	
	public String GetBasePath()
	{
		return BasePath;
	}

	public URL GetBasePathURL()
	{
		return SBaseURL;
	}

	/**
	 * A malformed address raises MalformedURLException, a subclass of IOException. It is caught
	 * here, SBaseURL keeps its previous value, and BasePath is still overwritten. A null argument
	 * also leaves SBaseURL unchanged.
	 */
	public void SetBasePath(String basePath)
	{
		try
        {
            if (null != basePath)
            {
                SBaseURL = new URL(basePath);
            }
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		BasePath = basePath;
	}
	
	
	/**
	 * Queues text as-is, with no ID lookup and no length check. It shares the SREQ counter with
	 * PGET, so after one PGET entry this one gets key "SREQ2".
	 */
	public void AddDirectCommand(String SendCmd)
	{
		ReqCmdCount++;
		TCommandBuffer.put(SREQ + String.valueOf(ReqCmdCount),SendCmd);	
	}
	
	
	/**
	 * Searches CmdIDPtr in order and the first matching ID wins. An unknown ID, or a PorS value
	 * other than PGET, PSET or NSET, queues nothing and gives no message.
	 */
	public void  AddTCommand(int PorS, int CmdId, String SendCmd)
	{
		if ((CmdIDPtr == null) || (SerCmdPtr == null))
			return;
		
		// insert command description from serial command list by CMD ID...
		for (int cmPos = 0; cmPos < CmdIDPtr.length; cmPos++)
		{
			if (CmdId == CmdIDPtr[cmPos])
			{
				// With description "BRI" and parameter "50", CmdBuf becomes "BRI 50", length 6,
				// and that length is compared with CmdMaxBufLen.
				String CmdBuf = SerCmdPtr[cmPos];
				
				// check for cmd data parameter...
				if (SendCmd != null)
					CmdBuf = CmdBuf + " " + SendCmd;
				
				// check for overflow...
				if (CmdBuf.length() > CmdMaxBufLen)
				{
					// An oversized command is dropped after a modal warning. Entries already
					// queued stay in the buffer.
					JOptionPane.showMessageDialog(null, "Command buffer overflow. Operation can not be completed" , " Internal Error",JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				switch (PorS)
				{
					case PGET:
						// The counter is raised before it is used, so the first request key is
						// "SREQ1", not "SREQ0".
						ReqCmdCount++;
						TCommandBuffer.put(SREQ + String.valueOf(ReqCmdCount),CmdBuf);	
						break;
						
					case PSET:
						SetCmdCount++;
						TCommandBuffer.put(SCMD + String.valueOf(SetCmdCount),CmdBuf);
						break;

					case NSET:
						NcdCmdCount++;
						TCommandBuffer.put(NCMD + String.valueOf(NcdCmdCount),CmdBuf);
						break;
						
					default:
						break;
				}
				return;
			}
		}
	}

	/**
	 * Returns segment LineNo of the stored reply split on ";". For "0;OK", LineNo 0 gives "0" and
	 * LineNo 1 gives "OK". An index past the end gives null. String.split drops trailing empty
	 * segments, so "0;" has only one.
	 */
	public String SResponseParser(int LineNo)
	{
		String [] pRespParams = null;
		String RespLine = null;
		
		if (RespStr != null)
		{
			pRespParams = RespStr.split(CMD_SEPARATOR);
			if ((pRespParams != null) && (LineNo < pRespParams.length))
				RespLine = pRespParams[LineNo];
		}	
		return RespLine;
	
	}
	
	/**
	 * Needs at least two segments, a code and data. It splits the chosen segment on newlines only,
	 * so spaces stay inside each element. For "0;a b\nc" and LineNo 1 the result is {"a b", "c"}.
	 * StringTokenizer skips empty lines.
	 */
	public String [] GetRespBufNLR(int LineNo)
	{
		String [] pRespParams = null;
		String [] pRespBuf = null;
		
		if (RespStr != null)
		{
			// line from response string received from unit...
			pRespParams = RespStr.split(CMD_SEPARATOR);
			if ((pRespParams != null) && (pRespParams.length >= 2) && (LineNo < pRespParams.length))
			{
				StringTokenizer t = new StringTokenizer(pRespParams[LineNo],"\n");	
				pRespBuf = new String[t.countTokens()];
				int i=0;
                while (t.hasMoreTokens())	pRespBuf[i++]=t.nextToken();
			}
		}
			return pRespBuf;
	}

	
	/**
	 * Same logic as SResponseParser. Any segment that exists can be returned, with no minimum
	 * segment count.
	 */
	public String GetRespLine(int LineNo)
	{
		String RespLine = null;
		String [] pRespParams = null;
		
		if (RespStr != null)
		{
			pRespParams = RespStr.split(CMD_SEPARATOR);
			if ((pRespParams != null) && (LineNo < pRespParams.length))
				RespLine = pRespParams[LineNo];
		}	
		
		return RespLine;
	}
	
	
	/**
	 * Like GetRespBufNLR, but the tokenizer's default delimiters are space, tab, newline, carriage
	 * return and form feed. So "0;a b\nc" with LineNo 1 gives {"a", "b", "c"}.
	 */
	public String [] GetRespBuf(int LineNo)
	{
		String [] pRespParams = null;
		String [] pRespBuf = null;
		
		if (RespStr != null)
		{
			// line from response string received from unit...
			pRespParams = RespStr.split(CMD_SEPARATOR);
			if ((pRespParams != null) && (pRespParams.length >= 2) && (LineNo < pRespParams.length))
			{
				StringTokenizer t = new StringTokenizer(pRespParams[LineNo]);	
				pRespBuf = new String[t.countTokens()];
				int i=0;
                while (t.hasMoreTokens())	pRespBuf[i++]=t.nextToken();						
			}
		}
			return pRespBuf;
	}
	
	public void SetCommEnabled(boolean fEnabled)
	{
		fComEnabled = fEnabled;
	}

	

	/**
	 * The local RespStr hides the field, so the stored reply that the readers use is not touched.
	 * The request always goes out under key "SREQ1" in its own Properties, so the shared queue and
	 * its counters are left alone. fComEnabled is not checked here.
	 */
	public String DirectCmdExecute(String pCommand)
	{
		String RespStr = null;
		if ((pCommand == null) || (pCommand.length() <= 0))
			return RespStr;

		Properties DReqBuf = new Properties();
		DReqBuf.put(SREQ + String.valueOf(1),pCommand);

		if (fMCEnabled)
		{
			// This path does not take the pMCProc lock that CmdExecute uses.
			RespStr = pMCProc.MCCmdExecute(DReqBuf);
		}
		else
		{
			RespStr = doPost(DReqBuf);
		}
		
		// remove response code from response string...
		if (RespStr != null)
		{
			String [] pRespParams = null;
			pRespParams = RespStr.split(CMD_SEPARATOR);
			// Keeps only the data after the response code, e.g. "0;12.5\n" becomes "12.5\n". A
			// reply with no ";" is returned whole.
			if ((pRespParams != null) && (pRespParams.length >= 2))
				RespStr = pRespParams[1];
		}

		return RespStr;
	}
	
	public void SetForcedAbortEnabled(boolean fEn)
	{
		fForcePostAbort = fEn;
	}
	
	public void SetMCEnaled(boolean fEn)
	{
		fMCEnabled = fEn;
	}
	
	public boolean IsConnected()
	{
		return fConnected;
	}
	
	public void SetMCProcessor(MultiChannelProcessor pMc)
	{
		pMCProc = pMc;
	}
	
	/**
	 * Returns fConnected. In the multi-channel path that flag is not updated here, so it reflects
	 * the last doPost.
	 */
	public boolean CmdExecute()
	{
		if (fComEnabled)
		{
			// With an empty buffer or no connection, nothing is sent and RespStr keeps its
			// previous value. The buffer is still cleared below.
			if (!TCommandBuffer.isEmpty() && fConnected)
			{
				// call post
				if (fMCEnabled)
				{
					// wait till another thread releases the lock; one thread at a time waits and
					// takes it, so two callers never both see it free
					synchronized (pMCProc)
					{
						// Polls the processor's own lock flag every millisecond. Holding the
						// monitor on pMCProc means only one waiting caller at a time can see the
						// flag clear and set it.
						while (pMCProc.GetLock())
						{
							try 
							{ 
								Thread.sleep(1);	
							} 
							catch (InterruptedException e) 
							{
								// Restores the interrupt status and keeps polling until the lock
								// is free.
								Thread.currentThread().interrupt();
							}
						}
					
						pMCProc.SetLock(true);		// set lock
					}
					if (pMCProc != null)
						RespStr = pMCProc.MCCmdExecute(TCommandBuffer);
					
					// Released outside the synchronized block. Another caller then needs only the
					// monitor and the cleared flag to proceed.
					pMCProc.SetLock(false);		// release lock for other threads
				}
				else
				{
					RespStr = doPost(TCommandBuffer);
					
					// alert to user if there is some problem in network communications...
					if ((RespStr == null) && !fConnected && !fForcePostAbort)
						JOptionPane.showMessageDialog(null, "Cannot establish communication with the unit. Make sure network cable is connected and restart WCP" , " Connection failed",JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		else
		{
			RespStr = null;
		}
		// clear command buffer and counters
		TCommandBuffer.clear();
		SetCmdCount = 0;
		ReqCmdCount = 0;
		NcdCmdCount = 0;
		return fConnected;
	}


	/**
	 * Sends the entries as "key=value" pairs joined by "&". Values are URL-encoded as UTF-8, so
	 * "BRI 50" goes out as "SREQ1=BRI+50". Returns the body with "\n" after each line, or null on
	 * failure or abort.
	 */
	public String doPost(Properties props)
	{
		HttpURLConnection conn = null;
		StringBuffer response = null;
		
        String line;
 
            // Send data
        try
        {
            // Cleared first so that any early return or exception leaves the unit marked as
            // disconnected.
            fConnected = false;  
            conn = (HttpURLConnection)SBaseURL.openConnection();

            conn.setDoOutput(true);

            conn.connect();
            
            // Write out the bytes of the content string to the stream.
            PrintWriter out = new PrintWriter(conn.getOutputStream());	
			Enumeration en= props.keys();

			while(en.hasMoreElements())
			{
	         	String key = (String) en.nextElement();
		        // The log receives the raw command text before it is encoded.
		        String val = props.getProperty(key);

		        // put this parameter to log
		        if (pTerminal != null)
					pTerminal.AddLogText(val);
				
	         	// Make it a name/value pair
		        out.print(key);
		        out.print('=');
		        out.print(URLEncoder.encode(val,"UTF-8"));
				
		        // Add an ampersand if there is something more
		        if(en.hasMoreElements())
				{
		           out.print('&');
		        }
					
			}
			out.close();
		      
		    // A missing content type is treated as no answer: the connection is closed and
		    // fConnected stays false.
		    if (conn.getContentType() == null){
		    	conn.disconnect();
				return null;
			}
		      
	        // Set before the body is read, so a forced abort or a read error after this point
	        // returns null while fConnected stays true.
	        fConnected = true;
	        // Get the response
	        response = new StringBuffer();
	        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	         
			// check for forced break event
			if (fForcePostAbort)
			{             
				 // The response stream is opened and then closed unread, so the caller gets null
				 // even though the unit answered.
				 in.close();
			  	 return null;
			}	         
	        
	        // Read response
	        while ((line = in.readLine()) != null)
	        {
	             response.append(line);
	             response.append("\n");
	        }
	        in.close();

	     }
	     catch (IOException e)
	     {
	    	 // Any failure in connecting, writing or reading ends up here and yields null. Data
	    	 // already read is discarded.
	    	 if (conn != null)
	    		 conn.disconnect();
	    	 return null;
	     }
	        	
        return response.toString();
    }

	
	public static String IPAddressParser(String ipAddress)
	{
		// A regex escape for a literal period, so split breaks only at dots and not at every
		// character.
		final String delimiter = "\\u002E";
		String rVal = new String();
		int [] octets = new int[4];	
		String [] pAddrParsed;   // parsed IP Address
	
		pAddrParsed = ipAddress.split(delimiter);
		if (pAddrParsed.length == 4)
		{
			for (int i = 0; i < 4; i++)
			{
				try {
					octets[i] = Integer.parseInt(pAddrParsed[i]);
					if ((octets[i] < 0) || (octets[i] > 255))
						throw new Exception();
					rVal = rVal + String.valueOf(octets[i]);
					if (i < 3)
						rVal = rVal + ".";

				} catch (Exception e) {
					return null;
				} 
			}
			return rVal;
		}
		else
			return null;
	}
}
