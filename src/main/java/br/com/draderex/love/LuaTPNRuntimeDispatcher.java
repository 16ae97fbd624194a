/*
 * Lets any thread hand work to Lua. dispatch only enqueues, and the tasks run oldest first, on
 * Lua's thread, when Lua calls the function that getLuaFlushNativeCallbacks returns.
 */
package br.com.draderex.love;

import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;
import br.com.draderex.tpnlibrary.TPNRuntimeTaskDispatcher;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queues runtime tasks from any thread; Lua runs them, in order, by calling _flushNativeCallbacks().
 */
public class LuaTPNRuntimeDispatcher implements TPNRuntimeTaskDispatcher {
	private final ConcurrentLinkedQueue<TPNRuntimeTask> tasks = new ConcurrentLinkedQueue<>();

	private final JavaFunction luaFlushNativeCallbacks = new JavaFunction() {
		@Override
		public int invoke(LuaState L) {
			TPNRuntime runtime = new TPNRuntime(L);
			TPNRuntimeTask task;
			// Polls until the queue is empty, so a task queued by another task or thread during
			// the flush still runs in this same call.
			while ((task = tasks.poll()) != null) {
				task.executeUsing(runtime);
			}
			return 0;
		}
	};

	@Override
	public void dispatch(TPNRuntimeTask task) {
		tasks.add(task);
	}

	public JavaFunction getLuaFlushNativeCallbacks() {
		return luaFlushNativeCallbacks;
	}
}
