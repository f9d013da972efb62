/*
 * Implements a client connection to a remote server that exchanges length-framed binary packets
 * over one TCP socket, used to log on, fetch and store files, create and delete nodes, reload
 * startup text and run generic commands. connect and by_connect open the socket and send a logon
 * packet built from the Startup settings, falling back to a second host when the first cannot be
 * reached. Every later request goes through m_communicate_srv, which frames the parts, sends them,
 * reads one reply with receive and checks its version, command echo and exception flag. The
 * socket, streams, connected flag, logon PNode and retry counter are shared state. Public entry
 * points synchronize on the instance, while sClose uses a class-wide lock. checkConnect probes the
 * socket and reconnects, running a RADIUS password, reject and challenge loop when the server asks
 * for it.
 */
package hob.hlc;

import hob.hlc.utilc.HelperAWT;
import hob.hlc.utilc.HelperExcep;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class cipset extends HlSet {
    /**
     * True once the socket and both streams are open; sClose clears it, and by_connect only opens
     * a new socket while it is false.
     */
    private boolean b_Connect = false;
    /**
     * Protocol version sent in every packet and compared with the server's by hundreds: 3603 / 100
     * = 36, so a server reporting 3599 (35) is rejected while 3650 (36) is accepted. getStrVersion
     * renders 3603 as 3.6.03.
     */
    private int iMyVersNo = 3603;
    private Startup su;
    /**
     * Set only after a logon over the second host succeeds; from then on by_connect dials the
     * second host directly and connect reports it as ishostip.
     */
    private boolean bBackup = false;
    private Socket socket = null;
    private DataInputStream inS;
    private DataOutputStream outS;
    int RADIUS_expire = 0;
    private PNode m_PNode_connect;
    /**
     * Shared send/receive retry budget: 2 means a first failure may still reconnect and resend
     * once, 1 means the next failure throws. connect and every good reply reset it to 2.
     */
    private int retries = 2;
    /**
     * Upper bound for the receive buffer and the initial capacity of the reply accumulator, so a
     * large length field does not allocate the whole size up front.
     */
    private static final int RECEIVE_CHUNK_SIZE = 65536;

    /**
     * Starts a fresh session: any open connection is dropped, then a new XML logon PNode is filled
     * from the given Startup settings and kept in m_PNode_connect, which later logon retries and
     * RADIUS rounds reuse and modify. conn_update copies the password and RADIUS state from the
     * reply PNode before it is returned.
     */
    @Override
    public synchronized PNode connect(Startup dsl_su) throws Exception {
        if (this.b_Connect) {
            disconnect();
        }
        this.su = dsl_su;
        this.m_PNode_connect = new PNode();
        this.m_PNode_connect.bXML = true;
        this.m_PNode_connect.writeBool("xml", true, false);
        CHM.serial(this.m_PNode_connect, this.su, false);
        Log.ds_log.m_trace(dsg_hlset_logger, "connect: data (in)", this.m_PNode_connect.toByteArray());

        // Reset so the logon exchange gets its full one-retry budget even if an earlier session
        // used it up.
        this.retries = 2;

        PNode dsl_pn_ret= by_connect();
        conn_update(dsl_pn_ret);
        // ishostip is added only when the server did not supply it, naming the host actually
        // reached: the second host once by_connect has latched bBackup, the first otherwise.
        String str_host= su.hostip1;
        if (this.bBackup) {
            str_host= su.hostip2;
        }
        if (!dsl_pn_ret.attrExists("ishostip")) {
            dsl_pn_ret.writeString("ishostip", str_host, "");
        }
        Log.ds_log.m_trace(dsg_hlset_logger, "connect: data (out)", dsl_pn_ret.toByteArray());
        return dsl_pn_ret;
    }

    /**
     * Traces the request PNode and optional payload, delegates to m_do_hlgeneric, and traces the
     * reply only when it is non-empty.
     */
    @Override
    public synchronized byte[] hlGeneric(PNode dsl_pn, byte[] byr_in) throws Exception {
        byte[] by_ret;
        Log.ds_log.m_trace(dsg_hlset_logger, "hlGeneric: PNode (in)", dsl_pn.toByteArray());
        if (byr_in!=null) {
            Log.ds_log.m_trace(dsg_hlset_logger, "hlGeneric: data (in)", byr_in);
        }
        by_ret= m_do_hlgeneric(dsl_pn, byr_in);
        if (by_ret!=null && by_ret.length>0) {
            Log.ds_log.m_trace(dsg_hlset_logger, "hlGeneric: data (out)", by_ret);
        }
        return by_ret;
    }

    /**
     * Sends a generic command (code 16) and returns only the data block of the reply. A PNode not
     * in XML form is first converted and marked with xml=true, matching the XML logon PNode built
     * in connect.
     */
    private byte[] m_do_hlgeneric(PNode PNode_In, byte[] byInput) throws Exception {
        byte[] by_Rec;
        byte[][] ppbyGet = null;
        if (!PNode_In.bXML){
            PNode_In= new PNode(HelperAWT.convertToPnodeXML(PNode_In.toByteArray()) );
            PNode_In.writeBool("xml", true, false);
            Log.ds_log.m_log(dsg_hlset_logger,
                    800,
                    "PNode of generic command was converted to xml format.",
                    Integer.valueOf(827765),
                    null);
            Log.ds_log.m_trace(dsg_hlset_logger, "PNode in xml format", PNode_In.toByteArray());
        }

        ppbyGet = by_GetPNode(PNode_In, byInput);
        // The request is one or two parts from by_GetPNode; m_communicate_srv only returns a reply
        // that echoes command 16 and has no exception flag.
        by_Rec = m_communicate_srv(ppbyGet, 16);
        // The reply data block has its length at offset 24 and its bytes from offset 28. Example:
        // a 40-byte reply with length 12 passes because 12 <= 40 - 24 - 4, while length 13 or any
        // negative value throws before arraycopy.
        int iPosP = 24;
        int iLenP = readIntFromHOBHeader(by_Rec, iPosP);
        if (iLenP < 0 || iLenP > by_Rec.length - iPosP - 4) {
            throw new Exception("Invalid data length in server reply: " + iLenP);
        }
        byte[] by_Data = new byte[iLenP];
        System.arraycopy(by_Rec, iPosP + 4, by_Data, 0, iLenP);
        return by_Data;

    }

    /**
     * Opens the TCP connection if none is open, then always sends the logon packet (command 1)
     * built from m_PNode_connect and returns the reply data as a PNode. When bBackup is false the
     * first host is tried, and on failure the second host if one is configured; when bBackup is
     * true only the second host is used. Any failure during the logon exchange disconnects before
     * rethrowing, so the next call starts from a closed state.
     */
    private PNode by_connect() throws Exception {
        byte[][] by_PNode= new byte[1][];
        // Records that this attempt fell back to the second host. It is copied to bBackup only
        // after the logon reply arrives, so a backup that accepts TCP but fails logon does not
        // become sticky.
        boolean bTCPConnToBackup= false;
        if (!b_Connect) {
            // Closes leftovers from an earlier attempt before a new socket replaces them.
            sClose();

            if (!bBackup) {
                try{
                    socket = getSocket(su.hostip1);
                }catch(Exception e1) {
                    Log.ds_log.m_log(dsg_hlset_logger,
                                     1000,
                                     "Exception",
                                     Integer.valueOf(827000),
                                     e1);

                    // A blank or whitespace-only second host counts as not configured, so the
                    // first host's error is rethrown.
                    if(this.su.hostip2.trim().length() == 0) {
                        // no backup host is configured
                        throw HelperExcep.m_get_rethrow_exception(e1);
                    }

                    // try to connect to backup
                    Log.ds_log.m_log(dsg_hlset_logger,
                                     800,
                                     "Retry backup because:",
                                     null,
                                     e1);

                    socket = getSocket(su.hostip2);
                    bTCPConnToBackup= true;

                }
            }else{
                socket= this.getSocket(su.hostip2);
            }


            // Reached if HlSet.getSocket returns null instead of throwing.
            if (socket == null) {
                throw new Exception("EA " + res.getString("\u7104") + ": socket==null; host1="
                                    + su.hostip1 + "; host2=" + su.hostip2);

            }
            // Input is buffered so checkConnect can mark and reset one peeked byte; output is
            // unbuffered, so each write in m_communicate_srv goes straight to the socket.
            try {
                inS = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                outS = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                Log.ds_log.m_log(dsg_hlset_logger,
                        1000,
                        "IOException",
                        Integer.valueOf(827001),
                        e);

                    throw HelperExcep.m_get_rethrow_exception("EA " + res.getString("\u7104"),
                                                              e);
            }
            b_Connect = true;
        }

        try {
            // With one-time passwords on, the user (default guest) and password from the Startup
            // settings are written into the logon PNode on every attempt, so a password set by
            // setupNewRadiusPw is the one sent.
            if (HlSet.one_time_password) {
                m_PNode_connect.writeString("user", su.user, "guest");
                m_PNode_connect.writeString("password", su.password, "");
            }
            by_PNode = by_GetPNode(m_PNode_connect, null);
            // This goes through m_communicate_srv, so a failed send or receive here can call
            // checkConnect, which calls back into by_connect. While the shared counter is 1, a
            // nested failure throws instead of recursing further.
            byte[] by_Rec= m_communicate_srv(by_PNode, 1);

            if(by_Rec == null) {
                throw new Exception (res.getString("\u7100"));
            }

            if (bTCPConnToBackup) {
                this.bBackup= true;
            }

            // The data block of the logon reply, extracted by sz_GetComm, becomes the returned
            // PNode.
            return new PNode(sz_GetComm(by_Rec));

        } catch (Exception ds_e) {
            Log.ds_log.m_log(dsg_hlset_logger,
                             1000,
                             ds_e.getMessage(),
                             Integer.valueOf(827002),
                             null);

            try {
                disconnect();
            } catch (Exception ds_exp) {
                Log.ds_log.m_log(
                    null,
                    900,
                    "disconnect() - Warning",
                    null,
                    ds_exp);

            }
            // A failing disconnect is only logged, so the original logon error is the one
            // rethrown.
            throw HelperExcep.m_get_rethrow_exception(ds_e);
        }
    }

    /**
     * Opens a socket to the given host on the configured port through HlSet.getSocket and logs
     * both the attempt and the remote address reached. When CHM.vRD_VPN holds at least two entries
     * they are read as host/port pairs and appended to the log text: entries [gw1, 80, gw2, 443]
     * give " (connect via WSP! gw1:80; gw2:443)". An odd trailing entry is not printed.
     */
    private Socket getSocket(String hostIP) throws Exception {

        final String str_tcpconnfmtmsg1= "TCP-Connect to server ";
        final String str_tcpconnfmtmsg2= " (connect via WSP! ";
        try {
            String str_msg= str_tcpconnfmtmsg1+hostIP+":"+su.port;

            if (CHM.vRD_VPN!=null && CHM.vRD_VPN.size()>=2) {

                StringBuffer dsl_sb= new StringBuffer(str_tcpconnfmtmsg2);
                for(int i=1; i<CHM.vRD_VPN.size(); i+=2) {
                    dsl_sb.append(CHM.vRD_VPN.elementAt(i-1));
                    dsl_sb.append(':');
                    dsl_sb.append(CHM.vRD_VPN.elementAt(i));
                    if (i<CHM.vRD_VPN.size()-1) {
                        dsl_sb.append("; ");
                    }
                }
                dsl_sb.append(')');
                str_msg+= dsl_sb.toString();
            }

            Log.ds_log.m_log(dsg_hlset_logger,
                             800,
                             str_msg,
                             Integer.valueOf(827601),
                             null);

            Socket dsl_soc = HlSet.getSocket(hostIP, su.port, su, null);

            Log.ds_log.m_log(dsg_hlset_logger,
                                 800,
                                 "TCP connection established to "+dsl_soc.getRemoteSocketAddress(),
                                 Integer.valueOf(827602),
                                 null);

            return dsl_soc;

        } catch (Throwable e2) {

            Log.ds_log.m_log( dsg_hlset_logger,
                              1000,
                              "Cannot connect to server " + hostIP + ":" + su.port,
                              Integer.valueOf(827603),
                              e2);

            String szTmp;
            szTmp = HelperExcep.m_get_exception_msg(e2);

            if (szTmp.indexOf("HSSL-RET")!=-1) {
                // it came from HSSL (sockets or ssl)
                throw HelperExcep.m_get_rethrow_exception(szTmp, e2);
            } else {
                // it came from somewhere else
                szTmp= "EA "+res.getString("\u7104")+" "+e2.getMessage();
                throw HelperExcep.m_get_rethrow_exception(szTmp, e2);
            }

        }

    }

    /**
     * Class-wide lock, so closing is serialized across every instance, not just this one, while
     * the public methods lock the instance.
     */
    private static java.lang.Object Synclock = new Object();
    /**
     * Marks the connection closed, then closes the socket and both streams and nulls each one so
     * later calls see them as absent; receive checks inS for null and returns null. An IOException
     * is logged at low level and not rethrown.
     */
    private void sClose() {
        synchronized (Synclock) {
            this.b_Connect = false;
            try {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                if (outS != null) {
                    outS.close();
                    outS = null;
                }
                if (inS != null) {
                    inS.close();
                    inS = null;
                }
            } catch (IOException e3) {
                Log.ds_log.m_log(dsg_hlset_logger,
                                 500,
                                 "0001",
                                 null,
                                 e3);


            }
        }
    }

    /**
     * Closes under the instance lock through sClose, which also clears b_Connect. Calling it when
     * already closed does nothing more, because each close step checks for null first.
     */
    @Override
    public synchronized void disconnect() throws Exception {
        if (b_Connect) {
            b_Connect = false;
        }
        sClose();
    }

    /**
     * Sends startup text as command 5 and ignores the reply beyond the checks in
     * m_communicate_srv. ISO-8859-1 maps each char to one byte, so the 4-byte prefix plus i_Len
     * bytes fits exactly: "abc" gives a 7-byte part. A null argument passes null parts to the
     * framing call. The method is not synchronized itself, but m_communicate_srv takes the
     * instance lock.
     */
    @Override
    public void reload(String szStartup) throws Exception {
        byte[][] by_Reload = new byte[1][];
        if(szStartup==null) {
            by_Reload = null;
        }
        else  {
            int i_Len = szStartup.length();
            by_Reload[0] = new byte[i_Len+4];
            by_Reload[0] = writeIntToHOBHeader(by_Reload[0], i_Len, 0);
            System.arraycopy( (szStartup.getBytes("8859_1")), 0, by_Reload[0], 4, i_Len);
        }
        m_communicate_srv(	by_Reload,5);
    }

    /**
     * Returns at once if the socket looks alive and otherwise reconnects through by_connect. The
     * probe sets a 1 ms read timeout and peeks one byte. A byte means the peer is alive and is put
     * back with reset, and a timeout means the link is idle but open. End of stream (-1) or any
     * other exception falls through to reconnect.
     */
    @Override
    public synchronized void checkConnect() throws Exception {

        if (this.b_Connect) {
            try {
                socket.setSoTimeout(1);
                inS.mark(1);
                int i_available= inS.read();
                // The timeout is restored to 0 (block without limit) before returning, so later
                // reads in receive do not time out after 1 ms.
                socket.setSoTimeout(0);
                if (i_available>=0) {
                    inS.reset(); // the byte belongs to the next packet
                    return;
                }
            } catch (InterruptedIOException e) {
                Log.ds_log.m_log(dsg_hlset_logger,
                                 1000,
                                 "Exception",
                                 Integer.valueOf(827003),
                                 e);

                // A timeout means no data arrived within 1 ms and counts as a live connection. The
                // timeout still has to be cleared here because the read threw before the earlier
                // reset ran.
                this.socket.setSoTimeout(0);
                return;
            } catch (Exception e) {
                Log.ds_log.m_log(dsg_hlset_logger,
                                 1000,
                                 "Exception",
                                 Integer.valueOf(827004),
                                 e);

            }
        }
        // Reached on end of stream, on a failed probe, or when not connected at all.
        this.b_Connect = false;

        // try to connect
        try {
            by_connect();
        } catch (Exception e) {

            String sExcpMsg= e.getMessage();

            // we have to find out if it's a RADIUS exception
            String sReply= null;
            PNode pnReplyRadius= null;
            // Only messages containing both the RADIUS marker and the text 7351 are handled below;
            // any other failure is rethrown with its message.
            if(sExcpMsg.indexOf("HOB_RADIUS") == -1
                    || sExcpMsg.indexOf(String.valueOf(7351))==-1) {
                throw HelperExcep.m_get_rethrow_exception(sExcpMsg, e);
            }

            // so it is a RADIUS exception; the reply PNode may come as xml or binary

            int in_pos= sExcpMsg.indexOf("<?xml");
            // The reply PNode travels inside the message. From the "<?xml" prefix onward it is
            // decoded as XML; otherwise the whole message is read as UTF-8 bytes of a binary
            // PNode.
            if (in_pos!=-1) {
                // we have a xml-pnode in the exception

                String str_pnode= sExcpMsg.substring(in_pos);
                pnReplyRadius= new PNode();
                pnReplyRadius.decodeXML(str_pnode);
            }else {
                // we have a binary pnode in the exception

                pnReplyRadius= new PNode(sExcpMsg.getBytes("UTF8"));
            }

            // The server's reply text is shown once before the first password prompt, unless
            // autologon is set.
            sReply= pnReplyRadius.readString("radiusreply", "");

            // in unattended mode we can't put up a dialog
            if(!this.su.autologon) {
                HlSetsvc.reportMsg(AHM.getNearestFrame(null),
                                   sReply,
                                   null,
                                   "HOB Enterprise Access",
                                   JOptionPane.INFORMATION_MESSAGE,
                                   false);
            }

            // loop until RADIUS-Access-Accept is received
            boolean bEstablished= false;
            // Each round asks for a new password and then retries the full logon. The loop ends on
            // success, on a cancelled or failed prompt, or when a reply is neither a reject nor a
            // challenge.
            while (!bEstablished) {
                // ask user for new password
                if (!this.setupNewRadiusPw()) {
                    throw HelperExcep.m_get_rethrow_exception("Setting RADIUS password failed or was canceled.", e);
                }
                try {
                    // try again to (re)establish the connection
                    PNode PNode_Ret= this.by_connect();

                    // On success the returned state is applied to the session, and the reply PNode
                    // is passed to CHM.set_startup_pnode.
                    conn_update(PNode_Ret);

                    bEstablished= true;

                    // success!
                    CHM.set_startup_pnode(PNode_Ret);

                } catch (Exception eRadius) {
                    // Later failures need only the RADIUS marker, not the 7351 text, to be treated
                    // as RADIUS replies; their PNode is parsed the same way as the first.
                    sExcpMsg = eRadius.getMessage();
                    String sToDisplay= sExcpMsg;
                    // if we get another RADIUS exception, start all over

                    if(sExcpMsg.indexOf("HOB_RADIUS") != -1) {

                        in_pos= sExcpMsg.indexOf("<?xml");
                        if (in_pos!=-1) {
                            // we have a xml-pnode in the exception

                            String str_pnode= sExcpMsg.substring(in_pos);
                            pnReplyRadius= new PNode();
                            pnReplyRadius.decodeXML(str_pnode);
                        }else {
                            // we have a binary pnode in the exception

                            pnReplyRadius= new PNode(sExcpMsg.getBytes("UTF8"));
                        }

                        sReply= pnReplyRadius.readString("radiusreply", "");
                        // A non-empty reply text goes on its own line after the fixed message:
                        // reply "Try again" becomes "\nInfo: Try again".
                        if (!sReply.equals("")) {
                            sReply= "\n" + "Info: " + sReply;
                        }
                        int iRadiusCode;
                        // A missing radiuscode reads as -1, which reaches the unsupported branch
                        // and ends the loop with an exception.
                        iRadiusCode= pnReplyRadius.readInt("radiuscode", -1);

                        if (iRadiusCode==3) {
                            // Access-Reject: tell the user and ask again
                            sToDisplay= res.getString("\u7340")+
                                    sReply;
                            if (this.su.autologon) {
                                // there is no way to proceed
                                throw HelperExcep.m_get_rethrow_exception(sToDisplay, eRadius);
                            }
                            HlSetsvc.reportMsg(AHM.getNearestFrame(null),
                                               sToDisplay,
                                               null,
                                               "HOB Enterprise Access",
                                               JOptionPane.INFORMATION_MESSAGE,
                                               false);
                            // ... and loop


                        }else if (iRadiusCode==11) {
                            // Access-Challenge: the user has to enter the response
                            sToDisplay= res.getString("\u7341")+
                                    sReply;
                            if (this.su.autologon) {
                                // there is no way to proceed
                                throw HelperExcep.m_get_rethrow_exception(sToDisplay, eRadius);
                            }

                            // update state stored in m_PNode_connect
                            int in_ID = pnReplyRadius.readInt("radiusidentifier", -1);
                            // The next request carries the server's identifier plus one and echoes
                            // its state string: identifier 7 in the reply is sent back as 8, and a
                            // missing identifier (-1) becomes 0.
                            m_PNode_connect.writeInt("radiusidentifier", in_ID + 1, 0);
                            m_PNode_connect.writeString("radiusserverstate", pnReplyRadius.readString("radiusserverstate", ""), "");

                            HlSetsvc.reportMsg(AHM.getNearestFrame(null),
                                               sToDisplay,
                                               null,
                                               "HOB Enterprise Access",
                                               JOptionPane.INFORMATION_MESSAGE,
                                               false);

                            // ... and loop

                        }else {
                            // Unknown (and therefore unhandleable)
                            throw HelperExcep.m_get_rethrow_exception("RADIUS server replied unsupported Code: " +
                                    String.valueOf(iRadiusCode) + "  " +
                                    sReply,
                                    eRadius);
                        }

                    }else {
                        // something else, most probably not RADIUS-related: just fail

                        throw HelperExcep.m_get_rethrow_exception(eRadius.toString(), eRadius);

                    }

                }
            }

        }
        // Set after the probe fell through and either by_connect succeeded directly or the RADIUS
        // loop finished.
        this.b_Connect = true;
    }

    /**
     * Extracts the data block of a reply. It returns null when the int at offset 12 is 0;
     * otherwise it copies as many bytes from offset 28 as the length at offset 24 states. A length
     * outside the buffer, such as 20 in a 40-byte reply where only 12 bytes follow, is logged and
     * yields null instead of throwing.
     */
    private byte[] sz_GetComm(byte[] by_Input) {
        byte[] by_Command=null;
        try {
            int iExcep = HlSet.readIntFromHOBHeader(by_Input,12);
            if(iExcep == 0)
                return null;
            int iLenE = HlSet.readIntFromHOBHeader(by_Input,24);
            if (iLenE < 0 || iLenE > by_Input.length - 28) {
                throw new Exception("Invalid data length in server reply: " + iLenE);
            }
            by_Command = new byte[iLenE];
            System.arraycopy(by_Input, 28, by_Command, 0, iLenE);

        }catch(Exception e) {

            Log.ds_log.m_log(dsg_hlset_logger,
                             1000,
                             "sz_GetComm failed.",
                             Integer.valueOf(827705),
                             e);
            return null;
        }
        return by_Command;
    }

    /**
     * Frames the parts with our version and the command through HlSet.m_create_ea_protocol_data,
     * writes them, reads one reply and validates it. Header ints used here are the flag word at
     * offset 4, the version at 8, the error code at 16 and the echoed command at 20. A reply is
     * returned only if its major version (value / 100) is not older than ours, its command equals
     * in_command, and flag bit value 4 is clear.
     */
    private synchronized byte[] m_communicate_srv(byte[][] byrr_input,
            int in_command) throws Exception {

        byte[] by_Rec = null;

        byte[] by_Send = HlSet.m_create_ea_protocol_data(byrr_input,
                this.iMyVersNo,
                in_command);

        // On the first send failure or empty receive with the budget at 2, the counter drops to 1,
        // checkConnect reconnects and the same framed bytes are sent again; a second failure
        // throws. A good reply restores the budget to 2.
        while (this.retries>0) {

            try {
                Log.ds_log.m_trace(dsg_hlset_logger,
                                   "Send TCP to EA Server",
                                   by_Send);
                outS.write(by_Send, 0, by_Send.length);
            } catch (Exception ds_e) {
                Log.ds_log.m_log(dsg_hlset_logger,
                                 400,
                                 "Send TCP to EA Server failed (" + ds_e.getMessage() + ")",
                                 827005,
                                 null);

                if (this.retries==2) {
                    // try it again, but only once
                    this.retries--;
                    Log.ds_log.m_log(dsg_hlset_logger,
                                     800,
                                     "Send failed. Try again to connect and send.",
                                     Integer.valueOf(827745),
                                     null);
                    // checkConnect may itself throw if reconnecting fails, which ends this call
                    // with that exception.
                    checkConnect();
                    continue;
                } else {
                    throw HelperExcep.m_get_rethrow_exception(res.getString(
                            "\u7113"),
                            ds_e);
                }
            }
            // receive returns null on a closed connection, a read error, a too-short packet or a
            // command-10 reply, and closes the socket in the first three cases.
            by_Rec = receive();
            if (by_Rec == null) {
                if (this.retries == 2) {
                    // try it again, but only once
                    this.retries--;
                    Log.ds_log.m_log(dsg_hlset_logger,
                                     800,
                                     "Receive failed. Try again to connect and send.",
                                     Integer.valueOf(827746),
                                     null);
                    // There is no continue here as on the send path, but the loop still repeats
                    // because retries is now 1 and by_Rec is null.
                    checkConnect();
                }
                else {
                    throw new Exception (res.getString("\u7113"));
                }
            } else {
                this.retries = 2;
                break;
            }
        }

        // check the version of EA-Agents communication protocol
        int in_vers = HlSet.readIntFromHOBHeader(by_Rec, 8);
        // Integer division compares only the major parts; see iMyVersNo for numbers.
        if (this.iMyVersNo / 100 > in_vers / 100) {
            throw new Exception (res.getString("\u7115")+"\n"+
                                 "("+getStrVersion(this.iMyVersNo)+">"+getStrVersion(in_vers)+")");
        }

        // check the returned command
        int in_cmd = HlSet.readIntFromHOBHeader(by_Rec, 20);
        if(in_cmd != in_command) {
            throw new Exception (res.getString("\u7111")+in_cmd+"/"+in_command);
        }


        // check for exception
        int iComm = HlSet.readIntFromHOBHeader(by_Rec, 4);

        // if there is an exception
        if((iComm & 4)==4) {

            // When the reply has data, its text is decoded as UTF-8. If the error code at offset
            // 16 exceeds 255 it becomes a one-char key for res.getString, and that text replaces
            // the message; the server text follows without its first character when the data is
            // longer than one byte. Any failure here is only logged, and the message keeps
            // whatever was set before it.
            String sz_Exception = "";
            String sz_RP= "";
            int iLen = HlSet.readIntFromHOBHeader(by_Rec, 24);
            if(iLen>0) {
                try {
                    sz_Exception = new String( this.sz_GetComm(by_Rec), "UTF8");
                    char[] cERR = new char[1];
                    cERR[0] = (char) HlSet.readIntFromHOBHeader(by_Rec,16);
                    if(cERR[0]>255) {
                        // the error code is a resource key
                        sz_RP = res.getString(new String(cERR));
                        if(iLen>1) sz_RP += " "+sz_Exception.substring(1);
                        sz_Exception = sz_RP;
                    }
                }catch(Exception e) {
                    Log.ds_log.m_log(dsg_hlset_logger,
                                     1000,
                                     "Exception",
                                     Integer.valueOf(827006),
                                     e);
                }
            }

            // The thrown message always starts with the same fixed text, even when the server sent
            // no data.
            throw new Exception(res.getString("\u7302")+sz_Exception);
        }

        return by_Rec;

    }
    /**
     * Splits a version number into thousands, hundreds and a two-digit remainder, padding the
     * remainder to two digits: 3603 gives 3, (3603-3000)/100 = 6 and 3603-3000-600 = 3, rendered
     * as 3.6.03, while 3612 renders as 3.6.12.
     */
    private String getStrVersion(int iVers) {
        int iMaxVers = iVers/1000;
        int iMidVers = (iVers-(iMaxVers*1000))/100;
        int iMinVers = iVers-iMaxVers*1000-iMidVers*100;
        String szVers = null;
        if(iMinVers<10)
            szVers = String.valueOf(iMaxVers)+"."+String.valueOf(iMidVers)+".0"+String.valueOf(iMinVers);
        else
            szVers = String.valueOf(iMaxVers)+"."+String.valueOf(iMidVers)+"."+String.valueOf(iMinVers);
        return szVers;
    }
    /**
     * Reads exactly one packet: first its 4-byte total length, which counts those 4 bytes too,
     * then the remaining bytes in chunks of at most RECEIVE_CHUNK_SIZE. Every failure is logged,
     * closes the connection and yields null, so callers see null rather than an exception.
     */
    private byte[] receive() {
        try {
            byte[] byr_buf_leninfo;
            int in_total_len;
            int in_curr_received,
                    in_sum_received,
                    in_outstanding;

            in_sum_received= 0;
            byr_buf_leninfo= new byte[4];

            // read 4 bytes to determine total length of data
            while (in_sum_received < 4) {
                // read may return fewer bytes than asked, so the loop keeps filling the 4-byte
                // buffer from the current offset.
                in_outstanding = 4 - in_sum_received;
                if (inS == null) {
                    sClose();
                    return null;
                }
                in_curr_received = inS.read(byr_buf_leninfo,
                                            in_sum_received,
                                            in_outstanding);

                if (in_curr_received <= 0) {
                    // error or terminated connection
                    Log.ds_log.m_log(dsg_hlset_logger,
                                     800,
                                     "Remote peer closed connection.",
                                     Integer.valueOf(827606), null);

                    sClose(); // close socket
                    return null;

                } else {
                    in_sum_received += in_curr_received;
                }

                Log.ds_log.m_trace(
                    dsg_hlset_logger,
                    "Receive TCP from EA Server: first 4 bytes - length info",
                    byr_buf_leninfo,
                    in_sum_received - in_curr_received,
                    in_curr_received);

            }
            //and now determine the total length
            in_total_len = HlSet.readIntFromHOBHeader(byr_buf_leninfo, 0);

            Log.ds_log.m_log(dsg_hlset_logger,
                             400,
                             "Total length of data: " + in_total_len,
                             Integer.valueOf(827413),
                             null);


            // Lengths below 24 cannot hold the header fields read later and are rejected; negative
            // values fail here too.
            if (in_total_len < 24) {
                throw new Exception (
                    "Total length of reveiced EA-paket is too short: " +
                    in_total_len);
            } else {
                // Example: total length 100000 with 4 bytes already read leaves 99996. A full
                // first read takes 65536 (sum 65540), and the next takes the remaining 34460. A
                // 100-byte packet allocates only 100 bytes.
                ByteArrayOutputStream dsl_all_data = new ByteArrayOutputStream(Math.min(in_total_len, RECEIVE_CHUNK_SIZE));
                dsl_all_data.write(byr_buf_leninfo, 0, in_sum_received);
                byte[] byr_chunk = new byte[Math.min(in_total_len, RECEIVE_CHUNK_SIZE)];

                // read data until total length of data bytes received
                while (in_total_len > in_sum_received) {
                    in_outstanding = in_total_len - in_sum_received;

                    if (Log.ds_log.m_is_loggable(dsg_hlset_logger, 400)) {
                        Log.ds_log.m_log(dsg_hlset_logger,
                                         400,
                                         "Waiting for outstanding data: "
                                         + in_outstanding + " bytes",
                                         Integer.valueOf(827613),
                                         null);
                    }

                    in_curr_received = inS.read(byr_chunk,
                                                0,
                                                Math.min(in_outstanding, byr_chunk.length));

                    if (in_curr_received <= 0) {
                        // error or terminated connection
                        Log.ds_log.m_log(dsg_hlset_logger,
                                800,
                                "Remote peer closed connection.",
                                Integer.valueOf(827607),
                                null);

                        sClose(); // close socket
                        return null;

                    } else {
                        dsl_all_data.write(byr_chunk, 0, in_curr_received);
                        in_sum_received += in_curr_received;
                    }

                    Log.ds_log.m_trace(dsg_hlset_logger,
                                       "Receive TCP from EA Server: header and data",
                                       byr_chunk,
                                       0,
                                       in_curr_received);

                }
                byte[] byr_all_data = dsl_all_data.toByteArray();
                // A reply whose command field at offset 20 is 10 is consumed and reported as null,
                // which m_communicate_srv treats like a failed receive.
                if(HlSet.readIntFromHOBHeader(byr_all_data,20)!=10)
                    return byr_all_data;
                else {
                    // HLS.CMD_CHECKADM is not passed on
                    Log.ds_log.m_info("received HLS.CMD_CHECKADM");
                    return null;
                }
            }
        } catch (Exception ds_e) {

            Log.ds_log.m_log(dsg_hlset_logger,
                             800,
                             "Receive TCP failed " + ds_e.getMessage(),
                             Integer.valueOf(827808),
                             null);

            sClose(); // close the socket
        }
        return null;
    }


    /**
     * Requests files with command 2. Part 0 is the UID as a length-prefixed UTF-8 string, with
     * length 0 when null. Each further part is [method int][name length][name bytes]: method 1
     * with "a.txt" gives a 13-byte part. method and filenames are paired by index, and the length
     * of method sets the count.
     */
    @Override
    public synchronized Vector[] getfiles(String sz_UID, String[] filenames,int[] method)throws Exception {

        byte[][] ppbyGET;
        byte[] by_Temp=null,
               by_Rec;
        int iG,iE,iV,iNoE,iNoV,iLenE,iLenF;
        int i_Length = method.length;
        Vector[] VecR;
        iLenF = 0;

        ppbyGET = new byte[i_Length+1][];
        if(sz_UID != null) {
            by_Temp = sz_UID.getBytes("UTF8");
            iLenF = by_Temp.length;
        }
        ppbyGET[0] = new byte[iLenF+4];
        ppbyGET[0] = writeIntToHOBHeader(ppbyGET[0],iLenF,0);
        if(iLenF != 0) {
            System.arraycopy(by_Temp,0,ppbyGET[0],4,iLenF);
        }

        //and now the paths
        for(iG = 0,iE=1;iG < i_Length; iG++,iE++) {
            by_Temp = filenames[iG].getBytes("UTF8");
            iLenF = by_Temp.length;
            ppbyGET[iE] = new byte[iLenF+8];
            ppbyGET[iE] = writeIntToHOBHeader(ppbyGET[iE],method[iG],0);
            ppbyGET[iE] = writeIntToHOBHeader(ppbyGET[iE],iLenF,4);
            System.arraycopy(by_Temp,0,ppbyGET[iE],8,iLenF);
        }

        by_Rec= m_communicate_srv(ppbyGET, 2);


        // The int at offset 12 gives the number of result Vectors, and their entries start at
        // offset 24.
        iNoV = readIntFromHOBHeader(by_Rec, 12);

        //build up the values for return
        int iPosE = 24;
        VecR = new Vector[iNoV];
        byte[] by_Null = null;
        // Each Vector starts with an entry count. Each entry holds two length-prefixed UTF-8
        // strings and one length-prefixed byte block, so it adds three elements. A zero-length or
        // overrunning string becomes "" while the position still advances by the stated length. A
        // zero-length block is stored as null, and an overrunning block throws.
        for (iV = 0; iV < iNoV; iV++) {
            VecR[iV] = new Vector();
            iNoE = readIntFromHOBHeader(by_Rec, iPosE);
            iPosE += 4;
            for(iE = 0;iE < iNoE;iE++) {
                iLenE = readIntFromHOBHeader(by_Rec, iPosE);
                iPosE += 4;
                String sz_Temp;
                if (iLenE==0 || by_Rec.length<iPosE+iLenE) {
                    sz_Temp= "";
                }else {
                    sz_Temp= new String(by_Rec, iPosE, iLenE, "UTF8");
                }
                VecR[iV].addElement(sz_Temp);

                iPosE += iLenE;
                iLenE = readIntFromHOBHeader(by_Rec, iPosE);
                iPosE += 4;
                if (iLenE==0|| by_Rec.length<iPosE+iLenE) {
                    sz_Temp= "";
                }else {
                    sz_Temp = new String(by_Rec, iPosE, iLenE, "UTF8");
                }
                VecR[iV].addElement(sz_Temp);

                iPosE += iLenE;
                iLenE = readIntFromHOBHeader(by_Rec, iPosE);

                iPosE += 4;
                if (iLenE==0) {
                    VecR[iV].addElement(by_Null);
                }else {
                    if (iLenE < 0 || iLenE > by_Rec.length - iPosE) {
                        throw new Exception("Invalid data length in server reply: " + iLenE);
                    }
                    by_Temp = new byte[iLenE];
                    System.arraycopy(by_Rec, iPosE, by_Temp, 0, iLenE);
                    VecR[iV].addElement(by_Temp);
                }
                iPosE += iLenE;

            }
        }

        // Results are also written to the fail-safe file when bit value 1 of the Startup failsave
        // setting is set and bit value 1 of HlSetsvc.iState is clear.
        if ((this.su.failsave & 1) == 1) {
            if ((HlSetsvc.iState & 1) == 0) {
                HlSet.saveFailSave(HlSetsvc.sFileFailSave,HlSetsvc.pnFailSave,VecR,sz_UID,filenames,method);
            }
        }

        return VecR;
    }
    /**
     * Uploads files with command 3, using the same UID part as getfiles. Each further part is
     * [name length][name][content length][content], and null content is sent as length 0. Example:
     * a 5-byte name with 10 bytes of content gives 23 bytes, with the content length at offset 9.
     * filenames sets the count, so FileContents must be at least as long.
     */
    @Override
    public synchronized void putfiles(String sz_UID,String[] filenames, byte[][] FileContents)
            throws Exception {

        byte[][] ppbyPUT;
        byte[] by_Temp=null;

        int iG,iE,iLenF,iLenC;
        int i_Length = filenames.length;
        iLenF = 0;

        ppbyPUT = new byte[i_Length+1][];
        if(sz_UID != null) {
            by_Temp = sz_UID.getBytes("UTF8");
            iLenF = by_Temp.length;
        }
        ppbyPUT[0] = new byte[iLenF+4];
        ppbyPUT[0] = writeIntToHOBHeader(ppbyPUT[0],iLenF,0);
        if(iLenF != 0) {
            System.arraycopy( by_Temp, 0, ppbyPUT[0], 4, iLenF);

        }

        iLenC = 0;
        //and now the paths + contents
        for(iG = 0,iE=1;iG < i_Length; iG++,iE++) {
            by_Temp = filenames[iG].getBytes("UTF8");
            iLenF = by_Temp.length;
            if(FileContents[iG] != null)
                iLenC = FileContents[iG].length;
            else iLenC = 0;
            ppbyPUT[iE] = new byte[iLenF+iLenC+8];
            ppbyPUT[iE] = writeIntToHOBHeader(ppbyPUT[iE],iLenF,0);
            System.arraycopy(by_Temp,0,ppbyPUT[iE],4,iLenF);
            ppbyPUT[iE] = writeIntToHOBHeader(ppbyPUT[iE],iLenC,iLenF+4);
            if(iLenC != 0) {
                System.arraycopy(FileContents[iG],0,ppbyPUT[iE],iLenF+8,iLenC);
            }
        }

        m_communicate_srv(ppbyPUT,
                                  3);
    }

    /**
     * Creates a node with command 6 and returns the reply data as UTF-8 text. A non-empty
     * userPassword from the map is transformed by HlSet.AUrps1 with the node name before sending,
     * and a failed transform throws. A null map or a missing entry sends an empty password, and
     * the optional uid entry is passed as the account.
     */
    @Override
    public synchronized String createnode(String sz_Context,String NodeName,char NodeType, java.util.HashMap ds_map)
            throws Exception {

        String sz_Pwd;

        if (ds_map==null) {
            sz_Pwd= "";
        } else {
            sz_Pwd= (String)(ds_map.get("userPassword"));
            if (sz_Pwd==null) {
                sz_Pwd= "";
            }
        }

        if (sz_Pwd.length()>0) {
            char[][] ppchPwd= new char[1][];
            if (!HlSet.AUrps1(sz_Pwd.toCharArray(),
                              NodeName.toCharArray(),
                              ppchPwd)) {
                throw new Exception("cipset.createnode: Encryption of password failed for user "+NodeName);
            }
            sz_Pwd= new String(ppchPwd[0]);
        }

        String uid= null;

        if (ds_map!=null) {
            uid= (String) ds_map.get("uid");
        }

        byte[] by_Rec= this.m_communicate_srv(by_Pack(sz_Context, NodeName, NodeType, sz_Pwd, uid),
                                              6);

        return new String(sz_GetComm(by_Rec), "UTF8");
    }

    /**
     * Deletes a node with command 7, sending no password or account. The reply data is read and
     * discarded, so only the checks in m_communicate_srv can fail the call.
     */
    @Override
    public void deleteNode(String sz_Context,String NodeName, char NodeType)
            throws Exception {
        byte[] by_Rec = null;
        by_Rec= this.m_communicate_srv(by_Pack(sz_Context, NodeName, NodeType, null, null), 7);
        sz_GetComm( by_Rec);
    }

    /**
     * Builds the XML node request. The type char is written both as "type" and as "#" using its
     * int code, with 'u' as default. password and uid are added only when non-null, so deleteNode
     * omits them while createnode always sends a password, possibly empty.
     */
    private byte[][] by_Pack( String sz_Context, String NodeName,
                              char NodeType, String sz_Pwd,
                              String str_account) {
        PNode PNodeTemp = new PNode();
        PNodeTemp.bXML = true;
        PNodeTemp.writeInt("type", NodeType, 'u');
        PNodeTemp.writeString("context", sz_Context, "");
        PNodeTemp.writeString("user", NodeName, "guest");
        PNodeTemp.writeInt("#", (int)NodeType, 'u');
        if(sz_Pwd != null) {
            PNodeTemp.writeString( "password", sz_Pwd,"");
        }
        if( str_account!=null) {
            PNodeTemp.writeString( "uid", str_account, "");
        }
        return this.by_GetPNode(PNodeTemp, null);
    }
    /**
     * Serializes the PNode into part 0 as [length][bytes] and, when byInput is non-null, adds it
     * as part 1 in the same form. Any exception is logged and null is returned.
     */
    private byte[][] by_GetPNode(PNode PNode_In, byte[] byInput) {
        try {
            byte[][] ppbyPNode = null;
            byte[] by_PNode_In = PNode_In.toByteArray();
            int i_PNode_InLen = by_PNode_In.length;
            if(byInput==null)
                ppbyPNode = new byte[1][];
            else
                ppbyPNode = new byte[2][];
            ppbyPNode[0] = new byte[i_PNode_InLen+4];
            ppbyPNode[0] = writeIntToHOBHeader(ppbyPNode[0],i_PNode_InLen,0);
            System.arraycopy(by_PNode_In, 0, ppbyPNode[0], 4, i_PNode_InLen);

            if(byInput != null) {
                i_PNode_InLen = byInput.length;
                ppbyPNode[1] = new byte[i_PNode_InLen+4];
                ppbyPNode[1] = writeIntToHOBHeader(ppbyPNode[1],i_PNode_InLen,0);
                System.arraycopy(byInput, 0, ppbyPNode[1], 4, i_PNode_InLen);
            }
            return ppbyPNode;
        }catch(Exception e) {
            Log.ds_log.m_log(dsg_hlset_logger,
                             1000,
                             "Exception",
                             Integer.valueOf(827008),
                             e);
            return null;
        }

    }

    /**
     * Copies the password, RADIUS identifier and server state from a logon reply into both
     * m_PNode_connect and the Startup settings, so the next logon request sends them again. A
     * non-empty newpassword overrides the password in m_PNode_connect only and clears the Startup
     * newpassword.
     */
    private void conn_update(PNode PNode_ret) {
        // update state
        String password, state;
        int iTemp;
        password= PNode_ret.readString("password", "");
        this.m_PNode_connect.writeString("password",
                                         password,
                                         "");
        this.su.password= password;
        iTemp= PNode_ret.readInt("radiusidentifier", 0);
        this.m_PNode_connect.writeInt("radiusidentifier",
                                      iTemp,
                                      0);
        this.su.radiusidentifier= iTemp;
        state= PNode_ret.readString("radiusserverstate", "");
        this.m_PNode_connect.writeString("radiusserverstate",
                                         state,
                                         "");
        this.su.radiusserverstate= state;
        // update new password
        password= PNode_ret.readString("newpassword", "");
        if (!password.equals("")) {
            this.m_PNode_connect.writeString("password",
                                             password,
                                             "");
            this.m_PNode_connect.delAttr("newpassword");
            this.su.newpassword= "";
        }

        // make the hash expiry absolute (in minutes)
        iTemp= PNode_ret.readInt("radiushashexpires", 0);
        // radiushashexpires arrives as minutes from now and is rewritten in the reply as minutes
        // since the epoch: with now at 28,000,000 minutes, a value of 60 becomes 28,000,060. A
        // value of zero is left unchanged.
        if(iTemp != 0) {
            long l_now= System.currentTimeMillis();
            l_now= l_now / 60000L; // millis -> minutes
            iTemp= (int)l_now+iTemp;
            PNode_ret.writeInt("radiushashexpires", iTemp, 0);

        }

    }

    /**
     * Gets a replacement password and stores it in m_PNode_connect and the Startup settings. It
     * returns false on cancel, a changed user name, failed encryption or any exception.
     * Interactive mode shows the logon dialog in mode 2; autologon takes HlSetsvc.sPwAutologon as
     * it is.
     */
    private boolean setupNewRadiusPw() {
        // ask for username/password
        String sPwNew= "";
        if (!this.su.autologon) {
            try {
                // OK is set beforehand so only a false value after the dialog counts as a cancel.
                this.su.OK= true;
                // suTmp is the same object as su, so hiding the save-password and advanced options
                // also changes the session's settings.
                Startup suTmp= this.su;

                suTmp.showsavpw=false;
                suTmp.showadv= false;



                // Kept to detect an edit of the user name in the dialog.
                String sUserNameBefore= this.su.user;
                LogonSetDlg LSDlg= new LogonSetDlg(AHM.getNearestFrame(null),
                                                   null,
                                                   suTmp,
                                                   res,
                                                   2);

                LSDlg.setVisible(true);
                LSDlg.dispose();


                if (!this.su.OK) {
                    return false;
                }

                sPwNew= this.su.password;

        // check that username hasn't changed
        if (!sUserNameBefore.equals(this.su.user)) {


                        HlSetsvc.reportMsg(AHM.getNearestFrame(null),
                        "User name may not be changed.",
                        null,
                        "HOB Enterprise Access",
                        JOptionPane.INFORMATION_MESSAGE,
                        false);
            // username changed; this is not allowed
            return false;
        }


                char[][] ppchPwd= new char[1][];
                ppchPwd[0]= null;
                // An empty password is stored empty without passing through AUrps1.
                if (!sPwNew.equals("")) {
                    if (!HlSet.AUrps1(sPwNew.toCharArray(),
                                      this.su.user.toCharArray(),
                                      ppchPwd)) {
                        Log.ds_log.m_info("Cannot encrypt password.");
                        return false;
                    }
                    sPwNew= new String(ppchPwd[0]);
                }
            }catch( Exception e ) {
                Log.ds_log.m_log(dsg_hlset_logger,
                                 1000,
                                 "Exception",
                                 Integer.valueOf(827009),
                                 e);
                return false;
            }
        }else { // autologon==true, therefore we have a sPwAutologon
            sPwNew= HlSetsvc.sPwAutologon;
        }

        // update the current Password
        this.m_PNode_connect.writeString("password",sPwNew,"");
        this.su.password= sPwNew;

        return true;
    }  // private boolean setupNewRadiusPw() {


}
