/*
 * Reply wrapper for one page of T items plus total, limit and pge counters, set by
 * CMSPagingListMessageDeserializer.
 */
package cn.sylatec.waike.model;

import java.util.List;

public class CMSPagingListMessage<T> extends CMSBaseMessage {

	public int total;
	public int limit;
	public int pge;
	public List<T> list;
}
