/*
 * Fragment that shows a document view and hands it to a Player supplied at construction, so the
 * player can render documents into that view.
 */
package live.Fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.livelibrary.R;
import com.gensee.player.Player;
import com.gensee.view.GSDocViewGx;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyDocFragment extends Fragment {
	
	/**
	 * Handed in by the constructor, because onCreateView dereferences it.
	 */
	private Player player;
	/**
	 * 文档显示View
	 */
	private GSDocViewGx mGsDocView;
	private View mView;

	public MyDocFragment(Player player) {
		this.player = player;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters are not taken from the
		// container.
		mView = inflater.inflate(R.layout.fragment_doc, null);
		// The cast assumes gs_doc_view in fragment_doc is a GSDocViewGx.
		mGsDocView = (GSDocViewGx) mView.findViewById(R.id.gs_doc_view);
		// 将文档视图展示到player
		player.setGSDocViewGx(mGsDocView);
		return mView;
	}
}
