/*
 * Turns a reply with success, status and message keys into a CMSBeanMessage. On success, message
 * is decoded as the bean; otherwise it is read as error text. The bean's type is taken from the
 * requested type's generic argument, so the requested type must be parameterized.
 */
package cn.sylatec.waike.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class CMSBeanMessageDeserializer implements JsonDeserializer<CMSBeanMessage<?>> {

	@Override
	public CMSBeanMessage<?> deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {

		CMSBeanMessage<?> cmsMessage = new CMSBeanMessage<>();
		JsonObject root = json.getAsJsonObject();
		// A missing success or status key makes get return null, so the getAs call throws
		// NullPointerException.
		cmsMessage.success = root.get("success").getAsBoolean();
		cmsMessage.status = root.get("status").getAsInt();
		if (cmsMessage.success) {
			// A raw CMSBeanMessage type here, with no type argument, throws ClassCastException.
			ParameterizedType parameterizedType = (ParameterizedType) typeOfT;
			Type type = parameterizedType.getActualTypeArguments()[0];
			cmsMessage.bean = context.deserialize(root.get("message"), type);
		} else {
			cmsMessage.message = root.get("message").getAsString();
		}
		return cmsMessage;
	}
}
