/*
 * Generates random passwords in a dialog from up to four character classes chosen by checkboxes,
 * with a length slider covering 4 to 20. setUpView finds the views, builds a first password and
 * records the baseline text size. init, which needs those views, then applies the saved slider
 * position, and setUpEvent registers this class as the listener for the buttons, checkboxes and
 * slider. Each checkbox change, slider move or tap on the text regenerates the password, updates
 * the strength image and shrinks the text to fit. The copy button posts the password on the
 * EventBus, logs analytics and dismisses.
 */
package com.pelsavio.directpass.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.misc.ParamChecker;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordGeneratorDialog extends BaseDialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private Button mCloseButton;

    private Button mRefreshButton;

    private Button mCopyButton;

    private SeekBar mSlideBar;

    private TextView mPasswordGeneratorText;

    private TextView mPasswordLengthText;

    private TextView mPasswordMaxLengthText;

    private CheckBox mPickerBox1;

    private CheckBox mPickerBox2;

    private CheckBox mPickerBox3;

    private CheckBox mPickerBox4;

    private ImageView mPasswordStrengthImage;

    /**
     * String resource id for the copy button label; the value 0, which the two-argument
     * constructor leaves in place, keeps the layout's own label.
     */
    private int midCopyButtonTitle;

    /**
     * Caller tag, sent as the analytics "origin" parameter and also used to pick the TC screen and
     * action in onClick.
     */
    private String mOrigin;

    /**
     * Lengths relate to slider progress by an offset of 4, so progress 0 to 16 gives lengths 4 to
     * 20.
     */
    private static final int PASSWORD_MIN = 4;

    private static final int PASSWORD_MAX = 20;

    private static final SecureRandom RANDOM = new SecureRandom();

    private int mPasswordLength = PASSWORD_MAX;

    String mLowercaseStr = "abcdefghijklmnopqrstuvwxyz";

    String mUppercaseStr = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    String mNumberStr = "0123456789";

    String mSpecialStr = "!@#$%";

    static final Logger Log = LoggerFactory.getLogger(PasswordGeneratorDialog.class);

    /**
     * Holds the slider progress, not the length. Being static, it outlives any single dialog, so
     * the next instance opens at the last chosen position; the default of 4 gives an 8-character
     * password.
     */
    static int mInitLength = PASSWORD_MIN;

    private float mTextSize;

    private int mLineNumber;

    /**
     * Baseline size that every resize starts from, so a shrink made for a long password does not
     * carry over to the next one.
     */
    private float mPasswordTextSize;

    /**
     * @param context             the context of activity
     * @param midCopyButtonTitle  title of copy button, usually not necessary
     * @param origin              src of PasswordGeneratorDialog, for TC issue only.
     */
    public PasswordGeneratorDialog(Context context, int midCopyButtonTitle, String origin) {
        super(context);
        this.midCopyButtonTitle = midCopyButtonTitle;
        this.mOrigin = origin;
    }

    public PasswordGeneratorDialog(Context context, String origin) {
        super(context);
        this.mOrigin = origin;
    }


    @Override
    public void init() {
        // Example: mInitLength 4 gives length 8. setProgress(4) then moves the slider to match,
        // and if the progress changes, the registered listener regenerates the password once more.
        mPasswordLengthText.setText(String.valueOf(mInitLength + 4));
        mPasswordLength = Integer.valueOf(mInitLength + 4);
        mPasswordGeneratorText.setText(generate());
        resizeGeneratorText();
        mSlideBar.setProgress(mPasswordLength - 4);
    }

    private void checkPassword() {
        // Box 1 is rechecked when all four are cleared, so generate never divides by zero. With
        // the listeners registered, this setChecked fires onCheckedChanged, which regenerates one
        // more time.
        if (!mPickerBox1.isChecked() && !mPickerBox2.isChecked() && !mPickerBox3.isChecked() &&
                !mPickerBox4.isChecked()) {
            mPickerBox1.setChecked(true);
        }
    }

    private String generate() {

        checkPassword();
        String passWord = "";

        List<Character> character = new ArrayList<>();
        int averageLength;
        int remaining;
        int checkBoxCount = 0;

        if (mPickerBox1.isChecked()) {
            checkBoxCount += 1;
        }
        if (mPickerBox2.isChecked()) {
            checkBoxCount += 1;
        }
        if (mPickerBox3.isChecked()) {
            checkBoxCount += 1;
        }
        if (mPickerBox4.isChecked()) {
            checkBoxCount += 1;
        }

        // Each checked class gets an equal share, and the leftover goes to a single class.
        // Example: length 8 with boxes 1, 2 and 3 checked gives 8/3 = 2 each plus 8%3 = 2 extra,
        // so the result is 2 uppercase, 2 digits and 4 lowercase.
        averageLength = mPasswordLength / checkBoxCount;
        remaining = mPasswordLength % checkBoxCount;

        // Box 2 draws lowercase, box 1 uppercase, box 3 digits and box 4 the five symbols; each
        // nextInt bound equals the length of its pool.
        if (mPickerBox2.isChecked()) {
            for (int i = 0; i < averageLength; i++) {
                int position = RANDOM.nextInt(26);
                passWord += mLowercaseStr.subSequence(position, position + 1);
            }
        }
        if (mPickerBox1.isChecked()) {
            for (int i = 0; i < averageLength; i++) {
                int position = RANDOM.nextInt(26);
                passWord += mUppercaseStr.subSequence(position, position + 1);
            }
        }
        if (mPickerBox3.isChecked()) {
            for (int i = 0; i < averageLength; i++) {
                int position = RANDOM.nextInt(10);
                passWord += mNumberStr.subSequence(position, position + 1);
            }
        }
        if (mPickerBox4.isChecked()) {
            for (int i = 0; i < averageLength; i++) {
                int position = RANDOM.nextInt(5);
                passWord += mSpecialStr.subSequence(position, position + 1);
            }
        }
        // The whole remainder goes to the first checked class in the order box 2, 1, 3, 4 and is
        // never split between classes.
        if (remaining != 0) {
            if (mPickerBox2.isChecked()) {
                for (int i = 0; i < remaining; i++) {
                    int position = RANDOM.nextInt(26);
                    passWord += mLowercaseStr.subSequence(position, position + 1);
                }
            } else if (mPickerBox1.isChecked()) {
                for (int i = 0; i < remaining; i++) {
                    int position = RANDOM.nextInt(26);
                    passWord += mUppercaseStr.subSequence(position, position + 1);
                }
            } else if (mPickerBox3.isChecked()) {
                for (int i = 0; i < remaining; i++) {
                    int position = RANDOM.nextInt(10);
                    passWord += mNumberStr.subSequence(position, position + 1);
                }
            } else if (mPickerBox4.isChecked()) {
                for (int i = 0; i < remaining; i++) {
                    int position = RANDOM.nextInt(5);
                    passWord += mSpecialStr.subSequence(position, position + 1);
                }
            }
        }
        // Characters are appended in per-class blocks, so the shuffle is what mixes the classes
        // across positions.
        passWord = shuffleString(passWord);

        // Refreshes the strength image as a side effect, so every caller of generate gets the
        // image updated along with the new text.
        checkPwdStrength(passWord);
        return passWord;
    }

    @Override
    public void setUpEvent() {
        mCloseButton.setOnClickListener(this);
        mCopyButton.setOnClickListener(this);
        mRefreshButton.setOnClickListener(this);
        mSlideBar.setOnSeekBarChangeListener(this);
        mPickerBox1.setOnCheckedChangeListener(this);
        mPickerBox2.setOnCheckedChangeListener(this);
        mPickerBox3.setOnCheckedChangeListener(this);
        mPickerBox4.setOnCheckedChangeListener(this);
    }

    @Override
    public void setUpView() {
        // Records a page view for the generator screen each time the view is set up.
        tc("tools_password_generator", "PageView");
        mCloseButton = (Button) $(R.id.btn_close);
        mCopyButton = (Button) $(R.id.copy_button);
        mRefreshButton = (Button) $(R.id.refresh_button);
        mPickerBox1 = (CheckBox) $(R.id.complexity_picker1);
        mPickerBox2 = (CheckBox) $(R.id.complexity_picker2);
        mPickerBox3 = (CheckBox) $(R.id.complexity_picker3);
        mPickerBox4 = (CheckBox) $(R.id.complexity_picker4);
        mPasswordGeneratorText = (TextView) $(R.id.password_generator_text);
        mSlideBar = (SeekBar) $(R.id.silderBar);
        mPasswordStrengthImage = (ImageView) $(R.id.pwd_strength_img);
        mPasswordLengthText = (TextView) $(R.id.slider_length_title);
        mPasswordMaxLengthText = (TextView) $(R.id.slider_length);

        if (0 != midCopyButtonTitle) {
            mCopyButton.setText(midCopyButtonTitle);
        }

        mPasswordGeneratorText.setText(generate());
        resizeGeneratorText();
        // Read right after the first resize is posted, before that runnable can run, so it keeps
        // the layout's size for later resizes to start from.
        mPasswordTextSize = mPasswordGeneratorText.getTextSize();
        // A maximum of 16 means progress plus the offset of 4 tops out at PASSWORD_MAX.
        mSlideBar.setMax(PASSWORD_MAX - 4);
    }


    @Override
    public String setUpThreadName() {
        return "Password-Generator-Thread";
    }

    @Override
    public int setUpLayout() {
        return R.layout.password_generator_view;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every change, whether made by the user or by code, resets the auto-lock timer and
        // regenerates the password.
        PendingEventHelper.getInstance().resetAutoLockTime(this.getContext());
        switch (buttonView.getId()) {
            case R.id.complexity_picker1:
            case R.id.complexity_picker2:
            case R.id.complexity_picker3:
            case R.id.complexity_picker4:
                mPasswordGeneratorText.setText(generate());
                resizeGeneratorText();
                break;
            default:
                break;
        }
    }

    public void onClick(View v) {
        PendingEventHelper.getInstance().resetAutoLockTime(this.getContext());
        switch (v.getId()) {
            case R.id.copy_button:
                Bundle bundle = new Bundle();
                bundle.putString("origin", mOrigin);
                FcmAnalytics.logEvent("click_copy_password", bundle);
                // hand the generated password over to the event subscribers
                EventBus.getDefault().post(new PassCardEvent(3013, mPasswordGeneratorText.getText().toString()));
                // Origins not listed keep an empty screen and the copy_random_password action. The
                // detail and create pages report a fill action instead of a copy.
                String screen = "", action = "copy_random_password";
                switch (mOrigin) {
                    case "SecureBrowser":
                        screen = "pwm_browser";
                        break;
                    case "PasscardDetailPage":
                        screen = "passcard_detail";
                        action = "fill_random_password";
                        break;
                    case "MoreTools":
                        screen = "tools_password_generator";
                        break;
                    case "CreatePasscardPage":
                        screen = "new_passcard_form";
                        action = "fill_random_password";
                        break;
                }
                tc(screen, action);
                break;
            case R.id.password_generator_text:
                mPasswordGeneratorText.setText(generate());
                resizeGeneratorText();
                // Returns here, and the refresh branch below does the same, so regenerating leaves
                // the dialog open.
                return;
            case R.id.refresh_button:
                mPasswordGeneratorText.setText(generate());
                return;

        }
        // Reached after copy and after any click not matched above, such as the close button, so
        // both of them close the dialog.
        dismiss();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        PendingEventHelper.getInstance().resetAutoLockTime(this.getContext());
        // Saved first so that the next dialog reopens at this position.
        mInitLength = progress;
        mPasswordLengthText.setText(String.valueOf(progress + 4));
        // The length is read back from the label just set, so it equals progress + 4; progress 16
        // gives 20.
        mPasswordLength = Integer.valueOf(mPasswordLengthText.getText().toString());
        mPasswordGeneratorText.setText(generate());
        resizeGeneratorText();
    }

    /**
     * Splits the string into single-character pieces and shuffles that fixed-size list ten times
     * with the shared SecureRandom. It then joins the pieces back in their new order.
     */
    public String shuffleString(String string) {
        String mOutPut = "";
        List<String> letters = Arrays.asList(string.split(""));
        for (int i = 0; i < 10; i++) {
            Collections.shuffle(letters, RANDOM);
        }
        for (String letter : letters) {
            mOutPut += letter;
        }
        return mOutPut;
    }

    private void checkPwdStrength(String pwd) {

        String str = pwd;
        int score = ParamChecker.getPinStrength(str);
        Log.debug("data length: " + pwd.length());
        Log.debug("score: " + score);
        // Scores of 25 or below show the short image, and only exact scores of 50, 75 and 100 map
        // to the other three. Any other score leaves the previous image in place.
        if (score <= 25) {
            mPasswordStrengthImage.setImageResource(R.drawable.img_password_short_l);
        } else if (score == 50) {
            mPasswordStrengthImage.setImageResource(R.drawable.img_password_weak_l);
        } else if (score == 75) {
            mPasswordStrengthImage.setImageResource(R.drawable.img_password_good_l);
        } else if (score == 100) {
            mPasswordStrengthImage.setImageResource(R.drawable.img_password_strong_l);
        }
    }

    private void checkPwdStrength() {
        checkPwdStrength(mPasswordGeneratorText.getText().toString());
    }

    public void resizeGeneratorText() {
        // Posted so it runs after layout, when getMeasuredWidth can be nonzero; if the width is
        // still 0, the runnable only restores the baseline size.
        mPasswordGeneratorText.post(new Runnable() {

            @Override
            public void run() {
                mLineNumber = mPasswordGeneratorText.getLineCount();
                // Starting from the baseline each time lets a shorter password grow back to full
                // size.
                mPasswordGeneratorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPasswordTextSize);
                mTextSize = (int) mPasswordGeneratorText.getTextSize();
                if (mPasswordGeneratorText.getMeasuredWidth() > 0) {
                    Paint paint = mPasswordGeneratorText.getPaint();
                    float mTextWidth = paint.measureText(mPasswordGeneratorText.getText()
                            .toString());

                    // Each pass measures the current text and then lowers the size by 2 px; the
                    // loop stops once a measurement fits within the view's width.
                    while (mTextWidth > mPasswordGeneratorText.getMeasuredWidth()) {
                        mTextWidth = paint.measureText(mPasswordGeneratorText.getText().toString());
                        mTextSize = mTextSize - 2;
                        mPasswordGeneratorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                    }
                }
            }
        });
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    protected void tc(String screen, String action) {
        // Sends the screen and action pair through TCLogger, using the base dialog's mActivity.
        TCLogger.sendTCData(mActivity, screen, action);
    }

}
