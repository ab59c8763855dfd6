package com.renberen.cmdproc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.border.Border;

/**
 * Description: Simple ( single connection 'one-shot' file transfers )
 * ftp client / downloader. Transfers run synchronously and return a status code.<br>
 * Shows a window monitoring the progress of the file transfer operation.<p>
 *
 */
public class WCPFTPClient implements ActionListener {
    private static final int DEFAULT_FTP_PORT = 21;     // Default FTP port number
    /**
     * 0x10000 is 65,536 bytes, the most read from the data socket per loop pass.
     */
    private static final int DNWL_BUF_SIZE = 0x10000;   // File download buffer size
    /**
     * 0x80000 is 524,288 bytes, the most read from the local file per loop pass.
     */
    private static final int UPWL_BUF_SIZE = 0x80000;   // File upload buffer size
    /**
     * 2^20 bytes.
     */
    private static final double C1MB = 1048576;         // One MB. Used for MB/Sec calculations

    // Possible download/upload status codes
    public static final int STATUS_OK = 0;
    public static final int STATUS_USER_ABORT_CURRENT = 1;
    public static final int STATUS_USER_ABORT_ALL = 2;
    public static final int STATUS_FAILED = 3;

    /**
     * Reset to STATUS_OK at the start of each transfer. The Abort buttons change it while a
     * transfer runs.
     */
    private int TransferStatus = STATUS_OK;

    /**
     * True only while a copy loop runs, and cleared by the Abort buttons. After the loop its value
     * tells the cleanup whether the transfer was aborted.
     */
    private boolean fTransfer;     // 'Running' flag for transfer operation
    private Socket CtrlSocket = null, DataSocket = null;    // Client's Control and Data Sockets
    private BufferedReader CtrlIn = null;   // Input stream associated with control socket
    private BufferedWriter CtrlOut = null;  // FTP Server Control connection output stream
    private JWindow MonWindow;

    private SimTerminal FtpMsgLog = new SimTerminal(null, null, " FTP console", null);

    JPanel OuterCont = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    Border border1;
    JPanel InnerPanel = new JPanel();
    Border border2;
    JProgressBar MonBar = new JProgressBar();
    JLabel SrcStaticLabel = new JLabel();
    JLabel DestStaticLabel = new JLabel();
    JLabel SizeStaticLabel = new JLabel();
    JButton StopBtn = new JButton();
    JButton StopAllBtn = new JButton();
    JTextField FileSizeLabel = new JTextField();
    JTextField DestPathLabel = new JTextField();
    JTextField SourcePathLabel = new JTextField();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    private final Color FLabelColor = new Color(0x00, 0x00, 0xA4);

    private boolean fFTPStatus;         // General error flag for FTP session

    private long FileSize;              // Size of file to transfer
    /**
     * Reset to 0 before each copy loop, then compared with FileSize once the loop ends.
     */
    private long TotalByteCnt = 0;      // File bytes transferred so far

    //==========================================================================
    ///////////////////// FTP Commands ///////////////////////////////////////////
    private static final String FTP_CMD_USER = "USER ";             // User name
    private static final String FTP_CMD_PASS = "PASS ";             // Password
    private static final String FTP_CMD_CWD = "CWD ";               // Current working directory
    private static final String FTP_CMD_BINTYPE = "TYPE I";         // Select ASCII or BINARY transfer type ( binary selected here )
    private static final String FTP_CMD_PASSIVEMODE = "PASV";       // Select PASSIVE mode( default is Active mode )
    private static final String FTP_CMD_GETFILE = "RETR ";          // Download file from server
    private static final String FTP_CMD_SETFILE = "STOR ";          // Upload file to server
    private static final String FTP_CMD_GETSIZE = "SIZE ";          // Get File Size
    private static final String FTP_CMD_TRANSFER_ABORT = "ABOR";    // Abort current file transfer operation
    private static final String FTP_CMD_BYE = "QUIT";               // Drop FTP session
    //==========================================================================

    private String LastErrorMsg;

    private static final String MSG_CTRLREAD_ERROR = "Error reading from server - ";
    private static final String MSG_CTRLWRITE_ERROR = "Error writing to server - ";
    private static final String MSG_CTRLRESP_ERROR = "Unexpected return code received - ";
    private static final String MSG_DATACONNECT_ERROR = "Error establishing data socket connection - ";
    private static final String MSG_GETFILE_ERROR = "Error downloading file - ";
    private static final String MSG_SETFILE_ERROR = "Error uploading file - ";

    private static final String LBL_TRANSFER_ABORT = " Transfer Abort ";
    private static final String LBL_ABORT_CURRENT = "Are you sure you want to abort current transfer?";
    private static final String LBL_ABORT_ALL = "Are you sure you want to abort all transfers?";

    /**
     * Constructor.<p>
     *
     */
    public WCPFTPClient(JFrame MonParent) {
        // Set layout for MonWindow object
        //

        if (MonParent != null)
            MonWindow = new JWindow(MonParent);
        else
            MonWindow = new JWindow();

        MonWindow.setSize(387, 226);

        MonWindow.setLocation(30, 30);

        // Initialize visual components
        //
        border1 = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        border2 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
                                                   " File transfer ");

        // Container layout
        //
        MonWindow.getContentPane().setLayout(borderLayout1);

        // OuterCont Panel layout
        //
        OuterCont.setBorder(border1);
        OuterCont.setLayout(gridBagLayout2);

        // InnerPanel Panel layout
        //
        InnerPanel.setBorder(border2);
        InnerPanel.setLayout(gridBagLayout1);

        MonBar.setString("0.0 MB/s");
        MonBar.setStringPainted(true);
        // Placeholder values. InitProgressMonitor resets the range and value before each transfer.
        MonBar.setValue(50);

        // Setup labels
        SrcStaticLabel.setText("Source:");
        DestStaticLabel.setText("Destination:");
        SizeStaticLabel.setText("File Size, MB:");

        StopBtn.setText(" Abort ");
        StopAllBtn.setText(" Abort All ");
        StopBtn.addActionListener(this);
        StopAllBtn.addActionListener(this);
        StopBtn.setActionCommand("_stpbtn_");
        StopAllBtn.setActionCommand("_stpallbtn_");

        // Uneditable labels accent color
        FileSizeLabel.setForeground(FLabelColor);
        DestPathLabel.setForeground(FLabelColor);
        SourcePathLabel.setForeground(FLabelColor);

        JPanel JP1 = new JPanel();

        MonWindow.getContentPane().add(OuterCont, BorderLayout.CENTER);
        OuterCont.add(InnerPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 5, 0, 5), 0, 0));
        InnerPanel.add(MonBar, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(17, 25, 6, 25), 170, 5));
        InnerPanel.add(SrcStaticLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 28, 0, 15), 0, 0));
        InnerPanel.add(DestStaticLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 28, 0, 0), 0, 0));
        InnerPanel.add(SizeStaticLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 28, 0, 0), 0, 0));
        JP1.add(StopBtn);
        JP1.add(StopAllBtn);

        OuterCont.add(JP1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        InnerPanel.add(FileSizeLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 21, 0, 28), 250, 0));
        InnerPanel.add(SourcePathLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 21, 0, 28), 250, 0));
        InnerPanel.add(DestPathLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 21, 0, 28), 250, 0));
        // The window stays hidden until InitProgressMonitor shows it. Each transfer hides it again
        // when the loop ends or fails.
        MonWindow.setVisible(false);
    }

    /**
     * Event handler for Abort transfer buttons<p>
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        String ActCommand = e.getActionCommand();

        // The two buttons are told apart by the action commands set in the constructor.
        if (ActCommand.equals(StopBtn.getActionCommand())) {
            if (JOptionPane.showConfirmDialog(null, LBL_ABORT_CURRENT,
                LBL_TRANSFER_ABORT, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Clearing fTransfer stops the copy loop before its next read. The transfer method
                // then sends ABOR and returns this status unless the server's abort replies fail.
                fTransfer = false;
                TransferStatus = STATUS_USER_ABORT_CURRENT;
            }
        }

        if (ActCommand.equals(StopAllBtn.getActionCommand())) {
            if (JOptionPane.showConfirmDialog(null, LBL_ABORT_ALL,
                LBL_TRANSFER_ABORT, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                fTransfer = false;
                TransferStatus = STATUS_USER_ABORT_ALL;
            }
        }
    }

    /**
     * Connect to FTP server, and login as a specified user. Current implementation
     * forces "binary" transfer mode by default.<p>
     *
     * @param FTPServer - FTP Host name to connect to
     * @param UserName  - User name to use
     * @param Password  - Password to use
     * @return Error flag ( true - no error occured,  false - some error occured during connection )
     */
    public boolean connect(String FTPServer, String UserName, String Password) {
        try {
            CtrlSocket = new Socket(FTPServer, DEFAULT_FTP_PORT);
            CtrlIn = new BufferedReader(new InputStreamReader(CtrlSocket.getInputStream()));
            CtrlOut = new BufferedWriter(new OutputStreamWriter(CtrlSocket.getOutputStream()));

            // Must be set before the first exchange, since CtrlReadLine and CtrlWriteLine do
            // nothing while fFTPStatus is false.
            fFTPStatus = true;

            // Check for expected server introductory message code
            CtrlRespParser(CtrlReadLine(), 220);
            CtrlWriteLine(FTP_CMD_USER + UserName);
            // The login sequence requires 331 after USER, so a server that accepts the user with
            // 230 at once fails here. Any unexpected code throws from CtrlRespParser and lands in
            // the catch below.
            CtrlRespParser(CtrlReadLine(), 331);
            CtrlWriteLine(FTP_CMD_PASS + Password);
            CtrlRespParser(CtrlReadLine(), 230);
            // Binary type makes the bytes sent equal the file size, which the size check after
            // each transfer compares against.
            CtrlWriteLine(FTP_CMD_BINTYPE);
            CtrlRespParser(CtrlReadLine(), 200);
        } catch (Exception e) {
            fFTPStatus = false;
            LastErrorMsg = MSG_CTRLWRITE_ERROR + e.getMessage();
        }

        return fFTPStatus;
    }

    /**
     * Shows the FTP console, which lists the control lines while its command log is enabled.<p>
     *
     */
    public void ShowLogWindow() {
        FtpMsgLog.setVisible(true);
    }

    public String GetLastError() {
        return LastErrorMsg;
    }

    /**
     * Disconnect( drop) from FTP server<p>
     *
     */
    public void disconnect() {
        try {
            CtrlWriteLine(FTP_CMD_BYE);
            CtrlRespParser(CtrlReadLine(), 221);
        } catch (Exception e) {
            fFTPStatus = false;
        }
        // The connection is closed even when QUIT failed or the session had already failed.
        try {
            CtrlIn.close();
            CtrlOut.close();
            CtrlSocket.close();
        } catch (Exception e) {
        }
    }

    /**
     * Initialize/Reset ProgressBar to show progress in MB units<p>
     *
     * @param FileSize size of the file in bytes
     * @param SrcPath  source path to display
     * @param DestPath destination path to display
     */
    protected void InitProgressMonitor(long FileSize, String SrcPath, String DestPath) {
        double MFSize = ((double) FileSize) / C1MB;                 // Size of file being transferred, in megabytes, double type
        DecimalFormat df = new DecimalFormat("#####.##");           // Up to two decimal places
        FileSizeLabel.setText(df.format(MFSize));                   // Display file size
        SourcePathLabel.setText(SrcPath);                           // Source file name
        DestPathLabel.setText(DestPath);                            // Destination file name

        // The bar counts whole megabytes, truncated. For example, 5,767,168 bytes is 5.5 MB, shown
        // as "5.5" in the label but giving a bar maximum of 5. A file under 1 MB gives a maximum
        // of 0.
        MonBar.setMaximum((int) MFSize);
        MonBar.setMinimum(0);
        MonBar.setValue(0);
        MonWindow.setVisible(true);
    }

    /**
     * Upload file using establish FTP session. This implementation uses
     * "passive mode" connection<p>
     *
     * @param DestFile - Destination file name
     * @param SrcFile  - Source file name
     * @return transfer status code
     */
    public int SetRemoteFile(String DestFile, String SrcFile) {
        FileInputStream SourceStream = null;
        OutputStream DestStream = null;

        long startTime = 0;

        TransferStatus = STATUS_OK;

        if (fFTPStatus) {
            try {
                // PASV makes the server listen for the data connection that GetDataSocket then
                // opens.
                CtrlWriteLine(FTP_CMD_PASSIVEMODE);

                String DataPortLine = CtrlReadLine();
                CtrlRespParser(DataPortLine, 227);

                DataSocket = GetDataSocket(DataPortLine);

                // ===============================Open data socket for file upload==========================================
                if (DataSocket != null) {
                    DestStream = DataSocket.getOutputStream();
                    SourceStream = new FileInputStream(SrcFile);

                    FileChannel sourceChannel = SourceStream.getChannel();
                    // The size comes from the local file before the upload starts and is used for
                    // the display and the final size check.
                    FileSize = sourceChannel.size();                    // Set global variables for FTP info window

                    // Initialize/Reset ProgressBar to show progress in MB units
                    //
                    InitProgressMonitor(FileSize, SrcFile, DestFile);

                    // Request the upload
                    //
                    CtrlWriteLine(FTP_CMD_SETFILE + DestFile);
                    // STOR is issued only after the data connection and the local file are open. A
                    // 150 reply is required before any data is written.
                    CtrlRespParser(CtrlReadLine(), 150);        // Error conditions are handled by CtrlRespParser

                    int CurNumBytesRead = -1;
                    byte ftpdatabuffer[] = new byte[UPWL_BUF_SIZE];
                    TotalByteCnt = 0;
                    fTransfer = true;

                    // Start upload, while checking for fTransfer flag indicating that user aborted file transfer operation
                    //
                    startTime = System.currentTimeMillis();

                    while (fTransfer) {
                        // read may return fewer bytes than the buffer holds, so only
                        // CurNumBytesRead bytes are written. -1 marks end of file.
                        CurNumBytesRead = SourceStream.read(ftpdatabuffer);

                        if (CurNumBytesRead == -1) break;

                        DestStream.write(ftpdatabuffer, 0, CurNumBytesRead);
                        TotalByteCnt += CurNumBytesRead;
                        // Same truncation as the bar maximum, so after 3,000,000 bytes the bar
                        // shows 2.
                        MonBar.setValue((int) (TotalByteCnt / C1MB));

                        // Calculate current transfer throughput
                        //
                        double Sec = ((double) (System.currentTimeMillis() - startTime)) / 1000;
                        double MBPerSec = ((double) TotalByteCnt) / Sec / C1MB;
                        DecimalFormat cd = new DecimalFormat("0.0");

                        MonBar.setString(cd.format(MBPerSec) + " MB/s");
                    }

                    MonWindow.setVisible(false);
                }
            } catch (Exception e) {
                fFTPStatus = false;
                LastErrorMsg = MSG_SETFILE_ERROR + e.getMessage();
                MonWindow.setVisible(false);
                CloseAfterFailure(SourceStream);
                return STATUS_FAILED;
            }
        }

        // Close files and connections
        //
        try {
            // If file upload operation was not cancelled - check file size.
            //
            if (fTransfer) {
                // fTransfer still being true means the loop ended at end of stream rather than by
                // abort. The local file size is then compared with the bytes actually written to
                // the data socket.
                if (FileSize != TotalByteCnt) {
                    fFTPStatus = false;
                    LastErrorMsg = MSG_SETFILE_ERROR + "file size mismatch";
                }
            }

            // If file upload terminated prematurely - send ABOR command to FTP server
            // user aborted transfer
            if (!fTransfer) {
                CtrlWriteLine(FTP_CMD_TRANSFER_ABORT);

                // Blocks for two seconds before the data socket is closed and the replies are
                // read.
                TDelay(2000);        // Give it some time to act upon received request....
            }

            if (DestStream != null)
                DestStream.close();

            if (SourceStream != null)
                SourceStream.close();

            DataSocket.close();

            // Error conditions are handled by CtrlRespParser
            if (fTransfer) {
                // A completed upload must end with 226.
                CtrlRespParser(CtrlReadLine(), 226);
            } else {
                // After an abort the server must answer 426 for the cut transfer and then 226 or
                // 225 for ABOR. Any other reply makes CtrlRespParser throw, and the result becomes
                // STATUS_FAILED instead of the abort status.
                CtrlRespParser(CtrlReadLine(), 426);
                CtrlAbortRespParser();
            }
        } catch (Exception e) {
        }

        // A failed reply in the cleanup leaves fFTPStatus false, as does a data socket that could
        // not be opened. Either turns any earlier status, including an abort, into STATUS_FAILED.
        // If the session had already failed before the call, no transfer is tried and the result
        // is also STATUS_FAILED.
        if (!fFTPStatus) {
            TransferStatus = STATUS_FAILED;
        }
        return TransferStatus;
    }

    /**
     * Invoke remote file download using specified FTP session. This implementation
     * uses Passive Mode ftp transfer connection<p>
     *
     * @param SrcFile  - Source file name
     * @param DestFile - Destination file name
     * @return transfer status code
     */
    public int GetRemoteFile(String SrcFile, String DestFile) {
        FileOutputStream DestStream = null;
        InputStream SourceStream = null;

        long startTime = 0;

        TransferStatus = STATUS_OK;

        if (fFTPStatus) {
            try {
                // Request the remote file size; the last token of the reply is the size
                //
                CtrlWriteLine(FTP_CMD_GETSIZE + SrcFile);
                // SIZE must answer 213, and only the last token of the reply is kept, so "213
                // 1048576" gives 1048576. A non-numeric token makes parseLong throw, and the call
                // returns STATUS_FAILED.
                String SizeResp = CtrlReadLine();
                CtrlRespParser(SizeResp, 213);
                StringTokenizer st = new StringTokenizer(SizeResp);

                while (st.countTokens() > 1)
                    st.nextToken();

                FileSize = Long.parseLong(st.nextToken());

                // Initialize/Reset ProgressBar to show progress in MB units
                //
                InitProgressMonitor(FileSize, SrcFile, DestFile);

                // PASV follows SIZE, so the progress window already shows the file before the data
                // connection is set up.
                CtrlWriteLine(FTP_CMD_PASSIVEMODE);

                String DataPortLine = CtrlReadLine();
                CtrlRespParser(DataPortLine, 227);

                DataSocket = GetDataSocket(DataPortLine);

                //
                // ===============================Open data socket for file download==========================================
                //

                if (DataSocket != null) {
                    SourceStream = DataSocket.getInputStream();

                    // Initialize output file
                    //

                    DestStream = new FileOutputStream(DestFile);
                    // In passive mode the client connects to the data port first and then issues
                    // RETR. The server must reply 150 before any data is read.
                    CtrlWriteLine(FTP_CMD_GETFILE + SrcFile);
                    CtrlRespParser(CtrlReadLine(), 150);        // error conditions are handled by CtrlRespParser

                    int CurNumBytesRead = -1;
                    byte ftpdatabuffer[] = new byte[DNWL_BUF_SIZE];
                    TotalByteCnt = 0;
                    fTransfer = true;

                    // Start download, while checking for fTransfer flag indicating that user aborted file transfer operation
                    //
                    startTime = System.currentTimeMillis();

                    while (fTransfer) {
                        // read returns whatever has arrived on the socket, up to the buffer size.
                        // -1 means the server closed the data connection.
                        CurNumBytesRead = SourceStream.read(ftpdatabuffer);

                        // Terminate transfer at end of stream
                        //
                        if (CurNumBytesRead == -1) {
                            break;
                        }

                        DestStream.write(ftpdatabuffer, 0, CurNumBytesRead);
                        TotalByteCnt += CurNumBytesRead;
                        MonBar.setValue((int) (TotalByteCnt / C1MB));

                        // Calculate current transfer throughput
                        //
                        double Sec = ((double) (System.currentTimeMillis() - startTime)) / 1000;
                        double MBPerSec = ((double) TotalByteCnt) / Sec / C1MB;
                        DecimalFormat cd = new DecimalFormat("0.0");

                        MonBar.setString(cd.format(MBPerSec) + " MB/s");
                    }

                    MonWindow.setVisible(false);
                }
            } catch (Exception e) {
                fFTPStatus = false;
                LastErrorMsg = MSG_GETFILE_ERROR + e.getMessage();
                MonWindow.setVisible(false);
                CloseAfterFailure(DestStream);
                return STATUS_FAILED;
            }
        }

        // Close files and connections
        //
        try {
            // If file download operation was not cancelled - check file size.
            //
            if (fTransfer) {
                // Compares the size from the SIZE reply with the bytes written to the local file.
                if (FileSize != TotalByteCnt) {
                    fFTPStatus = false;
                    LastErrorMsg = MSG_GETFILE_ERROR + "file size mismatch";
                }
            }

            // If File download terminated prematurely - send ABOR command to FTP server
            // user aborted transfer
            if (!fTransfer) {
                CtrlWriteLine(FTP_CMD_TRANSFER_ABORT);

                TDelay(2000);        // Give it some time to act upon received request....
            }

            if (DestStream != null)
                DestStream.close();

            if (SourceStream != null)
                SourceStream.close();

            DataSocket.close();

            // Error conditions are handled by CtrlRespParser
            if (fTransfer) {
                CtrlRespParser(CtrlReadLine(), 226);
            } else {
                // Same rule as for uploads: 426 then 226 or 225, or the abort is reported as
                // STATUS_FAILED.
                CtrlRespParser(CtrlReadLine(), 426);
                CtrlAbortRespParser();
            }
        } catch (Exception e) {
        }

        if (!fFTPStatus) {
            TransferStatus = STATUS_FAILED;
        }
        return TransferStatus;
    }

    /**
     * Check an FTP server response line against the expected response code<p>
     *
     * @param Response Line received from server
     * @param RespCode Expected response code
     */
    protected boolean CtrlRespParser(String Response, int RespCode) throws Exception {
        boolean Stat = false;

        // Compare the leading response code
        //
        if (Response != null && fFTPStatus) {
            StringTokenizer st = new StringTokenizer(Response);

            // The first whitespace-separated token must be exactly the numeric code. A non-numeric
            // token makes parseInt throw NumberFormatException, which reaches callers just like
            // the thrown Exception.
            if (st.hasMoreTokens() && Integer.parseInt(st.nextToken()) == RespCode)
                Stat = true;
            else
                LastErrorMsg = MSG_CTRLRESP_ERROR + Response;
        }

        // Failure is sticky. Once fFTPStatus is false the response is not parsed, Stat stays false
        // and every later call throws again. A null line, from a read error or a skipped read,
        // fails the same way.
        fFTPStatus = Stat;
        if (!fFTPStatus) {
            throw new Exception(LastErrorMsg);
        }

        return Stat;
    }

    /**
     * Check the server's reply to ABOR: 226 closes the data connection, 225 leaves it open<p>
     */
    protected boolean CtrlAbortRespParser() throws Exception {
        String Response = CtrlReadLine();
        return CtrlRespParser(Response, (Response != null && Response.startsWith("225")) ? 225 : 226);
    }

    /**
     * Close the local file and the data socket of a transfer that failed<p>
     *
     * @param LocalStream local file of the transfer, or null
     */
    protected void CloseAfterFailure(Closeable LocalStream) {
        try {
            if (LocalStream != null)
                LocalStream.close();
            if (DataSocket != null)
                DataSocket.close();
        } catch (Exception e) {
        }
    }

    /**
     * Write out command string to server<p>
     *
     * @param Request User's FTP command
     */
    public boolean CtrlWriteLine(String Request) {
        boolean Stat = true;

        // While the session is flagged as failed nothing is sent and true is still returned, so
        // the failure only surfaces at the next CtrlRespParser call.
        if (fFTPStatus) {
            try {
                // FTP control commands end with CRLF. The flush makes the command reach the server
                // before the caller blocks reading the reply.
                CtrlOut.write(Request + "\r\n");
                CtrlOut.flush();
                FtpMsgLog.AddLogText(Request);
            } catch (Exception e) {
                LastErrorMsg = MSG_CTRLWRITE_ERROR + e.getMessage();
                Stat = false;
            }
        }
        return Stat;
    }

    /**
     * Read response line from server<p>
     *
     * @return String returned by server
     */
    public String CtrlReadLine() {
        String Response = null;

        // Returns null while the session is flagged as failed, when the read fails, and at end of
        // stream. A multi-line reply ("220-..." lines) is read up to its last line, "220 ...",
        // which is returned.
        if (fFTPStatus) {
            try {
                Response = CtrlIn.readLine();
                FtpMsgLog.AddLogText(Response);
                if (Response != null && Response.length() > 3 && Response.charAt(3) == '-') {
                    String LastLine = Response.substring(0, 3) + " ";
                    while (Response != null && !Response.startsWith(LastLine)) {
                        Response = CtrlIn.readLine();
                        FtpMsgLog.AddLogText(Response);
                    }
                }
            } catch (Exception e) {
                LastErrorMsg = MSG_CTRLREAD_ERROR + e.getMessage();
            }
        }
        return Response;
    }

    /**
     * Parse a PASV FTP command return value to extract the data port
     * number to connect to.<p>
     *
     * @param DataPortLine FTP PASV mode response ( inlcudes IP host
     * address and port number to connect to during passive transfer mode ).
     * The data connection is opened to the host of the control connection.
     * @return Socket object to use for data connection
     */
    private Socket GetDataSocket(String DataPortLine) {
        Socket DataSock = null;

        // A PASV reply has the form "227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)". Splitting it
        // on commas gives six fields, and the first and last fields still carry the reply text and
        // the brackets.
        StringTokenizer st = new StringTokenizer(DataPortLine, ",");
        String vals[] = new String[6];
        int i = 0;

        while (st.hasMoreElements()) {
            try {
                vals[i++] = st.nextToken();
            } catch (NoSuchElementException e) {
                fFTPStatus = false;
                LastErrorMsg = MSG_DATACONNECT_ERROR + e.getMessage();
            }
        }

        // Keep only the trailing digits of the first field ( first address octet )
        String nibs1[] = new String[3];

        // Takes the last three characters one at a time and blanks any non-digit, so "(192" yields
        // "192" and "(10" yields "10".
        for (int iCntr = 0; iCntr < 3; iCntr++) {
            nibs1[iCntr] = vals[0].substring(vals[0].length() - (iCntr + 1), vals[0].length() - iCntr);

            if (!Character.isDigit(nibs1[iCntr].charAt(0)))
                nibs1[iCntr] = "";
        }

        vals[0] = nibs1[2] + nibs1[1] + nibs1[0];

        // Keep only the leading digits of the last field ( low port byte )
        String nibs2[] = new String[3];

        // Takes the first three characters and blanks any non-digit. A field shorter than three
        // characters gets a non-digit placeholder, which is blanked too, so "137)" yields "137"
        // and "5)" yields "5".
        for (int iCntr = 0; iCntr < 3; iCntr++) {
            if (iCntr + 1 <= vals[5].length())
                nibs2[iCntr] = vals[5].substring(iCntr, iCntr + 1);
            else nibs2[iCntr] = "FOOBAR";

            if (!Character.isDigit(nibs2[iCntr].charAt(0)))
                nibs2[iCntr] = "";
        }

        vals[5] = nibs2[0] + nibs2[1] + nibs2[2];


        String hostName = vals[0] + "." + vals[1] + "." + vals[2] + "." + vals[3];
        int port = -1;
        try {
            // The port is p1 * 256 + p2, so fields 19 and 137 give 19 * 256 + 137 = 5001.
            port = (Integer.parseInt(vals[4]) << 8) + Integer.parseInt(vals[5]);
        } catch (NumberFormatException e) {
            fFTPStatus = false;
            LastErrorMsg = MSG_DATACONNECT_ERROR + e.getMessage();
        }

        // hostName is never null here, so only a port that failed to parse stops the connect.
        if (hostName != null && port != -1) {
            try {
                // The data connection is opened to the control connection's peer address. The
                // address in the PASV reply is not used for the connect.
                DataSock = new Socket(CtrlSocket.getInetAddress(), port);
            } catch (Exception e) {
                fFTPStatus = false;
                LastErrorMsg = MSG_DATACONNECT_ERROR + e.getMessage();
            }
        }
        return DataSock;
    }

    /**
     * Sleep for the given number of milliseconds<p>
     *
     * @param iWaitTime delay in milliseconds
     */
    public static void TDelay(int iWaitTime) {
        try {
            Thread.sleep(iWaitTime);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
