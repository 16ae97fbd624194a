package plugin.firebase_common;

/**
 * A live Firebase watch that the plugins keep by id, so that Lua can stop it later.
 */
public interface RemovableEventListener {
	/** Detaches the watch: its callback hears nothing after this. */
	void removeEventListener();
}
