/*
 * Mirrors DefaultJsBridge for the TBS WebView class. The page calls invoke with a method name, a
 * JSON object of string values and a callback code. The bridge parses the object, finds a
 * JsMethod-annotated method of that name on the runtime class or its superclasses, and calls it
 * reflectively. Subclasses supply the handlers and usually answer through JsonCallback with the
 * same code.
 */
package cn.sylatec.library.jsbridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.sdk.WebView;

import cn.sylatec.library.jsbridge.utils.DebugLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * TBS WebView 的 js bridge
 */
public class TbsJsBridge {
    /**
     * Stored for subclasses, and the context is read from it once in the constructor, so the view
     * must be non-null when the bridge is built.
     */
    protected WebView webView;
    protected Context context;

    public TbsJsBridge(WebView webView) {
        this.webView = webView;
        this.context = this.webView.getContext();
    }

    /**
     * 通过 @JsMethod 注解找出 js 可调用的方法
     */
    private HashMap<String, Method> getDXYJSBridgeInterfaceMethod() {
        // Plain names are the keys, so overloads share one slot. Because the walk visits
        // subclasses first, a later superclass method of the same name replaces an earlier
        // subclass entry.
        HashMap<String, Method> result = new HashMap<String, Method>();

        List<Method> methods = getMethodsAnnotatedWith(this.getClass(), JsMethod.class);
        if (methods == null) {
            DebugLog.log("没有发现定义了 @DXYJSBridgeInterface 的方法");
            return result;
        }

        for (Method m : methods) {
            result.put(m.getName(), m);
        }

        return result;
    }

    private List<Method> getMethodsAnnotatedWith(final Class<?> type, final Class<? extends Annotation> annotation) {
        final List<Method> methods = new ArrayList<Method>();
        Class<?> klass = type;
        // Stops before Object, and uses getDeclaredMethods so handlers of any visibility, declared
        // at any level of the hierarchy, are collected.
        while (klass != Object.class) { // need to iterated thought hierarchy in order to retrieve methods from above the current instance
            // iterate though the list of methods declared in the class represented by klass variable, and add those annotated with the specified annotation
            final List<Method> allMethods = new ArrayList<Method>(Arrays.asList(klass.getDeclaredMethods()));
            for (final Method method : allMethods) {
                // The name invoke is always skipped so the dispatcher can never be selected as a
                // handler.
                if (TextUtils.equals(method.getName(), "invoke")) {
                    continue;
                }
                if (method.isAnnotationPresent(annotation)) {
                    methods.add(method);
                }
            }
            // move to the upper class in the hierarchy in search for more methods
            klass = klass.getSuperclass();
        }
        return methods;
    }

    @JavascriptInterface
    public void invoke(String method, String jsonString, int callbackCode) {
        DebugLog.log("********************* method: " + method + " callbackcode: " + callbackCode + "  json: " + jsonString);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> params;
        try {
            // Null or empty input produces null params, which are passed on as they are. A
            // non-string value such as a nested object makes Gson throw the exception caught here.
            params = gson.fromJson(jsonString, type);
        } catch (JsonParseException e) {
            DebugLog.log("参数解析失败 " + method + " " + e.getMessage());
            return;
        }

        // Rebuilt through reflection on every call, with no caching between calls.
        HashMap<String, Method> jsBridgeMethods = getDXYJSBridgeInterfaceMethod();
        Method jsBridgeImplMethod = jsBridgeMethods.get(method);
        if (jsBridgeImplMethod == null) {
            DebugLog.log("没有定义方法:" + method);
            return;
        }

        try {
            DebugLog.log("调用 method " + jsBridgeImplMethod.getName());
            // The handler is often a private inner class, whose public methods reflection cannot reach otherwise.
            jsBridgeImplMethod.setAccessible(true);
            // Executes on the bridge's background thread; the handler's parameters must be a
            // string map followed by an int.
            jsBridgeImplMethod.invoke(this, params, callbackCode);
        } catch (IllegalAccessException e) {
            DebugLog.log("反射调用方法 " + method + " 失败, IllegalAccessException " + e.getMessage());
        } catch (InvocationTargetException e) {
            // The trace prints only in debug mode set by JsBridge.init; otherwise the failure is
            // just logged.
            if (JsBridge.debug) {
                e.printStackTrace();
            }
            DebugLog.log("反射调用方法 " + method + " 失败, InvocationTargetException " + e.getMessage() + " cause:" + e.getCause().getMessage());
        }
    }
}
