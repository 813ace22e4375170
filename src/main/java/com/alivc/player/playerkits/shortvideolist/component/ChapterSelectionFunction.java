/*
 * Captures the component, activity and chapter at construction. When invoked with a chapter
 * position, it forwards all four to handleChapterSelection and returns that result.
 */
package com.alivc.player.playerkits.shortvideolist.component;

import androidx.appcompat.app.AppCompatActivity;

import com.white.light.popkon.player.data.ChapterBasicInfo;

import kotlin.jvm.functions.Function1;

public final class ChapterSelectionFunction implements Function1 {
    public ChapterSelectionFunction(AUIShortVideoInteractiveComponent aUIShortVideoInteractiveComponent, AppCompatActivity appCompatActivity, ChapterBasicInfo chapterBasicInfo) {
        this.component = aUIShortVideoInteractiveComponent;
        this.activity = appCompatActivity;
        this.chapterInfo = chapterBasicInfo;
    }

    public final AUIShortVideoInteractiveComponent component;

    public final AppCompatActivity activity;

    public final ChapterBasicInfo chapterInfo;

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a non-null Integer: null throws NullPointerException on unboxing,
        // and any other type throws ClassCastException.
        int intValue = ((Integer) obj).intValue();
        return AUIShortVideoInteractiveComponent.handleChapterSelection(component, activity, chapterInfo, intValue);
    }
}
