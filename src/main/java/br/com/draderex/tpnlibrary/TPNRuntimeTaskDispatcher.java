package br.com.draderex.tpnlibrary;

/**
 * Takes runtime tasks from any thread and runs them later on Lua's own thread.
 */
public interface TPNRuntimeTaskDispatcher {
	/**
	 * Takes tasks from any thread, so implementations must not run them inline.
	 */
	void dispatch(TPNRuntimeTask task);
}
