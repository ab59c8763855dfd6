// ---------------------------------------------------------------------------
// <DGyDevice>
// STAND-IN FOR A DGy VIDEO RECORDER, not the recorder itself. It lets the DGy FTP Client run
// without a device: it keeps the recorder's disks in a folder of this machine and answers the
// client's FTP (port 21) and HTTP go-form (port 80) requests from what is really in that folder.
// Names, dates, sizes, protection, folders, free space and versions come from the folder. Clip
// length, frame rate, resolution, quality, bit rate and audio are media facts a file store cannot
// know: every clip reports the same plain stand-in values for them.
//
// Start: java stubs/DGyDevice.java ROOT ADDRESS USER PASSWORD   (ports 21 and 80 need root)
// ROOT holds fixed/, remov/ (present = a removable disk is in), rgb/ (firmware upload folder) and
// mnt/mp1 (the network drive, present only while mounted); firmware/ and fpga/ hold the installed
// images, whose file names are the versions that "ver" reports.
// ---------------------------------------------------------------------------
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.PosixFilePermission;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DGyDevice {

    private static final String GOFORM_PATH = "/goform/DGyGoForm/DGyGoForm";
    private static final String[] DISKS = { "/fixed", "/remov", "/rgb", "/mnt/mp1" };
    private static final long MB = 1024 * 1024;

    private final Path Root;
    private final String User, Password;
    private String CurrentFolder = "/fixed/";
    private String PendingKind;     // "firmware" or "fpga" while ufw/ufpga waits for "y"
    private Path PendingFile;

    public DGyDevice(Path root, String user, String password) {
        Root = root;
        User = user;
        Password = password;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: java stubs/DGyDevice.java ROOT ADDRESS USER PASSWORD");
            System.exit(2);
        }
        Path root = Paths.get(args[0]).toAbsolutePath();
        Files.createDirectories(root.resolve("fixed"));
        Files.createDirectories(root.resolve("rgb"));
        DGyDevice device = new DGyDevice(root, args[2], args[3]);
        InetAddress address = InetAddress.getByName(args[1]);

        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 16);
        http.createContext("/", device::HandleGoForm);
        http.start();
        ServerSocket ftp = new ServerSocket(21, 16, address);
        System.out.println("DGy stand-in ready on " + address.getHostAddress());
        System.out.flush();
        while (true) {
            Socket s = ftp.accept();
            new Thread(device.new FtpSession(s)).start();
        }
    }

    // ---------------------------------------------------------------------------
    // Device paths: /fixed/..., /remov/..., /rgb/..., /mnt/mp1/...; others are relative to the
    // current folder. Returns null outside the disks.
    // ---------------------------------------------------------------------------
    Path Local(String devPath) {
        if (!devPath.startsWith("/"))
            devPath = CurrentFolder + devPath;
        String n = Paths.get(devPath).normalize().toString();
        for (String disk : DISKS) {
            if (n.equals(disk) || n.startsWith(disk + "/"))
                return Root.resolve(n.substring(1));
        }
        return null;
    }

    // ---------------------------------------------------------------------------
    // HTTP go-form: SCMDn, then SREQn, then NCMDn; reply "0;" + each reply + ";"
    // ---------------------------------------------------------------------------
    void HandleGoForm(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals(GOFORM_PATH)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        StringBuilder reply = new StringBuilder("0;");
        synchronized (this) {
            for (String kind : new String[] { "SCMD", "SREQ", "NCMD" }) {
                for (int n = 1; form.containsKey(kind + n); n++) {
                    // a reply ends its last line; an empty reply (success) stays empty
                    String r = Execute(form.get(kind + n));
                    reply.append(r).append(r.isEmpty() ? ";" : "\n;");
                }
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    String Execute(String line) {
        String[] t = line.trim().split("\\s+");
        String[] a = Arrays.copyOfRange(t, 1, t.length);
        try {
            switch (t[0].toUpperCase()) {
                case "CD": return Cd(a);
                case "LISTCLIPS": return ListClips(a);
                case "VOLINFO": return VolInfo(a);
                case "MKDIR": return MkDir(a[0]);
                case "DELDIR": return DelDir(a[0]);
                case "DELCLIP": return DelClip(a[0]);
                case "RENCLIP": return CopyClip(a[0], a[1], true);
                case "CPCLIP": return CopyClip(a[0], a[1], false);
                case "PROTECTCLIP": return Protect(a[0], true);
                case "UNPROTECTCLIP": return Protect(a[0], false);
                case "MOUNT": return Mount(a[0]);
                case "UMOUNT": return Unmount();
                case "VER": return "Firmware version " + Version("firmware") + " (stand-in)\nFPGA version " + Version("fpga");
                case "UFW": return Prepare("firmware");
                case "UFPGA": return Prepare("fpga");
                case "Y": return Confirm();
                case "MSTAT": return "STOP";
                default: return "Unknown command: " + t[0];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return "Missing argument for " + t[0];
        } catch (IOException | RuntimeException e) {
            return t[0] + " failed: " + e.getMessage();
        }
    }

    String Cd(String[] a) {
        Path p = a.length > 0 ? Local(a[0]) : null;
        if (p == null || !Files.isDirectory(p))
            return "No such folder";
        CurrentFolder = Paths.get(a[0].startsWith("/") ? a[0] : CurrentFolder + a[0]).normalize() + "/";
        return "";
    }

    // ---------------------------------------------------------------------------
    // Clips: the files of one folder that share a base name (the name before the first dot)
    // ---------------------------------------------------------------------------
    static String Base(Path f) {
        String n = f.getFileName().toString();
        int dot = n.indexOf('.');
        return dot < 0 ? n : n.substring(0, dot);
    }

    static TreeMap<String, List<Path>> Clips(Path dir) throws IOException {
        TreeMap<String, List<Path>> clips = new TreeMap<>();
        try (Stream<Path> s = Files.list(dir)) {
            for (Path f : s.sorted().collect(Collectors.toList())) {
                if (Files.isRegularFile(f) && !Base(f).isEmpty())
                    clips.computeIfAbsent(Base(f), k -> new ArrayList<>()).add(f);
            }
        }
        return clips;
    }

    List<Path> ClipFiles(String clipPath) throws IOException {
        Path p = Local(clipPath);
        if (p != null && Files.isRegularFile(p))
            return List.of(p);      // the "Show files" view names one file, extension included
        if (p == null || p.getParent() == null || !Files.isDirectory(p.getParent()))
            return Collections.emptyList();
        return Clips(p.getParent()).getOrDefault(p.getFileName().toString(), Collections.emptyList());
    }

    static boolean IsProtected(List<Path> files) throws IOException {
        for (Path f : files) {
            if (!Files.getPosixFilePermissions(f).contains(PosixFilePermission.OWNER_WRITE))
                return true;
        }
        return false;
    }

    static String Stamp(Path f) throws IOException {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(Files.getLastModifiedTime(f).toMillis()));
    }

    String ListClips(String[] a) throws IOException {
        List<String> args = Arrays.asList(a);
        if (args.contains("-F"))
            return ListFolders();
        String target = a.length > 1 ? a[a.length - 1] : CurrentFolder;
        Path p = Local(target);
        if (p == null)
            return "No such folder";
        if (args.contains("-P")) {
            StringBuilder sb = new StringBuilder("Files of clip " + target);
            for (Path f : ClipFiles(target))
                sb.append('\n').append(f.getFileName()).append(' ').append(Stamp(f)).append(' ').append(Files.size(f));
            return sb.toString();
        }
        String only = null;
        if (!target.endsWith("/") && !Files.isDirectory(p)) {
            only = p.getFileName().toString();
            p = p.getParent();
        }
        StringBuilder sb = new StringBuilder("Clips in " + target);
        if (!Files.isDirectory(p))
            return sb.toString();
        for (Map.Entry<String, List<Path>> clip : Clips(p).entrySet()) {
            if (only != null && !only.equals(clip.getKey()))
                continue;
            // name date time length fps resolution P/U quality bitrate audio channels filler
            sb.append('\n').append(clip.getKey()).append(' ').append(Stamp(clip.getValue().get(0)))
              .append(" 0:00:00 25 1920x1080 ").append(IsProtected(clip.getValue()) ? "P" : "U")
              .append(" HQ 50 N S -");
        }
        return sb.toString();
    }

    String ListFolders() throws IOException {
        Path cur = Local(CurrentFolder);
        StringBuilder sb = new StringBuilder();
        if (cur == null || !Files.isDirectory(cur))
            return "";
        try (Stream<Path> s = Files.walk(cur, FileVisitOption.FOLLOW_LINKS)) {
            for (Path d : s.filter(Files::isDirectory).filter(d -> !d.equals(cur)).sorted().collect(Collectors.toList())) {
                if (sb.length() > 0)
                    sb.append('\n');
                sb.append(CurrentFolder).append(cur.relativize(d)).append("/.");
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------
    // VOLINFO -f: /fixed, VOLINFO: /remov, VOLINFO -n: /mnt/mp1
    // ---------------------------------------------------------------------------
    String VolInfo(String[] a) throws IOException {
        String flag = a.length > 0 ? a[0] : "";
        String disk = flag.equals("-f") ? "/fixed" : flag.equals("-n") ? "/mnt/mp1" : "/remov";
        Path p = Local(disk);
        if (!Files.isDirectory(p))
            return "Disk " + disk + " is not present";
        File f = p.toFile();
        String sizes = (f.getTotalSpace() / MB) + " " + (f.getUsableSpace() / MB);
        if (flag.equals("-n"))
            return "Network drive mounted: 127.0.0.1:" + Files.readSymbolicLink(p) + " on /mnt/mp1\n"
                 + "Mount point size in MB (total free) below:\n" + sizes;
        return "Disk " + disk + "\nSize in MB: total free\n" + sizes;
    }

    String MkDir(String path) throws IOException {
        Path p = Local(path);
        if (p == null || Files.exists(p) || !Files.isDirectory(p.getParent()))
            return "Cannot create folder " + path;
        Files.createDirectory(p);
        return "";
    }

    String DelDir(String path) throws IOException {
        Path p = Local(path);
        if (p == null || !Files.isDirectory(p))
            return "No such folder";
        try (Stream<Path> s = Files.list(p)) {
            if (s.findAny().isPresent())
                return "Folder is not empty";
        }
        Files.delete(p);
        return "";
    }

    String DelClip(String clip) throws IOException {
        List<Path> files = ClipFiles(clip);
        if (files.isEmpty())
            return "No such clip";
        if (IsProtected(files))
            return "Clip is protected";
        for (Path f : files)
            Files.delete(f);
        return "";
    }

    String CopyClip(String src, String dst, boolean move) throws IOException {
        List<Path> files = ClipFiles(src);
        Path target = Local(dst);
        boolean oneFile = files.size() == 1 && files.get(0).equals(Local(src));   // the destination is a whole name
        if (files.isEmpty())
            return "No such clip";
        if (target == null || !Files.isDirectory(target.getParent()) || !ClipFiles(dst).isEmpty())
            return "Cannot write clip " + dst;
        if (move && IsProtected(files))
            return "Clip is protected";
        for (Path f : files) {
            String ext = f.getFileName().toString().substring(Base(f).length());
            Path to = oneFile ? target : target.resolveSibling(target.getFileName() + ext);
            if (move)
                Files.move(f, to);
            else
                Files.copy(f, to, StandardCopyOption.COPY_ATTRIBUTES);
        }
        return "";
    }

    String Protect(String clip, boolean on) throws IOException {
        List<Path> files = ClipFiles(clip);
        if (files.isEmpty())
            return "No such clip";
        for (Path f : files) {
            Set<PosixFilePermission> perms = Files.getPosixFilePermissions(f);
            if (on)
                perms.removeAll(EnumSet.of(PosixFilePermission.OWNER_WRITE, PosixFilePermission.GROUP_WRITE,
                                           PosixFilePermission.OTHERS_WRITE));
            else
                perms.add(PosixFilePermission.OWNER_WRITE);
            Files.setPosixFilePermissions(f, perms);
        }
        return "";
    }

    // ---------------------------------------------------------------------------
    // Network drive: the server is this machine, so host:/dir mounts the local folder dir
    // ---------------------------------------------------------------------------
    String Mount(String spec) throws IOException {
        Path mp = Root.resolve("mnt/mp1");
        int colon = spec.indexOf(':');
        String host = colon < 0 ? "" : spec.substring(0, colon);
        if (!host.equals("127.0.0.1") && !host.equals("localhost"))
            return "Cannot reach " + spec;
        Path dir = Paths.get(spec.substring(colon + 1));
        if (!Files.isDirectory(dir))
            return "No such folder on " + host;
        if (Files.exists(mp, LinkOption.NOFOLLOW_LINKS))
            return "Network drive is already mounted";
        Files.createDirectories(mp.getParent());
        Files.createSymbolicLink(mp, dir.toAbsolutePath());
        return "";
    }

    String Unmount() throws IOException {
        if (!Files.deleteIfExists(Root.resolve("mnt/mp1")))
            return "No network drive is mounted";
        if (CurrentFolder.startsWith("/mnt/mp1"))
            CurrentFolder = "/fixed/";
        return "";
    }

    // ---------------------------------------------------------------------------
    // Firmware: ufw / ufpga take the newest file uploaded into /rgb/, "y" installs it
    // ---------------------------------------------------------------------------
    String Version(String kind) throws IOException {
        Path dir = Root.resolve(kind);
        if (!Files.isDirectory(dir))
            return "none";
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(f -> f.getFileName().toString()).findFirst().orElse("none");
        }
    }

    String Prepare(String kind) throws IOException {
        Optional<Path> file;
        try (Stream<Path> s = Files.list(Root.resolve("rgb"))) {
            file = s.filter(Files::isRegularFile).max(Comparator.comparing(f -> f.toFile().lastModified()));
        }
        if (file.isEmpty())
            return "No " + kind + " file found in /rgb/";
        PendingKind = kind;
        PendingFile = file.get();
        return "Update " + kind + " with " + PendingFile.getFileName() + "? (y/n)";
    }

    String Confirm() throws IOException {
        if (PendingFile == null || !Files.exists(PendingFile))
            return "Nothing to confirm";
        Path dir = Root.resolve(PendingKind);
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                for (Path old : s.collect(Collectors.toList()))
                    Files.delete(old);
            }
        }
        Files.createDirectories(dir);
        Files.move(PendingFile, dir.resolve(PendingFile.getFileName()));
        String done = "Updated " + PendingKind + " to " + PendingFile.getFileName();
        PendingFile = null;
        return done;
    }

    // ---------------------------------------------------------------------------
    // <FtpSession> one control connection; transfers run in their own thread so that ABOR is
    // heard while they run
    // ---------------------------------------------------------------------------
    class FtpSession implements Runnable {
        private final Socket Ctrl;
        private Writer Out;
        private boolean fLoggedIn;
        private String UserName;
        private ServerSocket Pasv;
        private volatile Socket Data;
        private volatile boolean fAborted;
        private Thread Transfer;

        FtpSession(Socket ctrl) { Ctrl = ctrl; }

        void Reply(String line) throws IOException {
            synchronized (Ctrl) {
                Out.write(line + "\r\n");
                Out.flush();
            }
        }

        public void run() {
            try (Socket s = Ctrl) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                Out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                Reply("220-DGy stand-in");      // a two-line greeting, as many FTP servers send
                Reply("220 ready");
                String line;
                while ((line = in.readLine()) != null) {
                    int sp = line.indexOf(' ');
                    String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
                    String arg = sp < 0 ? "" : line.substring(sp + 1);
                    if (cmd.equals("QUIT")) {
                        Reply("221 Bye");
                        return;
                    }
                    Command(cmd, arg);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        }

        void Command(String cmd, String arg) throws IOException, InterruptedException {
            if (cmd.equals("USER")) {
                UserName = arg;
                Reply("331 Password required");
            } else if (cmd.equals("PASS")) {
                fLoggedIn = User.equals(UserName) && Password.equals(arg);
                Reply(fLoggedIn ? "230 Logged in" : "530 Login incorrect");
            } else if (!fLoggedIn) {
                Reply("530 Not logged in");
            } else if (cmd.equals("ABOR")) {
                if (Transfer != null && Transfer.isAlive()) {
                    fAborted = true;
                    Data.close();
                    Transfer.join();
                }
                Reply("226 Abort done");
            } else if (cmd.equals("TYPE")) {
                Reply("200 Type set");
            } else if (cmd.equals("SIZE")) {
                Path f = Local(arg);
                Reply(f != null && Files.isRegularFile(f) ? "213 " + Files.size(f) : "550 No such file");
            } else if (cmd.equals("PASV")) {
                if (Pasv != null)
                    Pasv.close();
                Pasv = new ServerSocket(0, 1, Ctrl.getLocalAddress());
                byte[] h = Ctrl.getLocalAddress().getAddress();
                int port = Pasv.getLocalPort();
                Reply("227 Entering Passive Mode (" + (h[0] & 255) + "," + (h[1] & 255) + "," + (h[2] & 255) + ","
                      + (h[3] & 255) + "," + (port >> 8) + "," + (port & 255) + ")");
            } else if (cmd.equals("RETR") || cmd.equals("STOR")) {
                Path f = Local(arg);
                boolean retr = cmd.equals("RETR");
                if (f == null || (retr ? !Files.isRegularFile(f) : !Files.isDirectory(f.getParent()))) {
                    Reply("550 No such file or folder");
                    return;
                }
                if (Pasv == null) {
                    Reply("425 Use PASV first");
                    return;
                }
                Pasv.setSoTimeout(10000);
                Data = Pasv.accept();
                Pasv.close();
                Pasv = null;
                fAborted = false;
                Reply("150 Opening data connection");
                Transfer = new Thread(() -> Move(f, retr));
                Transfer.start();
            } else {
                Reply("502 Command not implemented");
            }
        }

        void Move(Path f, boolean retr) {
            boolean ok = false;
            try (Socket d = Data) {
                if (retr) {
                    try (InputStream src = Files.newInputStream(f)) {
                        src.transferTo(d.getOutputStream());
                    }
                } else {
                    try (OutputStream dst = Files.newOutputStream(f)) {
                        d.getInputStream().transferTo(dst);
                    }
                }
                ok = !fAborted;
            } catch (IOException e) {
                // cut by ABOR or by the client
            }
            try {
                if (!ok && !retr)
                    Files.deleteIfExists(f);
                Reply(ok ? "226 Transfer complete" : "426 Transfer aborted");
            } catch (IOException e) {
                // the client went away
            }
        }
    }
}
