/*
 * Shows a full-screen white overlay through the window manager and steps through numbered splash
 * assets under platform/logo/, starting at 1. For each number it tries a .png, then a .jpg, and
 * shows the image with a fade-in, hold and fade-out; the animation end listeners chain these
 * steps, with index_logo as the shared counter. When neither image exists, the overlay is removed
 * and the matching .mp4 is handed to BaseSdk; if that is missing too, logoFinishCallBack notifies
 * the native side.
 */
package com.platform.main.sdk.scene;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.io.IOException;
import java.io.InputStream;

import newsdk.base.BaseSdk;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示闪屏界面
 */
public class BTShowLogo {
    private LinearLayout mFloatLayout_logo;
    private ImageView iv_logo;
    private WindowManager mWindowManager_logo;
    private Activity mActivity;
    /**
     * Number of the next asset to try; it advances only after an asset is found and goes back to 1
     * when the sequence finishes.
     */
    private int index_logo = 1;

    /**
     * Set in showLogoView and cleared only by logoFinishCallBack, so the video branch leaves it
     * true.
     */
    public boolean isShowing;

    public BTShowLogo(Activity pActivity) {
        mActivity = pActivity;
    }

    //显示logo界面
    public void showLogoView(JSONObject value) {
        isShowing = true;
        mWindowManager_logo = mActivity.getWindowManager();
        LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mFloatLayout_logo = new LinearLayout(mActivity);
        mFloatLayout_logo.setBackgroundColor(Color.WHITE);
        iv_logo = new ImageView(mActivity);
        iv_logo.setScaleType(ImageView.ScaleType.FIT_XY);
        mFloatLayout_logo.addView(iv_logo, layoutParams);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wmParams.width = LayoutParams.MATCH_PARENT;
        wmParams.height = LayoutParams.MATCH_PARENT;
        mWindowManager_logo.addView(mFloatLayout_logo, wmParams);
        showNextLogoAnimationByPNG();
    }

    //渐变显示
    private Animation logoFadeIn() {
        // One image takes 900 ms fade-in plus 1200 ms hold plus 900 ms fade-out, 3000 ms in all,
        // before the next number is tried.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(900);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_logo.startAnimation(logoRetain());
            }
        });
        return alphaAnimation;
    }

    //停留显示
    private Animation logoRetain() {
        // Alpha stays at 1 throughout, so this only delays the fade-out by 1200 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
        alphaAnimation.setDuration(1200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_logo.startAnimation(logoFadeOut());
            }
        });
        return alphaAnimation;
    }

    //渐变隐藏
    private Animation logoFadeOut() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(900);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showNextLogoAnimationByPNG();
            }
        });
        return alphaAnimation;
    }

    private void showNextLogoAnimationByPNG() {
        // iv_logo is null once removeLogoView has run, so a call after the overlay is gone goes
        // straight to the finish callback.
        if (iv_logo == null) {
            logoFinishCallBack();//执行logo结束回调给cpp
        } else {
            AssetManager assetManager = mActivity.getResources().getAssets();
            InputStream istr;
            Bitmap bitmap;
            try {
                istr = assetManager.open("platform/logo/" + index_logo + ".png");
                bitmap = BitmapFactory.decodeStream(istr);
                istr.close();
                iv_logo.setImageBitmap(bitmap);
                iv_logo.startAnimation(logoFadeIn());
                // Advance only on success, since a failure retries the same number as .jpg and
                // then .mp4. Example with only 1.png and 2.jpg: 1.png plays, 2.png fails, 2.jpg
                // plays, then 3 fails in all three formats and the callback fires.
                index_logo++;
            } catch (IOException e) {
                System.out.println("未找到" + index_logo + ".png图片");
                showNextLogoAnimationByJPG();
            }
        }
    }

    private void showNextLogoAnimationByJPG() {
        AssetManager assetManager = mActivity.getResources().getAssets();
        InputStream istr;
        Bitmap bitmap;
        try {
            istr = assetManager.open("platform/logo/" + index_logo + ".jpg");
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            iv_logo.setImageBitmap(bitmap);
            iv_logo.startAnimation(logoFadeIn());
            index_logo++;
        } catch (IOException e) {
            System.out.println("未找到" + index_logo + ".jpg图片");
            showNextLogoAnimationByVideo();
        }
    }

    private void showNextLogoAnimationByVideo() {

        try {
            //移除logo界面
            removeLogoView();

            //构造播放视频参数
            String path = "platform/logo/" + index_logo + ".mp4";
            AssetManager assetManager = mActivity.getResources().getAssets();
            InputStream istr;
            // Opening and closing the stream only tests that the .mp4 exists; the overlay is
            // already removed whichever way this goes.
            istr = assetManager.open(path);
            istr.close();
            JSONObject value = new JSONObject();
            value.put("path", path);
            index_logo++;

            // On this path the class does not call logoFinishCallBack, so isShowing stays true
            // until that method is called.
            BaseSdk.instances.playVideo(value);//播放视频
        } catch (Exception e) {
            System.out.println("未找到" + index_logo + ".mp4视频");
            logoFinishCallBack();//执行logo结束回调给cpp
        }
    }

    private void removeLogoView() {
        // The null check makes repeated calls harmless, as when the video branch and then
        // logoFinishCallBack both remove the view.
        if (mWindowManager_logo != null) {
            mWindowManager_logo.removeView(mFloatLayout_logo);//移除logo界面
            mWindowManager_logo = null;
            mFloatLayout_logo = null;
            iv_logo = null;
        }
    }

    public void logoFinishCallBack() {
        removeLogoView();
        isShowing = false;
        // Resetting the counter lets a later showLogoView start again from 1.png.
        index_logo = 1;

        JSONObject params = new JSONObject();
        try {
            params.put("ActionType", "15");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends receiveCallBack to the native side with ActionType "15"; a JSONException from put
        // is only printed and the message is still sent.
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", params);
    }


}
