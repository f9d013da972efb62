/*
 * Wraps the native library hobjni through JNI for printer output, Windows registry access, user,
 * computer and proxy lookups, and key-state and scan-code translation. The constructor loads the
 * library only when CHM.osType is 0, and a static flag keeps it to one load per JVM. Printing
 * keeps two handles in instance fields. The raw ESC path opens hEscPrinter, writes to it and
 * closes it. The GDI path opens hdcPrinter directly or through a native dialog, then LoadFont,
 * StartPageGdi, PrintGdi and EndPageGdi use it until ClosePrinterGdi sets it to zero. Each print
 * method passes the stored handle, so an open call must come first.
 */
package hob.comm;

import hob.tools.CHM;

public class Hobjni
{
  private int hEscPrinter;
  private int hdcPrinter;
  /**
   * Device-mode bytes of the current GDI printer; OpenPrinterGdiDlg and OrientationGdi replace
   * them.
   */
  public byte[] m_arDevMode;
  /**
   * Set by LoadFont and passed to every PrintGdi call; it is 0 until a font is loaded.
   */
  private int       m_iCharWidth;
  /**
   * Kept by OpenPrinterGdi so OrientationGdi can reopen the same printer.
   */
  private String    m_sPrinter;
  private int       m_iOrientation;

  /**
   * For any other osType nothing is loaded here, so the native methods have no library from this
   * class to bind to.
   */
  public Hobjni(String sOurHome) throws Exception
  {
    if (CHM.osType!=0) return;
    if (!bo_already_loaded)
    {
      CHM.load("hobjni", sOurHome);
      bo_already_loaded = true;
    }
  }

  public native String[] getPrtList();
  public native String[] getDefaultPrt();

  public native String getComputerName();

  public native String getUsernameEx(int iNameFormat);
  
  public native String[] getSSO();
  
  public native int getAsyncKeyState(int iVirtKey);
  
  public native int RegOpenKeyEx(int hKey, String sSubKey);
  
  public native Object RegQueryValueEx(int hOpenKey,String sSubKeyValue) throws Exception;   
  
  public native boolean RegSetValueEx(int hOpenKey,String sSubKeyValue,int valueType,byte[] buffer) throws Exception;
  
  public native int RegCloseKey(int hKey);   
  
  public native Object getRegistryValue(int topKey, String subKey, String valueName);
  
  public native String[] getRegistrySubkeys(int topKey, String subKey);
  
  public native boolean putRegistryValueType(int topKey, String subKey,
                                        String valueName, String value, int valueType);
                                        
  public native boolean putRegistryValue(int topKey, String subKey,
                                        String valueName, String value);
  
  public native boolean setProductDHOMPort(String a_sProduct,int a_iPort);
  
  public native int getProductDHOMPort(String a_sProduct,int a_iPort);
  
  public native boolean removeProductDHOMPort(String a_sProduct);
  
  public native String[] getProxyServer(String sSEXE);
  
  public native boolean isRunning(String a_sProduct);
  
  /**
   * Static so that several Hobjni objects load the library only once.
   */
  private static boolean bo_already_loaded = false;
  private static int i_load_cnt = 0;


  /**
   * A zero native handle means the open failed; the handle is kept for PrintNativeEsc and
   * ClosePrinterEsc.
   */
  public boolean OpenPrinterEsc(String sPrinter, String sPort)
  {
    hEscPrinter = hOpenPrinterEsc(sPrinter, sPort);
    if (hEscPrinter != 0)
      return(true);
    else
      return(false);
  } // OpenPrinterEsc
  private native int hOpenPrinterEsc(String sPrinter, String sPort);


  /**
   * Sends iCount bytes of byData to the printer opened by OpenPrinterEsc.
   */
  public boolean PrintNativeEsc(byte[] byData, int iCount)
  {
    boolean bRet = hPrintEsc(byData, iCount, hEscPrinter);
    return(bRet);
  }
  private native boolean hPrintEsc(byte[] byData, int iCount, int hPrinter);


  public int ClosePrinterEsc()
  {
     return(hClosePrinterEsc(hEscPrinter));
  }
  private native int hClosePrinterEsc(int hPrinter);


  public boolean OpenPrinterGdi(String sPrinter, byte[] arDevMode)
  {
     m_sPrinter = sPrinter;

     hdcPrinter = hOpenPrinterGdi(m_sPrinter, arDevMode);
     if (hdcPrinter != 0)
       return(true);
     else
       return(false);
  } // OpenPrinterGdi
  private native int hOpenPrinterGdi(String sPrinter, byte[] arDevMode);


  /**
   * The native dialog returns the chosen device mode with the printer handle added at the end as
   * four little-endian bytes, so trailing bytes 0x78, 0x56, 0x34, 0x12 give handle 0x12345678.
   * Those four bytes are cut off and the rest becomes m_arDevMode. A null result leaves the handle
   * at 0 and m_arDevMode unchanged, and the method returns false.
   */
  public boolean OpenPrinterGdiDlg(byte[] arDevMode)
  {
     int iLen;
     byte[] tmpDevMode = hOpenPrinterGdiDlg(arDevMode);
     // Cleared first so that a null dialog result reports failure.
     hdcPrinter = 0;
     if (tmpDevMode != null)
     {
       // the last four bytes hold the printer handle
       iLen = tmpDevMode.length;
       hdcPrinter = tmpDevMode[iLen-1] & 0xff;
       hdcPrinter <<= 8;
       hdcPrinter |= tmpDevMode[iLen-2] & 0xff;
       hdcPrinter <<= 8;
       hdcPrinter |= tmpDevMode[iLen-3] & 0xff;
       hdcPrinter <<= 8;
       hdcPrinter |= tmpDevMode[iLen-4] & 0xff;

       iLen -= 4;
       m_arDevMode = new byte[iLen];
       System.arraycopy(tmpDevMode, 0, m_arDevMode, 0, iLen);
     }

     if (hdcPrinter != 0)
       return(true);
     else
       return(false);
  }
  private native byte[] hOpenPrinterGdiDlg(byte[] arDevMode);


  public boolean PrintGdi(int iX, int iY, String strBuffer)
  {
     return(hPrintGdi(iX, iY, m_iCharWidth, strBuffer, hdcPrinter));
  }
  private native boolean hPrintGdi(int iX, int iY, int iCharWidth, String strBuffer, int hdc);


  public boolean StartPageGdi()
  {
    return(hStartPageGdi(hdcPrinter));
  }
  private native boolean hStartPageGdi(int hdc);


  public boolean EndPageGdi()
  {
    return(hEndPageGdi(hdcPrinter));
  }
  private native boolean hEndPageGdi(int hdc);


  /**
   * Setting the handle to zero makes later GDI calls pass 0 rather than a closed handle.
   */
  public boolean ClosePrinterGdi()
  {
     boolean bRet = hClosePrinterGdi(hdcPrinter);
     hdcPrinter = 0;
     return (bRet);
  } // ClosePrinterGdi
  private native boolean hClosePrinterGdi(int hdc);
  private native int     hAbortPrinterGdi(int hdc);


  
  /**
   * Calls the native print dialog and returns its device-mode bytes. It stores a printer name in
   * retPrintername[0], or null when the dialog returns null, so retPrintername needs at least one
   * slot.
   */
  public byte[] getNativePrtDlg(byte[] byArDevmode, String[] retPrintername)
  {
    String prtName = null;
    byArDevmode = hargetNativePrtDlg(byArDevmode);
    // The name is read from the returned bytes in the default charset. It starts at byte 4's value
    // plus 2 and is byte 6's value minus byte 4's value minus 1 long, so values 10 and 30 give 19
    // bytes from offset 12.
    if (byArDevmode!=null)
      prtName = new String(byArDevmode,
                           byArDevmode[4]+2, byArDevmode[6] - byArDevmode[4] - 1);
    retPrintername [0] = prtName;
    return byArDevmode;
  }
  private native byte[] hargetNativePrtDlg(byte[] byDevMode);


  /** Load the specified font on the current printer
   *  and remember the character width.
   */
  public int[] LoadFont(String sFaceName, int iXSize, int iYSize, boolean bBold, boolean bUnderline)
  {
     m_iCharWidth = iXSize;
     return (hLoadFont(sFaceName, iXSize, iYSize, bBold, bUnderline, hdcPrinter));
  } // LoadFont
  private native int[] hLoadFont(String sFaceName, int iXSize, int iYSize, boolean bBold, boolean bUnderline, int hdc);


  /**
   * Set the printer's orientation, save the related devmode structure
   * and reopen the printer with it.
   */
  public boolean OrientationGdi(int iOrientation, byte[] arDevMode)
  {
    // Only an open printer is changed: the current job is aborted, a new device mode with the
    // orientation is built from arDevMode and saved, and the printer named in the last
    // OpenPrinterGdi is reopened with it. With no open printer it returns false and changes
    // nothing.
    if (hdcPrinter != 0)
    {
      m_iOrientation = iOrientation;
      hAbortPrinterGdi(hdcPrinter);
      
      m_arDevMode = hSetOrientation(m_iOrientation,arDevMode);

      hdcPrinter = hOpenPrinterGdi(m_sPrinter, m_arDevMode);
    }

    if (hdcPrinter != 0)
      return (true);
    else
      return (false);
  } // OrientationGdi
  private native byte[] hSetOrientation(int iOrientation, byte[] byDevMode);
  

  public native byte[] getPrinterDevMode(String sPrinter);
  
  public native String GetUserPath(int iFolderID);
  
  public native int sc_to_vk(int iScanCode, boolean iDirection);
  public native char sc_to_string(int iScanCode, boolean bShift, boolean bCtrl, boolean bAlt, boolean bNumPad);
  

} // Hobjni
