/*
 * Opens a connection to a gateway and runs the gateway's handshake on it. It either picks entries
 * at random from a list of host/port pairs or connects straight to a target. connect_to is the
 * entry point: it resolves the password, connects (optionally through an HTTP proxy), wraps the
 * socket in SSL, then builds a WSP_Auth. That object's run method performs the handshake through a
 * reflectively loaded class and, for the SOCKS protocol, a SOCKS version 5 connect to the final
 * host. With no listener the handshake runs on the calling thread and failures become a
 * HOBException; with a listener it runs on its own thread and the outcome is reported through
 * WSPEvent with the socket.
 */
package hob.comm;

import hob.hlc.HlSet;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.HOBException;
import hob.tools.HobContext;
import hob.tools.logging.Log;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the streams, credentials and options for one handshake; the constructor fills every field
 * before run reads them, and run leaves its result code in in_ready.
 */
public class WSP_Auth implements Runnable 
{
  protected Thread      ds_thread;
  InputStream           ds_in;
  OutputStream          ds_out;
  String                str_user;
  String                str_password;
  Frame                 ds_frame;
  String                str_gate_name;
  String                str_protocol;
  Hashtable             ds_hashtable;
  /**
   * Result of run: 0 on success, 6010 when the handshake call itself fails, 6010 plus the
   * handshake's nonzero return, or 6031 when the SOCKS step fails.
   */
  int                   in_ready;    
  Socket                ds_socket;
  /**
   * Set only when the SOCKS step fails; the constructor uses its message when raising the failure.
   */
  Exception             ds_exception = null;   
  WSPListener           ds_wsp_listener;
   
  public WSP_Auth(Socket       ds_sock, 
                  String       str_user,
                  String       str_password,
                  Frame        ds_frame,
                  String       str_gate_name,
                  String       str_protocol,
                  Hashtable    ds_hash_table, 
                  WSPListener  ds_wsp_listener ) throws Exception
  {
    ds_in           = ds_sock.getInputStream();
    ds_out          = ds_sock.getOutputStream();
    ds_socket       = ds_sock;
    this.str_user   = str_user;    
    this.str_password       = str_password;
    this.ds_frame   = ds_frame;
    this.str_gate_name      = str_gate_name;
    this.str_protocol       = str_protocol;
    ds_hashtable    = ds_hash_table;
    this.ds_wsp_listener = ds_wsp_listener;       
    
    // Without a listener the handshake runs on this thread, so when the constructor returns either
    // in_ready is 0 or a HOBException carrying in_ready as its code has been thrown.
    if ( ds_wsp_listener == null ) 
    {
      run();
      if ( in_ready != 0 ) 
      {
        String str_msg = "";
        if ( ds_exception != null ) str_msg = ds_exception.getMessage();
        if ( str_msg == null ) str_msg = "Connection failed. (" + ds_exception.toString() + ")";
        throw new HOBException( in_ready, str_msg );
      }                 
    }
    else
    {              
      // With a listener the constructor returns at once and the result reaches the caller only
      // through WSPEvent from this thread.
      ds_thread = new Thread( this, "WSP-Auth-1" );
      ds_thread.start();
    }                     
  }
  
  public void run()
  {      
    int ret = 0;
    // The table holds "host" and "port" only for the SOCKS protocol; port is unboxed only when
    // host is present, so a table without host never touches a missing port.
    String str_host   = (String)ds_hashtable.get( "host" );    
    Integer ds_port   = (Integer)ds_hashtable.get( "port" );    
   
    // Falls back to the nearest frame when none was given, since the handshake call receives a
    // Frame.
    if ( ds_frame == null ) ds_frame = AHM.getNearestFrame( null );    
     
    // JSsocks is loaded by reflection; doSocksHandshaking does the handshake
    Object ds_oRet = null;
    try
    {                  
      Object oJSsocks = CHM.dynamicNewInstance( "hob.cuc.awt.JSsocks", new Class[]{}, new Object[]{} );
      // For HOBEA and SOCKS the gate name is dropped before the handshake; other protocols pass on
      // the host given to the constructor.
      if ( str_protocol.equals( "HOBEA" ) || str_protocol.equals( "SOCKS" ) ) str_gate_name = null;
    
      if ( Log.ds_log.m_is_loggable( null, 500 ) ) 
        Log.ds_log.m_log( null, 500, "WSP Socks Protocol=" + str_protocol + "  User=" + str_user, null, null );    
		
		  Class cJSsocks = oJSsocks.getClass();                  
			// The lookup needs this exact ten-parameter signature; a mismatch throws
			// NoSuchMethodException, which the catch below turns into code 6010.
			Method doAuth = cJSsocks.getMethod( "doSocksHandshaking", new Class[]{ InputStream.class, OutputStream.class, String.class, String.class, Frame.class, String.class, int.class, int.class, String.class, Hashtable.class } );          
      ds_oRet = doAuth.invoke(oJSsocks,new Object[]{ ds_in, ds_out, str_user, str_password, ds_frame, str_gate_name, new Integer( 0 ), new Integer( 2 ), str_protocol, ds_hashtable } );          
    } catch ( Throwable ds_e )
    {
      // Any Throwable from loading, lookup or the call itself, including one thrown inside the
      // handshake and wrapped by invoke, ends run with code 6010 after notifying the listener.
      Log.ds_log.m_log( null, 1000, "WSP Connection Failed", new Integer( 6010 ), ds_e );
      ret = 6010;
      if ( ds_wsp_listener != null ) ds_wsp_listener.WSPEvent( ret, ds_socket );
        in_ready = ret;
        return;
    }
      
    // The handshake reports its outcome as an Integer: 0 means success, any other value is added
    // to 6010, so a return of 3 gives 6013.
    int inc_1       = ((Integer)ds_oRet).intValue();    
          
    if ( inc_1 != 0 ) ret = 6010 + inc_1;
    else
    {
      // Only after a successful handshake, and only for SOCKS with a target host, is the tunnel to
      // that host requested over the same socket.
      if ( str_protocol.equals( "SOCKS" ) && str_host != null )
      {
        try
        {                          
          m_socks( str_host, ds_port.intValue(), ds_socket.getOutputStream(), ds_socket.getInputStream() );
        }
        catch ( Exception exp )
        {
          Log.ds_log.m_log(null, 1000, "WSP Connection Failed", new Integer(6031),exp);          
          ds_exception = exp;
          ret = 6031;
        }
      }    
    }
          
    // Success and SOCKS failure both reach the listener here with the final code; the early return
    // above notifies it separately.
    if ( ds_wsp_listener != null ) ds_wsp_listener.WSPEvent( ret, ds_socket );
    in_ready = ret;   
  }
  
  /**
   * Shorthand with no timeout (0) and no parent frame.
   */
  public static Socket connect_to( String[] astr_userpwd, String str_httphost, int i_httpport, String str_host, int i_port, String str_protocol, boolean b_secure, Vector v_wsp, WSPListener ds_wsp_listener ) throws Throwable
  {          
    return connect_to( astr_userpwd, str_httphost, i_httpport, str_host, i_port, 0, str_protocol, b_secure, v_wsp, ds_wsp_listener );
  }    
  
  /**
   * Shorthand with no parent frame.
   */
  public static Socket connect_to( String[] astr_userpwd, String str_httphost, int i_httpport, String str_host, int i_port, int i_to, String str_protocol, boolean b_secure, Vector v_wsp, WSPListener ds_wsp_listener ) throws Throwable
  {   
    return connect_to( astr_userpwd, str_httphost, i_httpport, str_host, i_port, i_to, str_protocol, b_secure, v_wsp, ds_wsp_listener, null );
  }        
  
  /**
   * astr_userpwd needs at least three slots: [0] user, [1] encrypted password, [2] plain password,
   * which this method fills from [1] and may rewrite along with [0] and [1] after a synchronous
   * handshake. v_wsp alternates host name Strings and Integer ports; when it is non-null the
   * target host and port go only to the gateway, otherwise they are connected to directly.
   */
  public static Socket connect_to( String[] astr_userpwd, String str_httphost, int i_httpport, String str_host, int i_port, int i_to, String str_protocol, boolean b_secure, Vector v_wsp, WSPListener ds_wsp_listener, Object ds_parentframe ) throws Throwable
  {   
    Socket ds_socket   = null;    
    
    // A null or empty stored password yields an empty plain password instead of a decryption
    // attempt.
    if ( astr_userpwd[1] != null && astr_userpwd[1].length() != 0 ) 
      astr_userpwd[2] = HlSet.m_decrypt_password( astr_userpwd[1], astr_userpwd[0] );
    else astr_userpwd[2] = "";
    
    
    // A failure to find a frame is ignored, leaving null.
    Object ds_nearest_frame = ds_parentframe;
    if ( ds_parentframe == null )
    {
      try
      {
        ds_nearest_frame       = AHM.getNearestFrame( null );
      } catch ( Exception ds_e ) {} 
    }
    
    int iml_WSP_port  = 0;
    
    if ( v_wsp != null ) 
    {
      // The clone is consumed pair by pair, so the caller's list keeps all its entries and each
      // gateway is tried at most once.
      Vector vWSPHelp = (Vector)v_wsp.clone();
      int in_start = 0;
      // in_end counts remaining pairs; a trailing element with no partner is never tried.
      int in_end = vWSPHelp.size() / 2;
      
      while ( in_end > 0 ) 
      {
        if ( in_end == 1 ) in_start = 0;
        else 
        {
          // Picks a pair index in [0, in_end): with three pairs (six elements) and a random value
          // of 0.7, index 2 selects elements 4 and 5.
          in_start = (int)(Math.random()*in_end);
          Log.ds_log.m_info( "random=" + in_start );
        }
                          
        String str_hostip = (String)vWSPHelp.elementAt( in_start*2 );
        // Removing the host shifts the port into the same index, so that position is read and
        // removed again.
        vWSPHelp.removeElementAt( in_start*2 );
        iml_WSP_port = ((Integer)vWSPHelp.elementAt(in_start*2)).intValue();      
        vWSPHelp.removeElementAt( in_start*2 );
        in_end = vWSPHelp.size() / 2;
        
        Log.ds_log.m_info( "Connect to WSP: " + str_hostip + ":" + iml_WSP_port );                                    
        
          //connect to socket
        if ( str_httphost != null ) 
        {
          try
          {
            ds_socket = CHM.getHTTPsock( str_httphost, i_httpport, str_hostip, iml_WSP_port, 0, astr_userpwd[0] + ":" + astr_userpwd[2], (Frame)ds_nearest_frame );
            // A null socket or a caught failure moves on to the next pair; only a non-null socket
            // reaches the break below and records which gateway is in use.
            if ( ds_socket == null ) continue;            
              else HobContext.setFeature("DEST_WSP_IPNAME", str_hostip + ":" + iml_WSP_port );            
          } 
          catch ( HOBException HOBe ) 
          {
            if ( HOBe.error_code == 6005 ) { }
            continue;
          } 
          catch ( IOException ds_e ) 
          { 
            Log.ds_log.m_log(null, 800, "WSP connect failed: " + str_hostip + ":" + iml_WSP_port, null, ds_e );
            continue;
          }   
          break;
        } 
        else 
        {
          try 
          {
            ds_socket = CHM.m_get_socket( null, str_hostip, iml_WSP_port );  
            if ( ds_socket == null ) continue;            
              else HobContext.setFeature( "DEST_WSP_IPNAME", str_hostip + ":" + iml_WSP_port );            
          } 
          catch ( IOException ds_e ) 
          { 
            Log.ds_log.m_log(null, 800, "WSP connect failed: " + str_hostip + ":" + iml_WSP_port, null, ds_e );
            continue;
          }
          break;  
        }
      } 
      
      
      // Running out of pairs without a socket ends here with code 6010.
      if ( ds_socket == null ) throw new HOBException( 6010, "no connection to WSP" );
                  
      // Wraps in SSL unless the WSP_NO_SSL feature is set or the socket's class name already
      // contains SSL, so a secured socket is not wrapped twice.
      if ( HobContext.getFeature("WSP_NO_SSL") == null && ds_socket.getClass().getName().indexOf( "SSL" ) == -1 )                
      { 
        ds_socket   = CHM.getSSLsock( ds_socket, iml_WSP_port, (Frame)ds_nearest_frame );
      }
      
      //now auth
          
      Hashtable ht = new Hashtable( 3 );
                  
      // The table is shared with the handshake: these entries go in, and after a synchronous run
      // it may carry back WSP_SOCKS_USER, WSP_SOCKS_PASSWORD and WSP_SOCKS_SELECTION.
      ht.put( "WSP_SOCKS_SILENT", "YES" );
      
      if ( str_protocol.equals( "SOCKS" ) && str_host != null )
      {
        ht.put( "host", str_host );
        ht.put( "port", new Integer( i_port ) );
      }
      
      try
      {
        // The target host is passed as the gate name; the object is not kept, because its
        // constructor does the work.
        new WSP_Auth( ds_socket, astr_userpwd[0], astr_userpwd[2], (Frame)ds_nearest_frame, str_host, str_protocol, ht, ds_wsp_listener );
      }
      catch ( Exception ds_e )
      {
        // Closed before rethrowing so a failed handshake does not leave the socket open.
        ds_socket.close();
        throw ds_e;
      }
      
      // With a listener the handshake is still running on its own thread, so the credentials below
      // cannot be read back yet; the socket is returned at once.
      if ( ds_wsp_listener != null ) return ds_socket;   
      
      String str_help = null;      
      str_help = (String)ht.get( "WSP_SOCKS_USER" ); if ( str_help != null ) astr_userpwd[0] = str_help;
      str_help = (String)ht.get( "WSP_SOCKS_PASSWORD" ); if ( str_help != null ) astr_userpwd[2] = str_help;
      
      Log.ds_log.m_info( "WSP-Auth succesful. select server = " + ht.get( "WSP_SOCKS_SELECTION" ) );
      // Re-encrypts from the possibly changed user and plain password so [1] stays consistent with
      // [0] and [2].
      astr_userpwd[1] = HlSet.m_encrypt_password( astr_userpwd[2], astr_userpwd[0] );
      
      return ds_socket;
    }
    
    // Without a gateway list the target is reached directly or through the HTTP proxy; the timeout
    // is used only on the proxy path.
    if ( str_httphost != null ) ds_socket = CHM.getHTTPsock( str_httphost, i_httpport, str_host, i_port, i_to, astr_userpwd[0] + ":" + astr_userpwd[2], (Frame)ds_nearest_frame );
    else ds_socket = CHM.m_get_socket( null, str_host, i_port );
    
    // Here SSL depends only on b_secure, not on the WSP_NO_SSL feature.
    if ( b_secure ) ds_socket = CHM.getSSLsock( ds_socket, i_port, (Frame)ds_nearest_frame );    
    
    try
    {
      if ( str_protocol != null && str_protocol.equals( "SOCKS" ) && str_host != null )
        m_socks( str_host, i_port, ds_socket.getOutputStream(), ds_socket.getInputStream() );
    }
    catch ( Exception ds_e )
    {
      ds_socket.close();
      throw ds_e;
    }
    
    // A listener is told of success synchronously, before the socket is returned.
    if ( ds_wsp_listener != null )
      ds_wsp_listener.WSPEvent( 0, ds_socket );
    
    return ds_socket;
      
  }      
  
  /**
   * Performs a SOCKS version 5 connect over an already open stream, offering only the
   * no-authentication method and naming the target by host name. Throws on disconnect, on a
   * nonzero reply code or on an unknown address type in the reply.
   */
  private static int m_socks( String str_host, int in_port, OutputStream out_stream, InputStream in_stream ) throws Exception
  {
    byte[] aby_buffer = new byte[ 1024 ];

    // Greeting: version 5, one method, method 0.
    aby_buffer[0] = 5;
    aby_buffer[1] = 1;
    aby_buffer[2] = 0;

    out_stream.write( aby_buffer, 0, 3 );
    out_stream.flush();

    int     iml_maxlen    = 1024;
    int     iml_offset    = 0;
    byte[]  aby_host_buf  = new byte[ iml_maxlen ];
    // The method-selection reply is two bytes; reading repeats until at least two have arrived,
    // and shrinking iml_maxlen by what was read keeps every read inside the 1024-byte buffer. The
    // reply's content is not checked.
    while ( iml_offset < 2 )
    {
      int iml_buflen = in_stream.read( aby_host_buf, iml_offset, iml_maxlen );
      if ( iml_buflen == -1 ) throw new Exception( "Sock5 disconnects" );
      iml_offset += iml_buflen;
      iml_maxlen -= iml_buflen;
    }

    // Connect request: version 5, command 1, reserved 0, address type 3 (domain name), then the
    // name length, the name bytes and the port, high byte first.
    aby_buffer[0] = 5;
    aby_buffer[1] = 1;
    aby_buffer[2] = 0;
    aby_buffer[3] = 3;
    aby_host_buf  = str_host.getBytes();
    int in_length = aby_host_buf.length;
    aby_buffer[4] = (byte)in_length;
    System.arraycopy( aby_host_buf, 0, aby_buffer, 5, in_length );
    // For port 8080 (0x1F90) the two bytes are 0x1F and 0x90; with a three-byte host name the
    // request is 7 + 3 = 10 bytes.
    aby_buffer[5+in_length] = (byte)((in_port >> 8) & 0xFF);
    aby_buffer[6+in_length] = (byte)(in_port & 0xFF);

    out_stream.write( aby_buffer, 0, 7+in_length );
    out_stream.flush();

    // the reply may be longer than the host name, so read it into a full buffer
    aby_host_buf  = new byte[ 1024 ];
    DataInputStream   ds_data_stream = new DataInputStream( in_stream ); 
    // The reply header is version, reply code, reserved and address type; reply code 0 is success.
    ds_data_stream.readFully( aby_host_buf, 0, 4 );

    if ( aby_host_buf[1] != 0 ) throw new Exception( "Sock5 response Error: " + aby_host_buf[1] );

    // The bound address that follows is read and discarded: four bytes for type 1, or a length
    // byte and that many bytes for type 3, where & 0xFF reads the length as 0 to 255.
    if ( aby_host_buf[3] == 1 ) ds_data_stream.readFully( aby_host_buf, 0, 4 );
    else if ( aby_host_buf[3] == 3 ) 
    {
      ds_data_stream.readFully( aby_host_buf, 0, 1 );
      ds_data_stream.readFully( aby_host_buf, 0,aby_host_buf[0] & 0xFF );
    }
    else throw new Exception( "Sock5: wrong Address Type" );
    // The last two bytes are the bound port; the method returns its low byte, which both callers
    // ignore.
    ds_data_stream.readFully( aby_host_buf, 0, 2 );
    return aby_host_buf[1];
  }     
}
