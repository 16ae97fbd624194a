// Stand-in for JNLua's LuaState (the LÖVE engine side), handing on to LuaJ: one LuaJ globals table,
// and a JNLua-style value stack of its own for each call of a Java function from Lua.
package com.naef.jnlua;

import android.os.Bundle;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LuaState {
	public static final int MULTRET = -1;

	/**
	 * Every standard library is open from the start, unlike JNLua, where a new state has none
	 * until openLibs is called.
	 */
	private final Globals globals = JsePlatform.standardGlobals();
	private ArrayList<LuaValue> stack = new ArrayList<>();

	public LuaState() {
		// require "plugin.x" makes a plugin.x.LuaLoader and calls it with the module name.
		LuaTable searchers = (LuaTable) globals.get("package").get("searchers");
		// JNLua itself adds no such searcher. Here require "x" looks up the class x.LuaLoader,
		// builds it with its no-argument constructor and returns it as the loader function. A
		// missing class returns a "no class" string, which require adds to its not-found message
		// so the other searchers still run. Any other reflection failure raises a Lua error at
		// once.
		searchers.set(searchers.length() + 1, new OneArgFunction() {
			@Override
			public LuaValue call(LuaValue name) {
				try {
					Class<?> loader = Class.forName(name.checkjstring() + ".LuaLoader");
					return wrap((JavaFunction) loader.getDeclaredConstructor().newInstance());
				} catch (ClassNotFoundException e) {
					return valueOf("\n\tno class '" + name + ".LuaLoader'");
				} catch (ReflectiveOperationException e) {
					throw new LuaError(e.toString());
				}
			}
		});
	}

	// Stack

	public void setTop(int index) {
		int top = index < 0 ? stack.size() + index + 1 : index;
		while (stack.size() > top) {
			stack.remove(stack.size() - 1);
		}
		while (stack.size() < top) {
			stack.add(LuaValue.NIL);
		}
	}

	public void pop(int count) {
		setTop(stack.size() - count);
	}

	public int normalizeIndex(int index) {
		return index > 0 ? index : stack.size() + index + 1;
	}

	private LuaValue value(int index) {
		int absolute = normalizeIndex(index);
		return absolute >= 1 && absolute <= stack.size() ? stack.get(absolute - 1) : null;
	}

	private void push(LuaValue value) {
		stack.add(value);
	}

	private LuaValue popValue() {
		return stack.remove(stack.size() - 1);
	}

	// Tests and conversions

	public boolean isNone(int index) {
		return value(index) == null;
	}

	public boolean isNil(int index) {
		LuaValue value = value(index);
		return value != null && value.isnil();
	}

	public boolean isNoneOrNil(int index) {
		LuaValue value = value(index);
		return value == null || value.isnil();
	}

	public boolean isTable(int index) {
		return type(index) == LuaType.TABLE;
	}

	public boolean isString(int index) {
		LuaValue value = value(index);
		return value != null && value.isstring();
	}

	public boolean isFunction(int index) {
		return type(index) == LuaType.FUNCTION;
	}

	public LuaType type(int index) {
		LuaValue value = value(index);
		if (value == null) {
			return null;
		}
		switch (value.type()) {
			case LuaValue.TNIL: return LuaType.NIL;
			case LuaValue.TBOOLEAN: return LuaType.BOOLEAN;
			case LuaValue.TNUMBER: return LuaType.NUMBER;
			case LuaValue.TSTRING: return LuaType.STRING;
			case LuaValue.TTABLE: return LuaType.TABLE;
			case LuaValue.TFUNCTION: return LuaType.FUNCTION;
			case LuaValue.TTHREAD: return LuaType.THREAD;
			case LuaValue.TLIGHTUSERDATA: return LuaType.LIGHTUSERDATA;
			default: return LuaType.USERDATA;
		}
	}

	public boolean toBoolean(int index) {
		LuaValue value = value(index);
		return value != null && value.toboolean();
	}

	public String toString(int index) {
		LuaValue value = value(index);
		return value != null && value.isstring() ? value.tojstring() : null;
	}

	private LuaRuntimeException argError(int index, String expected) {
		LuaType actual = type(index);
		return new LuaRuntimeException("bad argument #" + index + " (" + expected + " expected, got "
				+ (actual == null ? "no value" : actual.displayText()) + ")");
	}

	public void checkType(int index, LuaType type) {
		if (type(index) != type) {
			throw argError(index, type.displayText());
		}
	}

	public String checkString(int index) {
		if (!isString(index)) {
			throw argError(index, "string");
		}
		return value(index).tojstring();
	}

	public double checkNumber(int index) {
		LuaValue value = value(index);
		if (value == null || !value.isnumber()) {
			throw argError(index, "number");
		}
		return value.todouble();
	}

	public int checkInteger(int index) {
		return (int) checkNumber(index);
	}

	public boolean checkBoolean(int index) {
		checkType(index, LuaType.BOOLEAN);
		return value(index).toboolean();
	}

	public boolean checkBoolean(int index, boolean defaultValue) {
		return isNoneOrNil(index) ? defaultValue : checkBoolean(index);
	}

	public byte[] checkBytes(int index) {
		if (!isString(index)) {
			throw argError(index, "string");
		}
		LuaString string = value(index).checkstring();
		byte[] bytes = new byte[string.length()];
		string.copyInto(0, bytes, 0, bytes.length);
		return bytes;
	}

	public <T> T checkJavaObject(int index, Class<T> type) {
		LuaValue value = value(index);
		Object object = value == null ? null : toJava(value);
		if (object != null && !type.isInstance(object)) {
			throw argError(index, type.getSimpleName());
		}
		return type.cast(object);
	}

	public <T> ArrayList<T> checkArray(int index, Class<T> type) {
		checkType(index, LuaType.TABLE);
		LuaValue table = value(index);
		ArrayList<T> list = new ArrayList<>();
		for (int i = 1; i <= table.rawlen(); i++) {
			list.add(element(table.rawget(i), type, index));
		}
		return list;
	}

	public <T> HashMap<String, T> checkStringKeysMap(int index, Class<T> type) {
		checkType(index, LuaType.TABLE);
		HashMap<String, T> map = new HashMap<>();
		LuaValue table = value(index);
		for (Varargs entry = table.next(LuaValue.NIL); !entry.arg1().isnil(); entry = table.next(entry.arg1())) {
			if (!entry.arg1().isstring()) {
				throw new LuaRuntimeException("bad argument #" + index + " (string keys expected)");
			}
			map.put(entry.arg1().tojstring(), element(entry.arg(2), type, index));
		}
		return map;
	}

	private <T> T element(LuaValue value, Class<T> type, int index) {
		Object object = type == String.class && value.isstring() ? value.tojstring() : toJava(value);
		if (object != null && !type.isInstance(object)) {
			throw new LuaRuntimeException("bad argument #" + index + " (" + type.getSimpleName() + " values expected)");
		}
		return type.cast(object);
	}

	/** String keys; strings, numbers as double, booleans, string arrays as lists, other tables as maps. */
	public Bundle checkBundle(int index) {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, Object> entry : checkStringKeysMap(index, Object.class).entrySet()) {
			Object value = entry.getValue();
			if (value instanceof String) {
				bundle.putString(entry.getKey(), (String) value);
			} else if (value instanceof Double) {
				bundle.putDouble(entry.getKey(), (Double) value);
			} else if (value instanceof Boolean) {
				bundle.putBoolean(entry.getKey(), (Boolean) value);
			} else if (value instanceof ArrayList && isStringList((ArrayList<?>) value)) {
				@SuppressWarnings("unchecked")
				ArrayList<String> strings = (ArrayList<String>) value;
				bundle.putStringArrayList(entry.getKey(), strings);
			} else if (value instanceof Serializable) {
				bundle.putSerializable(entry.getKey(), toMap(value));
			}
		}
		return bundle;
	}

	private static boolean isStringList(ArrayList<?> list) {
		for (Object item : list) {
			if (!(item instanceof String)) {
				return false;
			}
		}
		return true;
	}

	private static Serializable toMap(Object value) {
		if (!(value instanceof ArrayList)) {
			return (Serializable) value;
		}
		HashMap<String, Object> map = new HashMap<>();
		ArrayList<?> list = (ArrayList<?>) value;
		for (int i = 0; i < list.size(); i++) {
			map.put(String.valueOf(i + 1), list.get(i));
		}
		return map;
	}

	/** Lua to Java: tables with keys 1..n become lists, other tables maps with string keys. */
	private Object toJava(LuaValue value) {
		switch (value.type()) {
			case LuaValue.TNIL: return null;
			case LuaValue.TBOOLEAN: return value.toboolean();
			case LuaValue.TNUMBER: return value.todouble();
			case LuaValue.TSTRING: return value.tojstring();
			case LuaValue.TUSERDATA: return value.touserdata();
			case LuaValue.TTABLE:
				LuaTable table = (LuaTable) value;
				int length = table.rawlen();
				if (length > 0 && table.keyCount() == length) {
					ArrayList<Object> list = new ArrayList<>();
					for (int i = 1; i <= length; i++) {
						list.add(toJava(table.rawget(i)));
					}
					return list;
				}
				HashMap<String, Object> map = new HashMap<>();
				for (Varargs entry = table.next(LuaValue.NIL); !entry.arg1().isnil(); entry = table.next(entry.arg1())) {
					map.put(entry.arg1().tojstring(), toJava(entry.arg(2)));
				}
				return map;
			default: return value;
		}
	}

	/** Java to Lua: maps, collections and arrays become tables, byte arrays strings. */
	private LuaValue fromJava(Object object) {
		if (object == null) return LuaValue.NIL;
		if (object instanceof LuaValue) return (LuaValue) object;
		if (object instanceof Boolean) return LuaValue.valueOf((Boolean) object);
		if (object instanceof Number) return LuaValue.valueOf(((Number) object).doubleValue());
		if (object instanceof CharSequence || object instanceof Character) return LuaValue.valueOf(object.toString());
		if (object instanceof byte[]) return LuaValue.valueOf((byte[]) object);
		if (object instanceof JavaFunction) return wrap((JavaFunction) object);
		if (object instanceof Map || object instanceof Bundle) {
			LuaTable table = new LuaTable();
			if (object instanceof Bundle) {
				Bundle bundle = (Bundle) object;
				for (String key : bundle.keySet()) {
					table.set(key, fromJava(bundle.get(key)));
				}
			} else {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
					table.set(fromJava(entry.getKey()), fromJava(entry.getValue()));
				}
			}
			return table;
		}
		if (object instanceof Collection || object.getClass().isArray()) {
			LuaTable table = new LuaTable();
			Object[] items = object instanceof Collection ? ((Collection<?>) object).toArray() : boxed(object);
			for (int i = 0; i < items.length; i++) {
				table.set(i + 1, fromJava(items[i]));
			}
			return table;
		}
		return LuaValue.userdataOf(object);
	}

	private static Object[] boxed(Object array) {
		Object[] items = new Object[Array.getLength(array)];
		for (int i = 0; i < items.length; i++) {
			items[i] = Array.get(array, i);
		}
		return items;
	}

	// Pushes

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushBoolean(boolean value) {
		push(LuaValue.valueOf(value));
	}

	public void pushNumber(double value) {
		push(LuaValue.valueOf(value));
	}

	public void pushInteger(int value) {
		push(LuaValue.valueOf(value));
	}

	public void pushString(String value) {
		push(value == null ? LuaValue.NIL : LuaValue.valueOf(value));
	}

	public void pushJavaFunction(JavaFunction function) {
		push(wrap(function));
	}

	public void pushJavaObject(Object object) {
		push(fromJava(object));
	}

	/** Pushes a value kept by toJavaObjectRaw, unconverted. */
	public void pushJavaObjectRaw(Object object) {
		push(object instanceof LuaValue ? (LuaValue) object : LuaValue.userdataOf(object));
	}

	/** The value itself, unconverted, to be pushed back later with pushJavaObjectRaw. */
	public Object toJavaObjectRaw(int index) {
		return value(index);
	}

	public void pushSetAsTable(Set<?> set) {
		push(fromJava(set));
	}

	public void newTable() {
		push(new LuaTable());
	}

	// Tables and globals

	public void getField(int index, String key) {
		push(value(index).get(key));
	}

	public void setField(int index, String key) {
		LuaValue table = value(index);
		table.set(key, popValue());
	}

	public void rawGet(int index, int key) {
		push(value(index).rawget(key));
	}

	public int tableSize(int index) {
		return value(index).rawlen();
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	public void setGlobal(String name) {
		globals.set(name, popValue());
	}

	/** Makes the module table under its dotted global name and in package.loaded, and leaves it on the stack. */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaValue loaded = globals.get("package").get("loaded");
		LuaValue module = loaded.get(moduleName);
		if (!module.istable()) {
			module = new LuaTable();
		}
		for (NamedJavaFunction function : functions) {
			module.set(function.getName(), wrap(function));
		}
		LuaValue parent = globals;
		String[] parts = moduleName.split("\\.");
		for (int i = 0; i < parts.length - 1; i++) {
			LuaValue child = parent.get(parts[i]);
			if (!child.istable()) {
				child = new LuaTable();
				parent.set(parts[i], child);
			}
			parent = child;
		}
		parent.set(parts[parts.length - 1], module);
		loaded.set(moduleName, module);
		push(module);
	}

	/** Pushes a new table holding the functions under their names; returns 1. */
	public int pushModuleTable(NamedJavaFunction... functions) {
		LuaTable module = new LuaTable();
		for (NamedJavaFunction function : functions) {
			module.set(function.getName(), wrap(function));
		}
		push(module);
		return 1;
	}

	// Calls

	/** Pushes the chunk as a function. */
	public void load(InputStream in, String chunkName) throws IOException {
		try {
			push(globals.load(in, chunkName, "bt", globals));
		} catch (LuaError e) {
			throw new LuaRuntimeException(e.getMessage(), e);
		}
	}

	/** Calls the function below the nargs arguments, and leaves nresults results (all with MULTRET). */
	public void call(int nargs, int nresults) {
		int base = stack.size() - nargs - 1;
		LuaValue function = stack.get(base);
		LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]);
		setTop(base);
		Varargs results;
		try {
			results = function.invoke(LuaValue.varargsOf(args));
		} catch (LuaError e) {
			throw new LuaRuntimeException(e.getMessage(), e);
		}
		int count = nresults == MULTRET ? results.narg() : nresults;
		for (int i = 1; i <= count; i++) {
			push(results.arg(i));
		}
	}

	private LuaValue wrap(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				ArrayList<LuaValue> caller = stack;
				stack = new ArrayList<>();
				for (int i = 1; i <= args.narg(); i++) {
					stack.add(args.arg(i));
				}
				try {
					int count = function.invoke(LuaState.this);
					LuaValue[] results = new LuaValue[count];
					for (int i = 0; i < count; i++) {
						int at = stack.size() - count + i;
						results[i] = at >= 0 ? stack.get(at) : LuaValue.NIL;
					}
					return LuaValue.varargsOf(results);
				} catch (LuaError e) {
					throw e;
				} catch (RuntimeException | AssertionError e) {
					throw new LuaError(e.getMessage() != null ? e.getMessage() : e.toString());
				} finally {
					stack = caller;
				}
			}
		};
	}
}
