package cn.sylatec.waike.model;

import com.google.gson.i;
import com.google.gson.j;
import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.o;
import com.google.gson.p;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Like CMSBeanMessageDeserializer, but the success payload is an object holding paging numbers and
 * a list of T.
 */
public class CMSPagingListMessageDeserializer implements
		k<CMSPagingListMessage<?>> {

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public CMSPagingListMessage<?> deserialize(l json,
			Type typeOfT, j context) throws p {
		CMSPagingListMessage<?> cmsMessage = new CMSPagingListMessage<>();
		o root = json.l();
		cmsMessage.success = root.b("success").g();
		cmsMessage.status = root.b("status").f();
		if (cmsMessage.success) {
			o message = root.b("message").l();
			// Each paging field is optional; one not set here keeps its default of 0.
			if (message.a("total")) {
				cmsMessage.total = message.b("total").f();
			}
			if (message.a("limit")) {
				cmsMessage.limit = message.b("limit").f();
			}
			if (message.a("pge")) {
				cmsMessage.pge = message.b("pge").f();
			}
			l array = message.b("list");
			// Whenever list is not read as an array, an empty list is stored, so success never
			// leaves list null.
			if (array.h()) {
				i jsonArray = array.m();
				// Element type comes from the first type argument, so typeOfT must be
				// parameterized, e.g. CMSPagingListMessage<ArticleBean>.
				ParameterizedType parameterizedType = (ParameterizedType) typeOfT;
				Type type = parameterizedType.getActualTypeArguments()[0];
				// Raw list because the element type is known only at runtime, hence the unchecked
				// suppression.
				List list = new ArrayList<>();
				for (int i = 0; i < jsonArray.a(); i++) {
					list.add(context.a(jsonArray.a(i), type));
				}
				cmsMessage.list = list;
			} else {
				cmsMessage.list = Collections.emptyList();
			}
		} else {
			cmsMessage.message = root.b("message").c();
		}
		return cmsMessage;
	}

}
