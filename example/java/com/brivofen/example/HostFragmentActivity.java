/*
 * Hosts a support Fragment that asks BrivoFen for the payment instead of the activity. onCreate
 * builds a bare FrameLayout and adds the fragment into it. The fragment's onActivityResult filters
 * on BrivoFen.reqCod and records the reply through HostActivity.received, into the same static
 * fields the plain activity host uses.
 */
package com.brivofen.example;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.brivofen.nfcstd.BrivoFen;

/**
 * A host app whose payment is asked for by a support Fragment; the result reaches the Fragment.
 */
public class HostFragmentActivity extends FragmentActivity {
	/**
	 * Created together with the activity, so a test can call fragment.pay right after setup.
	 */
	public final HostFragment fragment = new HostFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		// The same id must be given to add below, because it names the container the fragment goes
		// into.
		root.setId(0x7f0a0001);
		setContentView(root);
		getSupportFragmentManager().beginTransaction().add(0x7f0a0001, fragment).commit();
	}

	public static class HostFragment extends Fragment {
		public void pay(String order, boolean requestOption) {
			BrivoFen.getInstance().genWepayPayRequestJarFrag(this, order, true, requestOption);
		}

		@Override
		public void onActivityResult(int requestCode, int code, Intent data) {
			super.onActivityResult(requestCode, code, data);
			if (requestCode == BrivoFen.reqCod) {
				HostActivity.received(code, data);
			}
		}
	}
}
