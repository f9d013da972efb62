package hob.hlc;

import hob.comm.Hobjni;
import hob.hlc.utilc.HelperAWT;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**HlSet for file access via HTTP.*/
public final class Webset extends HlSet {
	/**true, when connected.*/
	private boolean		b_Connect=false;
	/**true, when suspended.*/
	private boolean		b_Suspend=false;
	/**true, when Admin system.*/
	private boolean		b_AsAdm=false;
	/**Are failed requests stored?*/
	private boolean		bFailSave=false;
	private boolean		bWriteEnable=true;

	/**Splitting database*/
	private boolean bSplitt;
	/**Inheritance mode for group and tree files.*/
	private int			i_Inh;
	/**Number of groups.*/
	private int			i_Gr;
	/**Number of trees.*/
	private int			i_Tr;
	/**Target of written files: 0 local files, 1 upload to the server.*/
	int					in_write_to;
	/**Standard seperator.*/
	private char		c_FS = '\\';
	/**The applet's home directory.*/
	private String szHomePath;
	/**Standard seperator.*/
	private String 		sz_FS="\\";
	/**Standard seperator Web.*/
	private String 		sz_FSW="/";
	/**The user's displayname.*/
	private String		sz_FNUser="";
	/**The path to the base database directory.*/
	private String sz_BaseURL;
	/**The path to the user's directory.*/
	private String sUserPath;
	/**The user's index.*/
	private String		sz_UserID;

	/**The set's password.*/
	private String		sz_Pwd;
	/**List of the groups.*/
	private String[]	sz_Gr;
	/**List of the trees.*/
	private String[]	sz_Tr;
	/**Top Index File*/
	private PNode IndexPNode;

    String sz_UserName;     // login name
    String str_login_name;  // login name
    String str_password;  // pwd
	/**
	 * Start communication with Theseus base via Web.
	 * @param su Startup object for communication.
	 * @return User configuration PNode.
	 * @exception Exception when connect not possible.
	 * */
	public PNode connect( Startup su ) throws Exception
	{
		boolean b_Remote=true;
		String szHomeUser="";
		PNode UserPNode=null;
		sz_FS=File.separator;
		c_FS=File.separatorChar;
		b_AsAdm=false;
		b_Connect=false;

		// Base URL from the context feature, else from the startup object
		sz_BaseURL=(String)HobContext.getFeature("eclipse_URL");
		if (sz_BaseURL == null)
		{
			sz_BaseURL=su.weburl;
		}

		bWriteEnable=su.writeenable;
		in_write_to=su.writeto;
        sz_UserName=su.user;

		String sz_Context=su.context;
		if ( sz_Context.length()==0 )
		{
			sz_Context="users,firm";
		}

		sz_Context = chkContext( sz_Context );
		sz_Pwd=su.password;
		// Set connection type
		HelperAWT.m_set_conn_type(su.ctype);

		// Decrypt password for cgi client
		str_password=HlSet.m_decrypt_password(su.password,sz_UserName);
		szHomePath=CHM.m_OurHome;
		String szHomeFile=szHomePath+sz_FS+"ui.exml";

		PNode pHomePNode=null;
		if ((bWriteEnable)&&(in_write_to==0))
		{
			try
			{
				byte[] byFileCont=fileContent(szHomeFile);
				byte[][] pbyCrypt= new byte[1][];
				pbyCrypt[0]=null;
				if ( HlSet.SUrps4( byFileCont, pbyCrypt ))
					pHomePNode=new PNode(pbyCrypt[0]);
			}
			catch(Exception x1){}

			bSplitt=su.splittdatabase;
			sUserPath=szHomePath;
			if ((bSplitt)&&(CHM.osType==0))
			{
				Hobjni hobjni=new Hobjni(CHM.m_OurHome);
				sUserPath=hobjni.GetUserPath(26);
				if(sUserPath.equals(""))
				{
					Log.ds_log.m_log( dsg_hlset_logger,  800,"WEBSet Error: Path for splitting under Windows not found.",null,null);
					sUserPath=CHM.m_OurHome;
				}
			}
			if( !sUserPath.endsWith (sz_FS)) sUserPath=sUserPath+sz_FS;
			sUserPath=sUserPath+"hob"+sz_FS+"ea"+sz_FS+"1.0";

			try
			{
				if (pHomePNode!=null)
				{
					szHomeFile=szHomePath+sz_FS+"ui.hxml";
					pHomePNode=filePNode( szHomeFile );
				}
				if (pHomePNode!=null)
				{
					szHomeUser=pHomePNode.readString("user","guest");
					szHomeUser=szHomeUser.toLowerCase(Locale.ENGLISH);
				}
                if (szHomeUser.compareTo(sz_UserName.toLowerCase(Locale.ENGLISH))==0)
				{
					String szHomeContext=pHomePNode.readString("context","users,firm");
					if (szHomeContext.compareTo(sz_Context)==0)
					{
						String szHomeURL=pHomePNode.readString("weburl","");
						if (szHomeURL.compareTo(sz_BaseURL)==0)
						{
							sz_UserID=pHomePNode.readString("#",null);
							if (sz_UserID!=null)
							{
								UserPNode=webPNode(sz_BaseURL+"/"+sz_UserID+"/"+"hlserver.hxml");
								if (UserPNode!=null)
								{
									b_Remote=false;
									String sz_Temp=UserPNode.readString("dnid",sz_UserID);
									sz_Tr=getContext(sz_Temp);
									if ( sz_Tr!=null )
									{
										i_Tr=sz_Tr.length;
										if ( i_Tr>0 )
											sz_Tr[0]=null; // Out of map
										for (int i=0; i<i_Tr; i++)
										{
											if ( sz_Tr[i]!=null )
												sz_Tr[i]=sz_FSW+sz_Tr[i];
										}
									}
								}
							}
						}
					}
				}
			}
			catch (Exception x1)
			{
				pHomePNode=null;
			}
		}
		i_Inh=3;
		if (b_Remote)
		{
			String sz_Temp = res.getString("\u7010");
			byte[] byFileCont=CHM.getHTTPFile(sz_BaseURL+"/"+"ui.exml", sz_UserName, str_password);
			if ( byFileCont==null)
			{
				String msgbak=res.getString( "\u7118" );
				Object[] argsbak = {sz_BaseURL};
				msgbak=CHM.msgFormat(msgbak,argsbak);
				throw new Exception(msgbak);
			}
			byte[][] pbyCrypt= new byte[1][];
			pbyCrypt[0]=null;
			if ( !HlSet.SUrps4( byFileCont, pbyCrypt ))
				throw new Exception ( sz_Temp );
			IndexPNode=new PNode(pbyCrypt[0]);
			PNode TempPNode = (PNode)IndexPNode.clone();
			sz_Tr=getContext( sz_Context );
			sz_Context=sz_Context.toLowerCase(Locale.ENGLISH);
			if ( sz_Tr!=null )
			{
				i_Tr=sz_Tr.length;
				for ( int i=i_Tr-1; i>-1; i-- )
				{
					TempPNode = TempPNode.getNode(sz_Tr[i].toLowerCase(Locale.ENGLISH));
					sz_Tr[i]=TempPNode.readString("#",null);
					if ( sz_Tr[i]==null )
						throw new Exception (res.getString( "\u7012" )+
							sz_UserName+"\n"+
							"in "+sz_Context+
							" (invalid context)" );
					sz_Tr[i]=sz_FSW+sz_Tr[i];
				}
			}
            str_login_name=sz_UserName;
           	sz_UserID=TempPNode.readString(sz_UserName.toLowerCase(Locale.ENGLISH),null);
			if ( sz_UserID==null )
			{
                if (su.web_do_auth)
                    throw new Exception (res.getString( "\u7012" )+
                        sz_UserName+"\n"+
                        "in "+sz_Context );
                else // no authentication required: fall back to guest
				{
					sz_UserName="guest";
		    		sz_UserID=TempPNode.readString(sz_UserName.toLowerCase(Locale.ENGLISH),null);
					if ( sz_UserID==null )
					    throw new Exception (res.getString( "\u7012" )+
							   sz_UserName+"\n"+
							   "in "+sz_Context );
                }
			}

            UserPNode=webPNode(sz_BaseURL+"/"+sz_UserID+"/"+"hlserver.hxml");
        }

		if ( UserPNode==null )
			throw new Exception (res.getString( "\u7013" ) );



		if ( !su.managerof.equals("") )
		{
			String[] pszTrans = new String[2];
			pszTrans[0]=su.managerof;
			pszTrans[1]=null;
    	    	        	String sErrMsg="Cannot find managed object "+su.managerof;
			boolean bExc=false;
	        try
	        {
  	        	if ((m_get_id_from_dn(pszTrans)==0)&&(pszTrans[1]!=null)) ;
  	        	else
  	        		bExc=true;
    	    }
   	    	        catch (Exception x1) {bExc=true;}
   	    	        if (bExc) throw new Exception(sErrMsg);
			sz_UserID=pszTrans[1];
		}


		if (su.web_do_auth) // authenticate only when required
		{
		    if ( sz_Pwd.compareTo(UserPNode.readString("password",""))!=0 )
			    throw new Exception (res.getString( "\u7014" ) );
		}
		PNode PNode_Out = new PNode();

		CHM.serial( PNode_Out, su, false );
		PNode_Out.writeString( "id", sz_UserID, null );
		sz_FNUser=UserPNode.readString("fn",sz_UserName);
		PNode_Out.writeString( "fn", sz_FNUser, "" );
		String sz_Temp=UserPNode.readString("dn",sz_UserName);
		PNode_Out.writeString( "dn", sz_Temp, sz_UserName );
		PNode_Out.writeBool( "isadmin", UserPNode.readBool("issuperadmin",false), false );
		PNode_Out.writeBool( "issuperadmin", UserPNode.readBool("issuperadmin",false), false );
		PNode TempPNode=UserPNode.getNode("memberof");
		i_Gr=TempPNode.getAttrCount();
		sz_Gr=new String[i_Gr];
		Enumeration SEnum=TempPNode.enumAttrs();
		for (int i=0; i<i_Gr; i++)
			sz_Gr[i]=sz_FSW+((String)SEnum.nextElement());
		if ((b_Remote)&&(bWriteEnable))
		{
			pHomePNode=new	PNode(sz_UserName,null);
			pHomePNode.writeString("user",sz_UserName,"guest");
			pHomePNode.writeString("context",sz_Context,"");
			pHomePNode.writeString("weburl",sz_BaseURL,"");
			//Userkey
			pHomePNode.writeString("#",sz_UserID,"");
			File CreateFile = new File(szHomePath);
			if ( !CreateFile.exists() )
				CreateFile.mkdirs();

			byte[] byFileCont=pHomePNode.toByteArray();
			byte[][] pbyCrypt= new byte[1][];
			pbyCrypt[0]=null;
			if ( HlSet.SUrps3( byFileCont, pbyCrypt ) )
				writeFile( szHomeFile,  pbyCrypt[0] );
		}

		b_Connect=true;

        if ( (su.failsave&1)==1 )
            bFailSave = true;

		return PNode_Out;
	}

	/**
	 * Generic methods for future use.
	 * E.g. networked HomeInfo direct access via GET or POST request
	  * @param ds_pnode				Parameter node.
	  * @param rby_input			Method data.
	  * @return			Outdata subnode.
	  * @exception		Exception	Error occurs.
	 */
	public synchronized byte[] hlGeneric(PNode ds_pnode,byte[] rby_input) throws Exception {
		String str_ret="";
		int in_cmd_no=ds_pnode.readInt("cmd",-1);
		switch(in_cmd_no)
		{
			case 0:
			case 1:
			case 2:
			case 4:
			case 5:
			case 8:
			case 10:
			case 12:
			case 14:
			case 15:
			case 16:
			case 34:
			case 35:
			case 38:
			case 92:
			case 93:
				throw new Exception("Generic method "+in_cmd_no+" is not supported.");
			case 3:
				return hlGetTree(ds_pnode);
			case 11:
			  str_ret=m_gen_id_from_dN(ds_pnode);
				break;
			case 13:
			  str_ret=hlGenGetType(ds_pnode);
				break;
			case 91:
			  	return(webPNode(sz_BaseURL+"/"+sz_UserID+"/"+"hlserver.hxml").toByteArray());
			default:
				throw new Exception( res.getString( "\u7111" )+
					": "+String.valueOf( in_cmd_no ));
		}
		return( str_ret.getBytes("8859_1") );
	}
 	/**Converts a distinguished name into an internal path.
		@param		PNode_In
		@return		Path as string
		@exception	Exception if DN doesn't exists (or InsufficientRights).
	*/
	private String m_gen_id_from_dN( PNode PNode_In) throws Exception
	{
		String sDN=PNode_In.readString("dn",null);
		if ((sDN==null)||(sDN.equals("")))
			throw new Exception("No DN specified.");
		String[] pszTrans=new String[2];
		pszTrans[0]=sDN;
		pszTrans[1]=null;
		try
		{
			if ((m_get_id_from_dn(pszTrans)==0)&&(pszTrans[1]!=null));
			else
				throw new Exception(res.getString( "\u7103" )+ " "+pszTrans[0]);
		}catch(Exception x1)
		{throw new Exception(res.getString( "\u7103" )+ " "+pszTrans[0]);}
		PNode pNdRet=new PNode();
		pNdRet.writeString("dn",sDN,null);
		pNdRet.writeString("id",pszTrans[1],null);
		return pNdRet.encode();
	}

	/** Converts a distinguished name into an internal path from internal NodeServer File.
	 * The ID found is returned in pszTrans[1].
	 */

	private int m_get_id_from_dn(String[] pszTrans) throws Exception
	{
        String szItemID=null;
        PNode TempPNode = (PNode) IndexPNode.clone();
        String[] pszDnTokens=getContext(pszTrans[0]);
        if (pszDnTokens==null)
        {
            throw new Exception("1040: "+res.getString("\u7103")+pszTrans[0]);
        }
        for ( int i=pszDnTokens.length-1; i>-1; i-- )
        {
        	PNode pNdTmp=TempPNode.getExistingChild(pszDnTokens[i].toLowerCase(Locale.ENGLISH));
        	if (pNdTmp!=null) // regular path part up to the leaf
        	{
        		TempPNode=(PNode)pNdTmp.clone();
        		pszDnTokens[i]=TempPNode.readString("#",null);
	            if ( pszDnTokens[i]==null )
	            {
        			Log.ds_log.m_log( dsg_hlset_logger,  800,res.getString("\u7103")+pszTrans[0],"1041",null);
	                return 7012;
	            }
	            if(i==0)
	            {  szItemID=TempPNode.readString("#",null);
                }
        	}
        	else
        	{
        		if (!TempPNode.attrExists(pszDnTokens[i].toLowerCase(Locale.ENGLISH)))
	            {
        			Log.ds_log.m_log( dsg_hlset_logger,  800,res.getString("\u7103")+pszTrans[0],"1042: ",null);
	                return 7012;
	            }
	            szItemID=TempPNode.readString(pszDnTokens[i].toLowerCase(Locale.ENGLISH),null);
        	}
        }
		pszTrans[1]=szItemID;
        return 0; // Success
	} // get_id_from_dN()

	/** Ends communication with base
	 *
	 */
	public void disconnect() throws Exception
	{
		b_Connect=false;
		b_Suspend=true;
	}

	/** Checks that the base is connected.
	 *
	 */
	public void reload(String szStartup) throws Exception
	{
		if (!b_Connect)throw new Exception(res.getString( "\u7100" ));
	}

	/** Checks connection to base
	 *
	 */
	public void checkConnect() throws Exception
	{
		if ( b_Connect )
			return;
		if ( b_Suspend )
		{
			b_Suspend=false;
			b_Connect=true;
			return;
		}
		else
			throw new Exception( res.getString( "\u7100" ) );
	}
	/**
	 * Retrieves
	 * an array of objects. Every object represents a file. Every file is represented as
	 * a vector. The first vector's element contains the unique ID, the second the display
	 * name of the owner, and the third his content in a byte array. If a file does
	 * not exist or the user has no permissions, null will be returned as content. The vector
	 * is of one of the following forms:
	 * 0. Only user base.
	 * 1. Only from the group and tree bases.
	 * 2. User base first followed by the group's followed by the tree bases.
	 * @param sz_UID 	The unique user ID. Null for local user.
	 * @param filenames Array of filenames.
	 * @param method Method for getting filenames. It has one of the following values:
	 * HandlerSet.F_MY_BASE, HandlerSet.F_GROUPS_TREES_ONLY,
	 * HandlerSet.F_MY_FIRST
	 * @return An array of the files' IDs and content.
	 * @exception Exception is thrown if filename array's length is unequal to the method array's.
	 * */
	public Vector[] getfiles(String sz_UID,String[] filenames,int[] method) throws Exception
	{
		checkConnect();
		int i_Group=0;
		int i_Tree=0;
		int i_Length=method.length;
		if (filenames.length != i_Length)throw new Exception(res.getString( "\u7102" ));
		String sz_UsrPath="";
		String[] sz_Group=null;
		String[] sz_Tree=null;

		if ( sz_UID==null || sz_UserID.indexOf(sz_UID.toLowerCase(Locale.ENGLISH))!=-1 )
		{
			sz_UsrPath=sz_FSW+sz_UserID;
			sz_Tree=sz_Tr;
			sz_Group=sz_Gr;
			i_Tree=i_Tr;
			i_Group=i_Gr;
		}
		else throw new Exception( res.getString( "\u7021" )+ sz_UID );
		Vector[] VecR = new Vector[i_Length];
		String sz_FileNameTemp;
		for (int i=0;i<i_Length;i++)
		{
			VecR[i]=new Vector();
			sz_FileNameTemp=filenames[i];
			if ( sz_FileNameTemp.charAt(0)=='\\' )
			{
				VecR[i] = vec_AddFC(VecR[i],sz_FileNameTemp,false);
				continue;
			}
			sz_FileNameTemp = "/"+sz_FileNameTemp;

			switch(method[i])
			{
				case 0:
				case 2:
					VecR[i] = vec_AddFC(VecR[i],sz_UsrPath+sz_FileNameTemp,true);
			  	case 1:
					break;
				default:
					throw new Exception( res.getString( "\u7022" )+
						sz_FileNameTemp );
			}
			if ( method[i]==0 ) continue;

			// 1: trees only, 2: groups only, 3: groups and trees
			switch (i_Inh)
			{
				case 1:
					break;
				case 2:
				case 3:
					for (int iNo=0;iNo<i_Group;iNo++)
						if ( sz_Group[iNo]!=null )
							VecR[i] = vec_AddFC(VecR[i],
								sz_Group[iNo]+sz_FileNameTemp,false);
					if ( i_Inh==2 ) continue;
					break;
				default:
					continue;
			}
			for (int iNo=0;iNo<i_Tree;iNo++)
				if ( sz_Tree[iNo]!=null )
					VecR[i] = vec_AddFC(VecR[i],
						sz_Tree[iNo]+sz_FileNameTemp,false);
		}

        if ( bFailSave && (HlSetsvc.iState & 1)==0 )
            HlSet.saveFailSave(HlSetsvc.sFileFailSave, HlSetsvc.pnFailSave,VecR, sz_UID, filenames, method);

		return VecR;
	}


	/**
	 * Puts the files to base.
	 * @param sz_UID 			The unique user ID. Null for local user.
	 * @param filenames 		Array with the files' pathnames.
	 * @param ar_file_contents 	The files' content if file exists or null if it not exists
	 * anymore.
	 * @exception Exception Is thrown if filename array's length is unequal content array's.
	 * */
	public void putfiles(String sz_UID,String[] filenames,byte[][] ar_file_contents) throws Exception
	{
		checkConnect();
		int i_Length=filenames.length;
		if (ar_file_contents.length != i_Length)throw new Exception(res.getString( "\u7102" ));
		String sz_UsrPath;
		if ( sz_UID==null )
		{
			sz_UsrPath=sz_FS+sz_UserID;
		}
		else
		{
			sz_UsrPath=sz_FS+sz_UID.toLowerCase(Locale.ENGLISH);
		}
		for (int i=0;i<i_Length;i++)
		{
			String sz_FileNameTemp=filenames[i];
			if ( sz_FileNameTemp.charAt(0) == c_FS  && !b_AsAdm )
				throw new Exception(res.getString( "\u7101" )+ i );
			//take write request into main database home directory
			if (in_write_to==0)
			{
				sz_FileNameTemp=sz_UsrPath+File.separator+sz_FileNameTemp;
				if ( ar_file_contents[i]==null )
				{
					try
					{
						File DelFile = new File(sUserPath+sz_FileNameTemp);
						if ( !isInsideBase(sUserPath, DelFile) )
							throw new Exception(res.getString( "\u7041" )+ sz_FileNameTemp );
						DelFile.delete();
					}
					catch (Exception x1) {throw new Exception(res.getString( "\u7041" )+ sz_FileNameTemp );}
				}
				else
				{
					try
					{
						File CreateFile = new File(sUserPath+sz_UsrPath);
						if ( !isInsideBase(sUserPath, CreateFile)
							|| !isInsideBase(sUserPath, new File(sUserPath+sz_FileNameTemp)) )
							throw new Exception(res.getString( "\u7031" )+filenames[i]);
						if ( !CreateFile.exists() )
							CreateFile.mkdirs();
						writeFile( sUserPath+sz_FileNameTemp,  ar_file_contents[i] );
					}
					catch (Exception x1) {throw new Exception(res.getString( "\u7031" )+filenames[i]);}
				}
			}
			//take write request into admin putfiles
			if (in_write_to==1)
			{
				m_post_file(sz_UsrPath.substring(1)+"/"+sz_FileNameTemp,
								ar_file_contents[i],
				str_login_name, str_password);
			}

		}
		return;
	}
	/**
	 * Create a new tree or group.
	 * this is not allowed in Reader Version
	  * @param sz_Context 	Position under this context to create the node.
	 * @param NodeName 		name of the new node.
	 * @param NodeType		Type of the node
	 * @param ds_map 		HashMap to be written to base.
	 * @return 			ID of the new node
	 * @exception Exception	Thrown when not allowed, position unknown or technical error.
	 * */
	public synchronized String createnode(String sz_Context, String NodeName, char NodeType,HashMap ds_map) throws Exception
	{
		checkConnect();
		if ( !b_AsAdm )
			throw new Exception(res.getString( "\u7101" ));

		throw new Exception(res.getString( "\u7061" ));
	}

	/**
	 * Deletes a node.
	 * This is not allowed in Reader Version
	 * @param sz_Context 	Position under this context to delete the node.
	 * @param NodeName 		name of the node to be deleted.
	 * @param NodeType		Type of the node
	 * @exception Exception	Thrown when not allowed, position unknown or technical error.
	 * */
	public void deleteNode(String sz_Context, String NodeName, char NodeType) throws Exception
	{
		checkConnect();
		if ( !b_AsAdm )
			throw new Exception(res.getString( "\u7101" ));
		throw new Exception(res.getString( "\u7071" ));
	}
	/**
	 * Converts a context into a lexical string array.
	 * No Check if context is allowed in database tree is performed.
	 * Only some basic checks are performed.
	 * @param sz_Context 	The context to convert as: <n1>,<n2>,...
	 * @return Context as multidimensional array.
	 * */
	private String[] getContext(String sz_Context) throws Exception
	{
		if ( sz_Context==null )
			throw new Exception( res.getString( "\u7103" ));
		sz_Context=sz_Context.trim();

		int i_No=0;
		int i_Len=sz_Context.length();
		char[] c_Temp=new char[i_Len];
		String sz_Temp=new String();
		String[] sz_Ret=null;
		Vector Vec_Temp= new Vector();
		int i_T=0;
		for (int i=0;i<i_Len;i++)
		{
			char c_Test=sz_Context.charAt(i);
			if (c_Test==','){
				if ( i_T>0 ){
					sz_Temp=new String(c_Temp,0,i_T).trim();
					if ( sz_Temp.length()>0 ){
						Vec_Temp.addElement(sz_Temp);
						i_T=0;
						i_No++;}}}
			else c_Temp[i_T++]=c_Test;}
		if ( i_T>0 ){
			sz_Temp=new String(c_Temp,0,i_T).trim();
			if ( sz_Temp.length()>0 ){
				Vec_Temp.addElement(sz_Temp);
				i_No++;}}
		if ( i_No>0 ){
			sz_Ret=new String[i_No];
			for (int i=i_No-1; i>-1; i--)
				sz_Ret[i]=(String)Vec_Temp.elementAt(i);}
		return sz_Ret;
	}

	/**
	 * Checks a context for correctness.
	 * Only some basic checks are performed.
	 * @param sz_Context 	The context to check in format: <n1>,<n2>,...
	 * @return Correctly formatted context.
	 * */
	private String chkContext(String sz_Context)
		throws Exception {
		String sz_Ret="";
		String[] sz_ContextPath=getContext(sz_Context);
		if ( sz_ContextPath==null )
			throw new Exception( res.getString( "\u7103" ));
		sz_Ret = sz_ContextPath[0];
		int i_No=sz_ContextPath.length;
		for (int i=1;i<i_No;i++)
		    sz_Ret = sz_Ret+","+sz_ContextPath[i];
		return sz_Ret;
	}

	private Vector vec_AddFC(Vector VecIn, String sz_FileName, boolean b_User)
	{ // Reads the File According to "/"sz_FileName
		String sz_ID="";
		String sz_FilePath="";
		String sz_FN="";
		int i_First=sz_FileName.indexOf("/");
		int i_Last=sz_FileName.lastIndexOf("/");

		if (i_First!=i_Last)
		{
			sz_FilePath=sz_FileName.substring(i_First,i_Last);
			sz_ID=sz_FilePath.substring(1);
		}

		if ( sz_ID.indexOf(sz_UserID)!=-1 ) sz_FN=sz_FNUser;
		else sz_FN="www";
		//take read request from main database home directory, else via HTTP
		byte[] by_filecontents=null;
		try
		{
			try{
				if (!bWriteEnable) throw new Exception("Not WriteEnable");
				by_filecontents=
				  fileContent(sUserPath+sz_FileName.replace('/',File.separatorChar));
			}
			catch (Exception x1) {
				by_filecontents=CHM.getHTTPFile( sz_BaseURL+sz_FileName, str_login_name, str_password);
			 	if ( by_filecontents==null)
			 	{
			 		if (b_User)
			 		{
						byte[] by_Null=null;
						VecIn.addElement( sz_ID );
						VecIn.addElement( sz_FN );
						VecIn.addElement( by_Null );
			 		}
					return VecIn;
			 	}
	 		}
	 		VecIn.addElement( sz_ID );
			VecIn.addElement( sz_FN );
			VecIn.addElement( by_filecontents );
		}
		catch (Exception x1) {
			if (b_User)
			{
				byte[] by_Null=null;
				VecIn.addElement( sz_ID );
				VecIn.addElement( sz_FN );
				VecIn.addElement( by_Null );
			}
		}
		return VecIn;
	}

	private static boolean isInsideBase(String sz_Base, File ds_file) throws IOException
	{
		String sz_BasePath=new File(sz_Base).getCanonicalPath();
		String sz_Path=ds_file.getCanonicalPath();
		if ( sz_Path.equals(sz_BasePath) )
			return true;
		if ( !sz_BasePath.endsWith(File.separator) )
			sz_BasePath=sz_BasePath+File.separator;
		return sz_Path.startsWith(sz_BasePath);
	}

	private static void writeFile(String sz_FileName, byte[] by_filecontent) throws Exception
	{
		FileOutputStream FOutputS = new FileOutputStream(sz_FileName);
		try
		{
			FOutputS.write(by_filecontent);
			FOutputS.flush();
		}
		finally
		{
			FOutputS.close();
		}
	}
	//take write request into admin upload
	private void m_post_file(String sz_FileName, byte[] by_filecontent,
	String str_user, String str_password)
	throws Exception
	{
		final URL ds_url = new URL( sz_BaseURL.substring( 0, sz_BaseURL.length()-9 )+
									"upload.cgi?file=portal.db/"+
									sz_FileName );
		final URLConnection ds_url_conn = ds_url.openConnection();

		// Let the RTS know that we will want to write output.
		ds_url_conn.setDoOutput(true);

		ds_url_conn.setDoInput(true);

		// No caching, we want the real thing.
		ds_url_conn.setUseCaches(false);

		// Specify the content type.
		ds_url_conn.setRequestProperty("Content-type", " application/octet-stream");

		ds_url_conn.setRequestProperty("Content-length", " "+by_filecontent.length);

		if (str_user!=null && str_password!=null)
		{
			//Base64 coder
			int[] pnRetLen = new int[1];
			byte[][] ppbyRetArr= new byte[1][];
			String userPassword = str_user+":"+str_password;
			CHM.ConHTBa(userPassword.getBytes(),userPassword.length(),ppbyRetArr, pnRetLen);
			ds_url_conn.setRequestProperty("Authorization", "Basic " +
				(new String(ppbyRetArr[0],0,pnRetLen[0])));
		}

		final OutputStream outstream = ds_url_conn.getOutputStream();
		outstream.write(by_filecontent);
		outstream.flush();
		// the output stream stays open until the response is read

		BufferedReader in = new BufferedReader(new InputStreamReader(ds_url_conn.getInputStream()));
		String inputLine;
		String response = "";
		while ((inputLine = in.readLine()) != null) {response+=inputLine;}
		in.close();
		outstream.close();
	}

	private byte[] fileContent(String sz_FileName) throws Exception
	{
		FileInputStream FileInput_Stream = new FileInputStream(sz_FileName);
		int i_full_length=FileInput_Stream.available();
		byte[] by_filecontents = new byte[i_full_length];
		FileInput_Stream.read(by_filecontents,0,i_full_length);
		FileInput_Stream.close();
		return (by_filecontents);
	}
	private PNode filePNode(String sz_FileName) throws Exception
	{
		return(new PNode(fileContent(sz_FileName)));
	}
	private PNode webPNode(String sz_FileName) throws Exception
	{
		byte[] byFileCont=CHM.getHTTPFile( sz_FileName, str_login_name, str_password);
		if (byFileCont!=null)
			return(new PNode(byFileCont));
		else
		{
			Log.ds_log.m_log( dsg_hlset_logger,  800,"Error loading file: "+sz_FileName,null,null);
			return(null);
		}
	}


/** Check the type of a node from its ID.
 * The first character of the ID indicates the type of the node.
 * @param  PNode_In  	PNode containing the NodeID we want to check the type for
 * @return Encoded PNode with the type as a one character string and the ID
 * @exception Exception if no ID is given or the type is invalid
*/
	private String hlGenGetType(PNode PNode_In) throws Exception
	{
		String sID = PNode_In.readString("id",null);

		if ((sID==null)||(sID.equals("")))
			throw new Exception("No ID specified.");

		String sType=sID.substring(0,1);
		char cType = sType.charAt(0);
		if ((cType != 'o'&&cType != 'c' && cType != 'g' && cType != 'u'&&cType != 'b'))
			throw new Exception("Invalid type: "+ sType);

		PNode pNdRet=new PNode();
		pNdRet.writeString("type",sType,"");
		pNdRet.writeString("id",sID,null);
		return pNdRet.encode();
	}


	byte[] hlGetTree(PNode PNode_In) throws Exception
	{
		String szDNN = PNode_In.readString("dnn",null);

		char[] cType ={'z'};
		PNode PNodeRet = new PNode();
		PNode PNodeTree;
		if (szDNN == null)
		{
			PNodeTree = (PNode)IndexPNode.clone();
		} else 
		{
			String[] psNames = getContext (szDNN);
			if (psNames != null && ! HelperAWT.subnodesExist( IndexPNode, psNames, true ))
				throw new Exception ("EA Server.hlGetTree: Invalid path detected: "+szDNN);
			PNodeTree = IndexPNode.getNode(getDNP(szDNN));
			PNodeRet.setName(PNodeTree.getName());
			
			Enumeration SEnumA = PNodeTree.enumAttrs();
			while( SEnumA.hasMoreElements() ) {
				String szAttr = (String)SEnumA.nextElement();
				String szTmp = PNodeTree.readString(szAttr,null);
				if (szTmp == null)
					cType[0] = 'v';
				else
					cType[0] = szTmp.charAt(0);
				PNodeRet.writeString(szAttr, new String (cType) + szTmp, null);
			} // end while Element="attributes"
		}
		//Element="nodes":
		Enumeration  SEnumN = PNodeTree.enumNodes();
		while( SEnumN.hasMoreElements() ) {
			String szTmp = (String )SEnumN.nextElement();
			PNode PNodeSub = new PNode(szTmp,null);				
			szTmp = PNodeTree.getExistingChild(szTmp).readString ("#",null);
			if (szTmp == null)
				cType[0] = 'v';
			else
				cType[0] = szTmp.charAt(0);
			PNodeSub.writeString ("#", new String (cType) + szTmp, null);
			PNodeRet.addNode(PNodeSub);
		} // end while Element="nodes"
		
		if (szDNN == null)
			return(PNodeRet.toByteArray());
		// construct return PNode - combine sub with sup treenode
		// to deliver treelocation as well.
		PNodeTree = new PNode();
		PNodeTree.addNode(PNodeRet);
		return(PNodeTree.toByteArray());
	}
	
	
	protected String getDNP(String sz_Context)
		throws Exception {
		String sz_Ret="";
		if ( sz_Context!=null ) {
			String[] sz_ContextPath=getContext(sz_Context);
			int i_No=sz_ContextPath.length;
			for (int i=i_No-1;i>-1;i--){
				sz_Ret=sz_Ret+"\\"+sz_ContextPath[i];}}
		return sz_Ret;
	}
}
