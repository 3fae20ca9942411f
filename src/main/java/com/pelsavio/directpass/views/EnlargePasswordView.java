/*
 * Shows one password enlarged in a monospace TextView, colouring runs of digits, ASCII letters and
 * other characters differently. setPassword turns the text into HTML font tags, with each run
 * escaped, and Html.fromHtml turns that into styled text. A tap on the layout or on the text
 * removes the view from its parent with a fade. Subclasses change the look by overriding init and
 * getTypeColor, which the constructor and createTextHTML call.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.utils.CommonUtils;

public class EnlargePasswordView extends RelativeLayout {
    /**
     * Character classes returned by getCharType and mapped to colours by getTypeColor.
     */
    private static final int NUMBER = 0;
    private static final int ENGLISH = 1;
    private static final int OTHER = 2;
    protected TextView mTextView;
    protected RelativeLayout mRelativeLayout;
    private Context mContext;
    private static final int ANIMATION_DURATION = 250;

    public EnlargePasswordView(Context context) {
        super(context);
        // Stored before init runs, because subclasses may override init.
        this.mContext = context;

        // init must run before setUpEvent, which uses the views that init looks up.
        init();

        setUpEvent();
    }

    /* encode '<' '>' to '&lt;' '&gt;', For showing context contain "<" or ">" , "Text001<Text002>". In order to show <Text002> */
    private String encodeHTMLTag(String txt) {
        // The ampersand is escaped too, so a password containing "&lt;" shows those four
        // characters instead of "<".
        StringBuilder stringBuilder = new StringBuilder();

        for (char character : txt.toCharArray()) {
            if (character == '&') {
                stringBuilder.append("&amp;");
            } else if (character == '<') {
                stringBuilder.append("&lt;");
            } else if (character == '>') {
                stringBuilder.append("&gt;");
            } else {
                stringBuilder.append(character);
            }
        }

        return stringBuilder.toString();
    }

    private void setUpEvent() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        };

        mRelativeLayout.setOnClickListener(onClickListener);
        mTextView.setOnClickListener(onClickListener);
    }

    /**
     * Splits the text into maximal runs of one character class, each wrapped in one font tag. For
     * "ab12#", the class changes at index 2 and "ab" is emitted in white, the class changes at
     * index 4 and "12" is emitted in blue, and after the loop the tail "#" is emitted in red.
     */
    protected String createTextHTML(String txt) {
        StringBuilder stringBuilder = new StringBuilder();
        int preType = -1;
        int startIndex = 0;
        int endIndex = 0;

        for (int index = 0; index < txt.length(); index++) {
            char character = txt.charAt(index);
            int type = this.getCharType(character);

            if (preType != type) {
                // preType -1 marks the first character, where there is no earlier run to emit.
                if (preType != -1) {
                    if (startIndex == endIndex) {
                        endIndex = index;
                    } else {
                        endIndex = index - 1;
                    }

                    String substring = txt.substring(startIndex, endIndex);
                    String color = getTypeColor(preType);
                    String htmlTag = String.format("<font color=\"%s\">%s</font>", color, encodeHTMLTag(substring));

                    stringBuilder.append(htmlTag);
                }
                startIndex = index;
                preType = type;
            }
        }
        // The last run is never closed by a class change, so it is emitted here; an empty string
        // gives one empty tag in the default colour because preType stays -1.
        String substring = txt.substring(startIndex, txt.length());
        String color = getTypeColor(preType);
        String htmlTag = String.format("<font color=\"%s\">%s</font>", color, encodeHTMLTag(substring));
        stringBuilder.append(htmlTag);

        return stringBuilder.toString();
    }

    /**
     * Returns whether the view was attached; with animation, the removal itself waits until the
     * fade ends.
     */
    public boolean dismiss(boolean showAnimation) {
        if (getParent() != null) {
            if (showAnimation) {
                CommonUtils.animateViewOut(this, ANIMATION_DURATION, new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // Checked again because the view may have been removed while the fade ran.
                        if (getParent() != null) {
                            ((ViewGroup) getParent()).removeView(EnlargePasswordView.this);
                        }
                    }
                });
            } else {
                ((ViewGroup) getParent()).removeView(EnlargePasswordView.this);
            }
            return true;
        }
        return false;
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.enlarge_password_layout, this);

        mRelativeLayout = (RelativeLayout) this.findViewById(R.id.layout);
        mTextView = (TextView) this.findViewById(R.id.textView);
        // Monospace gives every character the same width.
        mTextView.setTypeface(Typeface.MONOSPACE);
    }

    protected int getCharType(char character) {
        // Only ASCII digits and letters are classed here; accented letters and symbols fall into
        // OTHER.
        if (character >= '0' && character <= '9') {
            return NUMBER;
        } else if ((character >= 'a' && character <= 'z') || (character >= 'A' && character <= 'Z')) {
            return ENGLISH;
        }
        return OTHER;
    }

    /** set text color according to type */
    protected String getTypeColor(int type) {
        // Any other value, including -1, gets the OTHER colour.
        switch (type) {
            case NUMBER:
                return "#47C0FF";
            case ENGLISH:
                return "#FFFFFF";
            default:
                return "#F94B51";
        }
    }

    public void setPassword(String password) {
        // A null password leaves the current text unchanged.
        if (password != null) {
            mTextView.setText(Html.fromHtml(createTextHTML(password)));
        }
    }
}
