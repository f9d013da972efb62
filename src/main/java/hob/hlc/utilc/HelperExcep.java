package hob.hlc.utilc;

public class HelperExcep
{

  /**
   * Creates a new Exception from the given Throwable, carrying the stack
   * trace of the given Throwable.
   *
   * @param str_new_excp_msg message of the new exception; if null, the
   * message (or toString()) of the given Throwable is used.
   * @param dsl_excp the exception
   * @return the new created Exception instance, with the stack trace of
   * the given Throwable.
   */
  public static Exception m_get_rethrow_exception(
      String    str_new_excp_msg 
    , Throwable dsl_excp)
  {
    // Message order is the given text, then the throwable's message, then its toString(). Only the
    // stack trace is copied; the throwable is not set as the cause.
    Exception dsl_e_new = new Exception(str_new_excp_msg != null 
                                          ? str_new_excp_msg 
                                          : dsl_excp.getMessage() == null 
                                              ? dsl_excp.toString() 
                                              : dsl_excp.getMessage());
    dsl_e_new.setStackTrace(dsl_excp.getStackTrace());
    return dsl_e_new;
  }// end m_get_rethrow_exception


  /**
   * Creates a new Exception from the given Throwable, carrying its message
   * and stack trace.
   *
   * @param dsl_excp the exception
   * @return the new created Exception instance, with the stack trace of
   * the given Throwable.
   */
  public static Exception m_get_rethrow_exception(Throwable dsl_excp)
  {
    return m_get_rethrow_exception(null    // str_new_excp_msg
                                   , dsl_excp);
  }// end m_get_rethrow_exception


  /**
   * Retrieve a proper message form an exception
   * 
   * @param ds_e the Exception-object 
   * @return Message of the exception-object or the toString() result
   * if no message is assigned to exception-object
   */
  public static String m_get_exception_msg(Throwable ds_e)
  {
    // ds_e must not be null. An empty message also falls back to toString(), whereas
    // m_get_rethrow_exception keeps an empty message.
    String str = ds_e.getMessage();
    return str != null && str.length() != 0 ?  str : ds_e.toString();
  }//end m_get_exception_msg()

}
