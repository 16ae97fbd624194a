/*
 * Wraps a Lua error message and traceback in a Java Throwable, so that Java crash reporting can
 * record a script error. The constructor converts the Lua frames into StackTraceElements once. The
 * overridden getters then return the stored message and frames in place of Throwable's own.
 * LuaStackTraceElement is a plain holder for one Lua frame, and the Crashlytics loader fills it
 * from a Lua table.
 */
package plugin.crashlytics;

import android.support.annotation.NonNull;

class LuaError extends Throwable {

    private String message;
    private StackTraceElement[] stackTrace;

    public LuaError(String message, LuaStackTraceElement[] traceback) {

        this.message = message;
		this.stackTrace = generateJavaStackTrace(traceback);
    }
	
	private StackTraceElement[] generateJavaStackTrace(LuaStackTraceElement[] luaTrace) {

		int stackSize = luaTrace.length;
		StackTraceElement[] luaStackTrace = new StackTraceElement[stackSize];
		for (int i = 0; i < stackSize; i++) {

			LuaStackTraceElement element = luaTrace[i];

			if (element != null) {

				luaStackTrace[i] = new StackTraceElement(
						"Lua",				// Declaring class
						element.location,	// Method name
						element.file,		// File name
						element.line);		// Line number
			}
			else {

				luaStackTrace[i] = new StackTraceElement("Unknown", "", "", 0);
			}
		}
		return luaStackTrace;
	}

    @Override
    public String getLocalizedMessage() {

        return message;
    }

    @Override
    public String getMessage() {

        return message;
    }

    @Override
    public StackTraceElement[] getStackTrace() {

        // Returns the Lua-derived frames, so the Java stack captured when this object was created
        // is never reported.
        return stackTrace;
    }

    public static class LuaStackTraceElement {

        private String location;
        private String file;
        private int line;

        public LuaStackTraceElement(@NonNull String location, @NonNull String file, int line) {

            this.location = location;
            this.file = file;
            this.line = line;
        }
    }
}
