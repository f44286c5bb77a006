/*
 * Stand-in for the Gensee live SDK (not available here): the page of the room's chat. No room is
 * joined, so the page has nothing to show.
 */
package com.gensee.fragement;

import android.support.v4.app.Fragment;

import com.gensee.player.Player;

public class ChatFragment extends Fragment {
	private final Player player;

	public ChatFragment(Player player) {
		this.player = player;
	}
}
