package hob.print;

import hob.tools.i_callback;

import java.io.File;

/**
Printer factory interface.  Type of created printer is one of:
  <ul>
  <li> Easy printer
  <li> LPD printer
  <li> IP Printer
  </ul>
See corresponding factory methods descriptions.
*/
public interface i_printer_factory {

   /**
   Creates instance of interface i_printer as a wrapper of easy printer driver.

   @param i_listener printer listener
   @param i_calling_thread callback
   @param ol_entry entry of driver data
   @param dsl_config_file configuration file
   @return driver object
   */
   i_printer m_create_easy_printer(i_printer_listener i_listener,
                                   i_callback i_calling_thread,
                                   Object ol_entry,
                                   File dsl_config_file);

   /**
   Creates LPD driver object.

   @param dsl_listener printer listener
   @return driver instance
   */
   i_printer m_create_lpd_printer(i_printer_listener dsl_listener);

   /**
   Creates Internet Protocol driver object.

   @param dsl_listener printer listener
   @return driver instance
   */
   i_printer m_create_ip_printer(i_printer_listener dsl_listener);
}
