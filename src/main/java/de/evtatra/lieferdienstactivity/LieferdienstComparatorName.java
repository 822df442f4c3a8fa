/*
 * Orders items by name using String natural order, with null names placed after all named items
 * and two null names treated as equal.
 */
package de.evtatra.lieferdienstactivity;

import java.util.Comparator;

public class LieferdienstComparatorName implements Comparator<LieferdienstItem>
{
	public int compare(LieferdienstItem item1, LieferdienstItem item2) 
	{
		int ret=0;
		if(item1.getName()==null && item2.getName()==null)
		{
			ret=0;
		}else if(item1.getName()==null)
		{
			ret=1;
		}else if(item2.getName()==null)
		{
			ret=-1;
		}
		else ret=item1.getName().compareTo(item2.getName());
		return ret;
	} 
}
