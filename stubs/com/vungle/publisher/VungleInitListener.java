// Stand-in for Vungle's VungleInitListener: hears how VunglePub.init ended.
package com.vungle.publisher;

public interface VungleInitListener {
	void onSuccess();

	void onFailure(Throwable e);
}
