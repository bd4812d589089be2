package com.quadavel.print.dl.funcMain;

import com.quadavel.print.dl.pojo.resp.HomeBannerItem;
import com.quadavel.universal.ImageLoader;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.ArrayList;

/**
 * Home banner pages: one image a server item, loaded from its imgPath. Taps reach the listener
 * set with setOnBannerListener.
 */
public class BannerAdapterIMPL extends BannerImageAdapter<HomeBannerItem> {

    public BannerAdapterIMPL(ArrayList<HomeBannerItem> data) {
        super(data);
    }

    @Override
    public void onBindView(BannerImageHolder holder, HomeBannerItem data, int position, int size) {
        // The context comes from the item view, and the image is loaded from the item's imgPath
        // into the holder's view.
        ImageLoader.getInstance().loadUrl(holder.itemView.getContext(), data.getImgPath(), holder.imageView);
    }
}
