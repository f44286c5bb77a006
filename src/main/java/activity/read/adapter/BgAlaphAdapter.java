/*
 * Binds a list of option names to rows that each show a title and a check mark, and a parallel
 * list holds one integer flag per row. Title colour depends on whether LoginManager.userInfo has
 * any entries. Inflated rows are reused through a holder kept in the view's tag.
 */
package activity.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvivel.nce.R;

import core.module.LoginManager;

import java.util.List;

/**
 * 点击 背景颜色传递
 *
 */
public class BgAlaphAdapter extends BaseAdapter {

    private Context context;
    private List<String> listAdaph; // 界面显示数据
    /**
     * Must have at least as many entries as listAdaph, each an Integer, because getView casts
     * listSel.get(i) to int; a flag of 1 shows the check mark and any other number hides it.
     */
    private List listSel; // 背景对应的显示

    public BgAlaphAdapter(Context context, List<String> listAdaph, List listSel) {
        this.context = context;
        this.listAdaph = listAdaph;
        this.listSel = listSel;
    }

    @Override
    public int getCount() {
        // Both branches yield size(), so an empty list gives 0 rows; a null list throws here.
        return listAdaph.size() == 0 ? 0 : listAdaph.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null, and getItemId returns 0, for every position, so code that handles clicks
        // must index listAdaph and listSel directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VierHolder vierHolder;
        // A null view means the list has no recycled row, so the layout is inflated and its
        // children are looked up once; otherwise the cached holder is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.bg_alaph_adapter, null);
            vierHolder = new VierHolder();
            vierHolder.choice_iv = ((ImageView) view.findViewById(R.id.choice_iv));
            vierHolder.title_tv = ((TextView) view.findViewById(R.id.title_tv));
            // 布局
            vierHolder.item_rl = ((RelativeLayout) view.findViewById(R.id.item_rl));
            view.setTag(vierHolder);
        } else {
            vierHolder = (VierHolder) view.getTag();
        }
        // 替换名称
        vierHolder.title_tv.setText(listAdaph.get(i));

        // 选中状态
        if ((int) (listSel.get(i)) == 1) {
            // Visibility is set in both branches because a recycled row may still show the mark
            // from an earlier position.
            vierHolder.choice_iv.setVisibility(View.VISIBLE);
        } else {
            vierHolder.choice_iv.setVisibility(View.GONE);
        }
        // Text color is set on every bind. When user info is present, every row is shown in black.
        if (0 == LoginManager.userInfo.size()) {
            if (2 == i) { // 未获取用户信息时，第三项置灰
                vierHolder.title_tv.setTextColor(context.getResources().getColor(R.color.gray_dddddd));
            } else {
                vierHolder.title_tv.setTextColor(context.getResources().getColor(R.color.black));
            }
        } else {
            vierHolder.title_tv.setTextColor(context.getResources().getColor(R.color.black));
        }

        return view;
    }

    class VierHolder {
        // 布局界面
        private RelativeLayout item_rl;
        // 图片
        private ImageView choice_iv;
        // 名称
        private TextView title_tv;
    }

}
