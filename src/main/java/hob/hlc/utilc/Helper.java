package hob.hlc.utilc;

import hob.tools.PNode;
import hob.tools.logging.Log;

import java.util.Vector;

/**
 * Use the Helper wherever it makes sense to ... generally....
 */
public class Helper
{

    /**
     * <p>Tokenize a String with given delimiter char. Every token will be inserted
     * in an String Array, where the tokens can be ordered, starting from
     * Array[0] or reverse. A delimiter preceded by a backslash is kept in the
     * token.<p>
     * @param szToTok The String to tokenize
     * @param bInvertOrder Order of the tokens may be inverted.
     * @param cSep The delimiter character to split up the String.
     * @return The Array of tokens, splitted up by the delimiter, or null if
     * there are none.
     */
    public static String[] tokenizeString(String szToTok, boolean bInvertOrder, char cSep)
    {
        if(szToTok == null)
            return null;

        // The whole string is trimmed before splitting, and each token is trimmed again below.
        szToTok = szToTok.trim();
        int i_No = 0;
        int i_Len = szToTok.length();
        // Each input character is copied at most once per token, so the input length always fits.
        char c_Temp[] = new char[i_Len];
        String sz_Temp = new String();
        String sz_Ret[] = null;
        Vector Vec_Temp = new Vector();

        int i = 0;
        int i_T = 0;
        for(; i < i_Len; ++i)
        {
            char c_Test = szToTok.charAt(i);

            // The backslash is kept as well as the separator. For example, "a\,b,c" with ',' gives
            // {"a\,b", "c"}.
            if( (c_Test == '\\') &&
                ((i + 1) < i_Len && szToTok.charAt(i + 1) == cSep ))
            {
                c_Temp[i_T++] = c_Test;
                c_Temp[i_T++] = szToTok.charAt(i + 1);
                ++i;
            }
            else if( c_Test == cSep )
            {
                // Blank tokens are dropped, so "a,,b" gives {"a","b"}. Leftover whitespace only
                // joins the next token, where trim removes it.
                if( i_T > 0 )
                {
                    sz_Temp = new String(c_Temp, 0, i_T).trim();
                    if( sz_Temp.length() > 0)
                    {
                        Vec_Temp.addElement(sz_Temp);
                        i_T = 0;
                        ++i_No;
                    }
                }
            }
            else
                c_Temp[i_T++] = c_Test;
        }
        // final ?
        if( i_T > 0 )
        {
            sz_Temp = new String(c_Temp, 0, i_T).trim();
            if( sz_Temp.length() > 0 )
            {
                Vec_Temp.addElement(sz_Temp);
                ++i_No;
            }
        }

        // create the stringarray
        if( i_No > 0 )
        {
            sz_Ret = new String[i_No];
            if(!bInvertOrder)           // Order Tokens from Array[0] to Array[last]
            {
                for(i = 0;  i < i_No; ++i)
                    sz_Ret[i] = (String )Vec_Temp.elementAt(i);
            }
            else                        // Order Tokens from Array[last] to Array[0]
            {
                for(i = 0;  i < i_No; ++i)
                    sz_Ret[i_No - 1 - i] = (String )Vec_Temp.elementAt(i);
            }
        }

        return sz_Ret;
    }


    /**
     * <p>Concatenate a String Array to one String, using the given char as
     * delimiter. The Array can be read from String[0] to String[length-1], or
     * from String[length-1] to String[0]
     * @param pszTokStr StringArray, where the single strings should be 
     * concatenated.
     * @param bInvertOrder Read the single Strings from Array[0] (bInvertOrder=false) or
     * from Array[length-1] (bInvertOrder=true)
     * @param cSep Delimiter character, which should be used to divide 
     * the concatened Strings.
     * @return The concatened String, divided by the delimiter or 
     * null if no/empty String Array is available.
     */
    public static String concatStringArray(String[] pszTokStr,
                                           boolean  bInvertOrder,
                                           char     cSep)
    {
        if ( pszTokStr == null || pszTokStr.length <= 0)
            return null;

        StringBuffer sbTemp = new StringBuffer(10);
        String       szConcatString;
        int          i;

        if(!bInvertOrder) // create the String from Token [0] to [length-1]
        {
            for(i = 0; i < pszTokStr.length; i++){

                // Null entries are skipped, and other entries are trimmed. For example, {" a","b
                // "} with '/' gives "a/b", or "b/a" when inverted.
                if (pszTokStr[i] != null){
                    szConcatString = pszTokStr[i].trim();
                    if(i < pszTokStr.length -1){
                        sbTemp.append(szConcatString).append(cSep);
                    }
                    else{
                        sbTemp.append(szConcatString);
                    }
                }//end if valid
            } //end for
        }
        else   // create the String from Token [length-1] to [0]
        {
            for(i = pszTokStr.length; i > 0; i--){

                if (pszTokStr[i-1] != null){
                    szConcatString = pszTokStr[i-1].trim();
                    if(i > 1){
                        sbTemp.append(szConcatString).append(cSep);
                    }
                    else{
                        sbTemp.append(szConcatString);
                    }
                }//end if valid
            } //end for
        }

        // A null entry at the end adds no text, so the separator of the entry before it goes.
        if (sbTemp.length() > 0 && pszTokStr[bInvertOrder ? 0 : pszTokStr.length - 1] == null)
            sbTemp.setLength(sbTemp.length() - 1);

        szConcatString = null;
        i = sbTemp.length();
        // Gives null instead of "" when nothing was appended, for example when every entry is null
        // or {""}.
        if(i > 0)
            szConcatString = sbTemp.toString();

        return szConcatString;
    }

    
    /**
     * Creates the monitor-connection-node.
     * @param pn_monitor the original monitor-node.
     * @param pn_connect the connect-node used to connecte to the server.<br>
     * if this paramter is different to null the connect-node will be used
     * as basis to create the monitor-connection-node.
     * @throws Exception if any error occure
     * @return the monitor-connection-node.
     */
    public static PNode m_create_monclient_data(PNode pn_monitor, PNode pn_connect) 
        throws Exception
    {
      if(pn_monitor == null){
        throw new Exception("Helper.m_create_monclient_data: pn_monitor == null");
      }

      PNode pn_ret = new PNode();

      if(pn_connect != null){
        // The connect node is the base, minus its "projects" and "memberof" subtrees.
        pn_ret = (PNode)(pn_connect.clone());
        pn_ret.delNode("projects");
        pn_ret.delNode("memberof");
      }

      boolean bo_use_ssl_port = false;

      // -1 means "secure_mon" is not set. Any other value switches SSL on when it is not 0.
      int in_secu_val = pn_monitor.readInt("secure_mon",-1);

      if(in_secu_val >= 0){
        bo_use_ssl_port = (in_secu_val != 0);
      }

      // "secure" set to true forces SSL and also counts as an explicit setting in the branch
      // below.
      if(pn_monitor.readBool("secure", false)){
        bo_use_ssl_port = true;
        in_secu_val = 1;
      }

      int in_port = pn_monitor.readInt("own_port", -1);
      int in_port_ssl = -1;

      if(pn_connect != null){
        // Without an explicit setting, SSL follows the connect node and the port comes from
        // "sslport". Otherwise "own_port" is preferred, with "sslport" as the fallback.
        if(in_secu_val < 0){
          bo_use_ssl_port = pn_connect.readBool("secure", false);
          in_port_ssl = pn_monitor.readInt("sslport", -1);
        }
        else{
          in_port_ssl = pn_monitor.readInt("own_port", -1);
          if(in_port_ssl == -1){
            in_port_ssl = pn_monitor.readInt("sslport", -1);
          }
        }

        // If SSL is wanted but no port is found, it is logged and the plain "own_port" connection
        // is used.
        if(bo_use_ssl_port && in_port_ssl != -1){
          in_port = in_port_ssl;
        }
        else if(bo_use_ssl_port){
          Log.ds_log.m_log(null,
                           800,
                           "No SSL port specified -> noSSL.",
                           new Integer(1), null);
          bo_use_ssl_port = false;
        }
      }

      pn_ret.writeInt("own_port", in_port, -1);
      pn_ret.writeBool("secure", bo_use_ssl_port, false);
      pn_ret.writeString("own_ip", pn_monitor.readString("own_ip", ""), "");
      pn_ret.writeString("aid",    pn_monitor.readString("aid", null), null);
      pn_ret.writeInt("monclienttype",
                      pn_monitor.readInt("monclienttype", 0), 0);

      pn_ret.writeString("wsp_internal_ip",
                         pn_monitor.readString("wsp_internal_ip", ""),
                         "");
      pn_ret.writeInt("wsp_internal_port",
                      pn_monitor.readInt("wsp_internal_port", -1),
                      -1);
      return pn_ret;
    }// end m_create_monclient_data


    /**
     * <p>Write the given properties into the given PNode.
     * @param str_node_key key of the key-node.
     * @param str_name The Key-name.
     * @param str_node_cdn The key-cdn.
     * @param pn The PNode in which the props should be added.
     * @return The PNode with added Key-attributes.
     */    
    public static PNode m_write_node(String str_node_key,
                                           String str_name,
                                           String str_node_cdn,
                                           PNode pn)
    {
        // pn must not be null. The same node is returned after the new child has been added to it.
        PNode pn_key = new PNode(str_node_key, null);
        pn_key.bXML = true;
        pn_key.writeString("name", str_name, "");
        pn_key.writeString("id",   str_node_cdn, "");
        pn.addNode(pn_key);
        return pn;
    }
}
