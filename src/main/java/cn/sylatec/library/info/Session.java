/*
 * Holds one random UUID string per process, made on the first getInstance call; JVM initialization
 * of the holder class runs once even under concurrent calls.
 */
package cn.sylatec.library.info;

import java.util.UUID;

public class Session {
  
  private String sessionId;
  
  private Session() {
    sessionId = UUID.randomUUID().toString();
  }
  
  public static Session getInstance() {
    return InstanceHolder.INSTANCE;
  }
  
  public String getSessionId() {
    return sessionId;
  }
  
  private static class InstanceHolder {
    public static Session INSTANCE = new Session();
  }
}
