/*
 * Builds a CMSPagingListMessage from a reply. On success, message is an object with optional
 * total, limit and pge counts and a list array; on failure, message is an error string. Each array
 * element is decoded on its own through the context, using the type argument of typeOfT.
 */
package cn.sylatec.waike.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CMSPagingListMessageDeserializer implements
		JsonDeserializer<CMSPagingListMessage<?>> {

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public CMSPagingListMessage<?> deserialize(JsonElement json,
			Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		CMSPagingListMessage<?> cmsMessage = new CMSPagingListMessage<>();
		JsonObject root = json.getAsJsonObject();
		cmsMessage.success = root.get("success").getAsBoolean();
		cmsMessage.status = root.get("status").getAsInt();
		if (cmsMessage.success) {
			JsonObject message = root.get("message").getAsJsonObject();
			// Any counter missing from message stays at its default of 0.
			if (message.has("total")) {
				cmsMessage.total = message.get("total").getAsInt();
			}
			if (message.has("limit")) {
				cmsMessage.limit = message.get("limit").getAsInt();
			}
			if (message.has("pge")) {
				cmsMessage.pge = message.get("pge").getAsInt();
			}
			JsonElement array = message.get("list");
			// A missing or non-array list gives an immutable empty list, so list is never null
			// after a successful reply.
			if (array != null && array.isJsonArray()) {
				JsonArray jsonArray = array.getAsJsonArray();
				// typeOfT must be parameterized, such as CMSPagingListMessage<ArticleBean>; a raw
				// type throws ClassCastException.
				ParameterizedType parameterizedType = (ParameterizedType) typeOfT;
				Type type = parameterizedType.getActualTypeArguments()[0];
				// A raw List is used because the element type is known only at runtime; the
				// assignment below is the unchecked step the suppression covers.
				List list = new ArrayList<>();
				for (int i = 0; i < jsonArray.size(); i++) {
					list.add(context.deserialize(jsonArray.get(i), type));
				}
				cmsMessage.list = list;
			} else {
				cmsMessage.list = Collections.emptyList();
			}
		} else {
			// On failure, message must be a JSON primitive; an object or array here makes
			// getAsString throw.
			cmsMessage.message = root.get("message").getAsString();
		}
		return cmsMessage;
	}

}
