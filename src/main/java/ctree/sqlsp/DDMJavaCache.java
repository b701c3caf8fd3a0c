/*
 * Keeps a bounded map from string keys to objects with least-recently-used eviction. dhcache holds
 * the values and lruList holds the keys in use order, with the newest key at index 0. no_of_elem
 * counts the live slots, and the two structures must always list the same keys. get and put both
 * reorder lruList. When the cache is full, put evicts the key in the last slot and then calls the
 * native clearBaseCache. All three public methods are synchronized on the instance.
 */
package ctree.sqlsp;

import java.util.Hashtable;

public class DDMJavaCache 
{
    Hashtable<String, Object> dhcache;
    private int max_entries;
    private int no_of_elem = 0;
    /**
     * Keys ordered by recency; only the first no_of_elem slots are meaningful.
     */
    private String [] lruList;
public DDMJavaCache(int max_entries)
	{
		
		log("IN : DDMJavaCache constructor \n");
		dhcache = new Hashtable<String, Object>(max_entries);
		lruList = new String[max_entries];
		this.max_entries = max_entries;
		log("OUT : DDMJavaCache constructor \n");
	}

	// LRU policy for get
	public synchronized Object get(String elem)
				throws Exception
	{
		log("IN : DDMJavaCache::get \n");
		int index = 0;
		log("String to be got "+elem+"\n");
		// A linear scan finds the key's slot. On a miss, index ends at no_of_elem and null is
		// returned without touching the list.
		for(index = 0; index < no_of_elem; index++)
			if(elem.equals(lruList[index]))
				break;
			if(index == no_of_elem)
			{
				
				log("OUT : DDMJavaCache::get \n");
				return null;
			}
			// Shifts the newer keys right by one over the found slot so the key can go to the
			// front: for [a,b,c], getting c at index 2 gives [c,a,b].
			System.arraycopy(lruList,0, lruList, 1, index);
			lruList[0] = new String(elem);
			log("DC257 : String got from the lrulist" +elem+"\n");
			log("OUT : DDMJavaCache::get \n");
	return dhcache.get(elem);
	}


	public synchronized void put(String elem, Object ent)
	{
		log("IN : DDMJavaCache::put \n");
		// A key already cached is first dropped from lruList, so it moves to the front below
		// and is listed once.
		for(int index = 0; index < no_of_elem; index++)
			if(elem.equals(lruList[index]))
			{
				System.arraycopy(lruList, index+1, lruList, index, no_of_elem-index-1);
				no_of_elem--;
				break;
			}
		// When full, the oldest key's value is dropped here, and its slot is overwritten by the
		// shift below.
		if(no_of_elem == max_entries)
		{
			log("Cache is full,removing last elem \n");
			dhcache.remove(lruList[no_of_elem -1]);
			no_of_elem--;
			log("Calling clearBaseCache \n");
			clearBaseCache();
			log("Returned from clearBaseCache \n");
		}
		if(no_of_elem>0)
			System.arraycopy(lruList,0, lruList, 1, no_of_elem);
		lruList[0] = new String(elem);   
		log("Elem being put "+elem+" \n");
		Object oldEnt = dhcache.put(elem,ent); 
		log("The old key "+oldEnt+" \n");
		// After an eviction the count was lowered first, so this brings it back to max_entries; a
		// re-put key was removed from the list above, so it is counted once.
		if(no_of_elem != max_entries)
		 	no_of_elem++;
		log("no_of_elem " +no_of_elem+" \n");
		log("OUT : DDMJavaCache::put \n");
	}

	public synchronized void clear()
	{
		log("IN : DDMJavaCache::clear \n");
		for(int i = 0; i< no_of_elem; i++)
		{
				log("i        :"+i+" ");
				log(lruList[i]+" \n");
				lruList[i] = null;
		}
		dhcache.clear();
		no_of_elem = 0;
		log("OUT : DDMJavaCache::clear \n");
	}


	public native void clearBaseCache();
	public native void log(String msg);
     public native void err(String msg);
}
