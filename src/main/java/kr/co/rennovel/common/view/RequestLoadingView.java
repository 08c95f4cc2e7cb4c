/*
 * Shows one of three stacked panels inside one component: an animated loading indicator, a no-data
 * message and a failure message, with texts taken from AppConfig.messages. initViews inflates the
 * layout, fills the texts and schedules the frame animation to start; callers then switch panels
 * with setLoadingState, and destroyDrawingCache stops the animation.
 */
package kr.co.rennovel.common.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.ViewIds;

/**
 * 로딩 상태를 표시하는 뷰입니다.
 */
public class RequestLoadingView extends LinearLayout {

    private View rootView;
    private LinearLayout loadingLayout;
    private LinearLayout nodataLayout;
    private LinearLayout failLayout;
    private ImageView loadImage;
    private AnimationDrawable loadAnimation;
    
    public RequestLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true this returns the view itself, so hiding rootView in
        // setLoadingState hides the whole component.
        rootView = inflater.inflate(LayoutIds.request_loading, this, true);
        
        loadingLayout = (LinearLayout) rootView.findViewById(ViewIds.loadingLayout);
        nodataLayout = (LinearLayout) rootView.findViewById(ViewIds.nodataLayout);
        failLayout = (LinearLayout) rootView.findViewById(ViewIds.failLayout);
        
        setLoadingTexts();

        // 애니메이션 시작 코드.
        loadImage = (ImageView)loadingLayout.findViewById(ViewIds.loadImg);
        // The layout must give loadImg an AnimationDrawable background; any other drawable throws
        // ClassCastException here.
        loadAnimation = (AnimationDrawable)loadImage.getBackground();
        // start is posted to the view's message queue instead of being called in the constructor,
        // so it runs later on the UI thread.
        loadImage.post(new LoadingAnimationStarter(loadAnimation));
    }
    
    /**
     * Protected and called from the constructor, so a subclass override runs before the subclass's
     * own field initializers.
     */
    protected void setLoadingTexts(){
        TextView loading = (TextView) loadingLayout.findViewById(ViewIds.loading_text);
        TextView nodata = (TextView) nodataLayout.findViewById(ViewIds.nodata_text);
        TextView fail = (TextView) failLayout.findViewById(ViewIds.fail_text);

        loading.setText(AppConfig.messages.getText("text_loading01"));
        nodata.setText(AppConfig.messages.getText("text_loading02"));
        // If the text_loading03 lookup throws, a second lookup keyed by a fixed sentence is tried;
        // an exception there is not caught.
        try {
            fail.setText(AppConfig.messages.getText("text_loading03"));
        } catch (Exception e) {
            fail.setText(AppConfig.messages.getText("정보를 가져오는데 실패했습니다. 다시 시도해 주세요."));
        }

    }

    /**
     * 로딩 상태를 표시하는 메서드입니다.
     *  
     * @param mode 상태 (1: 로딩 중, 2: 데이터 없음, 3: 로딩 실패, 그 외: 숨김)
     */
    public void setLoadingState(int mode){
        // Example: mode 2 shows only the no-data panel and falls through to the last line, which
        // makes the root visible; mode 0 hides all three panels and the root, then returns early.
        switch (mode) {
        case 1:
            loadingLayout.setVisibility(View.VISIBLE);
            nodataLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.GONE);
            break;
        case 2:
            loadingLayout.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            break;
        case 3:
            loadingLayout.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            break;
        default:
            loadingLayout.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.GONE);
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void destroyDrawingCache() {
        // 로딩 애니메이션을 멈춘다.
        loadAnimation.stop();
        loadImage.clearAnimation();
        super.destroyDrawingCache();
    }
    
    /**
     * Static, so the posted Runnable holds only the drawable and no reference to the view.
     */
    static class LoadingAnimationStarter implements Runnable {

        private AnimationDrawable animation;
        
        public LoadingAnimationStarter(AnimationDrawable animation) {
            this.animation = animation;
        }
        
        @Override
        public void run() {
            animation.start();
        }
    }
    
}
