/*
 * Provides a search bar with up to four type buttons and a text field, and reports searches
 * through a SearchActionListener. setSearchSeq must run after construction to show buttons: each
 * character picks a SearchType for the button at that position, labels and colors it, then selects
 * the first button. A button click selects that button, records its type and calls notifySearch,
 * which sends the type with a null text and clears the field. Each text edit then sends the
 * trimmed text with the current type, so the shared searchType field links both paths.
 */
package kr.co.rennovel.common.view;

import app.security.StyleUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.ViewIds;

/**
 * 모바일의 검색 레이아웃을 구성합니다. 교과목명, 학과명, 교수명 등으로 검색기능을 제공합니다.
 */
public class SearchView extends RelativeLayout
{

    /**
     * 검색 요청을 전달받는 리스너입니다. 검색 버튼의 tag에 검색이 수행되어야할 종류가 지정되어 있습니다.
     */
    public static interface SearchActionListener
    {

        /**
         * 검색을 수행합니다.
         *
         * @param searchType
         *        검색종류
         * @param text
         *        검색할 문자열
         */
        void onSearch(SearchType searchType, String text);
    }

    /**
     * 검색 종류입니다.
     */
    public static enum SearchType
    {
        /** 교과목명 검색 */
        COURSE,
        /** 학과명 검색 */
        MAJOR,
        /** 교수명 검색 */
        PROF,
        /** 재수강 기준 검색 */
        RETAKE;
    }

    private View rootView;

    /**
     * Fixed at four; index i ties together layout id search0 to search3, position i in the
     * setSearchSeq string and position i in searchText_useable.
     */
    private Button[] searchButtons = new Button[4];
    private EditText searchText;

    /**
     * Optional: every call site checks for null, so events before setSearchActionListener are
     * dropped.
     */
    private SearchActionListener actionListener;

    /**
     * Null until a button click sets it or notifySearch resolves it; the text watcher passes it as
     * is, so onSearch can receive a null type for typing before either happens.
     */
    SearchType searchType = null;

    String hintCourse;
    String hintMajor;
    String hintProf;

    String curHint;

    String searchSeq = "";
    /**
     * Field initializer, so AppConfig.config must be loaded before any SearchView is constructed.
     * Holds one Y/N flag per button position, read by selectType.
     */
    String searchText_useable = AppConfig.config.getString("searchTextYN");

    // 검색 버튼 클릭 이벤트
    protected View.OnClickListener searchButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // 검색 버튼을 클릭해서 타입을 바꾸게 되면 키보드를 숨기고 검색을 실행합니다.
            hideKeyboard();

            // Deselects every other button and selects the clicked one only if it was not selected
            // yet; clicking the current button returns before notifySearch, so no search is
            // repeated, though the keyboard is still hidden.
            for (int i = 0; i < searchButtons.length; i++)
            {
                if (searchButtons[i] == v)
                {
                    // 아직 선택되지 않은 버튼의 경우 클릭처리를 합니다.
                    if (!searchButtons[i].isSelected())
                    {
                        searchButtons[i].setSelected(true);
                        // The tag comes from setSearchSeq; a shown button without a tag stores
                        // null here, and notifySearch then falls back to COURSE.
                        searchType = (SearchView.SearchType) searchButtons[i].getTag();
                        selectType(i);
                    }
                    // 이미 선택된 버튼일 경우 그냥 반환 합니다.
                    else
                    {
                        return;
                    }
                }
                else
                {
                    searchButtons[i].setSelected(false);
                }
            }

            notifySearch();
        }
    };
    private Context context;

    /**
     * constructor
     * 
     * @param context
     *        {@link Context}
     * @param attrs
     *        {@link AttributeSet}
     */
    public SearchView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * constructor
     * 
     * @param context
     *        {@link Context}
     * @param attrs
     *        {@link AttributeSet}
     * @param defStyle
     *        style id
     */
    public SearchView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;

        initViews();
    }

    /**
     * 뷰들을 초기화 합니다.
     */
    private void initViews()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(LayoutIds.search_view, this, true);

        TableLayout searchLayout = (TableLayout) rootView.findViewById(ViewIds.searchLayer);

        searchButtons[0] = (Button) rootView.findViewById(ViewIds.search0);
        searchButtons[1] = (Button) rootView.findViewById(ViewIds.search1);
        searchButtons[2] = (Button) rootView.findViewById(ViewIds.search2);
        searchButtons[3] = (Button) rootView.findViewById(ViewIds.search3);

        searchText = (EditText) rootView.findViewById(ViewIds.searchText);
        searchText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        Drawable img = StyleUtils.loadAssetDrawable("image/icon_find.png", context);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set; the icon
        // is 38 by 38 pixels whatever the image size.
        img.setBounds(0, 0, 38, 38); // 고정
        searchText.setCompoundDrawables(img, null, null, null);

        // 검색 버튼은 환경설정에 맞게 표시 합니다.
        searchButtons[0].setVisibility(View.GONE);
        searchButtons[1].setVisibility(View.GONE);
        searchButtons[2].setVisibility(View.GONE);
        searchButtons[3].setVisibility(View.GONE);

        searchButtons[0].setSelected(false);
        searchButtons[1].setSelected(false);
        searchButtons[2].setSelected(false);
        searchButtons[3].setSelected(false);

        searchButtons[0].setOnClickListener(searchButtonListener);
        searchButtons[1].setOnClickListener(searchButtonListener);
        searchButtons[2].setOnClickListener(searchButtonListener);
        searchButtons[3].setOnClickListener(searchButtonListener);

        hintCourse = AppConfig.messages.getText("hint_text01");
        hintMajor = AppConfig.messages.getText("hint_text02");
        hintProf = AppConfig.messages.getText("hint_text03");

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Done only hides the keyboard and consumes the action, since searching already
                // happens on each text change; other actions return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

                    return true;
                }

                return false;
            }
        });

        searchText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String keyword = searchText.getText().toString().trim();

                // A change with all three values zero, such as setText(null) on an already empty
                // field, is ignored. Typing "a" into an empty field gives start 0, before 0, count
                // 1 and calls onSearch(type, "a"); clearing "abc" gives before 3 and sends an
                // empty string.
                if (start == 0 && before == 0 && count == 0)
                {

                }
                else
                {
                    if (actionListener != null)
                    {
                        actionListener.onSearch(searchType, keyword);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    /**
     * Shows the field when this position's flag is Y, else makes it INVISIBLE so it keeps its
     * space; with searchTextYN "YYNY", index 2 hides it. The hint follows the button position (0
     * course, 1 major, 2 professor), not the tag setSearchSeq gave it, and index 3 keeps the
     * previous hint.
     */
    protected void selectType(int index)
    {
        int mode;

        searchButtons[index].setSelected(true);

        searchSeq.toCharArray();
        String searchText_yn = searchText_useable.substring(index, index + 1);
        if ("Y".equals(searchText_yn))
        {
            mode = View.VISIBLE;
        }
        else
        {
            mode = View.INVISIBLE;
        }

        setSearchMode(mode);

        switch (index)
        {
        case 0:
            curHint = hintCourse;
            break;
        case 1:
            curHint = hintMajor;
            break;
        case 2:
            curHint = hintProf;
            break;
        default:
            break;
        }

        searchText.setHint(curHint);
    }

    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    /**
     * 검색 버튼이 눌렸을 경우 설정된 callback을 호출합니다.
     */
    public void notifySearch()
    {
        // The scan runs only while searchType is null, so typically on the first search after
        // setSearchSeq; the last selected button wins, exceptions are swallowed, and COURSE is
        // used when nothing is found.
        if (searchType == null)
        {
            try
            {
                for (int i = 0; i < searchButtons.length; i++)
                {
                    if (searchButtons[i].isSelected())
                    {
                        searchType = (SearchType) searchButtons[i].getTag();
                    }
                }
            }
            catch (Exception e)
            {
            }
            if (searchType == null)
            {
                searchType = SearchType.COURSE; // 교과목명으로 기본 설정
            }
        }

        if (actionListener != null)
        {
            // A null text signals a type change; clearing the field afterwards fires the text
            // watcher, which sends a second onSearch with an empty string if the field held text.
            actionListener.onSearch(searchType, null);
        }

        searchText.setText(null);
    }

    /**
     * 검색 호출에 대한 Callback을 설정합니다.
     * 
     * @param listener
     *        검색 버튼에의해 호출될 callback
     */
    public void setSearchActionListener(SearchActionListener listener)
    {
        actionListener = listener;
    }

    /**
     * 검색 edit text의 visible - invisible 결정
     * 
     * @param visibility
     *        검색 edit text에 적용할 visibility
     */
    public void setSearchMode(int visibility)
    {
        searchText.setVisibility(visibility);
    }

    /**
     * 환경 설정에 따라 검색 버튼을 표시 합니다.
     */
    public void setSearchSeq(String seq)
    {
        String bg_on = AppConfig.config.getString("searchSeq_bgcolor_on");
        String bg_off = AppConfig.config.getString("searchSeq_bgcolor_off");

        // Every X is removed before positions are counted: "0X2" becomes "02", so button 0 gets
        // COURSE and the first @-separated label, button 1 gets PROF and the second label, and
        // buttons 2 and 3 stay hidden. The cleaned string needs at most four characters, one per
        // button.
        seq = seq.replaceAll("X", "");
        searchSeq = seq;

        String searchSeq_text = AppConfig.config.getString("searchSeq_text");
        // Font size, text color and on/off backgrounds are read once and applied to every shown
        // button; parseColor throws on an invalid color string.
        int searchSeq_fontsize = StyleUtils.parseIntSafe(AppConfig.config.getString("searchSeq_fontsize"));
        int searchSeq_fgcolor = Color.parseColor(AppConfig.config.getString("searchSeq_fgcolor"));

        char[] s_seqc = seq.toCharArray();

        for (int i = 0; i < s_seqc.length; i++)
        {
            char t_seq = s_seqc[i];
            String t_text = StyleUtils.getSplitPart(searchSeq_text, i, "@");
            // A character outside 0 to 3 hides only the button at its position; later characters
            // still map to their own positions.
            if (t_seq < '0' || t_seq > '3')
            { // 범위를 벗어난 값이면 버튼을 숨깁니다.
                searchButtons[i].setVisibility(View.GONE);
            }
            else
            {
                searchButtons[i].setVisibility(View.VISIBLE);
                if (t_seq == '0')
                {
                    searchButtons[i].setTag(SearchType.COURSE);
                    searchButtons[i].setText(new SpannableStringBuilder(t_text));
                }
                else if (t_seq == '1')
                {
                    searchButtons[i].setTag(SearchType.MAJOR);
                    searchButtons[i].setText(new SpannableStringBuilder(t_text));
                }
                else if (t_seq == '2')
                {
                    searchButtons[i].setTag(SearchType.PROF);
                    searchButtons[i].setText(new SpannableStringBuilder(t_text));
                }
                else if (t_seq == '3')
                {
                    searchButtons[i].setTag(SearchType.RETAKE);
                    searchButtons[i].setText(new SpannableStringBuilder(t_text));
                }

                searchButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, searchSeq_fontsize);
                searchButtons[i].setTextColor(searchSeq_fgcolor);
                searchButtons[i].setBackgroundDrawable(StyleUtils.createColorStateDrawable(bg_off, bg_on));
            }

        }
        // Selecting here neither sets searchType nor calls the listener; notifySearch's scan finds
        // this selection later. Button 0 is selected even if its character hid it.
        selectType(0); // 첫 번째 버튼을 기본 선택
    }

}
