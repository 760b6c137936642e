/*
 * Reply header shared by the wrappers: a success flag, an error message and a numeric status, with
 * a token-expiry check.
 */
package cn.sylatec.waike.model;

public class CMSBaseMessage {

	public boolean success;
	public String message;
	public int status;

	
	public boolean tokenExpire(){
		// True only for status 7, 10000 or 10002; any other status, including 0, gives false.
		return status==7 || status == 10000 || status==10002;
	}

}
