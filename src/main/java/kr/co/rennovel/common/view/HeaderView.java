/*
 * Builds a title bar by inflating the header layout into itself, coloring its background and title
 * text from AppConfig, and wiring three image buttons. Back finishes the hosting Activity,
 * settings starts SettingActivity, and timetable starts a web or native timetable screen that
 * carries the stored sugangGbn value. Callers then pick a text title (setTitle, setTitleWithSize)
 * or an icon (setHeaderIcon), which hide each other, and toggle the back and settings buttons
 * through setButtonsVisible. Every click handler casts the constructor's Context to Activity, so
 * the view must be created with an Activity context.
 */
package kr.co.rennovel.common.view;

import app.image.drawable.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.TimetableActivity;
import kr.co.rennovel.common.activity.common.TimetableActivityWeb;
import kr.co.rennovel.common.activity.main.SettingActivity;

/**
 * 헤더 레이아웃 입니다.
 */
public class HeaderView extends RelativeLayout {

    private View rootView;
    private ImageView iconView;
    private ImageView backButton;
    private ImageView settingButton;
    private ImageView timetableButton;

    private TextView iconTextView;

    private Context context;
    
    /**
     * Read only when the timetable button is tapped, so setSugangGbn may be called any time before
     * that and the latest value wins; if it is never set, the intent extra is null.
     */
    private String sugangGbn;

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflater adds the layout's children to this view and returns
        // this view itself, so rootView is the HeaderView.
        rootView = inflater.inflate(LayoutIds.header_view, this, true);

        // 배경이미지, 글자이미지 색상 지정한다.
        RelativeLayout headerLayout = (RelativeLayout)rootView.findViewById(ViewIds.headerLayout);
        // Both colors go through Color.parseColor, which accepts forms such as "#RRGGBB" and
        // throws IllegalArgumentException on anything else, so a bad config value fails
        // construction.
        String bdcolor_header = AppConfig.config.getString("bgcolor_header");
        String fgcolor_header = AppConfig.config.getString("fgcolor_header");
        
        headerLayout.setBackgroundColor(Color.parseColor(bdcolor_header));
        
        iconView = (ImageView) rootView.findViewById(ViewIds.headerIcon);
        
        iconTextView = (TextView) rootView.findViewById(ViewIds.headerIconText);
        iconTextView.setTextColor(Color.parseColor(fgcolor_header));
        
        backButton = (ImageView) rootView.findViewById(ViewIds.headerBack);
        settingButton = (ImageView) rootView.findViewById(ViewIds.headerSetting);
        timetableButton = (ImageView) rootView.findViewById(ViewIds.headerTimetable);
        
        // 드로어블로 부터 이미지를 설정한다.
        ImageLoader.create(context, backButton, "btn_bak");
        ImageLoader.create(context, settingButton, "btn_set");
        ImageLoader.create(context, timetableButton, "btn_timetable");
        
        backButton.setOnClickListener( new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });
        
        settingButton.setOnClickListener( new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                ((Activity)context).startActivity(intent);
            }
        });
        
        timetableButton.setOnClickListener( new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent;
                // 타임테이블을 원격(웹)으로 사용하는 경우 TIMETABLE_APP -> N
                if("N".equals(AppConfig.config.getString("TIMETABLE_APP"))){
                    intent = new Intent(context, TimetableActivityWeb.class);
                } else {
                    intent = new Intent(context, TimetableActivity.class);
                }
                intent.putExtra("sugangGbn", sugangGbn);
                ((Activity)context).startActivity(intent);
            }
        });
        
    }

    
    /**
     * 글자 형태 헤더 세팅
     * 
     * @param headerString 헤더 문자열
     * @param backButtonEnable 뒤로가기 버튼 표시 여부
     * @param settingButtonEnable 설정 버튼 표시 여부
     */
    public void setTitle(String headerString, boolean backButtonEnable, boolean settingButtonEnable){
        
        iconTextView.setVisibility(View.VISIBLE);
        iconTextView.setText(headerString);
        
        // Passing false for the picture flag hides the icon, so text and icon never show together;
        // the timetable button's visibility is left unchanged.
        setButtonsVisible(false, backButtonEnable, settingButtonEnable);
    }
    
    public void setTitleWithSize(String title, boolean backButtonEnable, boolean settingButtonEnable, Float font_size){
        
        iconTextView.setVisibility(View.VISIBLE);
        iconTextView.setText(title);
        // setTextSize(float) reads the value as scaled pixels; the Float is auto-unboxed, so a
        // null size throws NullPointerException.
        iconTextView.setTextSize(font_size);
        
        setButtonsVisible(false, backButtonEnable, settingButtonEnable);
    }    

    /**
     * Each flag maps to VISIBLE or GONE; GONE also removes the view from layout, so the remaining
     * header items close up. The timetable button is not controlled here.
     */
    public void setButtonsVisible(boolean header_pic, boolean back, boolean setting){
        if(header_pic){
            iconView.setVisibility(View.VISIBLE);
        }else{
            iconView.setVisibility(View.GONE);
        }
        if(back){
            backButton.setVisibility(View.VISIBLE);
        }else{
            backButton.setVisibility(View.GONE);
        }
        if(setting){
            settingButton.setVisibility(View.VISIBLE);
        }else{
            settingButton.setVisibility(View.GONE);
        }
    }
    
    public ImageView getHeaderBack() {
        return backButton;
    }
    public ImageView getHeaderIcon() {
        return iconView;
    }
    public TextView getHeaderIconText() {
        return iconTextView;
    }
    public ImageView getHeaderSetting() {
        return settingButton;
    }
    
    public ImageView getHeaderTimetable() {
        return timetableButton;
    }
    
    public String getSugangGbn() {
        return sugangGbn;
    }
    
    /**
     * @param layout ID
     */
    @Deprecated
    public void setChangeLayout(int layout){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Adds the given layout's children next to the existing header children instead of
        // replacing them; the button and text fields keep referring to the original views.
        rootView = inflater.inflate(layout, this, true);
    }
    
    /**
     * 헤더 아이콘 이미지를 설정합니다.
     * @param resId 리소스 Drawable
     */
    public void setHeaderIcon(int resId){
        // Mirror of setTitle: the icon is shown and the title text hidden, and a later setTitle
        // call hides the icon again.
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
        iconTextView.setVisibility(GONE);
    }
    
    public void setSugangGbn(String sugangGbn) {
        this.sugangGbn = sugangGbn;
    }
    
}
