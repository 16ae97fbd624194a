/*
 * Turns the sign-in success and failure callbacks into one Lua "login" event. Each callback goes
 * through callBackListener, which queues a runtime task; the task builds the event table on the
 * Lua stack and calls the stored Lua function.
 */
package plugin.tpngoogleplaygames;

import br.com.draderex.tpnlibrary.LuaReference;
import br.com.draderex.tpnlibrary.LuaTools;
import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;

import com.naef.jnlua.LuaState;

public class SignInListener extends Listener implements GameHelper.GameHelperListener{

	int count = 0;
	public SignInListener(LuaReference listener) {
		super(listener);
	}
	
	
	/**
	 * Fires at most once per instance: count is raised before the dispatch, so any later success
	 * or failure is dropped. Calls made while fListener is no longer valid are dropped too.
	 */
	private void callBackListener(final boolean isError){
		if(!fListener.valid() || count > 0)
			return;
		
		count++;
		TPNEnvironment.dispatchTask(new TPNRuntimeTask() {
			@Override
			public void executeUsing(TPNRuntime runtime) {
				final LuaState L = runtime.getLuaState();
				fListener.get(L);
				
				LuaTools.newEvent(L, "login");
				
				L.pushString("login");
				L.setField(-2, "type");
				
				// isError is set only on failure, so a successful login event has no isError
				// field.
				if(isError){
					L.pushBoolean(isError);
					L.setField(-2, "isError");
				}

				// The stack holds the function, then the event table, so this passes one argument
				// and expects no results.
				L.call(1, 0);

				fListener.release(L);
			}
		});
	}
	
	@Override
	public void onSignInFailed() {
		callBackListener(true);
		
	}

	@Override
	public void onSignInSucceeded() {
		callBackListener(false);
	}
}
