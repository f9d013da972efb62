/*
 * Implements HlSet by reading files as class resources under a base path, the filepath of the
 * Startup passed to connect. connect stores that path, passes an output PNode and the Startup to
 * CHM.serial, returns the node and marks the set connected. disconnect only flags the set as
 * suspended, which checkConnect turns back into connected on the next call. getfiles returns one
 * Vector per requested name, filled by vec_AddFC with id, name and content triples. hlGeneric
 * supports only command 11, which encodes the given DN with a fixed id. createnode returns null,
 * and the other write methods throw "Not implemented".
 */
package hob.hlc;

import hob.tools.CHM;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.util.HashMap;
import java.util.Vector;




public class fkset extends HlSet {

   /**
    * This prefix goes before every resource name in vec_AddFC; it is empty until connect sets it.
    */
   private String sz_BaseURL="";

   String sUserPath=CHM.m_OurHome;

   static{
      // getStrVersion(2107) gives 2107/1000 = 2, (2107-2000)/100 = 1 and 2107-2000-100 = 7, so
      // "2.1.07" is logged.
      Log.ds_log.m_log(dsg_hlset_logger, 800, "FKSET v"+getStrVersion(2107),new Integer(831000),null);
   }

	private boolean b_Connect=false;
	private boolean b_Suspend=false;

   public PNode connect(Startup su) throws Exception {
   	
   	Log.ds_log.m_log(dsg_hlset_logger, 800, "in", null,null);
		PNode PNode_Out=new PNode();
		sz_BaseURL=su.filepath;
		Log.ds_log.m_log(dsg_hlset_logger, 800, "path: "+sz_BaseURL, null,null);
		CHM.serial(PNode_Out,su,false);    
		b_Connect=true;
    	return PNode_Out;
   }
   
   public String createnode(String Context, String NodeName, char NodeType, HashMap dsMap) throws Exception {
   	Log.ds_log.m_log(dsg_hlset_logger, 800, "in", null,null);
   	return null;
   }   
   
   public void deleteNode(String Context, String NodeName, char NodeType) throws Exception{
   	Log.ds_log.m_log(dsg_hlset_logger, 800, "in", null,null);
	   throw new Exception("Not implemented");
	}
	
	public void disconnect() throws Exception {
		Log.ds_log.m_log(dsg_hlset_logger, 800, "in", null,null);
		// Setting b_Suspend lets the next checkConnect silently reconnect, so calls after
		// disconnect still work.
		b_Connect=false;
		b_Suspend=true;
	}
	
	public Vector[] getfiles(String DN, String[] filenames,int[] method) throws Exception {
		Log.ds_log.m_log(dsg_hlset_logger, 800, "in", null,null);
		checkConnect();
		
		// filenames and method must have the same length; a mismatch throws before any file is
		// read.
		int i_Length=method.length;
		if (filenames.length != i_Length) throw new Exception(res.getString("\u7102"));
		String sz_UsrPath="";
		Vector[] VecR = new Vector[i_Length];
		for (int i=0;i<i_Length;i++) {
			VecR[i]=new Vector();
			String sz_FileNameTemp=filenames[i];
			// A name starting with a backslash is read as is, with b_User false, so a missing file
			// adds nothing to its Vector; an empty name fails at charAt(0).
			if (sz_FileNameTemp.charAt(0)=='\\') {
				VecR[i]=this.vec_AddFC(VecR[i], sz_FileNameTemp, false);
			} else {
				sz_FileNameTemp="/"+sz_FileNameTemp;
				// Methods 0 and 2 fall through into case 1's break after loading with b_User true;
				// method 1 leaves the Vector empty; any other value throws. sz_UsrPath is empty,
				// so the path is just "/" plus the name.
				switch (method[i]) {
					case 0:
					case 2:
						VecR[i]=this.vec_AddFC(VecR[i], sz_UsrPath+sz_FileNameTemp, true);
					case 1:
						break;
					default:
						throw new Exception(res.getString("\u7022")+sz_FileNameTemp);
				}
				if (method[i]==0) {
				}
			}
		}
		return VecR;
	}
	
	/**
	 * Appends a triple of id, name (always empty here) and byte content to VecIn. The id is the
	 * text between the first and last '/', without its leading slash: "/cfg/a.txt" gives path
	 * "/cfg" and id "cfg", while "/a.txt" gives an empty id.
	 */
	private Vector vec_AddFC(Vector VecIn, String sz_FileName, boolean b_User) {
		String sz_ID="";
		String sz_FilePath="";
		String sz_FN="";
		int i_First=sz_FileName.indexOf("/");
		int i_Last=sz_FileName.lastIndexOf("/");
		if (i_First!=i_Last) {
			sz_FilePath=sz_FileName.substring(i_First,i_Last);
			sz_ID=sz_FilePath.substring(1);
		}
		byte[] by_filecontents=null;
		try {
			by_filecontents = CHM.getResourceAsByte(getClass(), sz_BaseURL+sz_FileName);
			// A missing resource with b_User set still adds a triple with null content, so callers
			// can see the file was asked for; without b_User, nothing is added.
			if (by_filecontents==null) {
				if (b_User) {
					byte[] by_Null=null;
					VecIn.addElement(sz_ID);
					VecIn.addElement(sz_FN);
					VecIn.addElement(by_Null);
				}
				return VecIn;
			}
			VecIn.addElement(sz_ID);
			VecIn.addElement(sz_FN);
			VecIn.addElement(by_filecontents);
		} catch (Exception e) {
			// A read exception is treated like a missing resource.
			if (b_User) {
				byte[] by_Null=null;
				VecIn.addElement(sz_ID);
				VecIn.addElement(sz_FN);
				VecIn.addElement(by_Null);
			}
 		}	
		return VecIn;
	} 
	
	public byte[] hlGeneric(PNode PNode_In, byte[] byInput)
																															throws Exception {
		Log.ds_log.m_log(dsg_hlset_logger, 800, "in", null,null);

		// A missing "cmd" defaults to -1, which falls to the default branch and throws.
		int iCommNr = PNode_In.readInt ("cmd", -1);    		
		String sz_Ret = "";
    	
		switch (iCommNr) {
			case 11: 
				sz_Ret = hlGenIDFromDN(PNode_In);
				// The encoded PNode string is returned as ISO-8859-1 bytes.
				return sz_Ret.getBytes("8859_1");
				
			default:
				throw new Exception(res.getString("\u7111")+": "+String.valueOf(iCommNr));
		}
	}
	private String hlGenIDFromDN(PNode PNode_In)
																						throws Exception {
		String sDN=PNode_In.readString ("dn", null);
		// A missing or empty dn becomes "FAKE", so the check on the next line never throws.
		if (sDN==null || sDN.equals("")) sDN="FAKE";

		if (sDN==null || sDN.equals("")) throw(new Exception("No DN specified."));
		String pszTrans[]=new String[2];
		pszTrans[0]=sDN;
		// Every DN is given the fixed id "f1000"; the result PNode carries "dn" and "id".
		pszTrans[1]="f1000";
		PNode pNdRet=new PNode();
		pNdRet.writeString ("dn", sDN, null);
		pNdRet.writeString ("id", pszTrans[1],null);
		return pNdRet.encode();
	
	}   
	
	public void putfiles(String szUID, String[] FileNames, byte[][] FileContents)
        																								throws Exception {
		Log.ds_log.m_log(dsg_hlset_logger, 800, "in", null,null);
		throw new Exception("Not implemented");
	}
		
	public void reload(String szStartup)
																									throws Exception {
		Log.ds_log.m_log(dsg_hlset_logger, 800, "in", null,null);
		throw new Exception("Not implemented");
	}
   
   
	private static String getStrVersion(int iVers) {
		int iMaxVers=iVers/1000;
		int iMidVers=(iVers-iMaxVers*1000)/100;
		int iMinVers=iVers-iMaxVers*1000-iMidVers*100;
		String szVers=null;
		if (iMinVers<10) szVers=String.valueOf(iMaxVers)+"."+String.valueOf(iMidVers)+".0"+String.valueOf(iMinVers);
		else szVers=String.valueOf(iMaxVers)+"."+String.valueOf(iMidVers)+"."+String.valueOf(iMinVers);
		return szVers;
	}  	
   
	/**
	 * Passes when connected. After disconnect it restores the connected state once and passes. It
	 * throws only if connect was never called.
	 */
	public void checkConnect()
										 throws Exception {
		if (b_Connect) return;
		if (b_Suspend) {
			b_Suspend=false;
			b_Connect=true;
			return;
		}
		throw new Exception(res.getString("\u7100"));
	}
}
