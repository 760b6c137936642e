/*
 * One comment entry with username, head, creation time, body text, and digg and bury counts.
 */
package cn.sylatec.waike.model;

public class Comment {
	public int id;
	public String username;
	public String head;
	public String created;
	public String body;
	public int digg;
	public int bury;
}
