package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;
import com.software.illusions.unlimited.filmit.utils.quantizer.ValueQuantizer;

import lombok.Generated;
import lombok.Getter;

import unnamed.ArrowDelayRunnable;
import unnamed.CameraLog;

public abstract class SettingBarItem extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public final TextView titleView;
    @Getter
    public final TextView descriptionView;
    protected ValueQuantizer valueQuantizer;
    protected AppCompatSeekBar seekBar;
    public final View leftArrowView;
    public final View rightArrowView;

    public Handler handler;
    public Listener listener;
    public InteractionListener interactionListener;
    public boolean keepListener = false;

    // Misc
    public transient long pressStartTime;
    public transient int pressStartProgress;

    public SettingBarItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);

        titleView = findViewById(R.id.sbi_title);
        descriptionView = findViewById(R.id.sbi_description);

        int[] attributesArray = R.styleable.SettingBarTextItem;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, attributesArray);

        for (int i = 0, count = typedArray.getIndexCount(); i < count; i++) {
            int attrIndex = typedArray.getIndex(i);
            switch (attrIndex) {
                case 0: // description
                    setDescription(typedArray.getString(attrIndex));
                    break;
                case 3: // title
                    setTitle(typedArray.getString(attrIndex));
                    break;
                default:
                    break;
            }
        }
        typedArray.recycle();

        seekBar = findViewById(R.id.sbi_seek_bar);
        ((SeekBarHorizontal) seekBar).setSeekBarChangeListener(this);

        leftArrowView = findViewById(R.id.sbi_left_arrow);
        leftArrowView.setOnClickListener(this);

        rightArrowView = findViewById(R.id.sbi_right_arrow);
        rightArrowView.setOnClickListener(this);
    }

    public final void updateDescriptionLayout() {
        boolean visible = !TextUtils.isEmpty(descriptionView.getText());
        descriptionView.setPadding(descriptionView.getPaddingLeft(),
                visible ? ResourcesUtils.getDimen(R.dimen.offset_default) : 0,
                descriptionView.getPaddingRight(),
                visible ? ResourcesUtils.getDimen(R.dimen.offset_large) : 0
        );
        descriptionView.getLayoutParams().height = visible ?
                ViewGroup.LayoutParams.WRAP_CONTENT :
                2 * ResourcesUtils.getDimen(R.dimen.divider);
    }

    public abstract void inflateLayout(Context context);

    public void hideArrowsWithDelay() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new ArrowDelayRunnable(this, 2), 10 * 1000);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler = new Handler();
        this.updateDescriptionLayout();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sbi_left_arrow:
                seekBar.setProgress(seekBar.getProgress() - 1);
                seekBar.postDelayed(new ArrowDelayRunnable(this, 0), 330);
                break;
            case R.id.sbi_right_arrow:
                seekBar.setProgress(seekBar.getProgress() + 1);
                seekBar.postDelayed(new ArrowDelayRunnable(this, 1), 330);
                break;
            default:
                break;
        }
        hideArrowsWithDelay();
    }

    @Override
    public void onDetachedFromWindow() {
        if (!keepListener) {
            this.listener = null;
            this.interactionListener = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (valueQuantizer == null) {
            CameraLog.logError("App has been restored by onSavedInstance callback", FirebaseCrashlytics.getInstance());
            return;
        }
        if (listener != null) {
            listener.onValueChanged(this, valueQuantizer.fromProgress(progress));
        } else {
            CameraLog.logError("Settings bar item listener is null", FirebaseCrashlytics.getInstance());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.setActivated(true);
        pressStartTime = System.currentTimeMillis();
        pressStartProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.setActivated(false);
        if (valueQuantizer == null) {
            return;
        }
        ViewUtils.visible(leftArrowView, rightArrowView);
        hideArrowsWithDelay();
        if (System.currentTimeMillis() - pressStartTime < ViewConfiguration.getPressedStateDuration()) {
            seekBar.setProgress(pressStartProgress);
        } else {
            if (listener != null) {
                listener.onValueChanged(this, valueQuantizer.fromProgress(seekBar.getProgress()));
            }
        }
        if (interactionListener != null) {
            interactionListener.onInputFinished(this);
        }
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
        updateDescriptionLayout();
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        seekBar.setEnabled(isEnabled);
        leftArrowView.setEnabled(isEnabled);
        rightArrowView.setEnabled(isEnabled);
    }

    @Generated
    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Generated
    public void setKeepListener(boolean keepListener) {
        this.keepListener = keepListener;
    }

    @Generated
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void update(ValueQuantizer quantizer, Object value) {
        this.seekBar.setOnSeekBarChangeListener(null);
        this.valueQuantizer = quantizer;
        this.seekBar.setMax(quantizer.getCount());
        this.seekBar.setProgress(quantizer.toProgress(value));
        this.seekBar.post(new SettingBarSeekBinder(this));
    }

    public interface Listener {
        void onValueChanged(SettingBarItem item, Object value);
    }

    public interface InteractionListener {
        void onInputFinished(SettingBarItem item);
    }
}
