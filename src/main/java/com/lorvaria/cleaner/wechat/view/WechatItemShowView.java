/*
 * Builds one row of the deep-clean list from an inflated layout. The constructor finds the icon,
 * title, size and preview views once, and the setters only fill them. setPreviewFiles walks the
 * preview container's slots, loads a file into each slot that has one and hides the rest. It then
 * shows or collapses the whole container depending on whether any path was given.
 */
package com.lorvaria.cleaner.wechat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvaria.cleaner.R;

import java.io.File;
import java.util.List;

/**
 * A deep-clean row: icon, title, size and, for photos and videos, up to four previews.
 */
public class WechatItemShowView extends LinearLayout {

    public static final int PREVIEW_PHOTO = 1;
    public static final int PREVIEW_VIDEO = 2;

    private final ImageView icon;
    private final TextView title;
    private final TextView size;
    private final LinearLayout previewLayout;

    public WechatItemShowView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.wechat_item_show_view, this, true);
        icon = findViewById(R.id.iv_item_icon);
        title = findViewById(R.id.tv_item_title);
        size = findViewById(R.id.tv_item_size);
        previewLayout = findViewById(R.id.lny_item_preview);
        setClickable(true);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSize(String text) {
        size.setText(text);
    }

    /**
     * Shows the given files as thumbnails (type 1 photo, 2 video: the video's first frame); no
     * files hides the preview row.
     */
    public void setPreviewFiles(List<String> paths, int type) {
        // The slot count comes from the layout, not from paths. With 2 paths and 4 slots, slots 0
        // and 1 load and slots 2 and 3 go INVISIBLE but keep their space; paths past the last slot
        // are ignored.
        for (int i = 0; i < previewLayout.getChildCount(); i++) {
            // Every child of the preview container must be an ImageView, or this cast throws.
            ImageView preview = (ImageView) previewLayout.getChildAt(i);
            if (paths != null && i < paths.size()) {
                preview.setVisibility(View.VISIBLE);
                // Any type other than PREVIEW_VIDEO gets the photo placeholder while Glide loads
                // the file.
                Glide.with(getContext()).load(new File(paths.get(i)))
                        .placeholder(type == PREVIEW_VIDEO ? R.drawable.wechat_item_video_icon : R.drawable.wechat_item_photo_icon)
                        .into(preview);
            } else {
                preview.setVisibility(View.INVISIBLE);
            }
        }
        previewLayout.setVisibility(paths == null || paths.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
