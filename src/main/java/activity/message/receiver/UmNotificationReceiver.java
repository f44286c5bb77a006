/*
 * Turns a tapped push notification's "custom" extra into navigation. When the app's package is
 * already running, the payload is split on "_": the first part picks the target screen, and the
 * second part carries an id or a "title&url" pair. Otherwise the app is launched through its
 * launcher intent, and the untouched payload is forwarded inside a Bundle so the started app can
 * route it later.
 */
package activity.message.receiver;

import activity.common.MainCurriculum;
import activity.message.MessageIndexActivity;
import activity.read1.MorningReadForVideoPlay;
import activity.read1.ReadDetailTwo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.evvivel.Main;

import core.container.ShowWeb;
import core.module.LoginManager;
import core.module.Tools;

public class UmNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent newIntent;
        String custom = intent.getStringExtra("custom");
        // Screens are opened directly only when the app process is already running; otherwise the
        // payload must travel through the launch intent.
        if (Tools.isRunningApp(context, "cn.evvivel.nce")) {
            newIntent = new Intent(context, Main.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Example: "talk_42" gives ["talk", "42"], which opens ReadDetailTwo with talk_id
            // "42". Every branch except notice, couse and live reads split[1], so its payload
            // needs text after an underscore.
            String[] split = custom.split("_");
            if ("talk".equals(split[0])) {
                Intent intent1 = new Intent(context, ReadDetailTwo.class);
                // Each start here needs FLAG_ACTIVITY_NEW_TASK because the Context is a
                // receiver's, not an Activity's.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("talk_id", split[1]);
                intent1.putExtra("read", "today");
                context.startActivity(intent1);
            } else if ("notice".equals(split[0])) {
                // The message list opens only when LoginManager.userInfo holds entries; with an
                // empty map a notice tap does nothing.
                if(LoginManager.userInfo.size()>0) {
                    Intent intent2 = new Intent(context, MessageIndexActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            } else if ("mActivity".equals(split[0])) {
                Intent intent3 = new Intent(context, ShowWeb.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String[] split1 = split[1].split("&");
                intent3.putExtra("url", split1[1]);
                intent3.putExtra("title", split1[0]);
                context.startActivity(intent3);
            } else if("cast".equals(split[0])){
                Intent intent1 = new Intent(context, MorningReadForVideoPlay.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("cast_id", split[1]);
                context.startActivity(intent1);
            }else if("couse".equals(split[0])){
                // "couse" and "live" open the same MainCurriculum screen and differ only in the
                // page extra, "1" and "0".
                Intent intent2 = new Intent(context, MainCurriculum.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("page", "1");
                context.startActivity(intent2);
            }else if("live".equals(split[0])){
                Intent intent2 = new Intent(context, MainCurriculum.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("page", "0");
                context.startActivity(intent2);
            }
        } else {
            newIntent = context.getPackageManager().getLaunchIntentForPackage("cn.evvivel.nce");
            // Combined with NEW_TASK, RESET_TASK_IF_NEEDED starts or brings forward the app's task
            // the way a launcher tap does.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Bundle bundle = new Bundle();
            // The payload is nested under the "bundle" key, so the launched activity must read it
            // from that Bundle, not from the intent's top-level extras.
            bundle.putString("custom", custom);
            newIntent.putExtra("bundle", bundle);
            context.startActivity(newIntent);
        }
    }
}
