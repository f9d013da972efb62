/*
 * Declares one int-returning cfg callback taking a parent Frame, HlSet, config PNode and a result
 * Hashtable.
 */
package hob.hlc;

import hob.tools.PNode;

import java.awt.Frame;
import java.util.Hashtable;

public interface Sat {

	public int cfg (Frame dsp_parent, String szProgName, Character ct_typ, HlSet dsp_HlSetPointer, PNode PNode_config, Hashtable dss_hst_ret) ;
	

}
