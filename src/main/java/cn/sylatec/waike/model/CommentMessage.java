/*
 * Reply that maps only a total count and no other fields.
 */
package cn.sylatec.waike.model;

public class CommentMessage {

	public int total;



}
