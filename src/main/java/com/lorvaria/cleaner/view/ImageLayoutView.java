/*
 * Fills a horizontal row with framed ImageViews built from app icons or photo thumbnails.
 * configure/setDimensions and setBorder must be called before the set methods, because show reads
 * itemSize, gap, reserved and the border when it builds the views. Each set method turns its input
 * into a list of drawables and hands it to show, which rebuilds the row and caps it at maxItems.
 */
package com.lorvaria.cleaner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvaria.cleaner.appmanager.data.AppInfo;
import com.lorvaria.cleaner.boost.model.BoostItem;
import com.lorvaria.cleaner.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A home card's strip of icons or photo thumbnails: as many items of itemSize (plus gap) as fit in
 * the width less the reserved space, each framed by the border.
 */
public class ImageLayoutView extends LinearLayout {
    private int width;
    private int itemSize;
    private int gap;
    /**
     * Space at the end of width that is left out when counting how many items fit.
     */
    private int reserved;
    private int borderColor;
    private int borderWidth;

    public ImageLayoutView(Context context) {
        this(context, null);
    }

    public ImageLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** (width, item size, gap between items, space kept free at the end). */
    public ImageLayoutView configure(int width, int itemSize, int gap, int reserved) {
        this.width = width;
        this.itemSize = itemSize;
        this.gap = gap;
        this.reserved = reserved;
        return this;
    }

    public ImageLayoutView setDimensions(int width, int itemSize, int gap, int reserved) {
        return configure(width, itemSize, gap, reserved);
    }

    public ImageLayoutView setBorder(int color, int borderWidth) {
        this.borderColor = color;
        this.borderWidth = borderWidth;
        return this;
    }

    /** The scanned apps' icons, at most count of them. */
    public void setImageList(ArrayList appList, int count) {
        List<Drawable> icons = new ArrayList<>();
        if (appList != null) {
            for (Object o : appList) {
                // count caps the icons collected here; show also caps them at what fits the width.
                if (icons.size() >= count) {
                    break;
                }
                if (o instanceof AppInfo) {
                    Drawable icon = ((AppInfo) o).getIcon();
                    // An AppInfo without its own icon falls back to a lookup by package name;
                    // elements of any other type are skipped.
                    icons.add(icon != null ? icon : AppUtils.getAppIcon(getContext(), ((AppInfo) o).getPackageName()));
                }
            }
        }
        show(icons);
    }

    /** The running apps' icons. */
    public void setImageListFromBoostAppInfo(ArrayList appList) {
        List<Drawable> icons = new ArrayList<>();
        if (appList != null) {
            for (Object o : appList) {
                if (o instanceof BoostItem) {
                    // There is no count here, so only the width limit in show caps the row.
                    icons.add(AppUtils.getAppIcon(getContext(), ((BoostItem) o).getPackageName()));
                }
            }
        }
        show(icons);
    }

    /** Thumbnails of the photos at these paths. */
    public void setImageListFromPath(List<String> paths) {
        List<Drawable> thumbs = new ArrayList<>();
        if (paths != null) {
            int max = maxItems();
            for (String path : paths) {
                // Decoding stops once the row is full, because only that many thumbnails are
                // shown.
                if (thumbs.size() >= max) {
                    break;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at one eighth of the width and height (1/64 of the pixels), e.g.
                // 4000×3000 becomes 500×375.
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // A file that fails to decode still takes a slot, shown as an empty framed square.
                thumbs.add(bitmap == null ? null : new android.graphics.drawable.BitmapDrawable(getResources(), bitmap));
            }
        }
        show(thumbs);
    }

    private int maxItems() {
        // With no item size set, there is no limit.
        if (itemSize <= 0) {
            return Integer.MAX_VALUE;
        }
        // n items need n*itemSize + (n-1)*gap, so adding one gap before dividing counts the last
        // item without its gap: width 1000, reserved 100, gap 20 and size 160 give 920/180 = 5,
        // filling 880 of 900px; a negative result becomes 0.
        return Math.max(0, (width - reserved + gap) / (itemSize + gap));
    }

    private void show(List<Drawable> drawables) {
        // The row is rebuilt from scratch on every call.
        removeAllViews();
        int max = maxItems();
        for (int i = 0; i < drawables.size() && i < max; i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageDrawable(drawables.get(i));
            // The padding lets the frame's colour show as a border of borderWidth around the
            // image.
            int padding = borderWidth;
            image.setPadding(padding, padding, padding, padding);
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(borderColor);
            image.setBackground(frame);
            LayoutParams params = new LayoutParams(itemSize > 0 ? itemSize : LayoutParams.WRAP_CONTENT,
                    itemSize > 0 ? itemSize : LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // The gap goes only between items, never before the first.
                params.leftMargin = gap;
            }
            addView(image, params);
        }
    }
}
