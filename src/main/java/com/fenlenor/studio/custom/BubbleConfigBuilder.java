/*
 * Collects settings for a BubbleSeekBar through chained setters, each returning this same builder,
 * then passes itself to the seek bar's applyConfig when apply runs. Size setters take dp or sp and
 * store whole pixels converted by MiuiUtils against the system display metrics, while colour,
 * count and timing setters store values as given. Several setters fill more than one field, so
 * call order matters: a broad setter overwrites what a narrower one set earlier. The seek bar
 * reads the settings back through the package-private fields and the getters.
 */
package com.fenlenor.studio.custom;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;

public class BubbleConfigBuilder {
    /**
     * The seek bar these settings go to; it is fixed at construction and used only by apply.
     */
    private BubbleSeekBar seekBar;
    float minValue;
    float maxValue;
    float progressValue;

    boolean trackTouchable;

    int trackSize;
    int thumbRadius;
    int sectionSize;
    int bubbleOffset;
    int thumbColor;
    int trackColor;
    int progressColor;

    int sectionCount;
    boolean showThumbText;
    boolean showSectionText;
    boolean showSectionTextAlways;
    int sectionTextPosition;
    int thumbBorderColor;
    int sectionTextInset;
    int sectionHeight;
    boolean thumbBold;
    int sectionTextSize;
    int sectionTextColor;

    boolean thumbInside;
    long delayMillis;
    long animDuration;
    boolean thumbCanTouch;
    boolean trackCanTouch;
    boolean showSectionMark;
    boolean autoAdjustSectionMark;
    boolean touchToSeek;

    boolean alwaysShowBubble;
    int bubbleColor;
    int bubbleTextSize;
    int bubbleTextColor;

    /**
     * Package-private, so only code in this package can create a builder bound to a seek bar.
     */
    BubbleConfigBuilder(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    /**
     * Nothing reaches the seek bar until this runs; it hands over this builder with every field as
     * it stands at the moment of the call.
     */
    public void apply() {
        seekBar.applyConfig(this);
    }

    /**
     * Also resets progress to the new minimum, so call setProgressValue after this. Example:
     * setProgressValue(40) followed by setMinValue(10) leaves progress at 10.
     */
    public BubbleConfigBuilder setMinValue(float minValue) {
        this.minValue = minValue;
        this.progressValue = minValue;
        return this;
    }

    public BubbleConfigBuilder setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    /**
     * The value is not clamped to the min..max range here.
     */
    public BubbleConfigBuilder setProgressValue(float progressValue) {
        this.progressValue = progressValue;
        return this;
    }

    /**
     * Like the other no-argument flag setters, this only switches the option on; the builder has
     * no way to switch it back off.
     */
    public BubbleConfigBuilder setTrackTouchable() {
        this.trackTouchable = true;
        return this;
    }

    /**
     * Takes dp and stores whole pixels, and the cast truncates. Example: 3 dp at density 2.75
     * gives 8.25, so 8 is stored.
     */
    public BubbleConfigBuilder setTrackSize(int trackSize) {
        this.trackSize = MiuiUtils.dpToPx(trackSize);
        return this;
    }

    public BubbleConfigBuilder setThumbRadius(int thumbRadius){
        this.thumbRadius = MiuiUtils.dpToPx(thumbRadius);
        return this;
    }

    public BubbleConfigBuilder setSectionSize(int sectionSize){
        this.sectionSize = MiuiUtils.dpToPx(sectionSize);
        return this;
    }

    public BubbleConfigBuilder setBubbleOffset(int bubbleOffset){
        this.bubbleOffset = MiuiUtils.dpToPx(bubbleOffset);
        return this;
    }

    /**
     * Also sets the border to the same colour; call setThumbBorderColor afterwards if the border
     * should differ.
     */
    public BubbleConfigBuilder setThumbColor(@ColorInt int thumbColor) {
        this.thumbColor = thumbColor;
        this.thumbBorderColor = thumbColor;
        return this;
    }

    /**
     * Also sets the progress, section text and bubble colours, so any of those set before this
     * call are overwritten; set them after it.
     */
    public BubbleConfigBuilder setTrackColor(@ColorInt int trackColor) {
        this.trackColor = trackColor;
        this.progressColor = trackColor;
        this.sectionTextColor = trackColor;
        this.bubbleColor = trackColor;
        return this;
    }

    public BubbleConfigBuilder setProgressColor(@ColorInt int progressColor) {
        this.progressColor = progressColor;
        return this;
    }

    public BubbleConfigBuilder setSectionCount(@IntRange(from = 1) int sectionCount) {
        this.sectionCount = sectionCount;
        return this;
    }

    /**
     * Goes through spToPx like the text sizes, so the stored value scales with the font scale as
     * well as with density.
     */
    public BubbleConfigBuilder setSectionTextPosition(int sectionTextPosition) {
        this.sectionTextPosition = MiuiUtils.spToPx(sectionTextPosition);
        return this;
    }

    public BubbleConfigBuilder setThumbBorderColor(@ColorInt int thumbBorderColor) {
        this.thumbBorderColor = thumbBorderColor;
        return this;
    }

    /**
     * Stored as given, with no dp or sp conversion; setSectionHeight does the same.
     */
    public BubbleConfigBuilder setSectionTextInset(int sectionTextInset) {
        this.sectionTextInset = sectionTextInset;
        return this;
    }

    public BubbleConfigBuilder setSectionHeight(@IntRange(from = 1) int sectionHeight) {
        this.sectionHeight = sectionHeight;
        return this;
    }

    public BubbleConfigBuilder setSectionTextSize(int sectionTextSize) {
        this.sectionTextSize = MiuiUtils.spToPx(sectionTextSize);
        return this;
    }

    public BubbleConfigBuilder setSectionTextColor(@ColorInt int sectionTextColor) {
        this.sectionTextColor = sectionTextColor;
        return this;
    }

    public BubbleConfigBuilder setBubbleColor(@ColorInt int bubbleColor) {
        this.bubbleColor = bubbleColor;
        return this;
    }

    /**
     * Converts sp to pixels and truncates. Example: at density 2 with font scale 1, 14 sp stores
     * 28.
     */
    public BubbleConfigBuilder setBubbleTextSize(int bubbleTextSize) {
        this.bubbleTextSize = MiuiUtils.spToPx(bubbleTextSize);
        return this;
    }

    public BubbleConfigBuilder setBubbleTextColor(@ColorInt int bubbleTextColor) {
        this.bubbleTextColor = bubbleTextColor;
        return this;
    }

    public BubbleConfigBuilder setAutoAdjustSectionMark() {
        this.autoAdjustSectionMark = true;
        return this;
    }

    public BubbleConfigBuilder setShowSectionMark() {
        this.showSectionMark = true;
        return this;
    }

    /**
     * Unlike the other flag setters, this one takes a boolean, so it can also switch the option
     * off.
     */
    public BubbleConfigBuilder setTouchToSeek(boolean touchToSeek) {
        this.touchToSeek = touchToSeek;
        return this;
    }

    public BubbleConfigBuilder setShowThumbText() {
        this.showThumbText = true;
        return this;
    }

    public BubbleConfigBuilder setShowSectionText() {
        this.showSectionText = true;
        return this;
    }

    public BubbleConfigBuilder setShowSectionTextAlways() {
        this.showSectionTextAlways = true;
        return this;
    }

    public BubbleConfigBuilder setThumbBold() {
        this.thumbBold = true;
        return this;
    }

    public BubbleConfigBuilder setThumbInside() {
        this.thumbInside = true;
        return this;
    }

    /**
     * Stored as given; neither timing value gets a unit conversion or a range check.
     */
    public BubbleConfigBuilder setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
        return this;
    }

    public BubbleConfigBuilder setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
        return this;
    }

    public BubbleConfigBuilder setThumbCanTouch() {
        this.thumbCanTouch = true;
        return this;
    }

    public BubbleConfigBuilder setTrackCanTouch() {
        this.trackCanTouch = true;
        return this;
    }

    public BubbleConfigBuilder setAlwaysShowBubble() {
        this.alwaysShowBubble = true;
        return this;
    }

    /**
     * Getters return the stored values, so sizes come back in pixels rather than in the units the
     * setters took.
     */
    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getProgressValue() {
        return progressValue;
    }

    public boolean isTrackTouchable() {
        return trackTouchable;
    }

    public int getTrackSize() {
        return trackSize;
    }

    public int getThumbRadius() {
        return thumbRadius;
    }

    public int getSectionSize() {
        return sectionSize;
    }

    public int getBubbleOffset() {
        return bubbleOffset;
    }

    public int getThumbColor() {
        return thumbColor;
    }

    public int getTrackColor() {
        return trackColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public boolean isShowThumbText() {
        return showThumbText;
    }

    public boolean isShowSectionText() {
        return showSectionText;
    }

    public boolean isShowSectionTextAlways() {
        return showSectionTextAlways;
    }

    public int getSectionTextPosition() {
        return sectionTextPosition;
    }

    public int getThumbBorderColor() {
        return thumbBorderColor;
    }

    public int getSectionTextInset() {
        return sectionTextInset;
    }

    public int getSectionHeight() {
        return sectionHeight;
    }

    public boolean isThumbBold() {
        return thumbBold;
    }

    public int getSectionTextSize() {
        return sectionTextSize;
    }

    public int getSectionTextColor() {
        return sectionTextColor;
    }

    public boolean isThumbInside() {
        return thumbInside;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public boolean isThumbCanTouch() {
        return thumbCanTouch;
    }

    public boolean isTrackCanTouch() {
        return trackCanTouch;
    }

    public boolean isAlwaysShowBubble() {
        return alwaysShowBubble;
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    public int getBubbleTextSize() {
        return bubbleTextSize;
    }

    public int getBubbleTextColor() {
        return bubbleTextColor;
    }

    public boolean isAutoAdjustSectionMark() {
        return autoAdjustSectionMark;
    }

    public long getAnimDuration() {
        return animDuration;
    }

    public boolean isShowSectionMark() {
        return showSectionMark;
    }

    public boolean isTouchToSeek() {
        return touchToSeek;
    }
}
