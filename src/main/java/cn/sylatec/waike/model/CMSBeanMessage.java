/*
 * Reply wrapper whose success payload is one T object, filled in by CMSBeanMessageDeserializer.
 */
package cn.sylatec.waike.model;

public class CMSBeanMessage<T> extends CMSBaseMessage {

	public T bean;

}
