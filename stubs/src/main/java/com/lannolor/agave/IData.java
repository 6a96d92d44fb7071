// Stand-in for the maker's UI framework interface com.lannolor.agave.IData: numbered save records.
package com.lannolor.agave;

/** Persistent storage of text records by number. */
public interface IData
{
	/** Stores the text as the given record, replacing what it held. */
	void save(String data, int record);

	/** The text stored in the record, or null when nothing was stored. */
	String loadAsString(int record);
}
