package cn.sylatec.waike.model;

import com.google.gson.j;
import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.o;
import com.google.gson.p;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Builds a CMSBeanMessage: the "message" key becomes bean on success and plain text in message
 * otherwise.
 */
public class CMSBeanMessageDeserializer implements k<CMSBeanMessage<?>> {

	@Override
	public CMSBeanMessage<?> deserialize(l json, Type typeOfT,
			j context) throws p {

		CMSBeanMessage<?> cmsMessage = new CMSBeanMessage<>();
		o root = json.l();
		cmsMessage.success = root.b("success").g();
		cmsMessage.status = root.b("status").f();
		if (cmsMessage.success) {
			// typeOfT must be parameterized, e.g. CMSBeanMessage<ArticleBean>; a raw class fails
			// this cast with ClassCastException.
			ParameterizedType parameterizedType = (ParameterizedType) typeOfT;
			Type type = parameterizedType.getActualTypeArguments()[0];
			cmsMessage.bean = context.a(root.b("message"), type);
		} else {
			cmsMessage.message = root.b("message").c();
		}
		return cmsMessage;
	}
}
