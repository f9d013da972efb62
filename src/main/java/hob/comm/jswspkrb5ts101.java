package hob.comm;

import hob.tools.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.PrivilegedAction;
import java.util.Vector;

/** <B>Implementation of principal SSO handler, connected over TCP to the Kerberos WSP program</B> .
 */
public class jswspkrb5ts101 implements I_gssapi {


  /** socket */
  private Socket   dss_socket ;

  /** input stream from socket */
  private InputStream  dss_str_in ;

  /** output stream to socket */
  private OutputStream  dss_str_out ;


  //********************************************************************************************************
  //********************************************************************************************************
  //********************************************************************************************************
  //********************************************************************************************************
  //********************************************************************************************************
  //********************************************************************************************************
  //********************************************************************************************************
  //********************************************************************************************************
  //*      Set connection parameters                     *************************************
  //*      =========================                     *************************************
  //********************************************************************************************************
  //********************************************************************************************************
  //********************************************************************************************************
  //********************************************************************************************************
  //********************************************************************************************************
  //********************************************************************************************************
  //********************************************************************************************************
  //********************************************************************************************************
  /**
  * Connect to the Kerberos WSP with the given parameters and open the socket streams .
  */
  public void m_set_params(Vector dsp_v_wsp,                 /*in for open*/
                               String[] strp_user_pwd,            /*in for open*/
                               String stp_http_proxy_ineta,       /*in for open*/
                               int imp_port                       /*in for open*/
                         ) throws Exception {
    // Any Throwable from the connect, Errors included, is logged and replaced by a plain Exception
    // that does not carry the cause.
    try {
      dss_socket = WSP_Auth.connect_to(strp_user_pwd,
                                                 stp_http_proxy_ineta,
                                                 imp_port,
                                                 "",
                                                 0,
                                                 "HOB-KRB5TS1",
                                                 true,
                                                 dsp_v_wsp,
                                                 null  /*LocalObjects*/ );
    } catch (Throwable dsh_exp) {
      Log.ds_log.m_log(null,
                          1000,
                          "No connection to Kerberos WSP - SDH",
                          "l00000FI",
                          dsh_exp);
      throw new Exception("jswspkrb5ts101 m_set_params() l00000FI; WSP_Auth.connect_to() error");
    } // end try

    // The streams must be set here before m_get_ticket, m_check_resp or m_decrypt_key is called.
    // Those methods use them without a null check.
    try {
      // get input and output streams from socket
      dss_str_in = dss_socket.getInputStream() ;
      dss_str_out = dss_socket.getOutputStream() ;
    } catch (IOException eh1) {
      Log.ds_log.m_log(null, 1000, "No communication to Kerberos WSP - SDH", "l00000FI", eh1);
      throw new Exception("jswspkrb5ts101 m_set_params() l00000FI; ...Stream() error");
    }

    // End of m_set_params().
    Log.ds_log.m_log(null,
                        500,
                        "Connected to Kerberos SDH",
                        null,
                        null);

  } // end of public void m_set_params();


  /**
   * get exported string of ticket for given host and optionally for mutual request
   */
  public byte[] m_get_ticket( String strp_hostname,
                              boolean bop_mutual
                              ) throws Exception {

    Log.ds_log.m_log(null, 500, "getting Ticket", null, null);

    int iml1, iml2, iml4 ;


    // The 12 reserved leading bytes let the flag, the function code and the length prefix be
    // written backwards in front of the payload without moving it. Even a five-byte length fits
    // with room to spare.
    int iml3 = 12 ;

    byte[] byrl_work1 ;
    iml1 = strp_hostname.length();

    iml2 = 12 ;
    int iml_l_buf = 2048 + 12 ;

    // must be sufficient to include the host name in UTF-8 format
    iml4 = iml2 + iml1 * 3 ;

    // if necessary, increase buffer size
    if (iml_l_buf < iml4) iml_l_buf = iml4 ;

    // create first work buffer
    byrl_work1 = new byte[iml_l_buf] ;

    // encode the host name as UTF-8
    iml4 = 0 ;
    // Each char is encoded on its own as a 1-, 2- or 3-byte sequence. So each UTF-16 unit,
    // including each half of a surrogate pair, takes at most 3 bytes, which is what the buffer
    // size above allows for.
    while( iml4 < iml1) {
      char ch1 = strp_hostname.charAt(iml4++);
      if (ch1 < 0x80) {
        byrl_work1[iml2++] = (byte) ch1 ;
        continue ;
      }
      if (ch1 < 0x800) {
        byrl_work1[iml2++] = (byte) (0xc0 | (ch1 >> 6)) ;
        byrl_work1[iml2++] = (byte) (0x80 | (ch1 & 0x3f)) ;
        continue ;
      }
      byrl_work1[iml2++] = (byte) (0xe0 | (ch1 >> 12)) ;
      byrl_work1[iml2++] = (byte) (0x80 | ((ch1 >> 6) & 0x3f)) ;
      byrl_work1[iml2++] = (byte) (0x80 | (ch1 & 0x3f)) ;
    }

    // add mutual flag
    byte byl1 = 0 ;
    if (bop_mutual) {
      byl1 = 1 ;
    }
    byrl_work1[--iml3] = byl1 ;
    // and function code at front
    byrl_work1[--iml3] = (byte) 0x30 ;

    // set length of request in front
    iml4 = iml2 - iml3 ;
    iml1 = 0 ;
    do {
      // The length prefix is written backwards in front of the function code, 7 bits per byte,
      // least significant group last and without 0x80; every earlier byte carries 0x80. Example:
      // 300 is 0x12C, so 0x2C goes in first and then 0x82, giving the wire bytes 82 2C.
      byrl_work1[--iml3] = (byte) (iml1 | (iml4 & 0x7f)) ;
      iml1 = 0x80 ;
      iml4 >>= 7 ;
    } while (iml4 != 0) ;


    // here we have our data, so send it
    try {
      dss_str_out.write(byrl_work1, iml3, iml2-iml3) ;
    } catch (Exception eh1) {
      System.out.println("Exception jswspkrb5ts101 l00000FI; write() " + eh1) ;
      eh1.printStackTrace();
      throw new Exception("jswspkrb5ts101 m_get_ticket() l00000FI; send error") ;
    }

    // flag that last slice received
    boolean bol_last = false ;

    iml1 = 0 ; // received bytes
    iml3 = 0 ; // length
    iml2 = 0 ; // parse position

    // read WSP-slices until complete
    do {
      // read next slice
      try {
        // The request buffer is reused for the reply, so the whole reply must fit in it. Once the
        // length is known, reads stop at the record end.
        iml4 = dss_str_in.read(byrl_work1, iml1, iml_l_buf - iml1) ;
        iml1 += iml4 ;
      } catch (Exception eh1) {
        System.out.println("Exception jswspkrb5ts101 l00000FI; read() " + eh1) ;
        eh1.printStackTrace();
        throw new Exception("jswspkrb5ts101 m_get_ticket() l00000FI; received error");
      } // end try

      // evaluate if length complete
      while( (iml2 < iml1) && (! bol_last)) {
        // get next byte
        byl1 = byrl_work1[iml2++] ;
        // add to length field
        iml3 <<= 7 ;
        // The reply length is decoded in the same 7-bit format as the request. At most 4 prefix
        // bytes are accepted, and the 4th must have its high bit clear.
        iml3   |= byl1 & 0x7f ;
        // if flagged not last byte
        if (byl1 < 0) {
          // if not finish
          if (iml2 < 4) continue ;
          // throw exception
          System.out.println("jswspkrb5ts101 m_get_ticket() l00000FI; received length NHASN too long") ;
          throw new Exception("jswspkrb5ts101 m_get_ticket() l00000FI; received length NHASN too long");
        } // end if
        bol_last = true ;
        // compute end
        iml4 = iml2 + iml3 ;
        // if longer than buffer
        if (iml4 > iml_l_buf) {
          // throw exception
          System.out.println("jswspkrb5ts101 m_get_ticket() l00000FI; received length data longer than buffer") ;
          throw new Exception("jswspkrb5ts101 m_get_ticket() l00000FI; received length data longer than buffer");
        } // end if
        // From here on iml_l_buf marks the end of this reply record, not the buffer capacity.
        // Example: reply 03 30 00 7F gives 1 + 3 = 4.
        iml_l_buf = iml4 ;
        break ;
      } // end while

      // check if to much received
      if (iml1 > iml_l_buf) {
        System.out.println("jswspkrb5ts101 m_get_ticket() l00000FI; received too much") ;
        throw new Exception("jswspkrb5ts101 m_get_ticket() l00000FI; received too much");
      } // end if

      // if end not reached, then continue reading
    } while (iml1 < iml_l_buf) ;

    // at end response condition must be available
    if (iml3 < 2) {
      // throw exception
      System.out.println("jswspkrb5ts101 m_get_ticket() l00000FI; received length too short") ;
      throw new Exception("jswspkrb5ts101 m_get_ticket() l00000FI; received length too short");
    } // end if

    // The WSP answers with the same function code as the request: 0x30 for a ticket, 0x31 for a
    // response check and 0x33 for a session key.
    if (byrl_work1[iml2] != (byte) 0x30) {
      // throw exception
      System.out.println("jswspkrb5ts101 m_get_ticket() l00000FI; received invalid function "+byrl_work1[iml2]) ;
      throw new Exception("jswspkrb5ts101 m_get_ticket() l00000FI; received invalid function");
    } // end if
    ++ iml2 ;

    // search for status in returned field
    iml3 = 0 ;
    // The status uses the same 7-bit format with at most 4 bytes, and each byte is checked against
    // the record end before it is read.
    iml4 = 4 ;
    do {
      // make sure that only bytes in defined boundry are used
      if (iml2 >= iml_l_buf) {
        // throw exception
        System.out.println("jswspkrb5ts101 m_get_ticket() l00000FI; received status too short") ;
        throw new Exception("jswspkrb5ts101 m_get_ticket() l00000FI; received status too short");
      } // end if

      byl1 = byrl_work1[iml2++] ;
      iml3 <<= 7 ;
      iml3 |= (byl1 & 0x7f) ;
      if (byl1 >= 0)
        break ;
      if (--iml4 > 0) continue ;

      // throw exception
      System.out.println("jswspkrb5ts101 m_get_ticket() l00000FI; received NHASN too long") ;
      throw new Exception("jswspkrb5ts101 m_get_ticket() l00000FI; received NHASN too long");

    } while (true) ;

    // if status is error
    if (iml3 != 0) {
      System.out.println("jswspkrb5ts101 m_get_ticket() l00000FI; received status "+iml3) ;
      throw new Exception("jswspkrb5ts101 m_get_ticket() l00000FI; received status not success");
    } // end if

    // compute space needed for output field
    iml1 = iml_l_buf - iml2 ;
    // check if something
    if (iml1 <= 0) {
      System.out.println("jswspkrb5ts101 m_get_ticket() l00000FI; length ticket too short") ;
      throw new Exception("jswspkrb5ts101 m_get_ticket() l00000FI; length ticket too short");
    } // end if

    // here we are if get_ticket was succesfull
    byte[] byrl_ret = new byte[iml1] ;

    iml3 = iml1 ;
    iml1 = iml2 ;
    do {
      byrl_ret[iml1 - iml2] = byrl_work1[iml1] ;
    } while (++iml1 < (iml2 + iml3)) ;

    System.out.println("jswspkrb5ts101 m_get_ticket() l00000FI; returns") ;
    // The ticket is credential material: only its length goes to standard output.
    System.out.println("jswspkrb5ts101 m_get_ticket() l00000FI; ticket length " + byrl_ret.length) ;

    return(byrl_ret);

  } // end of public byte[] m_get_ticket();


  /**
   * let the WSP check the response of the server
   */
  public boolean m_check_resp( byte[] byrp_response,
                               int imp_offset,
                               int imp_length
                              ) throws Exception {

    System.out.println("jswspkrb5ts101 m_check_resp() l00000FI; called") ;

    int iml1, iml2, iml3, iml4 ;


    iml1 = 12 ;
    iml2 = 12 ;
    // The receive buffer is sized from the request, so the reply can be no longer than 12 +
    // imp_length bytes.
    int iml_l_buf = 12 + imp_length ;

    byte[] byrl_work1 = new byte[iml_l_buf] ;

    // The loop copies imp_length bytes to offset 12, leaving the front free for the header. An
    // imp_length of 0 sends only the function code and the length.
    for (iml3 = 0 ;++iml3 <= imp_length ; ++iml2) {
      byrl_work1[iml2] = byrp_response[imp_offset++] ;
    } // end for


    // Unlike the ticket request, there is no flag byte, only function code 0x31 before the data.
    byrl_work1[--iml1] = (byte) 0x31 ;

    // set length of request
    iml3 = iml2 - iml1 ;
    iml4 = 0 ;
    do {
      byrl_work1[--iml1] = (byte) (iml4 | (iml3 & 0x7f)) ;
      iml4 = 0x80 ;
      iml3 >>= 7 ;
    } while (iml3 != 0) ;


    // here we have our data, so send it
    try {
      dss_str_out.write(byrl_work1, iml1, iml2 - iml1) ;
    } catch (Exception eh1) {
      System.out.println("Exception jswspkrb5ts101 l00000FI; write() " + eh1) ;
      throw new Exception("jswspkrb5ts101 m_check_resp() l00000FI; send error") ;
    }


    // flag that last slice received
    boolean bol_last = false ;

    // initialize slice starting position
    iml1 = 0 ;
    iml3 = 0 ; // length
    iml2 = 0 ; // parse position

    // read WSP-slices until complete
    do {
      // read next slice
      iml4 = 0 ;
      try {
        iml4 = dss_str_in.read(byrl_work1, iml1, iml_l_buf - iml1) ;
        iml1 += iml4 ;
      } catch (Exception eh1) {
        System.out.println("Exception jswspkrb5ts101 l00000FI; read() " + eh1) ;
        eh1.printStackTrace();
        throw new Exception("jswspkrb5ts101 m_check_resp() l00000FI; receive error");
      } // end try

      // evaluate if length complete
      while( (iml2 < iml1) && (! bol_last)) {
        // get next byte
        byte byl1 = byrl_work1[iml2++] ;
        // add to length field
        iml3 <<= 7 ;
        iml3   |= byl1 & 0x7f ;
        // if flagged not last byte
        if (byl1 < 0) {
          // if not finish
          if (iml2 < 4) continue ;
          // throw exception
          System.out.println("jswspkrb5ts101 m_check_resp() l00000FI; received NHASN too long") ;
          throw new Exception("jswspkrb5ts101 m_check_resp() l00000FI; received NHASN too long");
        } // end if
        bol_last = true ;
        // compute end
        iml4 = iml2 + iml3 ;
        // if longer than buffer
        if (iml4 > iml_l_buf) {
          // throw exception
          System.out.println("jswspkrb5ts101 m_check_resp() l00000FI; received length too high") ;
          throw new Exception("jswspkrb5ts101 m_check_resp() l00000FI; received length too high");
        } // end if
        iml_l_buf = iml4 ;
        break ;
      } // end while

      // check if to much received
      if (iml1 > iml_l_buf) {
        System.out.println("jswspkrb5ts101 m_check_resp() l00000FI; received too much") ;
        throw new Exception("jswspkrb5ts101 m_check_resp() l00000FI; received too much");
      } // end if

      // if end not reached, then continue reading
    } while (iml1 < iml_l_buf) ;


    // as first data at end response condition must be available
    if (iml3 < 2) {
      // throw exception
      System.out.println("jswspkrb5ts101 m_check_resp() l00000FI; received length too short") ;
      throw new Exception("jswspkrb5ts101 m_check_resp() l00000FI; received length too short");
    } // end if

    if (byrl_work1[iml2] != (byte) 0x31) {
      // throw exception
      System.out.println("jswspkrb5ts101 m_check_resp() l00000FI; received invalid function "+byrl_work1[iml2]) ;
      throw new Exception("jswspkrb5ts101 m_check_resp() l00000FI; received invalid function");
    } // end if

    // now update pointer
    iml2 += 1 ;

    // search for status in returned field
    iml3 = 0 ;
    iml4 = 4 ;
    do {
      // make sure that only bytes in defined boundry are used
      if (iml2 >= iml_l_buf) {
        // throw exception
        System.out.println("jswspkrb5ts101 m_check_resp() l00000FI; received status too short") ;
        throw new Exception("jswspkrb5ts101 m_check_resp() l00000FI; received status too short");
      } // end if

      byte byl1 = byrl_work1[iml2++] ;
      iml3 <<= 7 ;
      iml3 |= (byl1 & 0x7f) ;
      if (byl1 >= 0)
        break ;
      if (--iml4 > 0) continue ;

      // throw exception
      System.out.println("jswspkrb5ts101 m_check_resp() l00000FI; received NHASN too long") ;
      throw new Exception("jswspkrb5ts101 m_check_resp() l00000FI; received NHASN too long");

    } while (true) ;

    // if status is error
    if (iml3 != 0) {
      System.out.println("jswspkrb5ts101 m_check_resp() l00000FI; received status "+iml3) ;
      throw new Exception("jswspkrb5ts101 m_check_resp() l00000FI; received status not success");
    } // end if

    // For a response check the reply must end exactly after the status. Any trailing byte counts
    // as an error.
    if (iml_l_buf != iml2) {
      System.out.println("jswspkrb5ts101 m_check_resp() l00000FI; after received status not end of packet") ;
      throw new Exception("jswspkrb5ts101 m_check_resp() l00000FI; after received status not end of packet");
    } // end if

    System.out.println("jswspkrb5ts101 m_check_resp() l00000FI; returns") ;

    // The method returns true only on success; every failure throws instead.
    return(true);

  } // end of public boolean m_check_resp();



  /**
   * get decrypted session key
   */
  public byte[] m_decrypt_key( byte[] byrp_crypted_key,
                               int imp_offset,
                               int imp_length
                               ) throws Exception {

    System.out.println("jswspkrb5ts101 m_decrypt_key() l00000FI; called") ;

    // The encrypted key is hex-dumped to standard output before it is sent.
    m_console_out(byrp_crypted_key, imp_offset, imp_length) ;


    int iml1, iml2, iml3, iml4 ;


    iml1 = 12 ;
    iml2 = 12 ;
    // The 32 extra bytes let the decrypted key reply be up to 32 bytes longer than the encrypted
    // input. A longer reply throws.
    int iml_l_buf = 12 + imp_length + 32 ;

    byte[] byrl_work1 = new byte[iml_l_buf] ;

    for (iml3 = 0 ;++iml3 <= imp_length ; ++iml2) {
      byrl_work1[iml2] = byrp_crypted_key[imp_offset++] ;
    } // end for


    // Function code 0x33 sits directly before the encrypted key, with no flag byte.
    byrl_work1[--iml1] = (byte) 0x33 ;

    // set length of request
    iml3 = iml2 - iml1 ;
    iml4 = 0 ;
    do {
      byrl_work1[--iml1] = (byte) (iml4 | (iml3 & 0x7f)) ;
      iml4 = 0x80 ;
      iml3 >>= 7 ;
    } while (iml3 != 0) ;


    // here we have our data, so send it
    try {
      dss_str_out.write(byrl_work1, iml1, iml2 - iml1) ;
    } catch (Exception eh1) {
      System.out.println("Exception jswspkrb5ts101 l00000FI; " + eh1) ;
      eh1.printStackTrace();
      throw new Exception("jswspkrb5ts101 m_decrypt_key() l00000FI; send error") ;
    }


    // flag that last slice received
    boolean bol_last = false ;

    // initialize slice starting position
    iml1 = 0 ;
    iml3 = 0 ; // length
    iml2 = 0 ; // parse position

    // read WSP-slices until complete
    do {
      // read next slice
      try {
        iml4 = dss_str_in.read(byrl_work1, iml1, iml_l_buf - iml1) ;
        iml1 += iml4 ;
      } catch (Exception eh1) {
        System.out.println("Exception jswspkrb5ts101 l00000FI; " + eh1) ;
        eh1.printStackTrace();
        throw new Exception("jswspkrb5ts101 m_decrypt_key() l00000FI; received error");
      } // end try

      // evaluate if length complete
      while( (iml2 < iml1) && (! bol_last)) {
        // get next byte
        byte byl1 = byrl_work1[iml2++] ;
        // add to length field
        iml3 <<= 7 ;
        iml3   |= byl1 & 0x7f ;
        // if flagged not last byte
        if (byl1 < 0) {
          // if not finish
          if (iml2 < 4) continue ;
          // throw exception
          System.out.println("jswspkrb5ts101 m_decrypt_key() l00000FI; received NHASN too long") ;
          throw new Exception("jswspkrb5ts101 m_decrypt_key() l00000FI; received NHASN too long");
        } // end if
        bol_last = true ;
        // compute end
        iml4 = iml2 + iml3 ;
        // if longer than buffer
        if (iml4 > iml_l_buf) {
          // throw exception
          System.out.println("jswspkrb5ts101 m_decrypt_key() l00000FI; received status too short") ;
          throw new Exception("jswspkrb5ts101 m_decrypt_key() l00000FI; received status too short");
        } // end if
        iml_l_buf = iml4 ;
        break ;
      } // end while

      // check if to much received
      if (iml1 > iml_l_buf) {
        System.out.println("jswspkrb5ts101 m_decrypt_key() l00000FI; received too much") ;
        throw new Exception("jswspkrb5ts101 m_decrypt_key() l00000FI; received too much");
      } // end if

      // if end not reached, then continue reading
    } while (iml1 < iml_l_buf) ;


    // as first data at end response condition must be available
    if (iml3 < 2) {
      // throw exception
      System.out.println("jswspkrb5ts101 m_decrypt_key() l00000FI; received length too short") ;
      throw new Exception("jswspkrb5ts101 m_decrypt_key() l00000FI; received length too short");
    } // end if

    if (byrl_work1[iml2] != (byte) 0x33) {
      // throw exception
      System.out.println("jswspkrb5ts101 m_decrypt_key() l00000FI; received invalid function "+byrl_work1[iml2]) ;
      throw new Exception("jswspkrb5ts101 m_decrypt_key() l00000FI; received invalid function");
    } // end if

    // now update pointer
    iml2 += 1 ;

    // search for status in returned field
    iml3 = 0 ;
    iml4 = 4 ;
    do {
      // make sure that only bytes in defined boundry are used
      if (iml2 >= iml_l_buf) {
        // throw exception
        System.out.println("jswspkrb5ts101 m_decrypt_key() l00000FI; received status too short") ;
        throw new Exception("jswspkrb5ts101 m_decrypt_key() l00000FI; received status too short");
      } // end if

      byte byl1 = byrl_work1[iml2++] ;
      iml3 <<= 7 ;
      iml3 |= (byl1 & 0x7f) ;
      if (byl1 >= 0)
        break ;
      if (--iml4 > 0) continue ;

      // throw exception
      System.out.println("jswspkrb5ts101 m_decrypt_key() l00000FI; received NHASN too long") ;
      throw new Exception("jswspkrb5ts101 m_decrypt_key() l00000FI; received NHASN too long");

    } while (true) ;

    // if status is error
    if (iml3 != 0) {
      System.out.println("jswspkrb5ts101 m_decrypt_key() l00000FI; received status "+iml3) ;
      throw new Exception("jswspkrb5ts101 m_decrypt_key() l00000FI; received status not success");
    } // end if

    // compute space needed for output field
    iml1 = iml_l_buf - iml2 ;
    // check if something
    if (iml1 <= 0) {
      System.out.println("jswspkrb5ts101 m_decrypt_key() l00000FI; length ticket too short") ;
      throw new Exception("jswspkrb5ts101 m_decrypt_key() l00000FI; length ticket too short");
    } // end if

    // here we are if decrypt_session_key was succesfull
    byte[] byrl_ret = new byte[iml1] ;

    iml3 = iml1 ;
    iml1 = iml2 ;
    do {
      byrl_ret[iml1-iml2] = byrl_work1[iml1] ;
    } while (++iml1 < (iml2 + iml3)) ;


    System.out.println("jswspkrb5ts101 m_decrypt_key() l00000FI; returns") ;

    return(byrl_ret);

  } // end of public byte[] m_decrypt_key();



  /**
  * destroy socket .
  */
  public void m_close() throws Exception {

    System.out.println("jswspkrb5ts101 m_close() l00000FI; called") ;

    // Because of finally, the socket reference is cleared even when close throws, so m_is_close
    // reports true afterward either way.
    try {
      dss_socket.close();
    } catch (Exception eh1){
      System.out.println("Exception jswspkrb5ts101 l00000FI; close() " + eh1) ;
      eh1.printStackTrace();
      throw new Exception("jswspkrb5ts101 m_close() l00000FI; close() error");
    }
    finally {
      dss_socket = null ;
    } // end try

    System.out.println("jstgssapi2 m_close() l00000FI; returns") ;

  } // end of close();



  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //      returns if already closed
  //      =========================
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  //***********************************************************************************************
  /** check if closed or not .
   * @return if connection is already closed
   */
  public boolean m_is_close() {
    // Closed means that m_close has run; a socket closed by the peer is still reported as open.
    return(dss_socket == null);
  } // end of public boolean m_is_close();



  /** check if native access or not .
   * @return if access is using native methods
   */
  public boolean m_is_native() {
    return(false);
  } // end of public boolean m_is_native();




  /**
   * This handler does nothing for an LDAP login.
   */
  public void m_ldap_login(PrivilegedAction ds_privileged) {
  }



  //***********************************************************************************************
  private static final char[] chrstrans = { '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

  /** print a hex dump of the buffer to the console */
  private static void m_console_out(byte[] byrp_buff, int impoffset, int implength) {
    int iml1, iml2, iml3, iml4, iml5, iml6 ;
    char[] chrltrans ; // Zwischenpuffer
    char[] chrlwork1 ; // Zwischenpuffer


    chrltrans=  chrstrans ;
    // One dump line is 76 chars wide. It holds a 4-digit hex offset at 0-3 and hex bytes from
    // column 6, three columns per byte plus one extra space after every 4 bytes. A '*' sits at 58
    // and at 75, and the text column lies between them at 59-74.
    chrlwork1= new char[74+2] ;
    iml1= 0;

    while(iml1 < implength) {
      iml2= iml1+16;
      if (iml2 > implength) iml2= implength;
      for (iml3= 4; iml3 < 75; iml3++) chrlwork1[iml3]= ' ';
      chrlwork1[58]= '*';
      chrlwork1[75]= '*';
      iml3= 4;
      do {
        iml3--;
        // Index 3 gets the lowest nibble of the offset. Example: offset 0x20 prints as "0020".
        // Offsets above 0xFFFF show only their low 16 bits.
        chrlwork1[iml3]= chrltrans[(iml1>>((3-iml3)<<2)) & 0x0F];
      } while(iml3 > 0);
      iml4= 6;
      iml5= 59;
      iml6= 4;
      do {
        byte byl1= byrp_buff[impoffset+iml1++];
        chrlwork1[iml4++]= chrltrans[(byl1>>4) & 0x0F];
        chrlwork1[iml4++]= chrltrans[byl1 & 0x0F];
        iml4++;
        // Bytes are signed, so only 0x21 to 0x7F are shown as text. Control chars, blanks and
        // bytes of 0x80 and above stay blank.
        if (byl1>32) chrlwork1[iml5]= (char) byl1;
        iml5++;
        // The extra space after every 4 bytes splits the 16 hex bytes of a line into four groups.
        if (--iml6 == 0) {
          iml4++;
          iml6= 4;
        } // end if
      } while(iml1 < iml2);
      System.out.println(new String(chrlwork1)) ;
    } // end while
  } // end private static void m_console_out(
  //***********************************************************************************************


  public void m_get_tgt() {
    // Only logs; no TGT is obtained by this handler.
    Log.ds_log.m_info("Function not available");
  }

} // end of public class jswspkrb5ts101;
