package net.qyunl.llws;

import android.app.Activity;
import android.os.Bundle;

import net.alrolin.openvpn.Modclass;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved skin must be set before the window is made.
		new Modclass().theme(this);
		super.onCreate(savedInstanceState);
	}
}
