/*
 * Loads SSL client settings (a configuration file, an optional certificate database and a
 * password) from one of three sources, packs them into an HSISTR descriptor and builds the
 * hssldpro engine from it. m_init must run before SSLConnect or m_get_factory, because it sets
 * ssldpro and dsc_hsistr, which those two methods use. SSLConnect records the host name, parent
 * component and callback that askUserShowDialog later needs. askUserShowDialog answers certificate
 * problems during the handshake, either from a per-host acceptance file or by showing a dialog.
 * The loaders share CnfBuf, CerBuf, PCnfBuf and userPath, and each load overwrites the previous
 * values.
 */
package hob.comm;

import hob.ssl.HCERWTXT;
import hob.ssl.HSISTR;
import hob.ssl.hsslcsoc;
import hob.ssl.hssldpro;
import hob.ssl.hsslglib;
import hob.ssl.htsc.hob_sslsocketfactory;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.C_jvmsupport;
import hob.tools.HOBException;
import hob.tools.HobContext;
import hob.tools.I_sec_provider;
import hob.tools.MessageDialog;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.i_callback;
import hob.tools.logging.Log;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class sec implements I_sec_provider
{
	/**
	 * Parent for dialogs. SSLConnect replaces it with its own parent, so later certificate dialogs
	 * attach to the component of the latest connection.
	 */
	private Component comp;
	private ResourceBundle resSess;
	private hssldpro ssldpro;

	/**
	 * Set by SSLConnect and used by askUserShowDialog to name the per-host acceptance file. It
	 * stays null until the first connection, which disables that file lookup.
	 */
	private String hostName = null;
	/**
	 * Password bytes. Null after loading means no hclient.pwd was found, which makes m_init prompt
	 * and makes m_get_hsistr use its argument.
	 */
	private byte[] PCnfBuf = null;
	/**
	 * Stays null when bit 0 of the flags from hsslglib.H5N is set, because then no hclient.cdb is
	 * read.
	 */
	private byte[] CerBuf = null;
	private byte[] 	CnfBuf;
	/**
	 * Directory (with trailing separator) where the configuration was found. SaveSSLpw writes
	 * hclient.pwd there.
	 */
	private String userPath;
    private i_callback ds_cb;
	private Object		ds_cbuser;
    /**
     * Descriptor last handed to hssldpro in m_init. m_get_factory builds its socket factory from
     * it.
     */
    private  HSISTR dsc_hsistr;

	/**
	 * Builds the same descriptor as m_init but takes the password from the caller instead of a
	 * dialog, and creates no hssldpro. A null password is only an error when no password file was
	 * loaded.
	 */
	public HSISTR m_get_hsistr( String sPassword ) throws java.io.IOException, HOBException
	{
		int	CerBufLength = 0;
		int	PCnfBufLength = 0;
		boolean bFromEAServer = false;

		Startup ds_startup = CHM.get_startup();
		int load_cert=1;

		if ( ds_startup != null )
		{
			// With no Startup, load_cert stays 1, meaning local files first with the web as
			// fallback. Values other than 0 or 1 load nothing, so the buffers keep what an earlier
			// load left.
			load_cert = ds_startup.load_cert_appl;
		}

		Boolean B_SSL_Server = (Boolean)HobContext.getFeature("ldap_ssl_serv", Boolean.FALSE);
		bFromEAServer = B_SSL_Server.booleanValue();

		// The EA-server feature takes precedence over load_cert, and its loader has no fallback.
		if ( bFromEAServer )
		{
			getSSLSettings();
		}
		else if ( load_cert == 0 )
		{
			try
			{
				getFromWeb();
			}
			catch( Exception e )
			{
				Log.ds_log.m_log(null, 1000, "getting SSL properties read from local", null, e );
				getFromLocal();
			}
		}
		else if ( load_cert == 1 )
		{
			try
			{
				getFromLocal();
			}
			catch( Exception e )
			{
				Log.ds_log.m_log(null, 1000, "getting SSL properties read from WEB", null, e );
				getFromWeb();
			}
		}

		int		iFromFile = 1;

		iFromFile = 1;
		// A password read from file wins. CfgPwdType records 1 for a file password and 0 for a
		// supplied one.
		if	(PCnfBuf == null)
		{
			if (sPassword == null)
				throw new HOBException(0, CHM.getResourceString(resSess, "Ė") );

			PCnfBuf = sPassword.getBytes();
			iFromFile = 0;
		}

		// CertDataLen stays 0 when no certificate database was loaded.
		if	(CerBuf != null)
			CerBufLength = CerBuf.length;
		PCnfBufLength = PCnfBuf.length;

		HSISTR hsistr = new HSISTR();
		hsistr.pCfgDataBuf = CnfBuf;
		hsistr.CfgDataLen = CnfBuf.length;
		hsistr.pCfgPwdBuf = PCnfBuf;
		hsistr.CfgPwdLen = PCnfBufLength;
		hsistr.CfgPwdType = iFromFile;
		hsistr.pCertDataBuf = CerBuf;
		hsistr.CertDataLen = CerBufLength;
		// The same password bytes unlock both the configuration and the certificate database.
		hsistr.pCertPwdBuf = PCnfBuf;
		hsistr.CertPwdLen = PCnfBufLength;
		hsistr.CertPwdType = -1;
		hsistr.Entity = 9;
		hsistr.Entity = 1;
		// The callback is given as an object plus a method name, so renaming askUserShowDialog
		// means changing this string too.
		hsistr.pAskUserCertsClassObj = this;
		hsistr.pAskUserCertsMethName = "askUserShowDialog";
		
		return(hsistr);
	}

	/**
	 * Loads the settings, then loops until hssldpro accepts the descriptor, prompting for a
	 * password when none was loaded. A missing resource bundle ends the call early, and then no
	 * engine is created.
	 */
	public void m_init( Component comp, boolean force_compression_off ) throws Exception
	{
		this.comp = comp;
		try
		{
			resSess = CHM.getResourceBundle( "hob.comm.res.RcDyn" );
		}
		catch( MissingResourceException e )
		{
			Log.ds_log.m_log(null, 1000, "Resource Bundle not available", null, e );
			return;
		}

		int	CerBufLength = 0;
		int	PCnfBufLength = 0;
		boolean bFromEAServer = false;

		Applet 		applet = (Applet)HobContext.getFeature("applet");

		Startup ds_startup = CHM.get_startup();
		int load_cert=1;

		if ( ds_startup != null )
		{
			load_cert = ds_startup.load_cert_appl;
		}

		Boolean B_SSL_Server = (Boolean)HobContext.getFeature("ldap_ssl_serv", Boolean.FALSE);
		bFromEAServer = B_SSL_Server.booleanValue();

		if ( bFromEAServer )
		{
			getSSLSettings();
		}
		else if ( load_cert == 0 )
		{
			try
			{
				getFromWeb();
			}
			catch( Exception e )
			{
				Log.ds_log.m_log(null, 1000, "getting SSL properties read from local", null, e );
				getFromLocal();
			}
		}
		else if ( load_cert == 1 )
		{
			try
			{
				getFromLocal();
			}
			catch( Exception e )
			{
				Log.ds_log.m_log(null, 1000, "getting SSL properties read from WEB", null, e );
				getFromWeb();
			}
		}

		boolean		bSavePassword = false;

		int		iFromFile = 1;


		String[] 	sPassword = new String[1];
		boolean[]       bPassword = new boolean[2];

		// The applet parameter only preselects the save-password checkbox. commpw fills
		// sPassword[0] and bPassword[0].
		if	( applet != null && applet.getParameter("passwordCheckBox") != null )
			bPassword[0] = true;

		do
		{
			iFromFile = 1;
			if	(PCnfBuf == null)
			{
				new commpw(AHM.getNearestFrame(comp), sPassword, bPassword);
				// A null password means the dialog returned none, which aborts initialization.
				if (sPassword[0] == null)
					throw new IOException( CHM.getResourceString(resSess, "Ė") );
				PCnfBuf = sPassword[0].getBytes();
				bSavePassword = bPassword[0];
				iFromFile = 0;
			}

			if	(CerBuf != null)
				CerBufLength = CerBuf.length;
			PCnfBufLength = PCnfBuf.length;

			HSISTR hsistr = new HSISTR();
			hsistr.pCfgDataBuf = CnfBuf;
			hsistr.CfgDataLen = CnfBuf.length;
			hsistr.pCfgPwdBuf = PCnfBuf;
			hsistr.CfgPwdLen = PCnfBufLength;
			hsistr.CfgPwdType = iFromFile;
			hsistr.pCertDataBuf = CerBuf;
			hsistr.CertDataLen = CerBufLength;
			hsistr.pCertPwdBuf = PCnfBuf;
			hsistr.CertPwdLen =PCnfBufLength;
			hsistr.CertPwdType = -1;
			hsistr.Entity = 9;
			hsistr.Entity = 1;
			// Entity 1 with bit 2 set gives 3 when compression is forced off.
			if ( force_compression_off )
				hsistr.Entity |= 2; // compression off
			hsistr.pAskUserCertsClassObj = this;
			hsistr.pAskUserCertsMethName = "askUserShowDialog";
			ssldpro = new hssldpro( hsistr );
			dsc_hsistr = hsistr;
			int iRetcode = hsistr.Retcode;
			// Return code 0 ends the loop. In EA-server mode -410 and -411 also throw, so only the
			// dialog cases repeat.
			if ( iRetcode == 0 )
			{
				// The password is saved only when the user typed it in this pass and ticked the
				// box.
				if ( bSavePassword )
				{
					if ( !SaveSSLpw( PCnfBuf, userPath ) )
						MessageDialog.messageBox( AHM.getNearestFrame(comp),  CHM.getResourceString(resSess, "ę"),  196609 );
				}
				return;
			}
			else if ( iRetcode == -410 && !bFromEAServer )
			{
				MessageDialog.messageBox( AHM.getNearestFrame(comp),  CHM.getResourceString(resSess, "ė"), 196609 );
			}
			else if ( iRetcode == -411 && !bFromEAServer )
			{
				MessageDialog.messageBox( AHM.getNearestFrame(comp),  CHM.getResourceString(resSess, "Ę"), 196609 );
			}
			else
				throw new IOException("HSSL-RETCODE:"+iRetcode);

			// Clearing the password makes the next pass prompt again, after the message box has
			// been shown.
			PCnfBuf = null;

		} while (true);

	}

	/**
	 * Lets the callback supply the dialog parent through GET_COMPONENT. A null answer falls back
	 * to comp, and a callback exception is rethrown as an Error.
	 */
	private Component m_get_parent( Component comp, i_callback ds_cb, Object ds_cbuser )
	{
		if ( ds_cb != null )
		{
			try
			{
				Component dsl_comp = ( Component ) ds_cb.callback( "hob.tools.I_sec_provider." + "GET_COMPONENT", null, null );
				if ( dsl_comp == null )
					return( comp );
				else
					return( dsl_comp );
			}
			catch( Exception e )
			{
				throw new Error(e);
			}

		}
		return( comp );
	}

	/**
	 * Reads the three files as class-path resources under /sslpublic/. The password falls back to
	 * hclient.pwd in m_OurHome and may stay null. A missing configuration or a required database
	 * throws "-3".
	 */
	private void getFromWeb() throws IOException
	{
		int[] retValue = { 0 };
		PNode pnode = new PNode();
		// Points userPath at m_OurHome so that a later SaveSSLpw writes there.
		userPath = CHM.m_OurHome + File.separator;
		String fileName = "/sslpublic/";

		CnfBuf = CHM.getResourceAsByte(pnode.getClass(), fileName+"hclient.cfg");
		if (CnfBuf == null)
			throw new IOException("HSSL-RETCODE:-3");
		if ( hsslglib.H5N(CnfBuf, CnfBuf.length, retValue) != 0 )
			throw new IOException("HSSL-RETCODE:-3");
		PCnfBuf = CHM.getResourceAsByte(pnode.getClass(), fileName+"hclient.pwd");
		if ( PCnfBuf==null )
			PCnfBuf = CHM.getLFile(userPath+"hclient.pwd", 0, -1);
		// Bit 0 of H5N's reported value clear means the configuration needs a certificate
		// database.
		if ((retValue[0] & 1) == 0 )
		{
			CerBuf = CHM.getResourceAsByte(pnode.getClass(), fileName+"hclient.cdb");
			if (CerBuf == null)
				throw new IOException("HSSL-RETCODE:-3");
		}
	}

	/**
	 * Search order: the saved CertificatePath, otherwise user.home and then m_OurHome, and finally
	 * a file dialog. A directory chosen in the dialog is stored for next time. The password file
	 * is optional here.
	 */
	private void getFromLocal() throws IOException
	{
		int[] retValue = { 0 };
		String str_certificate_path = m_get_certificate_path();

		if ( str_certificate_path == null )
		{
			userPath=CHM.getSysProp("user.home")+File.separatorChar;
			CnfBuf = CHM.getLFile(userPath+"hclient.cfg", 0, -1);
			if (CnfBuf == null)
			{
				CnfBuf = CHM.getLFile(CHM.m_OurHome+File.separator+"hclient.cfg", 0, -1);
				// userPath follows the directory where the configuration was actually found, so
				// the .cdb and .pwd files are read beside it.
				userPath = CHM.m_OurHome+File.separator;
			}
			if (CnfBuf == null)
			{
				FileDialog fileDlg = new FileDialog( AHM.getNearestFrame(comp), "Load Certificates");
				fileDlg.setVisible(true);
				userPath = fileDlg.getDirectory();
				CnfBuf = CHM.getLFile(userPath+"hclient.cfg", 0, -1);
				if (CnfBuf == null)
					throw new IOException("HSSL-RETCODE:-3");
				m_save_certificate_path( userPath );
			}
		}
		else
		{
			userPath = str_certificate_path;
			CnfBuf = CHM.getLFile(str_certificate_path+"hclient.cfg", 0, -1);

			if ( CnfBuf == null )
			{
				FileDialog fileDlg = new FileDialog( AHM.getNearestFrame(comp), "Load Certificates");
				fileDlg.setDirectory( str_certificate_path );
				fileDlg.setVisible(true);

				userPath = fileDlg.getDirectory();
				CnfBuf = CHM.getLFile(userPath+"hclient.cfg", 0, -1);
				if ( CnfBuf == null )
					throw new IOException("HSSL-RETCODE:-3");
				m_save_certificate_path( userPath );
			}
		}
		if ( hsslglib.H5N(CnfBuf, CnfBuf.length, retValue) != 0 )
			throw new IOException("HSSL-RETCODE:-3");
		if ((retValue[0] & 1) == 0 )
		{
			CerBuf = CHM.getLFile(userPath+"hclient.cdb", 0, -1);
			if (CerBuf == null)
				throw new IOException("HSSL-RETCODE:-3");
		}
		PCnfBuf = CHM.getLFile(userPath+"hclient.pwd", 0, -1);
	}

	/**
	 * Any failure, including a missing settings file or JTE node, yields null, which sends
	 * getFromLocal into the default search.
	 */
	private static String m_get_certificate_path()
	{
		try
		{
			PNode dsd_node = CHM.getPNode( CHM.m_OurHome + File.separatorChar + "userset.hxml" );
			return( dsd_node.getNode( "JTE" ).readString( "CertificatePath", null ) );
		}
		catch( Exception e )
		{
			return( null );
		}
	}

	/**
	 * When no settings file exists, a new non-XML tree with a JTE node is created before writing.
	 * Failures are only logged.
	 */
	private static void m_save_certificate_path( String str_path )
	{
		try
		{
			PNode dsd_node = CHM.getPNode( CHM.m_OurHome + File.separatorChar + "userset.hxml" );
			if ( dsd_node != null )
				dsd_node.getNode( "JTE" ).writeString( "CertificatePath", str_path, "" );
			else
			{
				dsd_node = new PNode();
				dsd_node.bXML = false;
				dsd_node.addNode( new PNode( "JTE", null ) );
			}
			dsd_node.getNode( "JTE" ).writeString( "CertificatePath", str_path, "" );
			CHM.writePNode( dsd_node, CHM.m_OurHome + File.separatorChar, "userset.hxml" );
		}
		catch( Exception e )
		{
			Log.ds_log.m_log(null, 1000, "Cannot save sec settings ", null, e);
		}
	}

	/**
	 * Reads from the install directory's sslsettings folder. Unlike the other loaders, a missing
	 * password file is an error here. The local userPath shadows the field, so the field keeps its
	 * earlier value.
	 */
	private void getSSLSettings() throws IOException
	{
		int[] retValue = { 0 };
		String userPath = CHM.m_InstallDir + "sslsettings" +File.separator;
		CnfBuf = CHM.getLFile(userPath+"hclient.cfg", 0, -1);
		if (CnfBuf == null)
			throw new IOException("HSSL-RETCODE:-3");
		if ( hsslglib.H5N(CnfBuf, CnfBuf.length, retValue) != 0 )
			throw new IOException("HSSL-RETCODE:-3");
		if ((retValue[0] & 1) == 0 )
		{
			CerBuf = CHM.getLFile(userPath+"hclient.cdb", 0, -1);
			if (CerBuf == null)
				throw new IOException("HSSL-RETCODE:-3");
		}
		PCnfBuf = CHM.getLFile(userPath+"hclient.pwd", 0, -1);
		if ( PCnfBuf== null )
			throw new IOException("HSSL-RETCODE:-3");
	}

	/**
	 * hsslglib.GPD converts the password into OutPW[0], and that output, not the raw password, is
	 * written to hclient.pwd. A nonzero GPD result is logged and reported as false.
	 */
	boolean SaveSSLpw(byte[] SSLpw, String userPath)
	{
		int[] 		OutLength = new int[1];
		byte[][] 	OutPW = new byte[1][];
		int iRet = hsslglib.GPD( SSLpw, 0, SSLpw.length, 0, 8, OutPW, OutLength );
		if ( iRet != 0 )
		{
			Log.ds_log.m_log(null, 800, CHM.getResourceString(resSess, "q") + CHM.getResourceString(resSess, "Ě"), null, null );
			return( false );
		}
		return( CHM.saveLFile( OutPW[0], userPath + "hclient.pwd", 0, -1 ) );
	}

    /**
     * Host is either a host name or an already connected Socket. The parent, callback and host
     * name are stored first, because askUserShowDialog reads them while the handshake runs.
     */
    public Socket SSLConnect( Object Host, int Port, boolean bo_with_handshake, Component ds_parent, i_callback ds_cb, Object ds_cbuser ) throws Exception
    {
		this.comp = ds_parent;
        this.ds_cb = ds_cb;
		this.ds_cbuser = ds_cbuser;
		Socket sock = null;
		Socket sock_ssl = null;
		if ( Host instanceof String )
		{
			hostName = ( String ) Host;
			sock_ssl = new hsslcsoc( ssldpro, ( String ) Host, Port );
		}
		else
		{
			hostName = ((Socket)Host).getInetAddress().getHostName();
			sock_ssl = new hsslcsoc( ssldpro, ( Socket ) Host );
		}
		// The socket returned to the caller is the one from CHM.m_get_socket wrapping the SSL
		// socket. The SSL socket itself is only used below to query connection data.
		sock = CHM.m_get_socket( sock_ssl, null, Port );

		int[] iLen = new int[ 1 ];
		iLen[ 0 ] = 512;
		String cn = "";
		final int CLI_logEvCNtxt   = 195;
		final int CLI_logEvCNLen   = 193;

		byte[] byBuffer = new byte[ 512 ];
		((hsslcsoc)sock_ssl).GetConnQDat( byBuffer, iLen );
		// The name length sits at byte 193, and the characters are taken from every second byte
		// from 195. For example, a length of 3 reads bytes 195, 197 and 199. A length of 0 logs
		// nothing.
		int cnLength = byBuffer[CLI_logEvCNLen];
		for ( int j = 0; j != cnLength; j++ )
			cn = cn + (char)byBuffer[CLI_logEvCNtxt + j * 2];

		if ( cnLength > 0 )
		{
			Log.ds_log.m_log(null, 800, "Server Certificate: "+cn, null, null);
		}

		return( sock );
	}

	/**
	 * Returns 1 to accept the certificate and 0 to reject it. It returns -3 for missing or wrongly
	 * typed info, or when bit 0 of nErrorIdent is clear. The flags are checked in order 2, 4,
	 * 0x40, 0x80, 0x10, 0x20: the first four select certificate 0 with ids 1 to 4, and 0x10
	 * selects the last certificate with id 5.
	 */
	public int  askUserShowDialog(
				int          nErrorIdent,
				Object       objDialogInfo,
				int          nDlgInfoArrLen,
				byte[]       pbySHA1DigestBuf )
	{
		HCERWTXT[]           pkCertWTxts = null;
		int                nInfoArrIdx, nErrId;

		if( nDlgInfoArrLen <= 0  ||
				objDialogInfo == null ||
				objDialogInfo instanceof HCERWTXT[] == false )
		{
			return( -3 );
		}
		pkCertWTxts = ( HCERWTXT[] )objDialogInfo;
		nInfoArrIdx = -1;
		nErrId = 0;

		if( ( nErrorIdent & 1 ) == 0 )
		{
			return( -3 );
		}
		if( ( nErrorIdent & 2 ) != 0 )
		{
			nInfoArrIdx = 0;
			nErrId = 1;
		}
		else if( ( nErrorIdent & 4 ) != 0 )
		{
			nInfoArrIdx = 0;
			nErrId = 2;
		}
		else if( ( nErrorIdent & 0x40 ) != 0 )
		{
			nInfoArrIdx = 0;
			nErrId = 3;
		}
		else if( ( nErrorIdent & 0x80 ) != 0 )
		{
			nInfoArrIdx = 0;
			nErrId = 4;
		}
		else if( ( nErrorIdent & 0x10 ) != 0 )
		{
			nInfoArrIdx = nDlgInfoArrLen - 1;
			nErrId = 5;
		}
		else if( ( nErrorIdent & 0x20 ) != 0 )
		{
			// For example, nErrorIdent 0x21 gives id 7, and the loop below then picks the first
			// certificate whose state byte is not 1.
			nInfoArrIdx = -1; // resolved below from the certificates' state flags
			nErrId = 7;
		}

		String[]           pszDispInfoTxt = null;
		if( pkCertWTxts != null )
		{
			pszDispInfoTxt = new String[ 6 ];
			if( nErrId == 7  && nInfoArrIdx < 0 )
			{
				for( int ni = 0 ; ni < nDlgInfoArrLen ; ni ++ )
				{
					int nVerifStateFlags = pkCertWTxts[ ni ].SF;
					if( ( nVerifStateFlags & 0xff ) != 1 )
					{
						nInfoArrIdx = ni;
						break;
					}
				}
			}
			// This also covers the case where no flag after bit 0 matched, for example nErrorIdent
			// 1.
			if( nInfoArrIdx < 0 )
			{
				// No certificate is named: the generic message shows the end certificate.
				nInfoArrIdx = 0;
				nErrId = 0;
			}

			// A state byte of 2 moves id 5 to 6 or id 7 to 8, so the dialog and the stored
			// acceptance distinguish that case.
			if( nErrId == 5  ||  nErrId == 7 )
			{
				int nVerifStateFlags = pkCertWTxts[ nInfoArrIdx ].SF;
				if( ( nVerifStateFlags & 0xff ) == 2 )
				{
					nErrId ++;
				}
			}

			// The host file holds a 4-byte little-endian error id followed by the digest. When
			// both match, the certificate is accepted without a dialog. A stored id of 5 does not
			// match a current id of 6, so the dialog appears again.
			if( pbySHA1DigestBuf != null  &&  hostName != null )
			{
				String strl_file = m_get_host_file( hostName );
				byte[] certHash = ( strl_file != null ) ? CHM.getLFile( strl_file, 0, -1 ) : null;
				if ( certHash != null )
				{
					int i = i_4ByteToInt(certHash, 0);

					if ( i == nErrId )
					{
						for( i = 0; i < pbySHA1DigestBuf.length && pbySHA1DigestBuf[i] == certHash[i+4] ; i++ );
						if ( i == pbySHA1DigestBuf.length )
							return 1;
					}
				}

			}

			byte[]           pbyTempArr;

			Calendar         calValidy = Calendar.getInstance();
			DateFormat       dfVal = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );
			Date             dateObj;

			// The texts go in dialog order: pID, pSD, not-before, not-after, pSN, pFP. The date
			// arrays hold year, month (1-based), day, hour, minute and second.
			pbyTempArr = pkCertWTxts[ nInfoArrIdx ].pID;
			pszDispInfoTxt[ 0 ] = fromStringArrayToJavaString( pbyTempArr );
			pbyTempArr = pkCertWTxts[ nInfoArrIdx ].pSD;
			pszDispInfoTxt[ 1 ] = fromStringArrayToJavaString( pbyTempArr );

			calValidy.set(
					pkCertWTxts[ nInfoArrIdx ].NB[ 0 ],
					pkCertWTxts[ nInfoArrIdx ].NB[ 1 ] - 1, /* Calendar.MONTH starts with 0 */
					pkCertWTxts[ nInfoArrIdx ].NB[ 2 ],
					pkCertWTxts[ nInfoArrIdx ].NB[ 3 ],
					pkCertWTxts[ nInfoArrIdx ].NB[ 4 ],
					pkCertWTxts[ nInfoArrIdx ].NB[ 5 ] );
			dateObj = calValidy.getTime();
			dfVal.setCalendar( calValidy );
			pszDispInfoTxt[ 2 ] = dfVal.format( dateObj );

			calValidy.set(
					pkCertWTxts[ nInfoArrIdx ].NA[ 0 ],
					pkCertWTxts[ nInfoArrIdx ].NA[ 1 ] - 1, /* Calendar.MONTH starts with 0 */
					pkCertWTxts[ nInfoArrIdx ].NA[ 2 ],
					pkCertWTxts[ nInfoArrIdx ].NA[ 3 ],
					pkCertWTxts[ nInfoArrIdx ].NA[ 4 ],
					pkCertWTxts[ nInfoArrIdx ].NA[ 5 ] );
			dateObj = calValidy.getTime();
			dfVal.setCalendar( calValidy );
			pszDispInfoTxt[ 3 ] = dfVal.format( dateObj );

			pbyTempArr = pkCertWTxts[ nInfoArrIdx ].pSN;
			pszDispInfoTxt[ 4 ] = fromStringArrayToJavaString( pbyTempArr );
			pbyTempArr = pkCertWTxts[ nInfoArrIdx ].pFP;
			pszDispInfoTxt[ 5 ] = fromStringArrayToJavaString( pbyTempArr );
		}
		else if( pbySHA1DigestBuf != null  &&  hostName != null )
		{
			String strl_file = m_get_host_file( hostName );
			byte[] certHash = ( strl_file != null ) ? CHM.getLFile( strl_file, 0, -1 ) : null;
			if ( certHash != null )
			{
				int i = i_4ByteToInt(certHash, 0);

				if ( i == nErrId )
				{
					for( i = 0; i < pbySHA1DigestBuf.length && pbySHA1DigestBuf[i] == certHash[i+4] ; i++ );
					if ( i == pbySHA1DigestBuf.length )
						return 1;
				}
			}
		}

		// Stays -1 if the dialog sets nothing, and becomes -2 on an exception. Both end in a
		// return of 0.
		int[]            pnRetButtonId = new int[1];
		pnRetButtonId[0] = -1;

        i_callback ds_cb = this.ds_cb;
		Object ds_cbuser = this.ds_cbuser;
		Component comp = m_get_parent( this.comp, ds_cb, ds_cbuser );

		Window ds_parent = AHM.getNearestFrameOrDialog(comp);
		try
		{
			// CertPoInfoDlgAWT has separate Frame and Dialog constructors, so the nearest window
			// picks the one used.
			CertPoInfoDlgAWT dlgCertPolInfo = ( ds_parent instanceof Frame )?
				  new CertPoInfoDlgAWT( (Frame) ds_parent, true, nErrId, pszDispInfoTxt, pnRetButtonId ):
				  new CertPoInfoDlgAWT( (Dialog) ds_parent, true, nErrId, pszDispInfoTxt, pnRetButtonId );

            // The callback hears ASK_USER before the modal dialog is shown.
            if( ds_cb != null )
            {
                ds_cb.callback( "hob.tools.I_sec_provider.ASK_USER", null, ds_cbuser );
            }

			C_jvmsupport.get_tools().m_showDlg( dlgCertPolInfo );
		}
		catch ( Exception exc )
		{
			pnRetButtonId[0] = -2;
			Log.ds_log.m_log(null, 1000, "Exception ", null, exc);
		}

		// Button 1 accepts this time only. Button 2 also stores the id and digest so the next
		// check for this host passes silently.
		if( pnRetButtonId[ 0 ] == 1 )
		{
			return( 1 );
		}
		else if( pnRetButtonId[ 0 ] == 2 )
		{
			if( hostName != null && pbySHA1DigestBuf != null )
			{
				// stored as the error id (4 bytes) followed by the certificate digest
				byte[] certData = new byte[ pbySHA1DigestBuf.length + 4 ];

				by_InsertInt( certData, nErrId, 0 );
				System.arraycopy( pbySHA1DigestBuf, 0, certData, 4, pbySHA1DigestBuf.length );

				String strl_file = m_get_host_file( hostName );
				if ( strl_file != null )
					CHM.saveLFile( certData, strl_file, 0, certData.length );
			}
			return( 1 );
		}
		return( 0 );
	}


	/**
	 * Builds <m_OurHome>/<host>.bin only if the canonical file sits directly in the canonical home
	 * directory. For example, host "a/b" resolves under home/a, so the result is null and nothing
	 * is read or saved.
	 */
	private static String m_get_host_file( String str_host )
	{
		try
		{
			File dsl_base = new File( CHM.m_OurHome ).getCanonicalFile();
			File dsl_file = new File( dsl_base, str_host + ".bin" ).getCanonicalFile();
			if ( dsl_base.equals( dsl_file.getParentFile() ) )
				return( CHM.m_OurHome + File.separator + str_host + ".bin" );
		}
		catch( IOException e )
		{
			Log.ds_log.m_log(null, 1000, "Cannot resolve certificate file ", null, e);
		}
		return( null );
	}

    /**
     * Decodes a 2-byte big-endian count followed by that many big-endian UTF-16 units. For
     * example, 00 02 00 41 00 42 gives "AB". A count of 0 gives null rather than an empty string.
     */
    private static String fromStringArrayToJavaString( byte[] pbySrcBuf )
    {
        StringBuffer	 sbTempSB;

        if( pbySrcBuf == null )
            return( null );

        final int        CNUSTRLENGTHBYTES = 2;

        int              nLen;
        char             pcTempChar;

        nLen =  ( ( ( pbySrcBuf[ 0 ] ) & 0xff ) << 8 )  |
                ( ( pbySrcBuf[ 1 ] )  & 0xff );

        if( nLen <= 0 )
            return( null );

        sbTempSB = new StringBuffer( nLen + 2 );
        for( int ni = 0 ; ni < nLen ; ni ++ )
        {
            pcTempChar = ( char ) ( ( ( ( pbySrcBuf[ ni * CNUSTRLENGTHBYTES + 2 ] ) & 0xff ) << 8 ) |
                    ( ( pbySrcBuf[ ni * CNUSTRLENGTHBYTES + 2 + 1 ] ) & 0xff ) );
            sbTempSB.append( pcTempChar );
        }
        return( sbTempSB.toString() );
    } /* of fromStringArrayToJavaString() */

	/**
	 * Writes the value little-endian, the layout i_4ByteToInt reads back. For example, 6 becomes
	 * 06 00 00 00.
	 */
	static byte[] by_InsertInt (byte[] by_Array, int i_Insert, int i_Pos)
	{
		by_Array[ i_Pos ] 	= ( byte ) ( i_Insert & 0x000000ff );
		by_Array[ i_Pos+1 ] = ( byte ) ( ( ( i_Insert >> 8 ) & 0x000000ff ) );
		by_Array[ i_Pos+2 ]	= ( byte ) ( ( ( i_Insert >> 16 ) & 0x000000ff ) );
		by_Array[ i_Pos+3 ]	= ( byte ) ( ( ( i_Insert >> 24 ) & 0x000000ff ) );

		return( by_Array );
	}

	/**
	 * Returns 0 when the array is null or too short, or when the top bit is set. A truncated host
	 * file therefore reads as id 0.
	 */
	static int i_4ByteToInt( byte[] by_Input, int iPos )
	{
		int 		iRet = 0;

		if( by_Input != null && by_Input.length > (iPos+3) )
		{
			iRet = ( ( by_Input[ iPos+3 ] << 24 ) & 0xFF000000 ) +
				   ( ( by_Input[ iPos+2 ] << 16 ) & 0x00FF0000 ) +
				   ( ( by_Input[ iPos+1 ] << 8 )  & 0x0000FF00 ) +
				   ( ( by_Input[ iPos ] ) & 0x000000FF );
			if( iRet < 0 )
				iRet = 0;
		}

		return( iRet );
	}

	/**
	 * Releases nothing: ssldpro, the buffers and the callback stay in place.
	 */
	public void m_logout() throws Exception
	{
	}

	/**
	 * The callback is stored for certificate prompts raised through the factory's sockets.
	 * dsc_hsistr is only set by m_init, so it is null before that call.
	 */
	public SSLSocketFactory m_get_factory( i_callback ds_cb, Object ds_cbuser )
	{
		this.ds_cb =ds_cb;
		this.ds_cbuser = ds_cbuser;

		return ( new hob_sslsocketfactory( dsc_hsistr ) );
	}

	/**
	 * Always returns null, so no X509TrustManager is offered, whatever password is passed.
	 */
	public X509TrustManager m_get_trustmanager( char[] achp_keypassword ) throws HOBException
	{
		return( null );
	}
}
