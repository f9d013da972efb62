package hob.comm;

import hob.print.i_printer;
import hob.print.i_printer_factory;
import hob.print.i_printer_listener;
import hob.tools.CHM;
import hob.tools.MessageDialog;
import hob.tools.PrnInfo;
import hob.tools.i_callback;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * Printer output.<br>
 */
public class PrtOut implements i_printer_listener
{
  public boolean bPrtLoaded = false;
  public boolean bThreadStarted = false;
  public boolean bPrintNative = true;
  protected Frame m_frame=null;
  protected PrnInfo m_PrnInfoCL=null;
  protected boolean bPrintJobClosed=false;

  protected boolean bGerman;

  protected i_printer_ready ParentCL;
  /**
   * Ring of job queues. ixPrintJobwr is the job being filled and ixPrintJobrd the job being
   * printed. An empty array in a queue marks the end of its job.
   */
  protected int iMAX_PRINTJOBS = 100;
  /**
   * iOpenWithoutWrite counts Open() calls not yet followed by data.
   */
  protected int ixPrintJobrd,ixPrintJobwr,iOpenWithoutWrite;
  protected Vector [] arPrintJobs;
  protected boolean bprinterwaiting;
  protected boolean bSyncResponse;
  protected int iElementCounter;
  protected int iCountReady;
  private i_printer ds_objPriTask;


  /**
   * Constructor.
   *
   * @param  dpframe the parent frame of the printer dialog.
   * @param  l_PrnInfoCL the printer scheme.
   * @param  l_CallingCL the listener for printer responses.
   */
  public PrtOut(Frame dpframe,PrnInfo l_PrnInfoCL, i_printer_ready l_CallingCL)
  {
    ParentCL = l_CallingCL;
    Locale myLocale = Locale.getDefault();
    String sLanguage = myLocale.getLanguage();
    
    m_frame=dpframe;
    arPrintJobs = new Vector[iMAX_PRINTJOBS];
    for (int i=0;i<iMAX_PRINTJOBS;i++)
    {
      arPrintJobs[i] = new Vector();
    }
    ixPrintJobrd=0;
    ixPrintJobwr=-1;
    iElementCounter=0;
    bSyncResponse=false;
    iOpenWithoutWrite=0;
    
    bGerman = false;
    if((sLanguage != null)&&(sLanguage.equalsIgnoreCase("DE")))
      bGerman = true;

    m_PrnInfoCL = l_PrnInfoCL; 
    // With no scheme, no printer task is created and bPrtLoaded stays false. Open() requires a
    // loaded task.
    if (m_PrnInfoCL==null)
    {
      SendPrinterResponse(268763136);
      System.out.println("no valid Printer Scheme received.");
      MessageDialog.messageBox(m_frame,"HOB - Print Error","no valid Printer Scheme.",1);
      return;
    }
    LoadPrintThread();
  } //end of PrtOut()

  
  /**
   * allows to call the factory from another classloader, so HOBLink runs without base-easyprint.jar.
   *
   * @return i_printer_factory
   */
  private static i_printer_factory m_create_printer_factory() throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    // Loading by name defers the class lookup until it is needed. A missing class lands in the
    // catch of LoadPrintThread().
    i_printer_factory dsl_factory = (i_printer_factory)Class.forName("hob.print.impl.dsd_printer_factory").newInstance();

    return(dsl_factory);
  }


  /**
   * Load the supplied printer class - particularly for delayed loading of easy-print.
   */
  private void LoadPrintThread()
  {
    try
    {
      switch(m_PrnInfoCL.type)
      {
        // Types 0 and 4 are served by PrtFile. Types 1 to 3 need the factory.
        case 0:
        case 4:
          ds_objPriTask = new PrtFile(this,m_frame);
        break;

        case 1:
        {
          i_printer_factory dsl_factory = m_create_printer_factory(); 

          i_callback dsl_guicb = new i_callback()
          {
            @Override
            public Object callback(Object ds_key, Object ds_data, Object ds_user) throws Exception 
            {
              System.out.println("#EasyPrint.callback: "+ds_key);
              if(ds_key=="GetAWTComponent") return(m_frame);	
              return(null);
            }
          };
          File dsl_temp_dir = new File(CHM.m_OurHome);
          ds_objPriTask = dsl_factory.m_create_easy_printer(this,dsl_guicb,null,dsl_temp_dir);
        }
        break;

        case 2:
        {
          i_printer_factory dsl_factory = m_create_printer_factory(); 

          ds_objPriTask = dsl_factory.m_create_lpd_printer(this);
        }
        break;

        case 3:
        {
          i_printer_factory dsl_factory = m_create_printer_factory(); 

          ds_objPriTask = dsl_factory.m_create_ip_printer(this);
        }
        break;

        default:
          // Handled by the same catch, which shows the message and leaves bPrtLoaded false.
          throw new IllegalArgumentException("unsupported printer type "+m_PrnInfoCL.type);
      }
    }
    catch(Exception e)
    {
      String sMsg1;
      String sMsg2;
      if (bGerman)
      {
        sMsg1 = "HOB - DruckOption nicht gestartet";
        sMsg2 = "Diese Druckoption ist nur möglich, wenn HOBLink-JTerm mit erweiterter Druckoption gestartet wurde. Fehler: ";
      }
      else
      {
        sMsg1 = "HOB - print option";
        sMsg2 = "HOBLink JTerm is not started with the extended print option. Error: ";
      }

      MessageDialog.messageBox(m_frame,sMsg1,sMsg2+e,1);
      return;
    }
    bPrtLoaded = true;
  } //end of LoadPrintThread()
  
  
  /**
   * Tells the class that the connection opens a new print job.<br>
   *
   * @return void
   */
  public void Open() throws IOException
  { 
    iCountReady=0;

    //send option values to PrtFile
    ds_objPriTask.m_set_option(48,m_PrnInfoCL);
    ds_objPriTask.m_set_option(10007, bPrintNative);
    iOpenWithoutWrite++;
    // Advances the write slot, wrapping from 99 to 0.
    ixPrintJobwr++;
    if (ixPrintJobwr >= iMAX_PRINTJOBS)
    {
      ixPrintJobwr = 0;
    }
    // A non-empty slot means the ring is full. Only a message is printed, and new data joins that
    // older job.
    if (!arPrintJobs[ixPrintJobwr].isEmpty())
    {
        System.out.println("Prtout: Printer Open: not enough space in print job array: index:"+ixPrintJobwr);
    }
  } //end of Open()

  
  /**
   * Tells the class that the connection closes a print job.<br>
   *
   * @return void
   */
  public void Close() throws IOException
  { 
    if (iOpenWithoutWrite>0)
    {
      // Rolls back unused slots. For example, index 0 with two opens without data gives 98.
      ixPrintJobwr -= iOpenWithoutWrite;
      if (ixPrintJobwr<0)
      {
        ixPrintJobwr = iMAX_PRINTJOBS + ixPrintJobwr;
      }
      iOpenWithoutWrite = 0;
    }
    
    if (bThreadStarted == true)
    {
      try
      {
        // The empty buffer marks the end of the job for printerready().
        FillPrinterBuffer(new byte[0]);
      }
      catch (Exception e)
      {
        System.out.println("Prtout: FillPrinterBuffer(): "+e);
      }
    }
    else
    {
      // With no thread running, both indexes restart. Queue contents are not cleared.
      ixPrintJobrd=0;
      ixPrintJobwr=-1;
    }
  } //end of Close()

  
  /**
   * Initiates the writing process to a printer.<br>
   * Opens the printer, if it is not started yet.<br>
   *
   * @param  printdata byte-array to print.
   * @return void
   */
  public void write(byte[] printdata)
  {
    if ((printdata!=null)&&(printdata.length != 0))
    { 
      if (iOpenWithoutWrite>0)
        iOpenWithoutWrite--;
      
      try
      {
        // Queued before m_open(), so the first printerready(0) finds it.
        FillPrinterBuffer(printdata);
      }
      catch (Exception e)
      {
        System.out.println("Prtout: FillPrinterBuffer(): "+e);
      }
      
      if (bThreadStarted==false)
      {
        m_open_printer();
      }
    }  
  } //end of write()


  /**
   * Opens the printer for the next job. An open that throws is handled as a reported failed open:
   * the job is dropped and the open tried again for the next job. bThreadStarted is set even then,
   * so Close() still queues the job's end.
   */
  private void m_open_printer()
  {
    try
    {
      ds_objPriTask.m_open(null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      m_printer_state_changed(0, 134283264, null);
    }
    bThreadStarted = true;
  }


  /**
   * Initiates the writing process to a printer.<br>
   *
   * @param  printdata byte-array to print.
   * @param  prtoffset index of first byte to print.
   * @param  prtlength number of bytes to print.
   * @return void
   * @throws IOException if printing failed
   */
  public void write(byte[] printdata, int prtoffset, int prtlength) throws IOException
  {
    byte[] byPrtBuf = new byte[prtlength];
    System.arraycopy(printdata, prtoffset, byPrtBuf, 0, prtlength);
    write(byPrtBuf);
  } //end of write()


  public synchronized void Sync()
  {
    // Buffers left in the current job, plus one while the printer is busy. The response is sent
    // when this reaches zero.
    iElementCounter = arPrintJobs[ixPrintJobrd].size();
    if (!bprinterwaiting)
      iElementCounter++;

    if (iElementCounter==0)
    {
      SendPrinterResponse(0);
    }
    else
    {
      bSyncResponse=true;
    }
  } //end of Sync()


  /**
   * Synchronized filling of the print buffer for PrtFile.<br>
   * Wakes up a waiting printerready() via notifyAll().<br>
   *
   * @param  printdata byte-array to print.
   * @return void
   */  
  protected synchronized void FillPrinterBuffer(byte[] printdata)
  {
    arPrintJobs[ixPrintJobwr].addElement(printdata);
    // Wakes printerready() waiting for data.
    notifyAll();
  } //end of FillPrinterBuffer()


  /**
   * Called from PrtFile.<br>
   * Starts a thread which calls printerready() with the actual state.<br>
   *
   * @param im_state state may be PRINTER_OPEN, PRINTER_CLOSE, PRINTER_WRITE or PRINTER_READY.
   * @param imp_hresult PRT_OK or PRT_ERROR
   * @param dsp_user Operating System specific user object.
   * @return void
   */  
  @Override
  public void m_printer_state_changed(int im_state, int imp_hresult, Object dsp_user)
  {
    // A separate thread lets PrtFile.run() return to wait() and release its monitor while
    // printerready() may block. m_write() needs that monitor.
    Print_runnable print_runnable = new Print_runnable(im_state, imp_hresult, dsp_user);
    Thread ds_thread = new Thread(print_runnable);
    ds_thread.start();
  } //end of m_printer_state_changed()


  /**
   * Runnable class to run printerready() in an own thread.<br>
   */
  class Print_runnable implements Runnable
  {
    final int imc_state;
    final int imc_hresult;
    final Object dsc_user;

    
    public Print_runnable(int im_state, int imp_hresult, Object dsp_user)
    {
      imc_state = im_state;
      imc_hresult = imp_hresult;
      dsc_user = dsp_user;
    }
    

    @Override
    public void run()
    {
      byte[] byPrtBuf=null;
      try
      {
        switch (imc_state)
        {
          // States 0 (opened) and 1 (buffer written) both fetch the next buffer. State 2 (closed)
          // moves to the next job. A failed or cancelled open reports the error to the parent,
          // drops the job's buffers up to its end and then moves to the next job. A failed write
          // does the same, but closes the open printer with the job's end instead.
          case 0:
            if (imc_hresult != 0)
            {
              printerready(imc_hresult);
              while (((byPrtBuf = printerready(0)) != null) && (byPrtBuf.length != 0));
              byPrtBuf = printerready(1);
              break;
            }
            byPrtBuf = printerready(0);
            break;
            
          case 1:
            if (imc_hresult != 0)
            {
              printerready(imc_hresult);
              while (((byPrtBuf = printerready(0)) != null) && (byPrtBuf.length != 0));
              break;
            }
            byPrtBuf = printerready(0);
            break;
            
          case 2:
            byPrtBuf = printerready(1);
            break;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      
      // null means nothing to send. An empty array closes the job.
      if(byPrtBuf != null)
      { // prtBuf.length: 0x00 Byte says: close the job

        if(byPrtBuf.length != 0)
          ds_objPriTask.m_write(byPrtBuf,0,byPrtBuf.length,null);
        else
          ds_objPriTask.m_close(null);
      }
    } //end of run()

  } //end of class Print_runnable
  
  
  /**
   * Synchronized interface for PrtFile (m_printer_state_changed()) and the PrtOut Print_runnable-Class.<br>
   * Checks, if a print buffer is available for printing.<br>
   * Uses wait and notifyAll if no print buffer is available.<br>
   * m_open port, if a print buffer is available<br>
   * no open port, if no print buffer is available<br>
   * Starts the printer here, if close has been called.<br>
   *
   * @param iState 0: get next buffer, 1: start next print job, greater than 1: error state.
   * @return byte-array byPrtBuf to be printed, if one is available; length zero, if close has been called; otherwise null
   */
  public synchronized byte[] printerready(int iState)
  {
    byte[] byPrtBuf = null;
    
    if (iState == 0)
    {
      if (arPrintJobs[ixPrintJobrd].isEmpty())
      {
        byPrtBuf = null;
        // A pending Sync is answered before blocking.
        if (bSyncResponse)
        {
          SendPrinterResponse(0);
        }
        bprinterwaiting=true;
        while(arPrintJobs[ixPrintJobrd].isEmpty())
        {
          try
          {
            wait(); //Wait, if any print buffer is available for printing.
          }
          catch (Exception e)
          {
            System.out.println("Prtout: wait(): "+e);
          }
        }
        bprinterwaiting=false;
      }
      
      // we will send the next printbuffer, it is waiting in the buffer
      byPrtBuf=getVectorElement();
      if(byPrtBuf!=null && byPrtBuf.length == 0)
        bPrintJobClosed=true;
      
      return byPrtBuf;
    }
    else if (iState == 1)
    {
      // Advances the read slot with the same wrap as the write slot.
      ixPrintJobrd++;
      if (ixPrintJobrd >= iMAX_PRINTJOBS)
      {
        ixPrintJobrd=0;
      }
      if (!arPrintJobs[ixPrintJobrd].isEmpty())
      {
        m_open_printer();
        // PrtFile types get their first buffer through the state-0 report m_open() sends. For
        // other types it is taken here and sent directly.
        if(m_PrnInfoCL.type != 0 && m_PrnInfoCL.type != 4)
        { // we will send the buffer for all other printer modes
          byPrtBuf=getVectorElement();
          if(byPrtBuf!=null)
          { // wir können gleich loslassen - nur noch close oder write
            if(byPrtBuf.length == 0)
            {
              bPrintJobClosed=true;
              ds_objPriTask.m_close(null);
            }
            else
            {
              ds_objPriTask.m_write(byPrtBuf,0,byPrtBuf.length,null);
            }
          }
        }
      }
      else
      {
        // No queued job. The next write() calls m_open() again.
        bThreadStarted=false;
      }
    }
    else if (iState > 1)
    {
      SendPrinterResponse(iState);
      return null;
    }
    
    return null;
  } //end of printerready()


  /**
   * Gets the next print buffer byPrtBuf from the Printer Vector at the reading index array ixPrintJobrd.<br>
   * Clears byPrtBuf from the buffer and returns byPrtBuf .<br>
   * Uses method SendPrinterResponse(), if all data have been written to the printer.<br>
   *
   * @return byte-array byPrtBuf to be printed, if one is available; null, if no print buffer is available
   */
  private byte[] getVectorElement()
  {
    byte[] byPrtBuf;
    if (arPrintJobs[ixPrintJobrd].isEmpty())
    {
      byPrtBuf = null;
      if (bSyncResponse)
      {
        SendPrinterResponse(0);
      }
    }
    else
    {
      byPrtBuf = (byte[])arPrintJobs[ixPrintJobrd].firstElement();
      arPrintJobs[ixPrintJobrd].removeElementAt(0);
      // Counts down a pending Sync and answers it when the last counted buffer is taken.
      if (iElementCounter>0)
      {
        iElementCounter--;
        if (iElementCounter==0)
        {
          SendPrinterResponse(0);
        }
      }
    }
    return byPrtBuf;
  } //end of getVectorElement()

  
  /**
   * Calles the method PrinterResponse() if configured and supported by the JTRN listener.<br>
   *
   * @param iPrinterstate
   * @return void
   */  
  public synchronized void SendPrinterResponse(int iPrinterstate)
  {
    try
    {
      // Ends a pending Sync, flag and count. Exceptions from the listener are only printed.
      bSyncResponse = false;
      iElementCounter = 0;
      if (ParentCL!=null)
        ParentCL.PrinterResponse(iPrinterstate);
    }
    catch (Exception e)
    {
      System.out.println("Error calling Method: PrinterResponse()");
    }
  } //end of SendPrinterResponse()
  
  
  public interface i_printer_ready
  {
    abstract public void PrinterResponse(int iPrinterstate);
  }
  
} //end of class PrtOut
