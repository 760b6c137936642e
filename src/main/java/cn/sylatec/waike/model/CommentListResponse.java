/*
 * Reply carrying a status, a rowcount and one batch of Comment entries in contents.
 */
package cn.sylatec.waike.model;

import java.util.List;

public class CommentListResponse {

	public int rowcount;
	public List<Comment> contents;
	public int status;

}
