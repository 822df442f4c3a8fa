/*
 * Orders items by plz as text, with null plz placed last; comparison is character by character, so
 * "10115" sorts before "9999".
 */
package de.evtatra.lieferdienstactivity;

import java.util.Comparator;

public class LieferdienstComparatorPlz implements Comparator<LieferdienstItem>
{
	public int compare(LieferdienstItem item1, LieferdienstItem item2) 
	{
		int ret=0;
		if(item1.getPlz()==null && item2.getPlz()==null)
		{
			ret=0;
		}else if(item1.getPlz()==null)
		{
			ret=1;
		}else if(item2.getPlz()==null)
		{
			ret=-1;
		}
		else ret=item1.getPlz().compareTo(item2.getPlz());
		return ret;
	} 
}
