// Stand-in for Fabric: keeps the kits it was set up with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
	private static Fabric singleton;
	private final List<Kit> kits;

	private Fabric(List<Kit> kits) {
		this.kits = kits;
	}

	public static Fabric with(Fabric fabric) {
		singleton = fabric;
		return fabric;
	}

	/**
	 * Before with() is called, this stub returns null, unlike Fabric, which throws
	 * IllegalStateException.
	 */
	public static <T extends Kit> T getKit(Class<T> type) {
		if (singleton != null) {
			for (Kit kit : singleton.kits) {
				if (type.isInstance(kit)) {
					return type.cast(kit);
				}
			}
		}
		return null;
	}

	public static class Builder {
		private List<Kit> kits = Arrays.asList();

		public Builder(Context context) {
		}

		public Builder kits(Kit... kits) {
			this.kits = Arrays.asList(kits);
			return this;
		}

		public Fabric build() {
			return new Fabric(kits);
		}
	}
}
