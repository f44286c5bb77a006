/*
 * Stand-in for the Gensee live SDK (not available here): the page of the room's document. No room is
 * joined, so the page has nothing to show.
 */
package com.gensee.fragement;

import android.support.v4.app.Fragment;

import com.gensee.player.Player;

public class DocFragment extends Fragment {
	private final Player player;

	public DocFragment(Player player) {
		this.player = player;
	}
}
