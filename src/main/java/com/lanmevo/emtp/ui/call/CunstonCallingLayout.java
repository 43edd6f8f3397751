/*
 * A LinearLayout whose child lookup, measuring and layout are handed to a RotatingPanelLayout
 * strategy, and whose setOrientation sets that strategy's angle. setDimensions exposes the
 * protected setMeasuredDimension so code outside the view can set its measured size.
 */
package com.lanmevo.emtp.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanmevo.emtp.impl.ui.calling.Orientable;
import com.lanmevo.emtp.impl.ui.calling.PanelLayoutStrategy;
import com.lanmevo.emtp.impl.ui.calling.RotatingPanelLayout;

public class CunstonCallingLayout extends LinearLayout
  implements Orientable
{
  /**
   * Stays null until the constructor assigns it, which is what setOrientation checks.
   */
  private PanelLayoutStrategy delegate = null;

  public CunstonCallingLayout(Context paramContext)
  {
    super(paramContext);
    this.delegate = new RotatingPanelLayout(this);
  }

  public CunstonCallingLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.delegate = new RotatingPanelLayout(this);
  }

  public final void setDimensions(int paramInt1, int paramInt2)
  {
    setMeasuredDimension(paramInt1, paramInt2);
  }

  @Override
  protected void onFinishInflate()
  {
    // Runs after the children are inflated, so the strategy can look them up here.
    this.delegate.findChildViews();
  }

  @Override
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.delegate.layoutChildren(paramInt1, paramInt2, paramInt3, paramInt4);
  }

  @Override
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    // super.onMeasure is not called, so the strategy must set the measured size, for example
    // through setDimensions, or the framework throws IllegalStateException.
    this.delegate.measureChildren(paramInt1, paramInt2);
  }

  // Orientable's rotation overrides LinearLayout's setOrientation, which the super constructor and
  // RotatingPanelLayout's constructor call before the delegate exists: those keep LinearLayout's meaning.
  @Override
  public final void setOrientation(int paramInt)
  {
    if (this.delegate == null) super.setOrientation(paramInt);
    else this.delegate.setAngle(paramInt);
  }
}
