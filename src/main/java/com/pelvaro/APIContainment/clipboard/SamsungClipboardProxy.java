/*
 * Acts as the invocation handler of a generated clipboard proxy, sending its setData, getData and
 * hasData calls through CtxClipboardStrategy and passing every other call to the proxied
 * implementation. Text given to setData is read from the passed object by reflection and stored
 * with setTextSamsung, while getData writes the text the strategy allows back into the returned
 * object. The last object given to setData is kept in a static field shared by all instances, so
 * getData can fill it in when the proxied call returns null.
 */
package com.pelvaro.APIContainment.clipboard;

import android.util.Log;

import com.pelvaro.APIContainment.helper.DexMakerObject;
import com.pelvaro.APIContainment.helper.ProxyBuilderInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SamsungClipboardProxy extends DexMakerObject implements
		InvocationHandler {
	
	public static final String methodGetText1 = "GetText";
	public static final String methodSetText = "SetText";
	public static final String methodGetText2 = "getText";
	CtxClipboardStrategy strategy = null;
	
	public SamsungClipboardProxy ()
	{
		strategy = CtxClipboardStrategy.getStrategy(); 
	}
	
	public static Object cachedClipData = null;
	@Override
	public InvocationHandler getHandler() {
		return this;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws IllegalAccessException, InvocationTargetException {

		Object retVal = null;
		Method m;
		CharSequence cs;
		if(method.getName().equals("setData")) 
		{
			// The clip object is the second argument; the first public method named GetText or
			// getText reads its text, and if neither exists the call returns false without storing
			// anything.
			Class<?> classParam = args[1].getClass();
			
			Method[] methodsList = classParam.getMethods();
			m = null;
			for(Method i : methodsList) {
				if(methodGetText1.equals(i.getName())) {
					m = i;
					break;
				}
				else if (methodGetText2.equals(i.getName())){
					m = i;
					break;
				}
			}
			if (null == m)
			{
				Log.e("SamsungClipboardProxy", "Could not find get-text method in " + classParam.getName());
				return false;
			}
			m.setAccessible(true);
			cs = (CharSequence) m.invoke(args[1]);
			strategy.setTextSamsung(cs);
			cachedClipData = args[1];
			return true;
		 }
		else if(method.getName().equals("getData")) 
		{
			Object obj = ProxyBuilderInterface.callSuper(proxy, method, args);
			if (obj == null) {
				// if existing data is null, which we want to overwrite, then keep forward object as clip data
				if (cachedClipData != null)
					obj = cachedClipData;
				else
					return null;
			}
			try
			{
				CharSequence allowedText;
				@SuppressWarnings("rawtypes")
				Class[] parameterTypes = {CharSequence.class};
				@SuppressWarnings("rawtypes")
				Class classParam = obj.getClass();
				// SetText(CharSequence) overwrites the object's text with what the strategy
				// allows; when that text is empty, null is returned instead, so no clip reaches
				// the caller.
				m = classParam.getMethod(methodSetText, parameterTypes);
				allowedText = strategy.getText();
				if (allowedText != null &&  allowedText.length() > 0)
				{
					m.setAccessible(true);
					m.invoke(obj, allowedText);
				}
				else
					obj = null;

			}
			catch (Exception e) {
				e.printStackTrace();
				// On a reflection failure a Boolean result is passed through unchanged, and any
				// other object is dropped.
				if (!(obj instanceof Boolean)) {
					obj = null;
				}
				
			}
			retVal = obj; 
	    }
		else if(method.getName().startsWith("hasData")) {
			retVal = strategy.hasPrimaryClip();
		}
		else 
		{
			retVal = ProxyBuilderInterface.callSuper(proxy, method, args);
		}		
		return retVal;
	}
}
