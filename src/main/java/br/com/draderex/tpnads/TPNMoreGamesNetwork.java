package br.com.draderex.tpnads;

/** A network that shows a "more games" page. */
public interface TPNMoreGamesNetwork {
	/**
	 * Takes no arguments. It runs when Lua calls enableMoreGamesCache.
	 */
	void enableMoreGamesCache();

	void showMoreGames();
}
