package cn.sylatec.waike.model;

public class IndexModel implements Comparable<IndexModel>{

	public int id;
	public String name;
	public String sortLetter;
	public String spell;
	public boolean isRead;
	
	/**
	 * sortLetter "@" sorts first and "#" last; rows under one letter, and the rest, order by spell
	 * in any case (pinyin is lower case, other letters stay as written). Both sortLetter values and
	 * spell must be non-null.
	 */
	@Override
	public int compareTo(IndexModel another) {
	   if (sortLetter.equals(another.sortLetter)) {
	            return spell.compareToIgnoreCase(another.spell);
	        } else if (sortLetter.equals("@")||another.sortLetter.equals("#")){
	            return -1;
	        } else if(sortLetter.equals("#")||another.sortLetter.equals("@")){
	            return 1;
	        }
	        else {
	            return spell.compareToIgnoreCase(another.spell);
	         }
	}
	
	
	
	
}
