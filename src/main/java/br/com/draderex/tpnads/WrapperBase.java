package br.com.draderex.tpnads;

import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * One kind of ad exposed to Lua: it adds its functions and callback registrations to a network's
 * module, and lets go of the Lua callbacks when the network is destroyed.
 */
public interface WrapperBase {
	/**
	 * Appends to the shared list; names must not clash within one module.
	 */
	void addFunctions(ArrayList<NamedJavaFunction> functions);

	void discardReferences();
}
