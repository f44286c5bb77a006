/*
 * Shows a borderless popup with a reading score, coloured by score band, and picks which message
 * panel to show from the score, readType and shared. The second constructor stores the inputs,
 * onCreate inflates the layout and calls init, and init parses the score and wires the buttons.
 * Below 60 the action button dismisses and asks the NewBarReply1 to show again; at 60 or above it
 * dismisses and calls the ReadDetailTwo listener with an empty string.
 */
package activity.read.view;

import activity.read.readDetail;
import activity.read1.ReadDetailTwo;
import activity.read1.viewone.NewBarReply1;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

public class ShareIsfirstDialog extends Dialog {
    private String scroe;
    private Context context;
    private boolean cancelable;
    NewBarReply1 barReply;
    private RelativeLayout less_rl, great_first_rl, great_rl, yesterday_less_rl;
    private Button share_dilog_share;
    private TextView score_tv;
    private ImageView dialog_cancle;
    private String readType;
    private int shared;
    private readDetail.OnCustomDialogListener customDialogListener;
    private ReadDetailTwo.OnCustomDialogListener onCustomDialogListener;
    /**
     * Passes only the context to Dialog; none of the other arguments are stored in fields.
     */
    public ShareIsfirstDialog(Context context, boolean cancelable, String scroe, int shared, String readType, BarReply barReply,
                              readDetail.OnCustomDialogListener customDialogListener) {
        super(context);
    }

    /**
     * Keeps every argument for init, which runs from onCreate; score must be a decimal integer
     * string because init parses it.
     */
    public ShareIsfirstDialog(Context context, boolean cancelable, String score, int shared, String readType, NewBarReply1 barReply, ReadDetailTwo.OnCustomDialogListener
            customDialogListener) {
        super(context);
        this.context = context;
        this.cancelable = cancelable;
        this.scroe = score;
        this.shared = shared;
        this.onCustomDialogListener = customDialogListener;
        this.readType = readType;
        this.barReply = barReply;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested after
        // content is added; the transparent background lets the layout's own shape show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.share_isfirst_dialog);
        // Controls back-key and outside-touch dismissal only; the close icon wired in init
        // dismisses regardless of this flag.
        setCancelable(cancelable);
        init();
    }

    private void init() {
        less_rl = (RelativeLayout) findViewById(R.id.less_rl);
        great_first_rl = (RelativeLayout) findViewById(R.id.great_first_rl);
        great_rl = (RelativeLayout) findViewById(R.id.great_rl);
        dialog_cancle = (ImageView) findViewById(R.id.dialog_cancle);
        score_tv = (TextView) findViewById(R.id.score_tv);
        share_dilog_share = (Button) findViewById(R.id.share_dilog_share);
        yesterday_less_rl = (RelativeLayout) findViewById(R.id.yesterday_less_rl);
        dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Throws NumberFormatException for a null or non-numeric score, which aborts init after
        // the views are looked up and the close icon is wired.
        int scoreInt = Integer.parseInt(scroe);
        score_tv.setText(scroe);
        // Colour bands are 0–49, 50–69, 70–84 and 85–100; a score outside 0–100 keeps the layout's
        // default colour and background. Example: 65 gets the second band's colours yet takes the
        // passing branch below, whose threshold is 60.
        if (0 <= scoreInt && scoreInt < 50) {
            score_tv.setTextColor(context.getResources().getColor(R.color.very_good_morningread));
            score_tv.setBackgroundResource(R.drawable.very_good_morningread);
        } else if (50 <= scoreInt && scoreInt < 70) {
            score_tv.setBackgroundResource(R.drawable.no_pass_morningread);
            score_tv.setTextColor(context.getResources().getColor(R.color.no_pass_morningread));
        } else if (70 <= scoreInt && scoreInt < 85) {
            score_tv.setTextColor(context.getResources().getColor(R.color.good_morningread));
            score_tv.setBackgroundResource(R.drawable.good_morningread);
        } else if (85 <= scoreInt && scoreInt <= 100) {
            score_tv.setBackgroundResource(R.drawable.pass_morningread);
            score_tv.setTextColor(context.getResources().getColor(R.color.pass_morningread));
        }

        // Under 60, readType "1" with shared 0 shows less_rl; any other readType, or a non-zero
        // shared, shows yesterday_less_rl. Panels not set in a branch keep their layout
        // visibility.
        if (scoreInt < 60) {
            if ("1".equals(readType)) {
                if (shared != 0) {
                    yesterday_less_rl.setVisibility(View.VISIBLE);
                    less_rl.setVisibility(View.GONE);
                    great_first_rl.setVisibility(View.GONE);
                    great_rl.setVisibility(View.GONE);
                } else {
                    less_rl.setVisibility(View.VISIBLE);
                    great_first_rl.setVisibility(View.GONE);
                    great_rl.setVisibility(View.GONE);
                }
            } else {
                yesterday_less_rl.setVisibility(View.VISIBLE);
                less_rl.setVisibility(View.GONE);
                great_first_rl.setVisibility(View.GONE);
                great_rl.setVisibility(View.GONE);
            }
            share_dilog_share.setText("没发挥好？再来一次");
            share_dilog_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then reopens the reply bar with fixed arguments so the user
                    // can record again.
                    dismiss();
                    barReply.Show("老师", "", "", true);
                }
            });
        } else if (scoreInt >= 60) {
            if (shared == 0 && "1".equals(readType)) {
                less_rl.setVisibility(View.GONE);
                great_first_rl.setVisibility(View.VISIBLE);
                great_rl.setVisibility(View.GONE);
            } else {
                less_rl.setVisibility(View.GONE);
                great_first_rl.setVisibility(View.GONE);
                great_rl.setVisibility(View.VISIBLE);
            }
            share_dilog_share.setText("邀请好友挑战");
            share_dilog_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Hands control back to the ReadDetailTwo listener, which only the second
                    // constructor stores.
                    onCustomDialogListener.back("");
                }
            });
        }
    }
}
