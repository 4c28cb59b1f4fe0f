/*
 * Adapter for Animation.AnimationListener whose start and repeat callbacks do nothing, so a
 * concrete subclass needs to implement only onAnimationEnd.
 */
package com.oplus.scanner.ui.main.torch;

import android.view.animation.Animation;

/**
 * AnimationListener 优化成抽象类，外部不需要重写全部接口
 *
 */
public abstract class  TorchAnimationListener implements Animation.AnimationListener{
    @Override
    public void onAnimationRepeat(Animation animation){

    }

    @Override
    public void onAnimationStart(Animation animation){

    }
}
