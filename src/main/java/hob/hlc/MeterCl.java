package hob.hlc;

import hob.tools.CHM;
import hob.tools.C_jvmsupport;
import hob.tools.MessageDialog;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Thread that sends meter data to the metering server in certain
 * time intervals if the metering functionality is activated.
 *  
 */
public class MeterCl
    extends Thread
    implements ItemListener
{

  /**
   * Setting this to true ends the loop in run(). run() resets it to false before entering the
   * loop, so a stop requested before that point is overwritten.
   */
  public boolean bStopMeterCl;

/*
 * Variables that contain the information whether it is possible to connect 
 * to the meter server per TCP.
 */
    
    private boolean bo_tcp_connected = false;
    /**
     * Must stay non-null because the constructor reads its length. If it is still empty there, the
     * built-in text is used.
     */
    private java.lang.String strg_tcp_connected_message = "";
    
/**
 * Datagram socket created to receive UPD meter data.
 */
    private DatagramSocket dgsRec = null;
    
/**
 * Datainput stream to receive TCP meter data.
 */
    private DataInputStream		inS;
    
/**
 * Dataoutput stream to send TCP meter data.
 */
    private DataOutputStream	outS;

/**
 * List with emulation data to meter.
 */
    private Hashtable htEmuCount;
    
/**
 * InetAddress object created for the 
 * meter server. 
 */
    private InetAddress inAddr;

    /**
     * In milliseconds (900000 = 15 minutes). The first acknowledgement replaces it with the
     * server's interval, which arrives in seconds and is multiplied by 1000.
     */
    private int iInterval   = 900000;
    private int iPort;
    /**
     * Sent in the TCP header. Replies are compared with it in whole hundreds only; see the version
     * check in commMetTCP.
     */
    private static int iMyVersNo   = 1300;
    private Startup su;
    private String sAddr;
    private String sMsgMetFailed; 
    private String strUser; 
    /**
     * While this is true, statusChanged does not interrupt the thread, so activating an emulator
     * cannot break into a TCP connect.
     */
    private boolean bTcpConnectInProgress;
    private Choice cmds;
    /**
     * This thread waits on this monitor while the failure dialog runs on the event thread.
     * itemStateChanged notifies it.
     */
    private Object thrdLock = new Object();

/**
 * Static method to create a instance 
 * of class MeterCl.
 */

    public static MeterCl create(String sAddr, int iPort, String sUser, 
              Frame fParent, String sMsgMetFailed, int im_metstatus)
              throws IOException
    {
        // im_metstatus becomes the bit pattern run() reads: 0 is off, 1 or 2 allow both
        // transports, bit 4 allows UDP and bit 8 allows TCP.
        Startup ds_su = new Startup();
        ds_su.metstatus = im_metstatus;
        return new MeterCl(sAddr, iPort, sUser, fParent, sMsgMetFailed, ds_su);
    }  
    
/**
 * @param fParent Parent Frame window
 */
    public MeterCl(String sAddr, int iPort, String sUser, 
                    Frame fParent, String sMsgMetFailed, Startup su)
        throws IOException
    {
        // start() is the constructor's last step, so every field is set before run() reads it.
        this.strUser = sUser;
        this.sAddr   = sAddr;
        this.iPort     = iPort;
        this.sMsgMetFailed = sMsgMetFailed;
        this.su = su;

        ResourceBundle res = null;
        
        try {
             res = CHM.getResourceBundle("hob.hlc.res.RcHlSet");  
        }
        catch (MissingResourceException dsl_e){
              Log.ds_log.m_log(null, 1000, "Exception", 
                                             new Integer(833000), dsl_e);
        }
        
        // Bundle texts apply only if the bundle loaded. A message passed in by the caller wins
        // unless it is null or empty.
        if (res != null){
            if (this.sMsgMetFailed == null || this.sMsgMetFailed.equals(""))
                this.sMsgMetFailed = res.getString("\u8050");
            
            this.strg_tcp_connected_message = res.getString("\u8051");
            
        }
        
        if (this.sMsgMetFailed == null || this.sMsgMetFailed.equals(""))
            this.sMsgMetFailed = "Metering failed.\nFor error details "+
                                 "see the Java Console.";
        
        if (this.strg_tcp_connected_message.length() == 0) 
            this.strg_tcp_connected_message = "Check whether 'Users statistics' is activated on EA Server.";
        
        // With no Startup, status 12 (8 | 4) enables both UDP and TCP.
        if (this.su == null)
        {
            this.su = new Startup();
            this.su.metstatus = 12;
        }

        // Maps an emulator number to its count of active sessions. Only positive counts are kept.
        htEmuCount = new Hashtable(32);
        cmds          = new Choice();
        cmds.addItemListener(this);
        start();
    }


/**
 * This small method sends a multicast concurrently via UDP and waits for an
 * answer (max. time = iTimeOut). Ignores double entries in recevied data
 * <p>
 *
 * @param iPort       port no.
 * @param iTimeOut    max. time waiting for answers
 * @param iTTL        time to live - how many hops packet still lives
 * @param iMaxPS      maximum number of servers to return
 * @param szMuCastGrp multicast group (e.g. "226.226.226.226")
 *
 */

    public static Vector sendMulticast
        (int iPort, int iTimeOut, int iTTL, int iMaxPS, String szMuCastGrp)
        throws Throwable
    {
        // Two sockets are used. The request carries mcsRec's local port as its reply port, and
        // answers are read on mcsRec.
        MulticastSocket mcsSend;
        MulticastSocket mcsRec;
        InetAddress mcGroup;
        // DatagramPacket cuts off any reply longer than 500 bytes.
        byte[] pbyRecvMuCast = new byte[500];
        Hashtable htPServer = new Hashtable();
        Vector    vPServer  = new Vector();


        mcGroup = InetAddress.getByName(szMuCastGrp);

        // open a multicast socket to send the datagram packet
        mcsSend = new MulticastSocket();
        mcsRec = null;
        // Both sockets are closed in finally, also after an error other than a timeout.
        try
        {
            // The TTL limits how many router hops the request may cross.
            C_jvmsupport.get_tools().set_time_to_live(mcsSend, iTTL);
            // open a multicast socket to receive the datagram packet
            mcsRec = new MulticastSocket();
            // data to send
            byte[] pbySend = HlSet.setupSendData
                (4, mcsRec.getLocalPort(), null, null, 0, null);
            DatagramPacket dgpSend_Multi =
                    new DatagramPacket(pbySend,pbySend.length,mcGroup,iPort);

            // This will be bound with the received datagram
            DatagramPacket dgpRec_Multi =
                    new DatagramPacket(pbyRecvMuCast,pbyRecvMuCast.length);

            mcsRec.setSoTimeout(iTimeOut);
            int iPS  = 0;
            int iSend = 0;
            long lTime  = System.currentTimeMillis();
            long lTimeE = lTime+iTimeOut;
            // Wait up to iTimeOut milli sec to receive the answer
            do
            {
                // Each receive waits only for the time left before lTimeE. For example, with iTimeOut
                // 3000 and 1200 ms used, it waits 1800 ms. The value stays positive because the loop
                // continues only while lTime < lTimeE; a timeout of 0 would block forever.
                mcsRec.setSoTimeout((int)(lTimeE-lTime));
                try
                {
                    // The request is sent once. Later turns only listen.
                    if (iSend < 1)
                    {
                        Log.ds_log.m_info
                            ("Sending Multicast "+
                                mcGroup.getHostAddress()+
                                ":"+iPort+
                                ", TTL:"+mcsSend.getTTL()+
                                ", max:"+iMaxPS);
                        mcsSend.send(dgpSend_Multi);
                        iSend++;
                    }
                    mcsRec.receive(dgpRec_Multi);
                    // lTime is refreshed only after a reply, so it doubles as that reply's timestamp.
                    lTime = System.currentTimeMillis();

                    if (dgpRec_Multi.getLength() >0) // received any data?
                    {
                        int[] piRecv       = null;
                        try
                        {
                            piRecv = HlSet.
                                     readRecvData(dgpRec_Multi.getData(), 
                                                  null, false);
                        }
                        catch(UnsupportedEncodingException e)
                        {
                            Log.ds_log.m_log(null, 1000, "Exception", 
                                               new Integer(833001), e);
                        }
                        // Replies HlSet cannot parse are dropped and do not count toward iMaxPS.
                        if (piRecv != null)
                        {
                            PNode pnSrv = new PNode();
                            String szIP = "localhost";
                            try
                            {
                                szIP = dgpRec_Multi.getAddress().getHostAddress();
                            }
                            catch (Exception e)
                            {
                                Log.ds_log.m_log(null, 1000, "Exception", 
                                                   new Integer(833002), e);
                            }
                            pnSrv.writeString("metip", szIP, "localhost");
                            pnSrv.writeString("timestamp", Long.toString(lTime),"");

                            // avoid multiple entries of same IP address
                            if (htPServer.get(szIP) == null) // new IP??
                            {
                                htPServer.put(szIP,"");
                                vPServer.addElement(pnSrv);
                                iPS++;
                            }
                        }
                    }
                }
                catch(InterruptedIOException e) // timeout!?
                {
                    Log.ds_log.m_log(null, 1000, "Exception", 
                                       new Integer(833003), e);
                    // A timeout ends the search and returns whatever was collected. That may be an
                    // empty Vector, never null.
                    break;
                }
            }
            while (iPS < iMaxPS && lTime < lTimeE);
        }
        finally
        {
            // free resources
            mcsSend.close();
            if (mcsRec != null)
                mcsRec.close();
        }
    
        return vPServer;
    }


/**
 * Method that adds or removes emulator status informations.
 *
 * @param iEmuNo the emulator number
 * @param bActive status informaion whether the emulator is
 *                active or not
 */
    public void statusChanged( int iEmuNo, boolean bActive)
    {
        if (htEmuCount == null)
            return;
        Integer iKey   = new Integer(iEmuNo);
        Integer iCount = (Integer) htEmuCount.get(iKey);
        if (iCount == null)
        {
            iCount = new Integer(0);
        }
        // An unknown emulator starts at 0, so deactivating it gives -1. Any count of 0 or below
        // removes the entry, and the next activation starts again from 1.
        iCount = new Integer(iCount.intValue() + (bActive ? 1 : -1));
        if (iCount.intValue() > 0)
        {
            htEmuCount.put(iKey, iCount);
            // new emu? - awake metering client
            if (bActive && this.bTcpConnectInProgress == false)
            {
                try
                {
                    interrupt();
                }
                catch(Exception e)
                {
                    Log.ds_log.m_log(null, 1000, "Exception", 
                                            new Integer(833004), e);
                    CHM.showException(1, e, 1, 
                                        "wakeUp");
                }
            }
        }
        else
        {
            htEmuCount.remove(iKey);
        }
    }

/**
 * Method that wakes up this thread again.
 */
    public void wakeUp()
    {
        try
        {
            // The interrupt ends the current wait() in run() with an InterruptedException. run()
            // only logs it and goes on to meter.
            interrupt();
        }
        catch(Exception e)
        {
            Log.ds_log.m_log(null, 1000, "Exception", 
                                        new Integer(833005), e);
        }
    }


    /**
     * Must be synchronized so wait(lTimeToWait) may be called. The monitor is released during that
     * wait.
     */
    public synchronized void run()
    {
        int		             iTimeOut  	    = 20000;
        boolean	           bContact       = false;
        boolean	             bTryMeter      = true;
        boolean	             bTcpActive     = false;
        int iBitPatternMetMode = su.metstatus;

        // 0: metering off
        if(iBitPatternMetMode == 0)
        {
            Log.ds_log.m_info("Metering is not activated.");
            return;
        }

        // modes 1 and 2 allow both UDP (4) and TCP (8)
        if(   (iBitPatternMetMode == 1)
           || (iBitPatternMetMode == 2)
          )
        {
            // For example, 1 becomes 13 and 2 becomes 14. Both turn on the UDP (4) and TCP (8)
            // bits.
            iBitPatternMetMode
                = iBitPatternMetMode
                | 4
                | 8;
        }

        if ((iBitPatternMetMode & 4)
            == 4)
        {
            try
            {
                // dgsRec receives UDP replies, and setupDataToSend puts its port into every
                // request. The 20000 ms timeout bounds each receive.
                dgsRec = new DatagramSocket();
                dgsRec.setSoTimeout(iTimeOut);
                // Test whether a DatagramPacket can be created at all
                // simulates the creation in commMetUDP()
                new DatagramPacket(new byte[500], 500,
                                   InetAddress.getByName(sAddr),iPort);
            }
            catch (Throwable th)
            {
                Log.ds_log.m_log(null, 1000, "Exception", 
                                           new Integer(833006), th);
                // If UDP setup fails, TCP alone is used when bit 8 allows it. Otherwise metering
                // stays off for the life of this thread.
                if ((iBitPatternMetMode & 8)
                    == 8)
                {
                    Log.ds_log.m_info("Test for DatagramPacket failed -> "
                                      + "bit pattern changed to TCP only");
                    iBitPatternMetMode = iBitPatternMetMode
                                         & ~4;
                }
                else
                    bTryMeter = false;
            }
        }

        long lTimeToWait = 0;
        long lLastConntact  = 0;
        String sOwnIP = "";
        InetAddress ds_ina_localhost = null;
        try
        {
            ds_ina_localhost = InetAddress.getLocalHost();
            Log.ds_log.m_info("InetAddress: "+ds_ina_localhost.toString());
            sOwnIP = ds_ina_localhost.getHostAddress();
            Log.ds_log.m_info("Local IP address: "+sOwnIP);
        }
        catch(Exception e) { 
            Log.ds_log.m_log(null, 1000, "Exception", 
                                          new Integer(833007), e);
            // Without a local address nothing is sent, but the loop keeps running. Every turn
            // without contact can then lead to the failure dialog.
            bTryMeter = false;
            Log.ds_log.m_info("Cannot detect local IP address");
        }

        try
        {
            inAddr        = InetAddress.getByName(sAddr);
        }
        catch(Exception e)
        {
            Log.ds_log.m_log(null, 1000, "Exception", 
                                       new Integer(833008), e);
            bTryMeter = false;
        }

        if(inAddr==null)
            Log.ds_log.m_info("Invalid metering address: "+sAddr);
        else
            Log.ds_log.m_info("Metering to: "+sAddr+":"+iPort+" as "+strUser);

        // Main loop (terminated via bStopMeterCl)
        bStopMeterCl = false;
        boolean bContactInLastTurn = false;
        while(bStopMeterCl == false)
        {
            bContact = false;
            // calculate remaining time from last contact with meter server
            lTimeToWait = (lLastConntact +(long)iInterval)
                          - System.currentTimeMillis();
            lTimeToWait = lTimeToWait > 0 ? lTimeToWait : 300 * 1000;
            try
            {
                // An interrupt from statusChanged or wakeUp ends this wait early. The exception is
                // only logged.
                wait(lTimeToWait);
            }
            catch(Exception e)
            {
                Log.ds_log.m_log(null, 1000, "Exception", 
                                           new Integer(833009), e);
            }
            // Checked after the wait so that a stop requested during the wait ends the loop before
            // anything is sent.
            if (bStopMeterCl)
                break;  // terminate (no syncronized needed)

            if (bTryMeter)
            {
                byte[] pbyRecv   = null;

                byte[] pbyToSend = setupDataToSend(sOwnIP, strUser);

                // A null result means no emulator is active, so there is nothing to report this
                // turn.
                if (pbyToSend == null)
                {
                    lTimeToWait = 5 * 60;
                    continue;
                }

                // UDP is skipped while TCP is working. bTcpActive goes back to false on any turn
                // without acknowledgement.
                if ((iBitPatternMetMode & 4)
                    == 4
                    && bTcpActive == false)              // try UDP?
                {
                    // One UDP retry is made before falling back to TCP.
                    pbyRecv = commMetUDP(pbyToSend);
                    if (pbyRecv == null)
                    {
                        // metering server alive?
                        pbyRecv = commMetUDP(pbyToSend);
                    }
                }
                // TCP is also used when UDP is not enabled, because pbyRecv is still null at this
                // point.
                if (pbyRecv == null                       // UDP failed?
                    && ((iBitPatternMetMode & 8)
                          == 8) // try TCP possible?
                   )
                {
                    pbyRecv = commMetTCP(pbyToSend, iTimeOut);
                    if (pbyRecv != null)
                        bTcpActive = true;
                }

                int[] piRecv         = null;
                try
                {
                    piRecv = HlSet.readRecvData(pbyRecv, null, 
                                                 false);
                }
                catch(UnsupportedEncodingException e)
                {
                    Log.ds_log.m_log(null, 1000, "Exception", 
                                                  new Integer(833010), e);
                    bTcpActive = false;
                }
                // A non-null parse result counts as the server's acknowledgement.
                if (piRecv != null)
                {
                    // acknowledged: take over the interval sent by the server
                    iInterval      =  1000 * piRecv[HlSet.iIdxInterval];
                    bContact       = true;
                    bContactInLastTurn = true;
                    lLastConntact  = System.currentTimeMillis();
                    Log.ds_log.m_info(
                        "Metering acknowledged; interval "+(iInterval/1000));
                }
                else   // no acknowledgement: no contact
                {
                    // A zero here makes the next wait the 300 s fallback rather than a full
                    // interval.
                    lLastConntact  = 0;
                    Log.ds_log.m_info("No contact with MeteringServer: "+
                                       inAddr.getHostAddress()+":"+iPort);
                    bTcpActive = false;
                }
            }

            if (bStopMeterCl == false && !bContact)
            {
                if (bContactInLastTurn)
                {
                    // wait another timeout because the timeout elapsed
                    // before the emulator distributed all status information
                    // about the alive emulators
                    bContactInLastTurn = false;
                }
                else
                {
                    // thrdLock is taken before posting the event, and itemStateChanged needs the
                    // same lock. So notifyAll cannot run until this thread has released the lock
                    // inside wait(), and the wake-up cannot be lost.
                    synchronized(thrdLock)
                    {
                        EventQueue evtQueue = Toolkit.getDefaultToolkit().
                            getSystemEventQueue();

                        // The event's source is cmds, which itemStateChanged checks for. The
                        // Choice itself is never shown.
                        evtQueue.postEvent(new ItemEvent(
                            cmds, ItemEvent.ITEM_STATE_CHANGED, null, 
                                                    -1));
                        try
                        {
                            // wait until end dialog (will be done by itemStateChanged()
                            thrdLock.wait();
                        }
                        catch(Exception e)
                        {
                            Log.ds_log.m_log(null, 1000, "Exception", 
                                                          new Integer(833011), e);
                        }
                    }
                }
            }
        }
        dgsRec = (DatagramSocket) closeSocket(dgsRec);
        Log.ds_log.m_info("Metering terminated ("+(inAddr == null ? sAddr : inAddr.getHostAddress())+
                          ":"+iPort+" as "+strUser+")");
    }

/******************************************************
 *
 * Private or package methods
 *
 ******************************************************/

/**
 * Helper method to clean up a socket. (UDP or TCP)
 * @param oSoc socket to close
 * @return always null
 */
    private Object closeSocket(Object oSoc)
    {
        // Anything that is not a DatagramSocket is cast to Socket. The stream fields outS and inS
        // are closed and cleared before the socket.
        if (oSoc != null)
        try
        {
            if (oSoc instanceof DatagramSocket)
            {
                ((DatagramSocket)oSoc).close();
            }
            else
            {
                if (outS != null)
                {
                    outS.close();  // close will call flush
                    outS = null;
                }
                if (inS != null)
                {
                    inS.close();
                    inS = null;
                }
                ((Socket)oSoc).close();
            }
        }
        catch(Exception e)
        {
            Log.ds_log.m_log(null, 1000, "Exception", 
                                      new Integer(833012), e);
        }
        return null;
    }


/**
 * Method that creates a byte array and fills it
 * with the emulator counters and the user name.
 *
 * @return the passed server ip and the emulator counters
 *         and number as byte array.
 */
    private byte[] setupDataToSend(String sOurIP, String sUserDN)
    {
        /**
         * Enumeration to go through all hash table
         * keys.
         */
        Enumeration eEmus;

        /**
         * Byte array where the emulators and the counters
         * are saved.
         */
        byte[] pbyEmuCounts;

        byte[] pbyRet;
        
        Integer iKey;
        Integer iValue;

        /**
         * Counts the active emulators and saves the number
         * value.
         */
        int iActiveEmu  = 0;
        
        /**
         * Index that points at the emulator number in the pbyEmuCounts
         * byte array
         */
        int iOffEmu;

        // compute length of data. Number of emulator id 2 bytes and
        // corresponding counter value 2 bytes => 4 bytes all together.
        // Two passes are made over one copy of the table, which statusChanged cannot change in
        // between. The first sizes the array and the second fills it. Both skip counts that are
        // not positive, so the sizes agree.
        Hashtable htEmus = (Hashtable) htEmuCount.clone();
        eEmus = htEmus.keys();
        while(eEmus.hasMoreElements() == true)
        {
            iKey = (Integer) eEmus.nextElement();
            iValue = (Integer) htEmus.get(iKey);
            if(iValue.intValue() > 0)
                iActiveEmu++;
        }
        // Returning null means nothing to send, and run() skips the turn.
        if(iActiveEmu <= 0)
            return null;

        pbyEmuCounts = new byte[iActiveEmu * 4];
        iOffEmu = 0;

        eEmus = htEmus.keys();
        while(eEmus.hasMoreElements() == true)
        {
            iKey = (Integer) eEmus.nextElement();
            iValue = (Integer) htEmus.get(iKey);
            if(iValue.intValue() > 0)
            {
                // Each entry is 4 bytes, big-endian: the emulator number, then its count, each as
                // its low 16 bits only. For example, emulator 3 with count 2 gives 00 03 00 02.
                pbyEmuCounts[iOffEmu++] = (byte) ((iKey.intValue() >> 8) & 0xFF);
                pbyEmuCounts[iOffEmu++] = (byte) (iKey.intValue() & 0xFF);
                pbyEmuCounts[iOffEmu++] = (byte) ((iValue.intValue() >> 8) & 0xFF);
                pbyEmuCounts[iOffEmu++] = (byte) (iValue.intValue() & 0xFF);
            }
        }
        // The reply port is 0 when no UDP reply socket exists. The interval is sent in seconds,
        // for example 900000 ms as 900.
        pbyRet = HlSet.setupSendData(5,
                                        dgsRec!=null?dgsRec.getLocalPort():0,
                                        sOurIP,
                                        sUserDN,
                                        iInterval/1000,
                                        pbyEmuCounts);
        return pbyRet;
    }

/**
 * Send data and get received data. Both requests using a TIMEOUT value.
 *
 * @param pbyToSend data to send to metering server over UDP
 * @return          received data from metering server over UDP
 *                  or null in error case or timeout
 */
	private byte[] commMetUDP(byte[] pbyToSend)
	{
	  DatagramPacket dgpRec;
    DatagramPacket dgpSend;
    DatagramSocket dgsSend = null;
    byte[]         pbyRecv = null;

        Log.ds_log.m_info("Metering: start UDP...");
		try
        {  // create data
            Log.ds_log.m_trace
                (null,
                 "Send UDP",
                 pbyToSend);
            // The packet is created with length 0 and then widened to the whole array, so all of
            // pbyToSend is sent.
            dgpSend = new DatagramPacket(pbyToSend, 0, inAddr, iPort);
            dgpSend.setLength(dgpSend.getData().length);
            // A new socket is used for each send and closed in finally. The answer comes back on
            // dgsRec, whose port is inside the data.
            dgsSend = new DatagramSocket(); // prevent link problems!
            dgsSend.send(dgpSend);
        }
        catch(Throwable e)
        {
            Log.ds_log.m_log(null, 1000, "Exception", 
                                      new Integer(833013), e);
            Log.ds_log.m_info("Metering: send on UDP failed");
            return null;
        }
		try
        {
            dgpRec = new DatagramPacket(new byte[500],500);
            // run() calls this only while bit 4 is set, and bit 4 is kept only if dgsRec was
            // created. The receive blocks for at most the timeout set in run().
            dgsRec.receive(dgpRec);  // blocking receive
            if(dgpRec.getLength() >0)
            {
               // This returns the whole 500-byte buffer, not trimmed to getLength(). Bytes past
               // the reply are zero.
               pbyRecv = dgpRec.getData();
               Log.ds_log.m_trace
                  (null,
                   "Receive UDP",
                   pbyRecv);
            }
        }
		catch(InterruptedIOException e) // timeout?
        {
            Log.ds_log.m_log(null, 1000, "Exception", 
                                       new Integer(833014), e);
            Log.ds_log.m_info("MeterCl: UDP timeout elapsed...");
        }
        catch(IOException e) // unexpected fatal IOException
        {	// wait until restart
            Log.ds_log.m_log(null, 1000, "Exception", 
                                      new Integer(833015), e);
        }
        catch(Throwable thr)
        {	// wait until restart or terminate by user
            Log.ds_log.m_log(null, 1000, "Exception", 
                                      new Integer(833016), thr);
            pbyRecv = null;
            // The one-second pause keeps repeated unexpected errors from spinning the network and
            // CPU.
            try // prevent overloading of network and cpu
            {
                Thread.sleep(1000);
            }
            catch(Exception e)
            {
            }
        }
        finally // make sure free resources after multiple try of ACK :-)
        {
            closeSocket(dgsSend);
        }
        return pbyRecv; // success for UDP too
    }

/**
 * Sends TCP metering data to the metering server and receives the reply.
 *
 * @param pbyToSend a byte array that contains the meter data to send
 * @param iRecvTimeOut a int that contains the timeout value for the receive method
 *
 * @return byte array that contains the reply of the metering server without the header
 */
    private byte[] commMetTCP(byte[] pbyToSend, int iRecvTimeOut)
    {
        int    iReceived      = 0;
        Socket socTCP         = null;
        DataInputStream  inS;
        DataOutputStream outS;

        Log.ds_log.m_info("Metering: start TCP...");
        try
        {
            // This flag blocks interrupts from statusChanged during the connect. It is cleared on
            // both the success and the failure path.
            bTcpConnectInProgress = true;
            // This flag is true only once a connect has succeeded. Later send or receive failures
            // leave it true, so the dialog adds the extra hint text.
            bo_tcp_connected = false;
            socTCP = getSocket(inAddr.getHostName(), iPort);
            socTCP.setSoTimeout(iRecvTimeOut);
            inS    = new DataInputStream (socTCP.getInputStream());
            outS   = new DataOutputStream(socTCP.getOutputStream() );
            Log.ds_log.m_info("Metering: TCP socket established "+
                               socTCP.getInetAddress().getHostName()+
                               ":"+socTCP.getPort());
            bTcpConnectInProgress = false;
            bo_tcp_connected = true;
        }
        catch(Throwable e)
        {
            Log.ds_log.m_log(null, 1000, "Exception", 
                                      new Integer(833017), e);
            bTcpConnectInProgress = false;
            Log.ds_log.m_info("Metering: TCP connect failed: "+e.getMessage());
            return null;
        }

        byte[] pbyRecv = null;
        try
        {
                                    // add header
            int[] piHeader = {0,
                              iMyVersNo,
                              1,
                              0, // rc - not used
                              11};

            // notify server that we are a client from MeterCl.java
            pbyToSend = HlSet.addHOBHeader(pbyToSend, piHeader);
            Log.ds_log.m_trace
                (null,
                 "Send TCP",
                 pbyToSend);
            outS.write(pbyToSend, 0, pbyToSend.length);
        }
        catch(Throwable e)
        {
            Log.ds_log.m_log(null, 1000, "Exception", 
                                      new Integer(833018), e);
               closeSocket(socTCP);
               return null;
        }
        try
        {
            // first get length of data (4 bytes)
            int iSumReceived = 0;       // sum of received yet
            int iNotYetReceived;        // if less received
            int iTotalLen;
            byte [] pbyRecvLen;         // first 4 bytes

                                        // first get length
            pbyRecvLen = new byte[4];
            // read() may return fewer bytes than asked, so the loop repeats until 4 bytes have
            // arrived. A result of 0 or less ends the attempt.
            for (iReceived = 0; iSumReceived < 4;)
            {
                iNotYetReceived = 4-iSumReceived;
                iReceived = inS.read(pbyRecvLen,iSumReceived,iNotYetReceived);
                if(iReceived <=0) // UPS!?
                {
                    Log.ds_log.m_info
                        ("Metering(TCP) failed: iReceived="+iReceived);
                    return null;
                }
                iSumReceived += iReceived;
                Log.ds_log.m_trace
                   (null,
                   "Receive TCP; first 4 bytes - length info",
                   pbyRecvLen,
                   iSumReceived,
                   iReceived);
            }
            // evaluate length of (rest of) data
            iTotalLen = HlSet.readIntFromHOBHeader(pbyRecvLen, 0);
            // header (28 bytes) plus a reply of at most the size
            // accepted for UDP replies (500 bytes)
            if (iTotalLen < 28 || iTotalLen > 28 + 500)
            {
                Log.ds_log.m_info
                    ("Metering(TCP) failed: Invalid length "+iTotalLen);
                return null;
            }
            // The bounds check above caps this allocation at 528 bytes.
            pbyRecv = new byte[iTotalLen];
            System.arraycopy(pbyRecvLen, 0, pbyRecv, 0, iSumReceived);

                                        // get the rest of the reply
            while (iTotalLen > iSumReceived)
            {
                iNotYetReceived = iTotalLen-iSumReceived;
                iReceived = inS.read(pbyRecv,iSumReceived,iNotYetReceived);
                if(iReceived <=0) // UPS!?
                {
                    Log.ds_log.m_info
                        ("Metering(TCP) failed: iReceived(1)="+iReceived);
                    return null;
                }
                iSumReceived += iReceived;
                Log.ds_log.m_trace
                   (null,
                    "Receive TCP; header and data",
                    pbyRecv,
                    iSumReceived,
                    iReceived);
            }
                                        // check version
            int iTmp = HlSet.readIntFromHOBHeader(pbyRecv, 8);
            // Only the hundreds are compared. With 1300, a server value of 1350 passes (13 vs 13),
            // while 1299 fails (13 > 12).
            if(iMyVersNo/100 > iTmp/100)
            {
                Log.ds_log.m_info("Metering(TCP) failed: Invalid "+
                                  "version "+iMyVersNo+" > "+iTmp);
                return null;
            }
                                        // check command
            iTmp = HlSet.readIntFromHOBHeader
                (pbyRecv, 20);
            if(iTmp != 11)
            {
                Log.ds_log.m_info
                    ("Metering(TCP) failed: Invalid command "+
                     "11 != "+iTmp);
                return null;
            }
            else // ok -> get reply from metering server
            {
                // For example, an iTotalLen of 48 gives a 20-byte reply without the header.
                int iLenReply = iTotalLen-
                                28;
                byte[] pbyReplyFromSvr = new byte[iLenReply];
                System.arraycopy(pbyRecv,28,
                                           pbyReplyFromSvr,0,
                                           iLenReply);
                return pbyReplyFromSvr;
            }
        }
        catch(Exception e) // regular exceptions
        {
            Log.ds_log.m_log(null, 900, "Metering(TCP)", 
                               new Integer(833019), e);
            return null;
        }
        catch(Throwable thr)
        {	// wait until restart or terminate by user
            Log.ds_log.m_log(null, 900, "Throwable", 
                               new Integer(833020), thr);
            try // prevent overloading of network and cpu
            {
                Thread.sleep(1000);
            }
            catch(Exception e)
            {
            }
            return null;
        }
        finally
        {
            // Closes the socket and the stream fields. It runs for every return after a successful
            // connect and send.
            closeSocket(socTCP);
        }
    }



/******************************************************
 *
 * Private or package methods and variables
 *
 ******************************************************/
/**
 * Connects via a given server address and a port to a server and returns
 * a socket.
 *
 * @param sHostIP      server ip
 * @param iPort        port to send to
 * @return Socket socket connected to the given hostip, port
 */
    private Socket getSocket(String sHostIP, int iPort)
    throws Throwable
    {
        try
        {
            return HlSet.getSocket(sHostIP, iPort, this.su, null);
        }
        catch(Throwable e2)
        {
            Log.ds_log.m_log(null, 900, "Throwable", 
                            new Integer(833021), e2);
            // Messages containing "HSSL-RET" are passed on unchanged. All others are prefixed with
            // "EA 7104 Server not found". Either way the caller receives a plain Exception.
            String szTmp = e2.getMessage();
            if (szTmp.indexOf("HSSL-RET") != -1)
              throw new Exception(szTmp);
            szTmp = "EA 7104 Server not found: "+e2.getMessage();
            Log.ds_log.m_info
               (szTmp+" "+sHostIP+":"+iPort+"  "+e2.toString());
            throw new Exception(szTmp);
        }
    }

/**
 * Shows the metering failure message and wakes up the metering
 * thread waiting for the dialog to end.
 *
 * @param e the item event posted by run()
 */
    public void itemStateChanged(ItemEvent e)
    {
        // Only the event run() posts with cmds as its source is handled. The notifyAll after the
        // message box releases run() from thrdLock.wait().
        if (e.getSource() == cmds)
        {
            synchronized(thrdLock)
            {
                String str_to_add = "";
                if (this.bo_tcp_connected == true)
                    str_to_add = "\n"+this.strg_tcp_connected_message;
                
                MessageDialog.messageBox
                    (null                            ,
                     "HOB Enterprise Access"              ,
                     this.sMsgMetFailed+str_to_add                ,
                     131073
                    );
                thrdLock.notifyAll();
            }
                
            
        }
    }
    
    
}// class MeterCl
