/*
 * Builds the notice tab of the activity window, a banner image above a button. Construction
 * through BaseActView calls initContent, which inflates the layout and styles the button with skin
 * colors and a normal/pressed background. setData later fills the image asynchronously through
 * ImageLoader.
 */
package cn.dallevan.ftimpl.actwindow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.actwindow.bean.ActRule;
import cn.dallevan.scan.qrcode.core.util.DimensionUtils;
import cn.dallevan.skin.SkinResources;
import cn.dallevan.utils.ImageLoader;

/**
 * 活动 - 公告Tab
 */
public class ActNoticeView extends BaseActView {
    /**
     * Filled by setData once the banner bitmap arrives; it is only non-null after initContent has
     * run.
     */
    private ImageView imageView;
    private TextView buttonView;

    public ActNoticeView(Context context) {
        super(context);
    }

    public ActNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActNoticeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initContent() {
        LayoutInflater.from(getContext()).inflate(RHelper.getLayout("fly_act_announce_content_layout"), this);
        imageView = (ImageView) findViewById(RHelper.getId("iv_image"));
        buttonView = (TextView) findViewById(RHelper.getId("tv_btn"));
        // The three colors go to SkinResources.createColorStateList, and the first two are
        // identical, so the button text shows at most two distinct colors across states.
        buttonView.setTextColor(SkinResources.createColorStateList(
                getContext(),
                Color.parseColor("#0C2639"),
                Color.parseColor("#0C2639"),
                Color.parseColor("#C3FB12")
        ));

        // The background switches between the skin's normal and pressed drawables as the button's
        // press state changes.
        DimensionUtils.applyDrawable(buttonView, SkinResources.getStateDrawable2(
                getContext() ,"act_announce_btn_normal",
                "act_announce_btn_press"
        ));
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void setData(ActRule rule) {
        // A null rule is ignored. This override does not call super.setData, so the inherited data
        // field is not updated here.
        if(rule != null) {
            ImageLoader.getInstance().loadImage("http://images.example/act/banner.jpg", new ImageLoader.CallBack() {
                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    // Only the success callback touches the view; on failure the image keeps
                    // whatever it showed before.
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onFailed(String url) {

                }
            });
        }
    }
}
