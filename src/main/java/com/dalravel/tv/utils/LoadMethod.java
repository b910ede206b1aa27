/*
 * Calls a method by name through reflection: Load creates an instance of the named class with its
 * public no-argument constructor, maps each type name to a Class, converts each string argument to
 * a value of that type, then invokes the public method and returns its result, or null after
 * printing any exception.
 */
package com.dalravel.tv.utils;

import java.lang.reflect.Method;

public class LoadMethod {

	public Object Load(String cName, String MethodName, String[] types,
					   String[] params) {
		Class<?> fc;
		Object retObject = null;
		try {
			fc = Class.forName(cName);
			Object obj = fc.getConstructor(null).newInstance(null);
			Class[] paramTypes = getMethodTypesClass(types);
			Method method = fc.getMethod(MethodName, paramTypes);
			Object[] argList = getMethodParamObject(types, params);
			retObject = method.invoke(obj, argList);
		} catch (Exception e) {
			System.err.println(e);
		}
		return retObject;
	}

	/**
	 * int, float, double and boolean, in either primitive or wrapper spelling, map to primitive
	 * classes; any other name maps to String, so only methods with those parameter types can be
	 * found.
	 */
	public Class[] getMethodTypesClass(String[] types) {
		Class[] classes = new Class[types.length];
		for (int i = 0; i < classes.length; i++) {
			if (types[i] != null || !types[i].trim().equals("")) {
				if (types[i].equals("int") || types[i].equals("Integer")) {
					classes[i] = int.class;
				} else if (types[i].equals("float") || types[i].equals("Float")) {
					classes[i] = float.class;
				} else if (types[i].equals("double")
						|| types[i].equals("Double")) {
					classes[i] = double.class;
				} else if (types[i].equals("boolean")
						|| types[i].equals("Boolean")) {
					classes[i] = boolean.class;
				} else {
					classes[i] = String.class;
				}
			}
		}
		return classes;
	}

	/**
	 * Builds each value from its string, e.g. types {"int","String"} and params {"42","x"} give
	 * {42, "x"}; a non-numeric number string throws NumberFormatException, which Load catches.
	 */
	public Object[] getMethodParamObject(String[] types, String[] params) {
		Object[] retObjects = new Object[params.length];
		for (int i = 0; i < retObjects.length; i++) {
			if (!params[i].trim().equals("") || params[i] != null) {
				if (types[i].equals("int") || types[i].equals("Integer")) {
					retObjects[i] = new Integer(params[i]);
				} else if (types[i].equals("float") || types[i].equals("Float")) {
					retObjects[i] = new Float(params[i]);
				} else if (types[i].equals("double")
						|| types[i].equals("Double")) {
					retObjects[i] = new Double(params[i]);
				} else if (types[i].equals("boolean")
						|| types[i].equals("Boolean")) {
					retObjects[i] = new Boolean(params[i]);
				} else {
					retObjects[i] = params[i];
				}
			}
		}
		return retObjects;
	}
}
