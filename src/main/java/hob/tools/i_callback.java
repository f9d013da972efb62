package hob.tools;

/**
 * Generic callback. The key names the request, e.g. the I_sec_provider keys ending in
 * ".GET_COMPONENT" (answer a Component) or ".ASK_USER" (a modal dialog is about to open).
 */
public interface i_callback {

   /** Handles the request named by ds_key and returns its answer, or null. */
   Object callback(Object ds_key, Object ds_data, Object ds_user) throws Exception;
}
