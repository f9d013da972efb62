package hob.hlc.utilc;

import hob.tools.PNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.Collator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class HelperAWT
{
    // CONNECTION TYPE; 0 AND 2 DISABLE THE PATH RESTRICTIONS
    private static int in_conn_ctype = 1;

    /**
     * Centers the specified component relative to the screen.
     * 
     * @param comp  The component to be centered
     */
    public static void centerCompToScreen (Component comp)
    {	
   	if (comp == null) return;
        Dimension dimCompSz = comp.getSize ();
        Toolkit tk = comp.getToolkit ();
        // Falls back to the default toolkit when the component supplies none.
        if (tk == null) tk = Toolkit.getDefaultToolkit ();
        Rectangle parentBounds = new Rectangle(tk.getScreenSize ());
        
        // Math.max clamps to 0, so a component larger than the screen is placed at the top-left
        // corner rather than at negative coordinates.
        comp.setLocation (
            Math.max (parentBounds.x + (parentBounds.width - dimCompSz.width) / 2, 0), 
            Math.max (parentBounds.y + (parentBounds.height - dimCompSz.height) / 2, 0));
    }

    /**
     * Centers the specified component relative to another component.
     * 
     * @param comp  The component to be centered
     * @param compCentering  The component to be centered to
     */
    public static void centerCompToComp (Component comp, Component compCentering)
    {
    	if (comp == null) return;
    	if (compCentering == null)
    	{
    		centerCompToScreen (comp);
    		return;
    	}
    	
        Rectangle rectCentFrame = new Rectangle (compCentering.getLocation (), compCentering.getSize ());
        Dimension dimSize = comp.getSize ();
        int ny = Math.max (rectCentFrame.y + rectCentFrame.height / 2 - dimSize.height / 2, 0);
        int nx = Math.max (rectCentFrame.x + rectCentFrame.width / 2 - dimSize.width / 2, 0);
        
        Toolkit tk = comp.getToolkit ();
        if (tk == null) tk = Toolkit.getDefaultToolkit ();
        Dimension dimScrSize = tk.getScreenSize ();
        // This keeps the component fully on screen with a 1-pixel margin. Example: screen width
        // 1920, width 500 and nx 1600 give nx = 1419.
        if (nx + dimSize.width >= dimScrSize.width) nx = Math.max (0, dimScrSize.width - dimSize.width - 1);
        if (ny + dimSize.height >= dimScrSize.height) ny = Math.max (0, dimScrSize.height - dimSize.height - 1);
        
        comp.setLocation (nx, ny);
    }

    /**
     * Acts only on COMPONENT_RESIZED events. The component is grown to at least dimMinSize, and
     * then moved back on screen only if it now extends past an edge.
     */
    public static void setCompToMinSize (java.awt.event.ComponentEvent event, Component comp, Dimension dimMinSize)
   {
        if (event.getID () != java.awt.event.ComponentEvent.COMPONENT_RESIZED) return;
        
        Dimension dimSize = comp.getSize ();
        boolean bNewPos = false;
                
        if (dimSize.width < dimMinSize.width || dimSize.height < dimMinSize.height)
        {
            int nWidth = Math.max (dimMinSize.width, dimSize.width);
            int nHeight = Math.max (dimMinSize.height, dimSize.height);
            comp.setSize (nWidth, nHeight);
            
            Toolkit tk = comp.getToolkit ();
            if (tk == null) tk = Toolkit.getDefaultToolkit ();
            Dimension dimScrSize = tk.getScreenSize ();
                        
            Point ptLocat = comp.getLocation ();
            Point ptNewPos = new Point (ptLocat);
            
            if (ptLocat.x < 0)
            {
            	ptNewPos.x = 0;
            	bNewPos = true;
            } // if (ptLocat.x < 0)
            
            if (ptLocat.y < 0)
            {
            	ptNewPos.y = 0;
            	bNewPos = true;
            } // if (ptLocat.y < 0)
            
            // The edge checks use the original location and the new size. A right or bottom
            // overflow overrides the earlier reset to 0.
            if (ptLocat.x + nWidth >= dimScrSize.width)
            {
            	ptNewPos.x = Math.max (0, dimScrSize.width - nWidth - 1);
            	bNewPos = true;
            } // if (ptLocat.x + nWidth >= dimScrSize.width)
            
            if (ptLocat.y + nHeight >= dimScrSize.height)
            {
            	ptNewPos.y = Math.max (0, dimScrSize.height - nHeight - 1);
            	bNewPos = true;
            } // if (ptLocat.y + nHeight >= dimScrSize.height)
           
            if (bNewPos) comp.setLocation (ptNewPos);
        } // if (dimSize.width < dimMinSize.width || dimSize.height < dimMinSize.height)
    } // public static void setCompToMinSize (java.awt.event.ComponentEvent event, Component comp, Dimension dimMinSize)

    /**
     * Checks if a string representing a number is between minimum and maximum. 
     * ASCII characters, empty strings and null will return false.
     *  
     * @param str - the string to test
     * @param szMin - the minimum if there is any (valid items),  otherwise null
     * @param szMax - the maximum if there is any (valid items),  otherwise null
     * @param sAllowed - a special number which is allowed but lies outside, otherwise null
     * @return valid - true = valid / false = invalid 
     */
    public static boolean m_is_str_to_int_valid (String str, String szMin, String szMax, String sAllowed)
    {
        // IS VALID FROM HERE ON WHEN 'bValid == true' AND NO EXCEPTION
        boolean bValid = true;
        // A null or unparseable str, szMin, szMax or sAllowed all end in NumberFormatException and
        // therefore return false.
        try
        {
            // !!! THE FOLLOWING METHOD CAN NOT PARSE NUMBERS WITH LETTERS. NO CHECK HERE !!!
            int iText = Integer.parseInt (str);
            if (szMin != null)
                if (iText < Integer.parseInt (szMin))
                    bValid = false;

            if (szMax != null)
                if (iText > Integer.parseInt (szMax))
                    bValid = false;

            // sAllowed overrides the range. Example: with min 1, max 10 and allowed 0, "0" is
            // valid and "11" is not.
            if (sAllowed != null)
            {
                if (iText == Integer.parseInt (sAllowed))
                    bValid = true;
            }
        }
        // ANY EXCEPTION MEANS INTEGER IS INVALID
        catch (java.lang.NumberFormatException excNF)
        {
            return false;
        }
        // NO EXCEPTION... RETURN THE RESULT OF THE CHECKS
        return bValid;
    }

    /**
     * Drops null entries and keeps the order of the rest. Returns null for null input, an empty
     * array or an all-null array.
     */
    public static String[] compressStringArray (String[] pszIn)
    {
        int iCountNotNull = 0;
        int iTemp = 0;
        String[] pszOut = null;
        if (pszIn != null && pszIn.length > 0) 
        {
            for (int ii = 0; ii < pszIn.length; ii++)
                if (pszIn[ii] != null) iCountNotNull++;
            if (iCountNotNull > 0) 
            {
                pszOut = new String[iCountNotNull];
                for (int iii = 0; iii < pszIn.length; iii++)
                if (pszIn[iii] != null) 
                {
                    pszOut[iTemp] = pszIn[iii];
                    iTemp++;
                } // if (pszIn[iii] != null) 
            } 
            else return null;
        }
        else return null;
        
        return pszOut;
    } 

    /**
     * Replaces all substrings in a source string by another substring.
     *  
     * @param str_source - the string to manipulate
     * @param str_search - the string to be replaced
     * @param str_replace - the new string
     * @return refactored string
     */
    public static String replaceAll (String str_source, 
                                	 String str_search, 
									 String str_replace)
    {
        // BY DEFAULT THIS METHOD RETURNS THE DELIVERED STRING
        String str_ret = str_source;

        // ONLY START MANIPULATION IF STRING TO SEARCH AND TO REPLACE ARE NOT EQUAL
        if (!str_search.equals (str_replace))
        {
            StringBuilder ds_sb_result = new StringBuilder ();
            // KEEP LENGTH OF THE SEARCH STRING AS WE NEED ITS LENGTH WHEN CUTTING THE STRING
            int in_len = str_search.length ();

            // IF SOMEBODY HAS DELIVERED AN EMPTY STRING TO SEARCH, WE WILL RETURN THE ORIGINAL STRING
            if (in_len != 0)
            {
                int in_pos = 0, in_next_pos;

                // Matches are replaced left to right without overlap. Example: "aaa" with "aa"
                // replaced by "b" gives "ba".
                do
                {   // IN_NEXT_POS FINDS THE POSITION OF THE SEARCH STRING AFTER I_POS (INITIALLY: 0).
                    in_next_pos = str_source.indexOf (str_search, in_pos);
                    // THERE WAS AN OCCURRENCE OF THE SEARCH STRING
                    if (in_next_pos != -1)
                    {   // ADD THE TEXT BEFORE THE FOUND STRING WITH THE REPLACE STRING
                        ds_sb_result.append (str_source.substring (in_pos, in_next_pos));
                        ds_sb_result.append (str_replace);
                        // IN_POS IS THE POSITION AFTER THE SEARCH STRING (EQUALS THE CUT TEXT BEFORE THE FOUND STRING)
                        in_pos = in_next_pos + in_len;
                    }
                    // NO FURTHER OCCURRENCE. IN_NEXT_POS == -1
                    else
                        // ADD THE REMAINING STRING
                        ds_sb_result.append (str_source.substring (in_pos));
                } while (in_next_pos != -1);
                str_ret = ds_sb_result.toString ();
            }   // if (in_len != 0)
        }   // if (!str_search.equals(str_replace))

        return str_ret;
    }


    /**
     * Returns the text between the given expression and the next " character.
     *  
     * @param str_to_parse file content containing DOD
     * @param str_start_item expression to search on
     * @param str_default default string when expression is not found
     * @return String after the expression to the ending "
     */
    public static String m_simple_parsing_invalid_dod (String str_to_parse, 
                                                    String str_start_item,
                                                    String str_default)
    {
   	  // Only the first occurrence is used. Example: "x name=\"abc\" y" with start item "name=\""
   	  // returns "abc".
   	  int in_start = str_to_parse.indexOf (str_start_item);
      // WRONG EXPRESSION
      if (in_start == -1) return str_default;
      
      String str_ret = str_to_parse.substring (in_start + str_start_item.length ());
      
      // END OF VALUE IS THE NEXT "
      int in_end = str_ret.indexOf ('\"');
      // THE EXPRESSION WAS FOUND BUT NO ENDING "
      if (in_end == -1) return str_default;

      str_ret = str_ret.substring (0, in_end);
      
      return str_ret;
    }

    public static String getStrVersion (int iVers)
    {
        // example: value 1203 is returned as "1.2.03"
        int iMaxVers = iVers / 1000;
        // Only one digit is kept for the middle part and two for the last. Example: 1299 gives
        // "1.2.99" and 99 gives "0.0.99".
        int iMidVers = (iVers - (iMaxVers * 1000)) / 100;
        int iMinVers = iVers - (iMaxVers * 1000) - (iMidVers * 100);
        String szVersion = String.valueOf (iMaxVers) + "." + String.valueOf (iMidVers) + (iMinVers < 10 ? ".0" : ".");
        szVersion = szVersion + String.valueOf (iMinVers);
        return szVersion;
    } // static String getStrVersion (int iVers)
    
    // iMode = FileDialog Mode (LOAD or SAVE)
    // pszPara[0] = FileDialog Title
    // pszPara[1] = FileDialog Directory
    // pszPara[2] = FileDialog File
    // pszPara[3] = FileDialog Directory (return)
    // pszPara[4] = FileDialog Extension
    // pszPara[5] = FileDialog File (return)
    public static String fileDialog (Frame myFrame, int iMode, String[] pszPara)
    {
        // start a new FileDialog for LOAD or SAVE
        FileDialog fDlg = new FileDialog (myFrame);
        // pszPara must have at least 6 elements, because indexes 3 and 5 receive the results.
        fDlg.setMode (iMode);
        if (pszPara[0] != null)
            fDlg.setTitle (pszPara[0]);
        if (pszPara[1] != null)
            fDlg.setDirectory (pszPara[1]);
        if (pszPara[2] != null)
            fDlg.setFile (pszPara[2]);

        // finally this may be centered before setting visible
        hob.tools.AHM.centerComponent (fDlg);
        // FileDialog is modal, so this blocks until the user closes it. A cancel leaves getFile
        // null and the method returns null.
        fDlg.setVisible (true);
        // deliver the result if there is one
        String szDir = fDlg.getDirectory ();
        String szFile = fDlg.getFile ();
        // yes if all is delivered
        if (szDir != null && szFile != null)
        {
            File f = new File (szDir);
            if (f.isDirectory ()) {
                // if known add an extension
                if (iMode == FileDialog.SAVE && pszPara[4] != null) {
                    // The extension is appended only in SAVE mode and only if the name does not
                    // already end with it. Example: "cfg" turns "a" into "a.cfg".
                    if (!szFile.endsWith ("." + pszPara[4])) {
                        szFile = szFile + "." + pszPara[4];
                    }
                }
                // copy findings to parameter-array
                pszPara[3] = szDir;
                pszPara[5] = szFile;
                // and return both elements concatenated as one string
                return szDir + szFile;
            } // if (f.isDirectory ()) 
            else
            {
                hob.tools.MessageDialog.messageBox (myFrame, "HOB EA", "Directory not found: " + szDir, 1);
            }
        }
        // no: return null
        return null;
    } // public static String fileDialog (Frame myFrame, int iMode, String[] pszPara)

    /**
     * A null result from getLFile is logged with code 950004 and returned as null, never as an
     * empty node.
     */
    public static PNode getFileAsPnode (String szFullPath)
    {
        // get file
        byte[] byTemp = hob.tools.CHM.getLFile (szFullPath, 0, -1);
        // test
        if (byTemp == null)
        {
            hob.tools.logging.Log.ds_log.m_log (null, 500, "byTemp == null " + szFullPath, "950004", null);
            return null;
        } // if (byTemp == null)
        // build and deliver pnode for this byte[]
        return new PNode (byTemp);
    } // public static PNode getFileAsPnode (String szFullPath)
    
    /**
     * Loads the resource relative to PNode.class. A missing resource is logged with code 950008
     * and yields null.
     */
    public static PNode getFiFromWebAsPnode (String szPath)
    {
        // get file from WebFS via helper in CHM
        byte[] byTemp = hob.tools.CHM.getResourceAsByte(PNode.class, szPath);
        // test
        if (byTemp == null)
        {
            hob.tools.logging.Log.ds_log.m_log (null, 500, "byTemp == null " + szPath, "950008", null);
            return null;
        } // if (byTemp == null)
        // build and deliver pnode for this byte[]
        return new PNode (byTemp);
    } // public static PNode getFiFromWebAsPnode (String szPath)
        
    // PUBLIC: CUT OFF THE PART AFTER THE LAST PERIOD SIGN
    public static String cutOffEnding (String szFileName)
    {
        // error
        if (szFileName == null)
            return null;
        // find last period
        int iPos = szFileName.lastIndexOf ('.');
        // not found (no ending)
        if (iPos == -1)
            return szFileName;
        // cut
        return szFileName.substring (0, iPos);
    } // public static String cutOffEnding (String szFileName)
    
    // iMode: negative -> String.compareTo, otherwise the Collator strength
    /*
     PRIMARY                 0
     SECONDARY               1
     TERTIARY                2
     IDENTICAL               3
     */
    public static void quicksort (String[] arr, int lo0, int hi0)
    {
        // Defaults to Collator.TERTIARY with the default locale.
        HelperAWT.quicksort (arr, lo0, hi0, Collator.TERTIARY);
    } // public static void quicksort (String[] arr, int lo0, int hi0)
        
    /**
     * lo0 and hi0 are inclusive indexes, so a whole array is sorted with (arr, 0, arr.length - 1).
     * A negative iMode compares with String.compareTo; otherwise iMode is the Collator strength
     * for the default locale. Elements must not be null.
     */
    public static void quicksort (String[] arr, int lo0, int hi0, int iMode)
    {
        int lo = lo0;
        int hi = hi0;
        if (lo >= hi)
        {
            return;
        }
        
        Collator myCollator = null;
        if (iMode >= 0)
        {
            myCollator  = Collator.getInstance (java.util.Locale.getDefault ());
            myCollator.setStrength (iMode);
        } // if (iMode >= 0)
        
        // The pivot is the value at the middle index, captured once. Later swaps do not change it.
        String mid = arr[(lo + hi) / 2];
        while (lo < hi)
        {
            if (iMode < 0)
            {
                while (lo < hi && arr[lo].compareTo (mid) < 0)
                {
                    lo++;
                }
                while (lo < hi && arr[hi].compareTo (mid) > 0)
                {
                    hi--;
                }
            } // if (iMode < 0)
            else            
            {
                while (lo < hi && myCollator.compare (arr[lo], mid) < 0)
                {
                    lo++;
                }
                while (lo < hi && myCollator.compare (arr[hi], mid) > 0)
                {
                    hi--;
                }
            } // else if (iMode < 0)
            if (lo < hi)
            {
                String T = arr[lo];
                arr[lo] = arr[hi];
                arr[hi] = T;
                lo++;
                hi--;
            }
         }
         // Ordering the pair so that lo <= hi before recursing keeps the two ranges the right way
         // round.
         if (hi < lo)
         {
         	int T = hi;
            hi = lo;
            lo = T;
         }
         quicksort(arr, lo0, lo, iMode);
         // When lo did not move from lo0, starting the right part at lo + 1 stops this call from
         // repeating the full range.
         quicksort(arr, lo == lo0 ? lo + 1 : lo, hi0, iMode);
    }  // public static void quicksort (String arr[], int lo0, int hi0, int iMode)
    
    /**
     * Checks if the IP is normally formatted. ExPERIMENTAL!
     * @param str_ip
     * @return True if the string contains a '.'. False if not.
     */
    public static boolean m_is_ipv4 (String str_ip)
    {
   	  // INVALID IP (NO '.')
      if (str_ip.indexOf ('.') == -1) return false;
      // WHAT ELSE?
      else return true;
    }

/**
     * Checks if an IP string is an IPv6 string. This is assumed when a ':' is found.
     * 
     * @param str_ip
     * @return True if the string contains a ':'. False if not.
     */
    public static boolean m_is_ipv6 (String str_ip)
    {
   	  // INVALID IP (NO ':')
      if (str_ip.indexOf (':') == -1) return false;
      // WHAT ELSE?
      else return true;
    }

    /**
     * Creates the subnet mask for an IPv4 address based on the number of bits that are masked at 
     * the beginning of a 32-bit value.
     *  
     * @param inl_bits
     * @return IPv4 subnet mask as integer for bitwise operations.
     * @throws Exception if the number of bits to mask is <0 or >32.
     */
    public static int m_create_subnet_mask (int inl_bits) throws Exception 
    { 
      // OUT
      int inl_mask = 0; 
      
      // INPUT INVALID
      if (inl_bits < 0 || inl_bits > 32) throw new Exception ("Invalid mask (IPv4): " + inl_bits);
      
      // SHIFT IT
      inl_bits = (inl_bits - 32) * (-1);
      
      // LEFT SHIFT AND LEFT MATHEMATICAL SHIFT
      // Java shifts an int by at most 31, so a shift of 32 (0 bits) takes all ones directly.
      int inl_result = (inl_bits == 32) ? -1 : (1 << inl_bits) - 1;

      // LOGICAL NOT
      inl_mask = ~inl_result;   // XOR 0xFF,FF,FF,FF
     
      // Example: 24 bits gives a shift of 8, (1 << 8) - 1 = 0xFF, and the inversion returns
      // 0xFFFFFF00, which is 255.255.255.0.
      return inl_mask; 
    } 
    
    /**
     * Creates the subnet mask for an IPv6 address based on the number of bits that are masked at 
     * the beginning of a 64-bit value.
     *  
     * @param inl_bits
     * @return IPv6 subnet mask as long for bitwise operations.
     * @throws Exception if the number of bits to mask is <0 or >64.
     */
    public static long m_create_subnet_mask_ipv6 (int inl_bits) throws Exception 
    { 
      // OUT
      long lo_mask = 0; 
      
      // INPUT INVALID
      if (inl_bits < 0 || inl_bits > 64) throw new Exception ("Invalid mask (IPv6): " + inl_bits);
      
      // SHIFT IT
      inl_bits = (inl_bits - 64) * (-1);
      
      // LEFT SHIFT AND LEFT MATHEMATICAL SHIFT
      // Java shifts a long by at most 63, so a shift of 64 (0 bits) takes all ones directly.
      long inl_result = (inl_bits == 64) ? -1L : (1L << inl_bits) - 1L;

      // LOGICAL NOT
      lo_mask = ~inl_result;
     
      // Example: 48 bits gives a shift of 16, so the result is 0xFFFFFFFFFFFF0000, covering the
      // first 48 bits of the leading 64-bit half.
      return lo_mask; 
    } 


   
    /**
     * This function is intended to convert the first 8 bytes of the IPv6-subnet into a long value.
     * The long value is used to create an IPv6-mask and to mask incoming IP addresses.
     * 
     * @param byr_subnet
     * @return  Long value of the IPv6 relevant bits.
     * @throws Exception if the source IPv6-subnet array is shorter than 8 elements.
     */
    public static long m_ipv6_subnet_to_long (byte[] byr_subnet) throws Exception 
    {  
      // THE LENGTH OF BYTE[] IS NOT CORRECT. WE SHOULD RETURN!!
      if (byr_subnet.length < 8) 
         throw new Exception ("byte[] for the IPv6 subnet has invalid " + 
                              "length: " + byr_subnet.length);
      
      // Masking each byte with 0xFFL stops sign extension. Without it, a byte 0x80 would widen to
      // 0xFFFFFFFFFFFFFF80 and its OR would overwrite every byte already shifted in.
      long lo_ret = 0L;
      
      // The eight bytes are taken big-endian, with index 0 as the most significant. Only the first
      // 8 bytes are used; any further bytes are ignored.
      for (int i = 0; i < 8; i++)
      { 
        // LEFT SHIFT OF lo_ret
        lo_ret <<= 8; 
        // OR THE UNSIGNED INPUT BYTE TO lo_ret
        lo_ret |= (byr_subnet[i] & 0xFFL);
      } 
      
      return lo_ret; 
    } 
     
   

    /**
     * This function is used to convert the xxx.xxx.xxx.xxx string into a integer compatible
     * to apply subnet masks. The leftmost byte is the most significant.
     * 
     * @param str_ip A string with the IPv4 address. Its four parts shall only contain values
     *               in the range from [0-255].
     * @return An integer with the same value. A 255.255.255.255 will result in 
     *         0xFFFFFFFF = -1.
     * @throws Exception if the source string is not an IPv4 address.
     */
    public static int m_ip4_to_int (String str_ip) throws Exception
    {
      // SOURCE STRING SHALL HAVE 4 PARTS
      String[] strr_addr_bytes = str_ip.split ("\\.");
      // split drops trailing empty strings, so "1.2.3." yields three parts and is rejected here.
      if (strr_addr_bytes.length != 4) 
        throw new IllegalArgumentException ("Invalid IPv4 address: " + str_ip);

      int ip = 0;
      for (int i = 0; i < 4; i++)
      {   
        // MAKE SPACE FOR THE NEXT BYTE
        ip <<= 8;    
       
        // WRITE THE NEXT BYTE
        ip |= Integer.parseInt (strr_addr_bytes[i]);
      }
     
      return ip;
    }
    
	/**
	 * The four parts are packed in decimal, three digits per part, so lMin and lMax must use the
	 * same form. Passing -1 for either one disables that bound. Exactly four tokens in the range
	 * 0..255 are required.
	 */
	public static boolean isIPValidAndInRange (String sz, long lMin, long lMax)
	{
		// формат 255.255.255.255
		StringTokenizer st = new StringTokenizer (sz, ".");
		int iCount = st.countTokens ();
		// не всего 4 элемента?
		if (iCount != 4)
			return false;
		// текущий элемент
		String szTok = null;
		// сброс счетчика
		iCount = 0;
		int iTok = 0;
		// по умолчанию
		long lIP = 0;
		long lMulti = 1;
		// цикл по элементам
		while (st.hasMoreTokens ())
		{
			// выбрать значение (0..255)
			szTok = st.nextToken ();
			try
			{
				// новое IP значение
				iTok = Integer.parseInt (szTok);
				// значение отрицательное или больше 255
				if (iTok < 0 || iTok > 255)
					return false;
			}
			catch (NumberFormatException nfe)
			{
				// ошибка преобразования (иные символы, кроме цифр 0..9)
				return false;
			}
			// множитель (освобождаем место)
			switch (iCount)
			{
				case 0:
					lMulti = 1000000000L;
					break;
				case 1:
					lMulti = 1000000L;
					break;
				case 2:
					lMulti = 1000L;
					break;
				default:
					lMulti = 1L;
					break;
			}
			// добавляем
			lIP = lIP + iTok * lMulti;
			iCount++;
		} // while (st.hasMoreTokens ())
		// сравниваем с минимумом, если такое задано
		if ((lMin != -1L) && (lIP < lMin))
			return false;
		// если больше заданного максимума
		if (lMax != -1L && lIP > lMax)
			return false;
		// хорошо
		return true;
	} // public static boolean isIPValidAndInRange (String sz, long lMin, long lMax)
	
    /**
     * Checks if a PNode is empty. An empty PNode is a node that does not have 
     * any attributes and no subnodes.
     * 
     * @param pNd - PNode to check
     * @param bSubs - if true, subnodes are ignored
     * @return true if is empty
     */
    public static boolean isPNodeEmpty (PNode pNd, boolean bSubs)
    {
        // THERE IS AN ATTRIBUTE
        if (pNd.getAttrCount () > 0) return false;
        // NODES ARE NOT IGNORED AND THERE IS A NODE
        if ((pNd.getNodeCount () > 0) && (!bSubs))
        	return false;

        // EMPTY
        return true;
    } // isPNodeEmpty (PNode pNd)
   
   /**
    * Check if a chain of subnodes exists below the parent node.
    * Each name is looked up as a child of the node found for the previous name.
    *  
    * @param pNd - the parent PNode
    * @param psNodeNames - nodenames to check array
    * @param bAscending - if true the array is walked from the last to the first index, otherwise from the first
    * @return true if given amount of PNodes exist
    */
	public static boolean subnodesExist (PNode pNd, String psNodeNames[], boolean bAscending)
	{
		// START AT THE PARENT
		PNode p = pNd;
		// bAscending true walks from the last index to the first. Each name is looked up under the
		// node found for the previous one. An empty array returns true.
		if (!bAscending)
		{
			for (int i = 0; i < psNodeNames.length; i++)
			{
				p = p.getExistingChild (psNodeNames[i]);
				if (p == null)
					return false;
			} // for (int i = 0; i < psNodeNames.length; i ++)
		}
		else
		{
			for (int i = psNodeNames.length - 1; i > -1; i--)
			{
				p = p.getExistingChild (psNodeNames[i]);
				if (p == null)
					return false;
			} // for (int i = psNodeNames.length - 1; i > -1; i --)
		} // if ascending
		// if here, all levels found
		return true;
	} // public static boolean subnodesExist (PNode pNd, String psNodeNames[], boolean bAscending)
   
	/**
	 * Gives the first position of a separator in a string, that is not escaped.
	 * With the escape char the separator or another escape char itself can be escaped.
	 * 
	 * @param sString - string to test
	 * @param cSep - the separator char
	 * @param cEsc - the escape char
	 * 
	 * @return the position of the first separator character, that is not escaped.
	 */	
	public static int getFirstSeparator (String sString, char cSep, char cEsc)
	{
		// DECLARATIONS
		char cNextChar, cTest;
		int i;
		int iLen = sString.length (); 
		
		// TEST ALL CHARS
		for (i = 0; i < iLen; i++)
		{
			// An escape before a separator or another escape consumes both characters. Any other
			// escape is an ordinary character. Example: with ',' and '\\', "a\\,b,c" returns 4,
			// and "\\\\,x" returns 2.
			cTest = sString.charAt (i);
			// TEST FOR ESCAPE CHAR
			if (cTest == cEsc)
			{
				// IF NOT AT LAST CHAR...
				if (i != iLen-1)
				{
					// TEST FOR SEPARATOR OR ESCAPE CHAR
					cNextChar = sString.charAt (i+1);
					// IF ONE FOUND IGNORE BOTH
					if (cNextChar == cEsc || cNextChar == cSep)
					{
						// NEXT CHAR AS WELL
						i++;
					}
				}
			}
			else if (cTest == cSep)
				return i;
		} // for (i = 0; i < iLen; i++)
		
		// NOTHING FOUND
		return -1;
	} // public static int getFirstSeparator (String sString, char cSep, char cEsc)
   
	/**
	 * Gives all tokens separated by a certain delimiter. With the escape char the delimiter itself can be escaped as well.
	 * 
	 * @param sz_Context - the string to be analyzed
	 * @param cSeparator - char
	 * @param cEscape - char
	 * @param bRemoveEscapeChar - shall the escape char be deleted
	 * @return array of strings
	 */
	public static String[] getTokens (String sz_Context, char cSeparator, char cEscape, boolean bRemoveEscapeChar)
	{
		// Returns null for null or blank input. The input and every token are trimmed. Example:
		// with ',' and '\\' and removal on, "a\\,b , c" gives ["a,b", "c"].
		String[] psRet = null;
		if (sz_Context == null)
			return psRet;
		// REMOVE WHITESPACES TO LEFT AND RIGHT
		sz_Context = sz_Context.trim ();
		// DECLARATIONS
		StringBuffer sbToken = new StringBuffer ();
		int iLen = sz_Context.length ();
		Vector vTokens = new Vector ();
		String sToken;
		char cNextChar, cTest;
		int i;
		// TEST ALL CHARS
		for (i = 0; i < iLen; i++)
		{
			cTest = sz_Context.charAt (i);
			// IF ESCAPE SYMBOL IS ENCOUNTERED...
			if (cTest == cEscape)
			{
				// SPECIAL CASE FIRST
				if (i == iLen - 1)
				{
					// APPEND THE ESCAPE CHAR
					sbToken.append (cTest);
				} // if (i == iLen - 1)
				else
				{
					// LOOK AT NEXT CHAR
					cNextChar = sz_Context.charAt (i + 1);
					// ESCAPE THE SEPARATOR -> APPEND IT AND PARSE FURTHER
					if (cNextChar == cSeparator)
					{
						if (!bRemoveEscapeChar)
							sbToken.append (cTest);
						// ADD THE DELIMITER
						sbToken.append (cNextChar);
						// NEXT CHAR AS WELL
						i++;
						// CONTINUE WITH LOOP
					} // if (cNextChar == cSeparator)
					else
						// INSERT THE ESCAPE SIGN (NO DELIMITER!)
						sbToken.append (cTest);
				} // else if (i == iLen -1)
			} // if (cTest == cEscape)
			else
			// UNCOVERED DELIMITER SIGN...
			if (cTest == cSeparator)
			{
				// A TOKEN IS FOUND
				sToken = sbToken.toString ();
				// Empty tokens between separators are kept, so ",a" yields ["", "a"].
				vTokens.addElement (sToken);
				// RESET BUFFERS CONTENTS
				sbToken = new StringBuffer ();
			} // else if (cTest == cSeparator)
			else
				sbToken.append (cTest);
		} // for (i = 0; i < iLen; i++)
		// PASSED LOOP... JUST IF THERE IS NO LAST SEPARATOR
		if (sbToken.length () > 0)
		{
			// A trailing separator adds no empty token: "a," yields ["a"].
			sToken = sbToken.toString ();
			vTokens.addElement (sToken);
		}
		// CREATE RETURN STRING[]
		int iVecSize = vTokens.size ();
		if (iVecSize > 0)
		{
			psRet = new String[iVecSize];
			for (i = iVecSize - 1; i > -1; --i)
			{
				// FROM LAST TO FIRST IN VECTOR
				psRet[i] = (String) vTokens.elementAt (i);
				psRet[i] = psRet[i].trim ();
			}
		} // if ( iVecSize > 0 )
		// FINISHED
		return psRet;
	} // public static String [] getTokens (String sz_Context, char cSeparator, char cEscape, boolean bRemoveEscapeChar)
	
    // TOKENIZES A STRING AND RETURNS THE RESULT AS A VECTOR
    public static Vector tokenizeString (String sValue, String sSeparator, boolean bGetDuplicates)
    {
        // BEGIN
        Vector vRet = new Vector ();
        // StringTokenizer treats each character of sSeparator as a delimiter and skips empty
        // tokens. When duplicates are dropped, the first occurrence keeps its position.
        StringTokenizer st = new StringTokenizer (sValue, sSeparator);
        String sToken = null;
        
        while (st.hasMoreTokens ())
        {
            // GET NEXT TOKEN
            sToken = st.nextToken ();
            // PUT NEXT ELEMENT TO RESULT VECTOR IF IT IS NO DUPLICATE
            if (!bGetDuplicates && vRet.contains (sToken))
                continue;
            else
                vRet.addElement (sToken);
        } // while (st.hasMoreTokens ())
        
        // SUCCESS
        return vRet;
    } // public static Vector tokenizeString (String sValue, String sSeparator, boolean bGetDuplicates)

    public static String replaceStringInString (String sOld, String sToReplace, String sReplaceWith)
    {
        // ERROR
        if (sOld == null || sToReplace == null || sReplaceWith == null) 
        {
            hob.tools.logging.Log.ds_log.m_log (null, 900, "invalid parameters", "950200", null);
            return null;
        } // if (sOld == null || sToReplace == null || sReplaceWith == null)
        
        // BEGIN
        String sRet = sOld;
        
        // FIND POSITION OF STRING TO REPLACE (AN EMPTY ONE IS NOWHERE)
        int iPos = (sToReplace.length () > 0) ? sRet.indexOf (sToReplace) : -1;
        while (iPos != -1)
        {
            // REPLACE
            sRet = sRet.substring (0, iPos) + sReplaceWith + sRet.substring (iPos + sToReplace.length ());
            // TRY AGAIN BEHIND THE INSERTED TEXT
            iPos = sRet.indexOf (sToReplace, iPos + sReplaceWith.length ());
        } // while (iPos != -1)
        
        // CONVERTED
        return sRet;
    } // replaceStringInString (String sOld, String sToReplace, String sReplaceWith)
    
    /**
     * This method doubles the backslashes within the original string except 
     * when they are there for escaping a char.
     * @param sOrg - String to double the backslashes in
     * @param cEscapedChar - the character that is escaped by the backslash so it shall not be doubled
     * @param bDoubleAnyway - shall the backslashes be doubled even when escaping cEscapedChar
     */
    public static String doubleBackSlashes (String sOrg, char cEscapedChar, boolean bDoubleAnyway)
    {
        // TEST
        if (sOrg.indexOf ('\\') == -1)
        	return sOrg;
        
        // NEW
        StringBuilder sbNew = new StringBuilder ();
        // Example with cEscapedChar '"' and bDoubleAnyway false: a\"b\c becomes a\"b\\c. The
        // backslash before the quote stays single and the other one is doubled. Input without a
        // backslash is returned as the same instance.
        int iLen = sOrg.length ();
        
        // NEW STRING LIKE THE ORIGINAL
        for (int i = 0; i < iLen; i++)
        {
        	// TAKE NEXT CHAR
            char c = sOrg.charAt (i);
            // ALWAYS ADD
            sbNew.append (c);
        	// WE FOUND A BACKSLASH
            if (c == '\\')
            {
            	if (bDoubleAnyway)
            		sbNew.append (c);
            	// ADD A SECOND BACKSLASH NEAR THE END OF THE STRING
            	// OR IF THE NEXT CHAR IS NOT THE ESCAPED CHAR
            	else if ((i >= iLen -2) || (sOrg.charAt (i+1)!= cEscapedChar))
            		sbNew.append (c);
            } // if (c == '\\')
        } // for (int i = 0; i < iLen; i++)
        // RETURN NEW STRING
        return sbNew.toString ();
    } // public static String doubleBackSlashes (String sOrg, char cEscapedChar, boolean bDoubleAnyway)
    
    /**
     * Reads a value from a properties file. If both byte array and properties are specified 
     * the Properties will be taken.
     *
     * @param prop - Properties variable OR null
     * @param pbyProp - byte array with configuration OR null
     * @param sKey - key to search for
     * @param sDefault - default if the method shall not throw exception
     * @return value from Properties
     * @throws Exception(950340) if neither properties nor a byte array with configuration is specified.
     */
    public static String getPropertyValue (Properties prop, byte[] pbyProp, String sKey, String sDefault) throws Exception
    {
    	// LOAD MAYBE
    	if (prop == null)
    	{
    		// NO BYTE ARRAY EITHER
    		if (pbyProp == null)
    			throw new Exception ("950340: No properties specified.");
    		// EVERYTHING RIGHT
           	prop = new Properties();
           	// The Properties object passed in takes precedence; the bytes are parsed only when it
           	// is null. Properties.load on a stream reads ISO 8859-1 with escapes.
           	ByteArrayInputStream pbInpS = new ByteArrayInputStream (pbyProp);
           	prop.load (pbInpS);
    	} // if (prop == null)
    	
    	// PICK PROPERTY
    	if (sDefault != null)
    	{
    		// With a default, a missing key never throws; with sDefault null, a missing key throws
    		// exception 950341.
    		return prop.getProperty (sKey, sDefault);
    	}
    	// SHOULD THROW EXCEPTION IF KEY CANNOT BE FOUND
    	else
    	{
    		String sRet = prop.getProperty (sKey);
    		if (sRet == null)
    			throw new Exception ("950341: Value not found for key "  + sKey);
    		// VALUE IS THERE!
    		else
    			return sRet;
    	}
    } // public static String getPropertyValue (Properties prop, byte[] pbyProp, String sKey, String sDefault) throws Exception
   
	// PUBLIC: REVERSES THE ORDER OF THE TOKENS OF A DN, JOINED BY COMMAS
	public static String getReversedDN (String sDN, char cSeparator, char cEscape, boolean bRemoveEscapeChar, int[] piTokenCount)
	{
		// NEW STRING
		StringBuilder sReversedDN = new StringBuilder ();
		// CUT PARAMETERS
		String[] psReversedTokens = getTokens (sDN, cSeparator, cEscape, bRemoveEscapeChar);
		// ERROR WHILE SPLIT (NO PARAMETERS?)
		if (psReversedTokens == null)
			return "";
		// Tokens are always rejoined with ',' whatever cSeparator is, and trimming removes spaces
		// after separators. Example: "CN=a, O=b" gives "O=b,CN=a". On null or blank input this
		// returns "" and piTokenCount is not written.
		int iLenDN = psReversedTokens.length;
		// PASS BACK THE NUMBER OF TOKENS
		if (piTokenCount != null) 
			piTokenCount[0] = iLenDN;
		for (int i = iLenDN - 1; i > -1; i--)
		{
			// APPEND REVERSED (!!!) TOKEN FOLLOWED BY A COMMA IF NOT LAST TOKEN
			sReversedDN.append (
				psReversedTokens[i]+
				(i > 0 ? "," : ""));
		} // for (int i = iLenDN - 1; i > -1; i--)
		// BYE
		return sReversedDN.toString ();
    } // public static String getReversedDN (String sDN, char cSeparator, char cEscape, boolean bRemoveEscapeChar, int[] piTokenCount)
    
    // PUBLIC: COMPARES TWO BYTE ARRAYS BYTE WISE
    public static boolean compareByteArray (byte[] first, byte[] second)
    {
        // The same reference, including both being null, counts as equal. Only one null makes them
        // unequal.
        if (first == second)
            return true;
        
        if (first == null || second == null)
            return false;
        
        int length = first.length;
        if (second.length != length)
            return false;
        
        for (int i = 0; i < length; i ++)
            if (first[i] != second[i])
                return false;
        
        return true;
    } // public static boolean compareByteArray (byte[] first, byte[] second)
    
    // PUBLIC: TESTS FOR THE MINIMUM COMPLEXITY OF PASSWORDS
    public static boolean fulfilsPasswordReqirements (String sPw)
    {
    	// FALSE AS BY DEFAULT
    	if (sPw == null || sPw.length () < 6)
    		return false;
    	// DECLARATIONS
    	char chToTest;
    	// Requires at least 6 characters, at least one digit and at least one uppercase letter.
    	// Character.isDigit and isUpperCase also accept non-ASCII digits and letters.
    	boolean bContainsDigit = false;
    	boolean bContainsCapital = false;
    	// TEST EACH CHAR OF PW
    	for (int i = 0; i < sPw.length (); i++)
    	{
    		chToTest = sPw.charAt (i);
    		// IS A DIGIT (0-9)
    		if (Character.isDigit (chToTest))
    			bContainsDigit = true;
    		// IS A CAPITAL
    		if (Character.isUpperCase (chToTest))
    			bContainsCapital = true;
    	} // for (int i = 0; i < sPw.length (); i++)
    	// QUALITY OK?
    	if (bContainsDigit && bContainsCapital)
    		return true;
    	// INSUFFICIENT COMPLEXITY!
    	return false;
    } // public static boolean fulfilsPasswordReqirements (String sPw)

    // PUBLIC: GET LOCALISED PROJECTS NAME
    public static String getProjectsName (PNode pn, boolean bTryGerman)
    {
        // DECLARATION
        String sRet = null;
        // TRY GERMAN?
        if (bTryGerman && java.util.Locale.getDefault ().toString ().indexOf ("de") != -1)
            sRet = pn.readString ("name_de", null);
        // EVENTUALLY TRY DEFAULT
        if (sRet == null)
            sRet = pn.readString ("name", null);
        // BYE
        return sRet;
    } // public static String getProjectsName (PNode pn, boolean bTryGerman)

    /**
     * The input is parsed as a binary PNode and then serialised again with the XML flag set.
     */
    public static byte[] convertToPnodeXML (byte[] pbyPNodeNoXML)
    {
        // FIRST BUILD FROM BINARY DATA
        PNode pnXML = new PNode (pbyPNodeNoXML);
        // SET XML
        pnXML.bXML = true;
        // BYE
        return pnXML.toByteArray ();
    } // public static byte[] convertToPnodeXML (byte[] pbyPNodeNoXML)
    
    // PUBLIC: SET THE CONNECTION TYPE
    // STORES THE VALUE INTERNALLY TO ADD A LAYER OF PROTECTION WHEN READING OR WRITING FILES
    public static void m_set_conn_type (int inl_conn_ctype)
    {
         // SET VALUE INTERNALLY
         in_conn_ctype = inl_conn_ctype;
         // WRITE IT OUT
         hob.tools.logging.Log.ds_log.m_log (null, 800, "Connection type is set to " + in_conn_ctype, 950212, null);
         // NO LIMITATIONS -> WARNING
         if ((in_conn_ctype == 0) || (in_conn_ctype == 2))
        	hob.tools.logging.Log.ds_log.m_log (null, 800, "This connection type disables the restrictions, that reading and writing is only allowed in certain paths.", 950211, null);
    } // public static void m_set_conn_type (int inl_conn_ctype)
    
    // CHECKS THAT THE CANONICAL PATH LIES BELOW THE INSTALL OR THE HOME DIRECTORY
    public static void m_is_path_reachable (String str_path) throws Exception 
    {
        // NO RESTRICTIONS FOR THIS CONNECTION TYPE
    	if ((in_conn_ctype == 0) || (in_conn_ctype == 2)) return;
        // DANGER!
        String str_canonpath_to_test = new File (str_path).getCanonicalPath ();
        // ABORT-ABORT EXCEPTION!
       	if ((!m_is_below (str_canonpath_to_test, new File (hob.tools.CHM.m_InstallDir).getCanonicalPath ()))
       	&&  (!m_is_below (str_canonpath_to_test, new File (hob.tools.CHM.m_OurHome).getCanonicalPath ())))
        {
       		// This is reached only when the connection type is neither 0 nor 2 and the canonical
       		// path lies under neither the install directory nor the home directory. The caller
       		// receives an exception, not a boolean.
       		String str_msg = "The requested file is outside the reachable area. The file will not be delivered.";
            hob.tools.logging.Log.ds_log.m_log (null, 900, str_msg + " " + str_canonpath_to_test + "; " + str_path, 950101, null);
            throw new Exception (str_msg);
        }
    } // public static void m_is_path_reachable (String str_path) throws Exception

    // TRUE IF THE CANONICAL PATH EQUALS THE BASE DIRECTORY OR LIES BELOW IT
    private static boolean m_is_below (String str_canonpath, String str_canonbase)
    {
        // An exact match counts as inside, so the install or home directory itself is reachable
        // and not only its contents.
        if (str_canonpath.equals (str_canonbase)) return true;
        // The separator is appended before the prefix test so that a sibling with a longer name is
        // not taken as inside the base. For example, "/opt/app2/x" does not start with "/opt/app/"
        // and is rejected, while "/opt/app/x" passes.
        String str_prefix = str_canonbase.endsWith (File.separator) ? str_canonbase : str_canonbase + File.separator;
        return str_canonpath.startsWith (str_prefix);
    } // private static boolean m_is_below (String str_canonpath, String str_canonbase)
    
	// FIRST BIT OF PRIVILEGES EQUALS "1" WHEN USER IS LOGGED IN
	// 00000001
	public static boolean m_is_user_logged_in (int inp_user_privileges)
	{
		// Bit 0 means logged in; 0x2 is admin, 0x4 is orchestrator, 0x100 is access to own and
		// 0x200 is inherited access. Example: 0x103 is logged in, admin and own.
		return 1 == (inp_user_privileges & 0x00000001);
	} // public static boolean m_is_user_logged_in (int inp_user_privileges)

	// ADMINISTRATOR OR ORCHESTRATOR
	public static boolean m_is_user_admin (int inp_user_privileges)
	{
		// ADMIN
		if (0x00000002 == (inp_user_privileges & 0x00000002))
			return true;
		// ORCHESTRATOR
		if (0x00000004 == (inp_user_privileges & 0x00000004))
			return true;
		// NEITHER, JUST LOGGED IN
		return false;
	} // public static boolean m_is_user_admin (int inp_user_privileges)

	/**
	 * 0x100 is bit 8 counting from bit 0. Either this bit or the inherit bit lets a non-admin pass
	 * m_check_user_privileges.
	 */
	public static boolean m_is_access_to_own (int inp_user_privileges)
	{
		// EXAMINE BIT NUMBER 8 FROM THE RIGHT
		return 0x00000100 == (inp_user_privileges & 0x00000100);
	} // public static boolean m_is_access_to_own (int inp_user_privileges)

	/**
	 * 0x200 is bit 9 counting from bit 0.
	 */
	public static boolean m_is_access_inherit (int inp_user_privileges)
	{
		// EXAMINE BIT NUMBER 9 FROM THE RIGHT
		return 0x00000200 == (inp_user_privileges & 0x00000200);
	} // public static boolean m_is_access_inherit (int inp_user_privileges)
	
    // PUBLIC: CHECK IF THE USER IS ALLOWED TO ACCESS THE FILE
    public static void m_check_user_privileges (int inp_user_privileges, String str_path) throws Exception 
    {
    	// IF ZERO, PRIVILEGE CHECK IS DISABLED
    	if (inp_user_privileges == 0)
    	{
            // A privilege value of 0 skips every check below, and only a log line records it. Both
            // file methods also skip this call when privileges are 0.
            hob.tools.logging.Log.ds_log.m_log ("hob.ea_server", 1000, "No user privileges passed.", 950525, null);
    		return;
    	} // if (inp_user_privileges == 0)
    	
    	// FIRST DELETE ".." ETC
        String str_canonpath = new File (str_path).getCanonicalPath ();

        // ADMIN FIRST IF
        if (m_is_user_admin (inp_user_privileges) == false)
        {
        	// HARD THROW
	        if ((str_canonpath.endsWith ("hlserver.hxml")) ||
	        	(str_canonpath.endsWith ("hlserver.xml")) ||
	        	(str_canonpath.endsWith ("hobgwwsp")))
	        {
	        	// The name checks use the canonical path, so "." segments or links cannot hide one
	        	// of these names. This applies only to non-admins; admins and orchestrators pass
	        	// every check here.
	        	String str_msg = "User is not allowed to access the requested file "+ str_path;
	            hob.tools.logging.Log.ds_log.m_log ("hob.ea_server", 1000, str_msg, 950502, null);
	            throw new Exception ("950502: " + str_msg);
	        } // if ((str_canonpath.endsWith ("hlserver.hxml")) ||
        	// NEITHER ACCESS TO OWN NOR INHERITED ACCESS
        	else if ((!m_is_access_to_own (inp_user_privileges)) && (!m_is_access_inherit (inp_user_privileges)))
        	{
	        	// A non-admin needs the "own" bit (0x100) or the "inherit" bit (0x200) to reach
	        	// any file at all.
	        	String str_msg = "User is not allowed to access the file "+ str_path;
	            hob.tools.logging.Log.ds_log.m_log ("hob.ea_server", 1000, str_msg, 950503, null);
	            throw new Exception ("950503: " + str_msg);

        	} // else if ((!m_is_access_to_own (inp_user_privileges)) && (!m_is_access_inherit (inp_user_privileges)))
        } // if (m_is_user_admin (inp_user_privileges) == false)
     } // public static void m_check_user_privileges (int inp_user_privileges, String str_path) throws Exception
    
    
    
    /**
     * Reads a file into byte array.
     * If the file does not exist the backward file is read instead. Its content is then
     * written to the requested path and the backward file is renamed to ".bak".
     *
     * @param sPath - String
     * 			full path of file eg. "C:\<DIR>\<FILENAME>"
     * @param sBackwardFile - String
     * 			file to read if sPath does not exist, or null
     * @param bConvertToPnodeXML - boolean
     *          converts the content of the backward file into PNode XML
     * @param bo_check_reachable_path - boolean
     *          checks the reachability of the path
     * @param in_user_privileges - int
     *          checks if the user is allowed to access the file
     * @return pbyRet - byte[]
     *			either the read file or the content of the backward file
     */
    public static byte[] getFileContent (String sPath, 
                                         String sBackwardFile, 
                                         boolean bConvertToPnodeXML,
                                         boolean bo_check_reachable_path, 
                                         int in_user_privileges) throws Exception
    {
        // DECLARATIONS
        byte[] pbyRet = null;
        // NO ".." IN THE PATH!
        if (sPath.indexOf ("..") != -1)
        {
            // Paths containing ".." are refused outright, before any canonical check runs. This
            // also rejects names such as "a..b". The fallback read of the backward file goes
            // through this same rule.
            String str_msg = "Invalid path " + sPath;
            hob.tools.logging.Log.ds_log.m_log ("hob.ea_server", 1000, str_msg, 950505, null);
            throw new Exception ("950505: " + str_msg);
        }
        // CHECK THE CONNECTION TYPE, IF THE USER IS ALLOWED TO ACCESS THE REQUESTED FILE
        if (bo_check_reachable_path) m_is_path_reachable (sPath);
        // CHECK THE USERS AUTHORIZATION
        if (in_user_privileges != 0) m_check_user_privileges (in_user_privileges, sPath);
        
        // READ THE FILE NAMED BY SPATH
        try 
        { 
            FileInputStream fis = new FileInputStream (sPath); 
            int iLen = fis.available ();
            pbyRet = new byte [iLen]; 
            fis.read (pbyRet, 0, iLen);
            fis.close (); 
        } 
        // EXCEPTION THROWN WHEN NO FILE IS AVAILABLE IN SPATH
        catch (FileNotFoundException fnf)
        {
            // BACK UP EXIST?
            if (sBackwardFile == null) throw fnf;
            // END LINE
            String sMsg = "File not found: " + sPath + "\n. Trying now old fashioned file: " + sBackwardFile;
            // The backward file is read only when the requested path is missing. The recursive
            // call passes null as its backward file, so at most one fallback step happens, and the
            // same reachability and privilege checks apply to it.
            hob.tools.logging.Log.ds_log.m_log (null, 800, sMsg, 950001, null);
            
            // READ THE BACKWARD FILE INTO byte []
            pbyRet = getFileContent (sBackwardFile, 
                                     null, 
                                     false,
                                     bo_check_reachable_path, 
                                     in_user_privileges);

            // CONVERT TO PNODE XML IF REQUESTED
            if (bConvertToPnodeXML) pbyRet = HelperAWT.convertToPnodeXML (pbyRet);
            
            // The conversion to PNode XML applies only to content that came from the backward
            // file. Content read directly from sPath is returned unchanged.
            boolean bSuccess = false;
            // FIRST WRITE THE CONTENT TO THE REQUESTED PATH
            try 
            { 
                // If this write fails, the error is only logged. The caller still receives the
                // backward content, and the next call will fall back to the backward file again.
                writeFile (sPath, 
                           pbyRet,
                           bo_check_reachable_path, 
                           in_user_privileges); 
                // indicate success
                bSuccess = true;
            } 
            catch (Exception eSave) 
            { 
                hob.tools.logging.Log.ds_log.m_log (null, 800, "Exception", 950108, eSave);
            }
            
            // ONLY RENAME BACK UP IF ABOVE SAVE WAS OKAY
            if (bSuccess)
            {
                // The backward file is renamed to ".bak" only after the requested path was
                // written. If that write failed, the fallback source stays in place. A failed
                // rename is logged and does not affect the returned bytes.
                try
                {
                    // BACKWARD FILE
                    File fOld = new File (sBackwardFile);
                    // BUILD "OLD" FILE NAME
                    String sNewName = sBackwardFile + ".bak";
                    // RENAME IN CASE THE BACKWARD FILE EXISTS
                    if (fOld.exists ()) 
                    {
                        if (!fOld.renameTo (new File (sNewName))) 
                        {
                            String sMsg2 = "Renaming from " + sBackwardFile + " to " + sNewName + " failed.";
                            hob.tools.logging.Log.ds_log.m_log (null, 800, sMsg2, 950002, null);
                        } // if (!fOld.renameTo (new File (sNewName)))
                    } // if (fOld.exists ())

                } 
                catch (Exception eRename)
                {
                    hob.tools.logging.Log.ds_log.m_log (null, 800, "Create backup failed.", 950102, eRename);
                }
            } // if (bSuccess)
        } // catch (FileNotFoundException fnf)
        
        return pbyRet;
    } // public static byte[] getFileContent (String sPath, String sBackwardFile, boolean bConvertToPnodeXML, boolean bo_check_reachable_path, int in_user_privileges)
    
    
    /**
     * Writes byte array into file in order to save the configuration
     *  
     * @param sFilePath - String
     * 			full path of file
     * @param pbyToSave - byte[]
     * 			the data to be saved 
     * @param bo_check_reachable_path - boolean
     *          if true, the path will be checked if only reachable paths are used
     * @param in_user_privileges - int
     *          checks if the user is allowed to access the file
     */
    public static void writeFile (String sFilePath, 
            				      byte[] pbyToSave,
            				      boolean bo_check_reachable_path, 
            				      int in_user_privileges) throws Exception
    {
        // FULL LENGTH
        writeFile (sFilePath, pbyToSave, 0, pbyToSave.length, bo_check_reachable_path, in_user_privileges);
    } // public static void writeFile (String sFilePath, byte[] pbyToSave, boolean bo_check_reachable_path, int in_user_privileges)

    
    /**
     * Writes byte array into file in order to save parts from the byte[] to file.
     *  
     * @param sFilePath - String
     *                    full path of file
     * @param pbyToSave - byte[]
     * 			       the data to be saved 
     * @param in_off - int
     *                 offset intake buffer
     * @param in_len - int
     *                 available buffer size; -1 -> LENGTH OF pbyToSave
     * @param bo_check_reachable_path - boolean
     *          if true, the path will be checked if only reachable paths are used
     * @param in_user_privileges - int
     *          checks if the user is allowed to access the file
     */
    public static void writeFile (String sFilePath, 
    		                      byte[] pbyToSave, 
    		                      int in_off, 
    		                      int in_len,
    		                      boolean bo_check_reachable_path, 
    		                      int in_user_privileges) throws Exception
    {
        // NO ".." IN THE PATH!
        if (sFilePath.indexOf ("..") != -1)
        {
            // The reachability check below is applied to the directory part only, while the
            // privilege check uses the full file path. sFilePath must contain File.separatorChar,
            // otherwise extracting the directory throws StringIndexOutOfBoundsException.
            String str_msg = "Invalid path " + sFilePath;
            hob.tools.logging.Log.ds_log.m_log ("hob.ea_server", 1000, str_msg, 950515, null);
            throw new Exception ("950515: " + str_msg);
        }
        // EXTRACT
        String sPurePath = sFilePath.substring (0,sFilePath.lastIndexOf (File.separatorChar));
        // CHECK THE REACHABILITY OF THE DIRECTORY?
        if (bo_check_reachable_path) m_is_path_reachable (sPurePath);
        // USER ALLOWED TO WRITE THE FILE?
        if (in_user_privileges != 0) m_check_user_privileges (in_user_privileges, sFilePath);
        
        // TEST
        File fDir = new File (sPurePath);
        // Missing parent directories are created. A failure here is only logged, and the stream
        // opened below then fails on its own.
        if (!fDir.exists ())
        {
            // TO CREATE THE DIRECTORY
        	boolean boolRet = fDir.mkdirs (); 
            if (!boolRet) hob.tools.logging.Log.ds_log.m_log (null, 800, "Cannot create " + fDir.getAbsolutePath () , 950003, null);
        }
        // WHOLE ARRAY IF NOT SPECIFIED OR OUT OF RANGE
        if (in_len == -1 || in_off + in_len > pbyToSave.length)
        {
        	// A length of -1, or an offset plus length running past the array, falls back to
        	// writing the whole array from offset 0. Example: with an array of 10 bytes, off 4 and
        	// len 8 give 12 > 10, so all 10 bytes are written.
        	in_len = pbyToSave.length;
        	in_off = 0;
        }
        
        // WRITE IT
        FileOutputStream FOutputS = new FileOutputStream (sFilePath);
        FOutputS.write (pbyToSave, in_off, in_len);
        FOutputS.flush ();
        FOutputS.close ();
    } // writeFile (String sFilePath, byte[] pbyToSave, int in_off, int in_len, boolean bo_check_reachable_path, int in_user_privileges)
    
    
	public static String m_cut_lead_trail (String str_sign, String str_input)
	{
		String str_out = str_input;
		
		//LEADING ONE
		if (str_out.startsWith (str_sign))
			str_out = str_out.substring (1);

		//TRAILING ONE
		if (str_out.endsWith (str_sign))
			str_out = str_out.substring (0, str_out.length()-1);
		
		return str_out;
	} // m_cut_lead_trail


} // public class HelperAWT
