/*
 * Hosts a two-page swiper of FillDeviceFrag pages with a spring dot indicator, and closes on a
 * print tap or an outside tap. The pager and indicator are wired in setupRenderFinishListener,
 * after the views are bound; afterCreate does nothing. Print shows a toast, sets RESULT_OK and
 * finishes. A tap on the outside view goes through finishUI, and no result is set here.
 */
package com.quadavel.print.dl.funcInflate;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcInflate.frag.FillDeviceFrag;

/**
 * 填充数据打印 界面
 */
public class FillEditPrintAct extends BaseActivity {

    @BindView(R.id.scan)
    TextView scan;
    @BindView(R.id.print)
    TextView print;
    @BindView(R.id.view_pager)
    ViewPager2 viewPager;
    @BindView(R.id.dots_indicator)
    SpringDotsIndicator dotsIndicator;

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_fill_edit_print;
    }

    @Override
    protected boolean setupRenderFinishListener() {
        // The FragmentStateAdapter is tied to the activity, so pages are created lazily and their
        // state survives page swaps.
        viewPager.setAdapter(new FragmentAdapter(mAct));
        viewPager.setCurrentItem(0);

        // The indicator is attached after the adapter so it can read the page count and draw one
        // dot per page.
        dotsIndicator.setViewPager2(viewPager);
        return super.setupRenderFinishListener();
    }


    @OnClick({R.id.scan, R.id.view_outside, R.id.print})
    @Override
    protected void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.print) {
            doPrint();
        } else if (id == R.id.view_outside) {
            finishUI();
        }
    }

    /**
     * 打印
     */
    private void doPrint() {
        ToastUtils.show("点击打印");
        // The result must be set before finish() for the calling screen to receive RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    private static class FragmentAdapter extends FragmentStateAdapter {
        public FragmentAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Each page is given its position, 0 or 1, as its only argument.
            return FillDeviceFrag.newInstance(position);
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
