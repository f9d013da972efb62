package hob.tools;

/**
 * A printer scheme: where and how print output goes.
 */
public class PrnInfo implements Cloneable {

   /** 0 printer, 1 printer factory, 2 LPD, 3 IP printer, 4 file. */
   public int type;
   /** Ask with a dialog before printing. */
   public boolean prompt;
   /** File mode: 0 append, 1 numbered name (the '#' run becomes a number), else replace. */
   public int fileMde;
   public String fileNme;
   /** Printer port or device path. */
   public String prnPort;
   /** Print to the Windows default printer. */
   public boolean toWinDefPrn;
   public String name;
   /** Native (Windows) printer name. */
   public String nativeName;

   /** Returns a field-by-field copy. */
   @Override
   public PrnInfo clone() {
      try {
         return (PrnInfo) super.clone();
      }
      catch (CloneNotSupportedException ds_e) {
         throw new AssertionError(ds_e);
      }
   }
}
