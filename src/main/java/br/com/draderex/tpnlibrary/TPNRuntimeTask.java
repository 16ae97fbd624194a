package br.com.draderex.tpnlibrary;

/**
 * Work that must run on Lua's own thread, queued through TPNEnvironment.dispatchTask.
 */
public interface TPNRuntimeTask {
	/**
	 * Tasks run in queue order; one that throws leaves later ones queued.
	 */
	void executeUsing(TPNRuntime runtime);
}
