/*
 * Shows the About screen: sets the title bar and layout, hides the shared progress indicator and
 * fills a label with the app version name from TDevice.
 */
package activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.container.AllActivity;
import core.module.TDevice;

public class about extends AllActivity {
    private TextView vsrsionName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("关于", 3, R.color.app_common_titlebar, R.layout.view_bar_title, R.layout.activity_my_about);
        // progressBar comes from AllActivity; nothing loads here, so it is hidden at once.
        progressBar.setVisibility(View.GONE);
        vsrsionName = (TextView) findViewById(R.id.versionName);
        vsrsionName.setText("版本号 ： " + TDevice.getVersionName());
    }
}
