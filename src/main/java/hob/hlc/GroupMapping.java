package hob.hlc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Maps attribute values to group DNs, with an optional default group.
 */
public class GroupMapping
{
	private String				attributeName;
	private String				defaultGroup		= null;
	private HashMap				map;

	/**
	 * Returns the attributeName.
	 * 
	 * @return String
	 */
	public String getAttributeName()
	{
		return attributeName;
	}

	/**
	 * Sets the attributeName.
	 * 
	 * @param attributeName
	 *            The attributeName to set
	 */
	public void setAttributeName(String attributeName)
	{
		this.attributeName = attributeName;
	}

	/**
	 * Sets the defaultGroup.
	 * 
	 * @param defaultGroup
	 *            The defaultGroup to set
	 */
	public void setDefaultGroup(String defaultGroup)
	{
		this.defaultGroup = defaultGroup;
	}

	/**
	 * Returns the defaultGroup.
	 * 
	 * @return String
	 */
	public String getDefaultGroup()
	{
		return defaultGroup;
	}

	/**
	 * Returns the mappings between the attribute and the Group DNs.
	 * 
	 * @return HashMap
	 */
	public HashMap getMap()
	{
		// Created on first use. The live map is returned, so changes made by callers affect later
		// lookups.
		if (map == null)
		{
			map = new HashMap();
		}
		return map;
	}

	/**
	 * -
	 * The public method m_add_mapping adds a mapping to the map attribute of the
	 * objects GroupMapping.
	 * Parameters:
	 * @param strl_key - (String) key string
	 * @param strl_val - (String) value string
	 * @returns Void
	 ***/
	public void m_add_mapping(String strl_key, String strl_val)
	{
		// Add it to the internal Hashmap.
		this.getMap().put(strl_key, strl_val);
		// A key that is already present has its value replaced.
		return;
	} // end of public m_add_mapping


	/**
	 * -
	 * The public method m_find_mapping finds and returns a mapping value if a
	 * key string is known in the attribute map of the objects GroupMapping.
	 * Parameters:
	 * @param strl_key - (String) key string
	 * @returns (String) corresponding value
	 ***/
	public String m_find_mapping(String strl_key)
	{
		// Lookup scheme mapping
		String strl_mapped_name = (String)this.getMap().get(strl_key);
		// Returns null for an unknown key.
		return strl_mapped_name;
	} // end of public m_find_mapping


	/**
	 * -
	 * The public method m_get_groups fills an ArrayList with the values Strings
	 * of the attribute map of the object GroupMapping.
	 * Parameters:
	 * @param strl_dn_omit - (String) string to be omitted in the ArrayList
	 * @returns (ArrayList) ArrayList with all DNs from the attribute map except
	 *	the parameter passed as strl_dn_omit
	 ***/
	public ArrayList m_get_groups(String strl_dn_omit)
	{
		// Order follows HashMap iteration and is unspecified. A DN mapped from several keys
		// appears once per key.
		ArrayList dsl_lst_ret = new ArrayList();

		// Overall group list.
		Collection dsl_list_all = this.getMap().values();

		// Skip the entry matching strl_dn_omit.
		Iterator dsl_it = dsl_list_all.iterator();
		while (dsl_it.hasNext())
		{
			String str = (String)dsl_it.next();
			// A null strl_dn_omit omits nothing. Every value equal to it, ignoring case, is
			// skipped.
			if (strl_dn_omit != null &&
				str.equalsIgnoreCase(strl_dn_omit))
			{
				continue;
			}
			dsl_lst_ret.add(str);
		}

		return dsl_lst_ret;
	} // end of public m_get_groups

}
