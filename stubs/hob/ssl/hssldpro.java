// Stand-in for the separate SSL library's client set-up (outside code, not served).
package hob.ssl;

/**
 * Parses the configuration and certificates of an HSISTR and reports the result in its Retcode.
 */
public class hssldpro
{
	public hssldpro(HSISTR dsp_hsistr)
	{
		throw new UnsupportedOperationException("The SSL set-up comes with the SSL library issue");
	}
}
