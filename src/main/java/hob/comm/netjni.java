/*
 * Declares native calls that list LAN adapters, look up the MAC address for an IP and ping a
 * destination, and turns Windows ICMP status codes into readable text. Constructing with a home
 * path loads the native library once per class load.
 */
package hob.comm;

import hob.tools.CHM;

public class netjni
{
public native String[] getLanAdapters();
public native String getMACAddress( String IP );
public native int Ping( String sDest );

/**
 * Loads nothing, so the native methods work through this instance only if the library was loaded
 * before.
 */
public netjni()
	{// dummy constructor
	}

/**
 * The flag is set only after CHM.load returns, so a load that throws leaves it false and a later
 * construction tries again.
 */
public netjni( String sOurHome ) throws Exception
	{
	if( bAlreadyLoaded==false )
		{
		CHM.load( "netjni", sOurHome );
		bAlreadyLoaded = true;
		}
	}

public static boolean bAlreadyLoaded = false;

/**
 * Return message based on code number in Microsoft Windows header file IPExport.h
 *
 * @param in_windows_ret Windows error code
 *
 * @return String text error description */

public static String m_resolve_retcode( int in_windows_ret )
{
String str_msg = "";
switch( in_windows_ret )
	{
	case 11001: str_msg = "The reply buffer was too small"; break;
	case 11002: str_msg = "The destination network was unreachable"; break;
	case 11003: str_msg = "The destination host was unreachable"; break;
	case 11004: str_msg = "The destination protocol was unreachable"; break;
	case 11005: str_msg = "The destination port was unreachable"; break;
	case 11006: str_msg = "Insufficient IP resources were available"; break;
	case 11007: str_msg = "A bad IP option was specified"; break;
	case 11008: str_msg = "A hardware error occurred"; break;
	case 11009: str_msg = "The packet was too big"; break;
	case 11010: str_msg = "The request timed out"; break;
	case 11011: str_msg = "A bad request"; break;
	case 11012: str_msg = "A bad route"; break;
	case 11013: str_msg = "The time to live (TTL) expired in transit"; break;
	case 11014: str_msg = "The time to live expired during fragment reassembly"; break;
	case 11015: str_msg = "A parameter problem"; break;
	case 11016: str_msg = "Datagrams are arriving too fast to be processed and datagrams may have been discarded"; break;
	case 11017: str_msg = "An IP option was too big"; break;
	case 11018: str_msg = "A bad destination"; break;
	case 11050: str_msg = "A general failure. This error can be returned for some malformed ICMP packets"; break;
	default:
		str_msg = "Unknown failure number: "+ in_windows_ret;
	}
return "Error code: " + String.valueOf(in_windows_ret) + " (" + str_msg + ")";
}
}
