/*
 * Callback interface for socket events, each tagged with an event code.
 */
package hob.comm;

import java.net.Socket;

public interface WSPListener {

	 public void WSPEvent( int interestedEvent, Socket s);

	 public void m_ready_event( int interestedEvent, Socket s);

}
