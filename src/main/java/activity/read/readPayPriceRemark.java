/*
 * Displays the activity_read_pay_price_ramark layout with no state, input handling or network
 * calls.
 */
package activity.read;

import android.app.Activity;
import android.os.Bundle;

import cn.evvivel.nce.R;

public class readPayPriceRemark extends Activity {
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_pay_price_ramark);
	}
  
}
