/*
 * Exposes Crashlytics to Lua as a module table whose entries invoke builds by wrapping each
 * private method in a ModuleFunction. Most functions read string, boolean or number arguments and
 * forward them to static Crashlytics calls for logging, custom keys and user identity. In
 * logLuaException, checkLuaCallStack reads a Lua array of frame tables into LuaStackTraceElements,
 * LuaError turns them into Java frames, and Crashlytics.logException records the result. crash and
 * crashWithException end the process on purpose, so that crash reporting can be tested.
 */
package plugin.crashlytics;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.ModuleFunction;

public class LuaLoader implements JavaFunction {

	public LuaLoader() {
	}


	/**
	 * Reads a Lua array of tables with location, file and line fields. Any entry that is not a
	 * table, or whose fields have the wrong types, becomes null instead of raising an error. Each
	 * pass pushes and then pops exactly four values, so the Lua stack ends as it began.
	 */
	private LuaError.LuaStackTraceElement[] checkLuaCallStack(LuaState L, int index) {

		L.checkType(index, LuaType.TABLE);
		// Converts a relative index to an absolute one, because the pushes below would shift a
		// negative index such as -1 onto a different value.
		index = L.normalizeIndex(index);

		int stackSize = L.tableSize(index);
		LuaError.LuaStackTraceElement[] stackTraceElements = new LuaError.LuaStackTraceElement[stackSize];
		for (int i = 0; i < stackSize; i++) {

			// Lua arrays start at 1, so slot i holds Lua element i + 1.
			L.rawGet(index, i + 1);

			if (L.type(-1) == LuaType.TABLE) {

				// Each getField pushes one value, so the entry table moves down by one each time:
				// it is at -1, then -2, then -3. That leaves location at -3, file at -2 and line
				// at -1.
				L.getField(-1, "location");	// location: function or method name
				L.getField(-2, "file");		// file: file name
				L.getField(-3, "line");		// line: line number
				try {

					stackTraceElements[i] = new LuaError.LuaStackTraceElement(
							L.checkString(-3),	// location
							L.checkString(-2),	// file
							L.checkInteger(-1));// line
				}
				catch (LuaRuntimeException e) {

					// A bad frame stays null here, and LuaError later shows it as an "Unknown"
					// frame.
					stackTraceElements[i] = null;
				}
				finally {

					// Pops the three field values whether or not the checks succeeded.
					L.pop(3);
				}
			}
			else {

				stackTraceElements[i] = null;
			}
			// Pops the array entry itself, which is pushed in both branches.
			L.pop(1);
		}
		return stackTraceElements;
	}


	@SuppressWarnings("unused")
	private int crash(LuaState L) {

		Crashlytics.getInstance().crash();
		return 0;
	}

	@SuppressWarnings("unused")
	private int crashWithException(LuaState L) {

		// The exception propagates out of the Lua call uncaught, so the return statement is never
		// reached.
		throw new RuntimeException("TPNCrashlytics : forced test crash with uncaught exception.");
	}

	@SuppressWarnings("unused")
	private int log(LuaState L) {

		Crashlytics.log(Log.DEBUG, "TPLove", L.checkString(1));
		return 0;
	}

	@SuppressWarnings("unused")
	private int logLuaException(LuaState L) {

		String message = L.checkString(1);
		LuaError.LuaStackTraceElement[] stackTrace = checkLuaCallStack(L, 2);
		// Crashlytics.logException records the error as non-fatal and does not stop the app.
		Crashlytics.logException(new LuaError(message, stackTrace));
		return 0;
	}

	@SuppressWarnings("unused")
	private int setBool(LuaState L) {

		String key = L.checkString(1);
		boolean value = L.checkBoolean(2);

		Crashlytics.setBool(key, value);
		return 0;
	}

	@SuppressWarnings("unused")
	private int setFloat(LuaState L) {

		String key = L.checkString(1);
		// The Lua number is a double and is narrowed to float, so values with many significant
		// digits lose precision.
		float value = (float)L.checkNumber(2);

		Crashlytics.setFloat(key, value);
		return 0;
	}

	@SuppressWarnings("unused")
	private int setInt(LuaState L) {

		String key = L.checkString(1);
		int value = L.checkInteger(2);

		Crashlytics.setInt(key, value);
		return 0;
	}

	@SuppressWarnings("unused")
	private int setString(LuaState L) {

		String key = L.checkString(1);
		String value = L.checkString(2);

		Crashlytics.setString(key, value);
		return 0;
	}

	@SuppressWarnings("unused")
	private int setUserEmail(LuaState L) {

		Crashlytics.setUserEmail(L.checkString(1));
		return 0;
	}

	@SuppressWarnings("unused")
	private int setUserIdentifier(LuaState L) {

		Crashlytics.setUserIdentifier(L.checkString(1));
		return 0;
	}

	@SuppressWarnings("unused")
	private int setUserName(LuaState L) {

		Crashlytics.setUserName(L.checkString(1));
		return 0;
	}


	@Override
	@SuppressWarnings("unused")
	public int invoke(LuaState L) {

		// Each string here is the key under which Lua code reaches that function in the module
		// table.
		ModuleFunction[] functions = new ModuleFunction[] {

				new ModuleFunction("log", new JavaFunction() {

					@Override
					public int invoke(LuaState L) {

						return log(L);
					}
				}),

				new ModuleFunction("setString", new JavaFunction() {

					@Override
					public int invoke(LuaState L) {

						return setString(L);
					}
				}),

				new ModuleFunction("setBool", new JavaFunction() {

					@Override
					public int invoke(LuaState L) {

						return setBool(L);
					}
				}),

				new ModuleFunction("setFloat", new JavaFunction() {

					@Override
					public int invoke(LuaState L) {

						return setFloat(L);
					}
				}),

				new ModuleFunction("setInt", new JavaFunction() {

					@Override
					public int invoke(LuaState L) {

						return setInt(L);
					}
				}),

				new ModuleFunction("setUserIdentifier", new JavaFunction() {

					@Override
					public int invoke(LuaState L) {

						return setUserIdentifier(L);
					}
				}),

				new ModuleFunction("setUserName", new JavaFunction() {

					@Override
					public int invoke(LuaState L) {

						return setUserName(L);
					}
				}),

				new ModuleFunction("setUserEmail", new JavaFunction() {

					@Override
					public int invoke(LuaState L) {

						return setUserEmail(L);
					}
				}),

				new ModuleFunction("logLuaException", new JavaFunction() {

					@Override
					public int invoke(LuaState L) {

						return logLuaException(L);
					}
				}),

				new ModuleFunction("crash", new JavaFunction() {

					@Override
					public int invoke(LuaState L) {

						return crash(L);
					}
				}),

				new ModuleFunction("crashWithException", new JavaFunction() {

					@Override
					public int invoke(LuaState L) {

						return crashWithException(L);
					}
				})
		};

		// Push the module table of functions onto the stack
		return L.pushModuleTable(functions);
	}
}
