package hob.comm;

import hob.print.i_printer;
import hob.print.i_printer_listener;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.DlgPrnFile;
import hob.tools.DlgPrnPrt;
import hob.tools.MessageDialog;
import hob.tools.PrnInfo;
import hob.tools.logging.Log;

import java.awt.Frame;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Allows printing to a File, the network or the native windows-printer service.<br>
 *
 * @see     PrnInfo
 */
public class PrtFile implements i_printer, Runnable
{
  private final i_printer_listener CallingCL;
  private boolean bPrinterOpen = false;
  private FileOutputStream fosOut = null;
  /**
   * Hand-off slot between m_write() and run(): null means nothing pending, an empty array means
   * close, anything else is data to print. Only one buffer is held at a time.
   */
  private byte[] byPrtData;
  private String sPrinterName = null;
  private String sPrinterPort = null;
  private String szFosPort = null;
  private boolean bAppend = false;
  /**
   * True selects the native path. It is cleared when there is no usable native name or when the
   * native open fails, so run() then writes through fosOut.
   */
  private boolean bWinPrt = false;
  private Frame frame;
  private PrnInfo myPrnInfo;
  private Hobjni hobjni;
  private boolean bPrintNative = true;

  /**
   * Constructor. Allows printing to a File.
   *
   * @param  CallingCL the getting called class. Normally Prtout.
   * @param  dpframe the parent frame of the printer dialog.
   */
  public PrtFile(i_printer_listener CallingCL, Object dpframe)
  {
    this.CallingCL = CallingCL;
    // A dpframe that is not a Frame throws ClassCastException here.
    frame = (Frame)dpframe;
    if (frame==null)
      frame = AHM.getNearestFrame(frame);
  }

  /**
   * Asks for a filename (or printer) to print to, if requested.<br>
   * Starts native access, if possible.<br>
   * Called by "OpenPrinter()" if the Printer is not opened yet.<br>
   * Uses member PrnInfo myPrnInfo - specified by method m_set_option(48,PrnInfo).<br>
   *
   * @return boolean true, if success.
   */
  private boolean readPrnInfo()
  {
    String sPrinter = "";

    // Exceptions in this block are logged and false is returned, so OpenPrinter() treats the open
    // as failed rather than reusing the previous target.
    try
    {
      // The accepted dialog values are copied into the shared myPrnInfo, so they, including prompt
      // itself, apply to later opens. type is not copied.
      if (myPrnInfo.prompt)
      { // input via Dialog requested
        PrnInfo  opInfo = null;
        switch (myPrnInfo.type)
        {
          case 0:
            DlgPrnPrt prtDlg = new DlgPrnPrt(frame, null, myPrnInfo);					//open dialog for printing
            AHM.centerComponent(prtDlg);
            prtDlg.setVisible(true);
            if (prtDlg.getAccepted())
              opInfo = prtDlg.getPrnInfo();
          break;

          case 4:
            DlgPrnFile fileDlg = new DlgPrnFile(frame, null, myPrnInfo);			//dialog inputs filename
            AHM.centerComponent(fileDlg);
            fileDlg.setVisible(true);
            if (fileDlg.getAccepted())
              opInfo = fileDlg.getPrnInfo();
          break;
        }
        // A cancelled dialog, or a type other than 0 or 4, ends the open here.
        if (opInfo==null)
          return false;
        myPrnInfo.fileMde = opInfo.fileMde;
        myPrnInfo.fileNme = opInfo.fileNme;
        myPrnInfo.prnPort = opInfo.prnPort;
        myPrnInfo.prompt = opInfo.prompt;
        myPrnInfo.toWinDefPrn = opInfo.toWinDefPrn;
        myPrnInfo.name = opInfo.name;
        myPrnInfo.nativeName = opInfo.nativeName;
      }

      // Only types 0 and 4 set a target. For any other type sPrinter stays as initialised.
      switch (myPrnInfo.type)
      {
        case 0:
          if ((bPrintNative)&&(CHM.osType == 0))
          { //we will print to a native Windows printer
            bWinPrt = true;
          }
          sPrinterName = myPrnInfo.nativeName;    //sPrinterName is nativ Windows printer name
          sPrinterPort = myPrnInfo.prnPort;      //sPrinterPort is the printer port
          // The port is the stream target used if the native path is not taken or fails to open.
          sPrinter = myPrnInfo.prnPort;        //the printer for later write
          if (myPrnInfo.toWinDefPrn)
          { // we will print to the Windows Default Printer
            try
            {
              // Created once and reused by PrinterOpenWin().
              if (hobjni==null)
                hobjni = new Hobjni(CHM.m_OurHome);

              String[] retArString = hobjni.getDefaultPrt();
              if (retArString!=null)
              {
                // Entry 2 is the write target only when it starts with a backslash, as a network
                // path does. Otherwise entry 1 is used. If entry 2 is empty, the port from the
                // scheme is kept.
                if ((retArString[2] != null)&&(retArString[2].length() > 0))
                {
                  char sFirstChar = retArString[2].charAt(0);
                  if (sFirstChar == '\\')
                  { // WIndows Default Printer is a network printer
                    sPrinter = retArString[2];
                  }
                  else
                  {
                    sPrinter = retArString[1];
                  }
                }
                sPrinterName = retArString[0];
                sPrinterPort = retArString[1];
                // A colon after the first character of entry 0 means name and port arrive swapped.
                // For example, ["LPT1:", "P"] gives name "P" and port "LPT1:".
                int iPos = retArString[0].indexOf(':');
                if (iPos > 0)
                { // it is already switched - but we can switch it back
                  sPrinterName = retArString[1];
                  sPrinterPort = retArString[0];
                }
                Log.ds_log.m_info("DefaultPrinterName: "+sPrinterName+"  PrinterPort: "+sPrinterPort);
              }
            }
            catch (Exception ds_e)
            {
              CHM.showException(257,ds_e,0,"PrtFile: no access to Windows Default Printer: ");
              // Failure to reach the default printer aborts the open rather than falling back.
              return(false);
            }
          }
          // A native name shorter than two characters disables native printing, and output goes
          // through the stream to sPrinter.
          if ((sPrinterName==null)||(sPrinterName.length()<2))
          {
            bWinPrt = false;
            System.out.println("No Native-Print possible, because there is no native printer name.");
          }
        break;

        case 4:
          bWinPrt = false;
          sPrinter = myPrnInfo.fileNme;
          // Mode 0 appends and every other mode truncates. Mode 1 also numbers the file.
          if(myPrnInfo.fileMde == 0)
            bAppend = true;
          else
            bAppend = false;

          // we will check, if we have a filename with #-characters
          if(myPrnInfo.fileMde == 1)
          { // Create File with ###########
            // Everything from the first to the last '#' is replaced by a number of that width. For
            // example, "out###.prn" with stored 41 becomes "out042.prn", and "a#b#c" keeps only
            // "a" and "c" around three digits.
            int iPos1 = sPrinter.indexOf('#');
            int iPos2 = sPrinter.lastIndexOf('#');
            String sFileNumber;
            if ((iPos1 >= 0)&&(iPos2 >= iPos1))
            { // filename has ### characters
              sFileNumber = getFileNumber(1+iPos2-iPos1);
              iPos2++;
            } 
            else
            {
              // With no '#', a three-digit number is appended. For example, "out.prn" becomes
              // "out.prn042".
              iPos1=sPrinter.length();
              iPos2=iPos1;
              sFileNumber = getFileNumber(3);
            }
            // The number is stored before the file is opened, so it advances even if the open
            // later fails.
            storeFileNumber(sFileNumber);
            String sPart1 = sPrinter.substring(0,iPos1);
            String sPart2 = sPrinter.substring(iPos2);
            sPrinter = sPart1+sFileNumber+sPart2;
          }
        break;
      }

      if (sPrinterName == null)
        sPrinterName = sPrinterPort;

      // Used by PrinterOpenJava(), directly or as the fallback after a failed native open.
      szFosPort = sPrinter;
    }
    catch (Exception eCS)
    {
      Log.ds_log.m_log(null,800,"PrtFile: readPrnInfo() failed",null,eCS);
      return(false);
    }
    return(true);
  } //end of readPrnInfo()


  /**
   * Thread-Main-Routine.<br>
   * Waits for data from m_write() and then prints to the opened printer.<br>
   * Runs until m_close() is called.
   */
  public void run()
  {
    boolean bRunOk = true;

    // The monitor is held while printing, so m_write() blocks until the current buffer is done.
    // wait() releases it.
    synchronized (this)
    {
      while (true)
      { // wait for thread start from m_write()
        if(byPrtData==null)
        {
          try
          {
            wait();
            continue;
          }
          catch (InterruptedException e)
          {
            // An interrupt ends the loop like a close.
            break;
          }
        }
        else if(byPrtData.length==0)
        { // end, if close command is recieved
          break;
        }

        if (byPrtData != null)
        {
          if (bWinPrt)
          {
            bRunOk = PrinterRunWin();
          }
          else
          {
            bRunOk = PrinterRunJava();
          }
          if (!bRunOk)
          {
            // The report is sent on both outcomes. On a nonzero result PrtOut reports the failure
            // and ends the job, else it supplies the next buffer.
            CallingCL.m_printer_state_changed(1,134283264,null);
            continue;
          }
          CallingCL.m_printer_state_changed(1, 0, null);
        }
      }
    }
    // The close runs outside the monitor. It is skipped if nothing was opened.
    if (bPrinterOpen)
    {
      if (bWinPrt)
        PrinterCloseWin();
      else
        PrinterCloseJava();
    }
    // State 2 is always reported. PrtOut uses it to move to the next queued job.
    CallingCL.m_printer_state_changed(2, 0, null);
  } //end of run()


  /**
   * Starts native windows printer service.<br>
   *
   * @return boolean true, if native printer service is running.
   */
  boolean PrinterOpenWin()
  {
    
    try
    {
      if(hobjni == null)
        hobjni = new Hobjni(CHM.m_OurHome);

      Log.ds_log.m_info("Native WindowsPrinter: "+sPrinterName+"  PrinterPort: "+sPrinterPort);
      boolean bRet = hobjni.OpenPrinterEsc(sPrinterName, sPrinterPort);
      if (!bRet)
        System.err.println("PrtFile: OpenPrinterEsc failed.");

      return(bRet);
    } 
    catch (Exception e)
    {
      System.err.println("PrtFile: Could not open EscPrinter!");
      return (false);
    }
  }

  
  /**
   * Print to native Windows printer service.<br>
   * Retries up to three times, if an error occours.<br>
   *
   * @return boolean true, if success.
   */
  boolean PrinterRunWin()
  {
    int iTry = 0;
    boolean bRet = false;

    // Up to three attempts, with a one-second pause after each failure. An interrupt only shortens
    // the pause.
    while ((bRet == false) && (iTry < 3))
    {
      bRet = hobjni.PrintNativeEsc(byPrtData, byPrtData.length);
      
      if (bRet == false)
      {
        Log.ds_log.m_info("prtfile: PrintNativeEsc failed.");
        iTry++;
        try
        {
          Thread.sleep(1000);
        } catch (InterruptedException e)
        {}
      }
    }
    // The buffer is dropped on both outcomes, so run() does not print it again after a failure.
    byPrtData = null;
    return (bRet);
  }

  
  /**
   * Close native Windows printer service.<br>
   */
  void PrinterCloseWin()
  {
    int iRet = hobjni.ClosePrinterEsc();
    if (iRet != 0)
      Log.ds_log.m_info("prtfile: Close Printer error: " + iRet);

    // Cleared even when the close reports an error.
    bPrinterOpen = false;
  }

  
  /**
   * Starts Java printing to a file.<br>
   * Display MessageBox, if an error occours.<br>
   *
   * @return boolean true, if success.
   */
  boolean PrinterOpenJava()
  {
    try
    {
      Log.ds_log.m_info("Java Printer: " + szFosPort);
      // bAppend is set only for type 4. For type 0 it keeps its last value, initially false.
      fosOut = new FileOutputStream(szFosPort,bAppend);
      return (true);
    } 
    catch (IOException eIO1)
    {
      MessageDialog.messageBox(AHM.getNearestFrame(frame),"Error Printing","Printer " + szFosPort + " not available.",131073);
      Log.ds_log.m_log(null, 800, "FileOutputStream erro", null,eIO1);
      return false;
    }
    catch (Exception e1)
    {
      MessageDialog.messageBox(AHM.getNearestFrame(frame),"Error Printing","Printer " + szFosPort + " not available.",131073);
      Log.ds_log.m_log(null, 800, "FileOutputStream erro", null,e1);
      return false;
    }
  }

  
  /**
   * Print to Java printing to a file.<br>
   * Display MessageBox, if an error occours.<br>
   *
   * @return boolean true, if success.
   */
  boolean PrinterRunJava()
  {
    if (fosOut != null)
    {
      try
      {
        fosOut.write(byPrtData);
        byPrtData = null;
      } 
      catch (IOException eIO2)
      {
        byPrtData = null;
        MessageDialog.messageBox(AHM.getNearestFrame(frame),"Error Printing","Printer " + szFosPort + " not available.",131073);
        sPrinterPort = null;
        Log.ds_log.m_log(null, 800, "", null,eIO2);
        return false;
      }
    }
    return(true);
  }

  
  /**
   * Close Java printing stream.<br>
   */
  void PrinterCloseJava()
  {
    if (fosOut != null)
    {
      try
      {
        fosOut.close();
        fosOut = null;
        bPrinterOpen = false;
      }
      catch (IOException eIO3)
      {
        // On a close error, fosOut and bPrinterOpen stay set.
        Log.ds_log.m_log(null, 800, "Close error", null,eIO3);
      }
    }
  }

  
  /**
   * Called from Prtout to opens a printer channel and ask for filename or printer namee, if configured.<br>
   * Starts the thread, if open succeeded.<br>
   *
   * @param dsp_user Operating System specific user object.
   */
  public void m_open(Object dsp_user)
  {
    // Drops any leftover buffer so the new thread does not print stale data.
    byPrtData = null;

    if (!OpenPrinter())
    {
      // No thread is started. The nonzero result reports the failed open.
      CallingCL.m_printer_state_changed(0, 134283264, dsp_user);
      return;
    }

    // One thread per open. It ends on m_close() or an interrupt.
    Thread thrun = new Thread(this);
    thrun.setPriority(Thread.NORM_PRIORITY);
    thrun.start();
    // The state-0 report makes PrtOut supply the first buffer.
    CallingCL.m_printer_state_changed(0, 0, dsp_user);
  }

  
  /**
   * Close print job, called from Prtout and notifyAll() 
   * for the thread running in method run() to close native or Java printing stream.
   *
   * @param dsp_user Operating System specific user object.
   * @return void
   */
  public void m_close(Object dsp_user)
  {
    // The empty array is the close signal that run() tests for.
    m_write(new byte[]
            {   }
            ,0,0,dsp_user);
  }

  
  /**
   * Opens the native printer or, as fallback, the Java output stream.<br>
   *
   * @return boolean true, if the printer is open.
   */
  private boolean OpenPrinter()
  {
    boolean bInitOk = true;

    // An open printer is reused without rereading the scheme, so no dialog or new file number is
    // produced.
    if(bPrinterOpen == true)
      return(bPrinterOpen);

    if ((!readPrnInfo())||(szFosPort == null))
      bInitOk = false;

    if ( (bPrinterOpen==false)&&(bInitOk) )
    {
      // The native path is tried first. Its failure falls back to the stream, with bWinPrt cleared
      // so run() uses the matching write and close.
      if (bWinPrt)
        bPrinterOpen = PrinterOpenWin();

      if (bPrinterOpen==false)
      {
        bWinPrt = false;
        bPrinterOpen = PrinterOpenJava();
      }
    }
    if (!bInitOk)
    {
      sPrinterPort = null;
      fosOut = null;
      bPrinterOpen = false;
    }
    return(bPrinterOpen);
  } //end of PrinterOpen()

  
  /**
   * Synchronized called by Prtout to initiate the writing process to a printer.<br>
   * Initiates a running thread via notifyAll(), if any data is recieved.<br>
   *
   * @param byPrtData byte-array to print.
   * @param im_offset index of first byte to print.
   * @param im_length number of bytes to print.
   * @param dsp_user Operating System specific user object.
   * @return void
   */
  public synchronized void m_write(byte[] byPrtData, int im_offset, int im_length, Object dsp_user)
  {
    // The data is copied so the caller may reuse its array. An offset or length outside the array
    // throws.
    byte[] byr_copy = new byte[im_length];

    System.arraycopy(byPrtData, im_offset, byr_copy, 0, im_length);

    // Replaces a buffer that run() has not taken yet. PrtOut sends the next one only after a state
    // report.
    this.byPrtData = byr_copy;
    notifyAll();
  } //end of m_write()

  
  /**
   * Called by CL to set an option.<br>
   * Allowed options here:<br>
   * 15: Frame, 48: PrnInfo, 10007: native printing.<br>
   * 25: "file.append" is accepted but ignored.<br>
   *
   * @param ioptno the option number. See class i_printer for possible values.
   * @param aobj the option data.
   */
  public void m_set_option(int ioptno, Object aobj)
  {
    switch (ioptno)
    {
      case 15:
        frame = (Frame) aobj;
        break;
      case 25:
        break;
      case 48:
        // Must be set before m_open(), because readPrnInfo() reads it.
        myPrnInfo = ((PrnInfo) aobj);
        break;
      case 10007:
        // A null or non-Boolean value throws here.
        bPrintNative = (Boolean)aobj;
        break;
      default:
        Log.ds_log.m_info("PrtFile: no valid option" + ioptno);
    }
  } //end of m_set_option()

  
  /**
   * Called from readPrnInfo() to get the property filename, including filepath.<br>
   *
   * @return String property filename with complete path
   */
  private String getPropsFileName()
  {
    String sFileSeparator = System.getProperty("file.separator");
    return CHM.m_OurHome + sFileSeparator + "localprn.properties";
  } //end of getPropsFileName()
  
  
  /**
   * Inner method of storeFileNumber().<br>
   * Calls saveLFile(), if the Property-file could not be created.<br>
   *
   * @param sFilename property file including filepath, returned by getPropsFileName().
   */
  private void CreateIfNotExist(String sFilename)
  { 
    try 
    {
      // Creates the file, or truncates an existing one, to empty.
      FileOutputStream out = new FileOutputStream(sFilename);
      out.close();
    }
    catch(IOException e)
    {
      byte[] byArray = new byte[0];
      if (!CHM.saveLFile(byArray, sFilename, 0, 0))
        System.out.println("CreateIfNotExist(): Could not create property-file for local settings");
    }
  } //end of CreateIfNotExist()
  
  
  /**
   * Called from readPrnInfo() to get the next file number.<br>
   * Read the current FileNumber from the Property-file localprn.properties and increments it.<br>
   *
   * @param AnzahlStellen number of characters recieved from the filenam # character count.
   * @return String propertie FileNumber with number of characters, got from the filename.
   */
  private String getFileNumber(int AnzahlStellen)
  {
    String sTemp = "";
    String sNullen = "000000000";
    Properties props = new Properties();
    String propsFileName = getPropsFileName();
    
    try
    {
      FileInputStream in = new FileInputStream(propsFileName);
      props.load(in);
      in.close();
      sTemp      = props.getProperty("FileNumber","");
      
      // A missing or non-numeric FileNumber throws NumberFormatException, which is not caught
      // here.
      int iNumber = Integer.parseInt(sTemp);
      iNumber++;
      sTemp = "" + iNumber;
      int iLen = sTemp.length();
      if (iLen > AnzahlStellen)
      { // too many characters: cut the first
        // Keeps the last digits. For example, 1000 at width 3 gives "000".
        sTemp = sTemp.substring(iLen - AnzahlStellen);
      }
      else
      { // too less characters, so fill with 0
        // Pads with zeros. For example, 42 at width 5 gives "00042". The padding must not exceed
        // nine characters.
        sTemp = sNullen.substring(0,AnzahlStellen - iLen) + sTemp;
      }
      return sTemp;
    }
    catch(IOException e)
    {
      System.out.println("No localprn.properties found: "+propsFileName);
      // With no file, the result is all zeros of the requested width, at most nine.
      return (sNullen.substring(sNullen.length() - AnzahlStellen));
    }
  } //end of getFileNumber()

  
  /**
   * Called from readPrnInfo() to store a filename number as new property value.<br>
   *
   * @param sFileNumber number for the property FileNumber as string with the amount of digits, readed from "FileNumber" # character count.
   */
  private void storeFileNumber(String sFileNumber)
  {
    Properties props = new Properties();
    String propsFileName = getPropsFileName();

    CreateIfNotExist(propsFileName);
    try 
    {
      FileOutputStream out = new FileOutputStream(propsFileName);
      // Only FileNumber is written, so any other keys in the file are replaced.
      props.put("FileNumber", sFileNumber);
      props.store(out,"PrinterSettings");
      out.close();
    } 
    catch (Exception ds_e)
    {
      Log.ds_log.m_log(null,800,"Exception writing Property File: "+propsFileName ,null,ds_e);
    }
  } //end of storeFileNumber()
  
} //end of class PrtFile
